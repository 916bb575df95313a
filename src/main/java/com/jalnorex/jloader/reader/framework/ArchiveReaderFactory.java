/*
 * Keeps a static registry that maps file suffixes to reader configurations and builds a new reader
 * for each lookup by loading the configured class by name, then handing it its configuration.
 * setReaderConfig fills the registry, and a configuration without a suffix becomes the single
 * default. getArchiveReader matches a file name by its last extension, and callers such as the
 * base reader fall back to getDefaultArchiveReader themselves when it returns null. The state is
 * static and shared, so lookups made before setReaderConfig find nothing.
 */
package com.jalnorex.jloader.reader.framework;

import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;
import com.jalnorex.jloader.reader.api.BaseArchiveReader;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ArchiveReaderFactory {
    private final static Logger _logger = Logger.getLogger(ArchiveReaderFactory.class);
    /**
     * Keys include the leading dot, for example ".tar", and a later configuration with the same
     * suffix replaces the earlier one.
     */
    private static HashMap _archiveReaderMap = new HashMap();
    private static ReaderConfig _defaultReaderConfig;

    public static void setReaderConfig(List readerConfigs) {
        Iterator it = readerConfigs.iterator();
        while (it.hasNext()) {
            ReaderConfig config = (ReaderConfig) it.next();
            if(_logger.isDebugEnabled()) {
                _logger.debug("Adding config for reader "+config);
            }
            // A null or empty suffix marks the configuration as the default, and only the last
            // default given is kept.
            if(config.getSuffix() != null && config.getSuffix().length() > 0) {
                _archiveReaderMap.put(config.getSuffix(), config);
            } else {
                if(_defaultReaderConfig != null) {
                    _logger.warn("Multiple default readers configured. Using last definition: "+config);
                }
                _defaultReaderConfig = config;
            }
        }
    }

    /**
     * get the default ArchiveReader; only one can be configured as default.
     *
     * @return the default reader, or null if none is configured
     * @throws ArchiveReaderException if the reader class cannot be instantiated
     */
    public static ArchiveReader getDefaultArchiveReader() throws ArchiveReaderException {
        if (_defaultReaderConfig == null) {
            return null;
        }
        // "<default>" stands in for a suffix in any error message from createInstance.
        ArchiveReader defaultReader = createInstance(_defaultReaderConfig.getClassName(),
                                                     "<default>");
        defaultReader.setReaderConfig(_defaultReaderConfig);
        return defaultReader;
    }

    public static ArchiveReader getBaseArchiveReader() {
        return new BaseArchiveReader();
    }

    public static ArchiveReader getArchiveReader(String fileName) throws ArchiveReaderException {
        if(_logger.isDebugEnabled()) {
            _logger.debug("getArchiveReader:  attempting to map file: "+fileName);
        }
        ArchiveReader archiveReader = null;

        ReaderConfig readerConfig;
        int lastIndexOfDot =  fileName.lastIndexOf('.');
        // A name without a dot never matches here, even when a default is configured.
        if(lastIndexOfDot == -1) {
            if(_logger.isDebugEnabled()) {
                _logger.debug("No suffix on file "+fileName+" archive reader cannot match");
            }
            return null;
        }
        // The suffix runs from the last dot to the end, so "data.xml.gz" gives ".gz" and only the
        // final extension is matched.
        String suffix = fileName.substring(lastIndexOfDot, fileName.length());
        if(_logger.isDebugEnabled()) {
            _logger.debug("getArchiveReader:  attempting to find Archive reader for suffix: "+suffix);
        }

        // The lookup is an exact, case-sensitive string match, so ".TAR" does not find ".tar".
        readerConfig = (ReaderConfig) _archiveReaderMap.get(suffix);

        if(readerConfig == null) {
            _logger.info("getArchiveReader:  no match for archive: "+fileName);
            return null;
        }

        // Each call creates a new instance, so readers share no state between files or entries.
        archiveReader = createInstance(readerConfig.getClassName(), suffix);
        archiveReader.setReaderConfig(readerConfig);

        return archiveReader;
    }

    private static ArchiveReader createInstance(String className, String fileType)
        throws ArchiveReaderException {
        Class clz = null;
        try {
            clz = Class.forName(className);
            // The class needs a no-argument constructor that it can reach, and each reflection
            // failure below is logged and wrapped with the class name and file type.
            return (ArchiveReader) clz.newInstance();
        } catch(ClassNotFoundException e) {
            String errMsg = "Unable to find class "+className+" associated with file type "+fileType;
            _logger.error("createInstance: "+errMsg);
            throw new ArchiveReaderException(errMsg, e);
        } catch(IllegalAccessException e) {
            String errMsg = "Unable to load class "+className+" associated with file type "+fileType;
            _logger.error("createInstance: "+errMsg);
            throw new ArchiveReaderException(errMsg, e);
        } catch(InstantiationException e) {
            String errMsg = "Unable to create class "+className+" associated with file type "+fileType;
            _logger.error("createInstance: "+errMsg);
            throw new ArchiveReaderException(errMsg, e);
        }
    }
}
