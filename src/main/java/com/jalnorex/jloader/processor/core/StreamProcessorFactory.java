/*
 * Chooses and builds the stream processor for an archive entry from static settings installed at
 * startup. Configurations are tried in list order, and the first one whose matches test accepts
 * the entry name is instantiated by reflection. The new processor receives that configuration, the
 * output stream provider and the command-line properties, and only then is prepare called with the
 * archive and entry names.
 */
package com.jalnorex.jloader.processor.core;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStreamProvider;
import com.jalnorex.jloader.processor.core.api.StreamProcessor;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Creates the stream processor for an entry: the first processor configuration whose patterns
 * match the entry name wins. The processor comes back prepared for the entry.
 */
public class StreamProcessorFactory {
    private final static Logger _logger = Logger.getLogger(StreamProcessorFactory.class);

    /**
     * Until this is set, the empty list makes every lookup return null.
     */
    private static List _processorConfigurations = new ArrayList();
    private static Properties _cliProperties = new Properties();
    /**
     * Stays null unless setProcessorOutputStreamProvider is called, and is passed on as it is.
     */
    private static ProcessorOutputStreamProvider _processorOutputStreamProvider;

    public static void setProcessorConfigurations(List processorConfigurations) {
        _processorConfigurations = processorConfigurations;
    }

    public static void setCLIProperties(Properties cliProperties) {
        _cliProperties = cliProperties;
    }

    public static void setProcessorOutputStreamProvider(ProcessorOutputStreamProvider provider) {
        _processorOutputStreamProvider = provider;
    }

    /**
     * @return a new, prepared processor, or null if no configuration matches the entry name
     */
    public static StreamProcessor getStreamProcessor(String archiveName, String entryName)
            throws JLoaderException {
        Iterator it = _processorConfigurations.iterator();
        while (it.hasNext()) {
            ProcessorConfiguration config = (ProcessorConfiguration) it.next();
            if (config.matches(entryName)) {
                _logger.debug("Entry " + entryName + " matched processor " + config);
                StreamProcessor processor = createInstance(config.getClassName());
                processor.setProcessorConfiguration(config);
                processor.setProcessorOutputStreamProvider(_processorOutputStreamProvider);
                processor.setCLIProperties(_cliProperties);
                // prepare runs last, after every setter, so all settings are in place when it is
                // called.
                processor.prepare(archiveName, entryName);
                return processor;
            }
        }
        return null;
    }

    private static StreamProcessor createInstance(String className) throws JLoaderException {
        try {
            // Needs a no-argument constructor. Any failure, including a class that does not
            // implement StreamProcessor, is logged and rethrown as a JLoaderException.
            return (StreamProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            String errMsg = "Unable to create stream processor class " + className;
            _logger.error("createInstance: " + errMsg, e);
            throw new JLoaderException(errMsg, e);
        }
    }
}
