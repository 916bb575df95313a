/*
 * Reads each entry's stream to its end, counts its lines and logs every line at DEBUG level. It
 * also records each processed entry name in a list that all instances share. prepare logs each
 * attribute mapping that the configuration passes in. configure and complete only log, and
 * complete returns 0.
 */
package com.jalnorex.jloader.processor.impl.nil;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Nil stream processor. The processor does not do anything except complete
 * processing of the provided reader stream at DEBUG log-level.
 */
public class NilStreamProcessor extends BaseStreamProcessor {
    
    private static Logger logger = Logger.getLogger(NilStreamProcessor.class);

    /**
     * Static and public, so it gathers entry names across every instance for as long as the class
     * is loaded. Each process call appends a name, duplicates included, and nothing here clears
     * the list.
     */
    public static ArrayList fileList = new ArrayList();
    
    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#prepare(java.lang.String, java.lang.String)
     */
    public void prepare(String archiveName, String entryName) throws JLoaderException {

        prepareLogging(archiveName, entryName);
        
        logger.info("prepare() for "+entryName);

        Map attributeMap = processorConfiguration.getAttributeMap();
        Iterator it = attributeMap.entrySet().iterator();

        // Logs each map entry as key=value through the entry's toString. An empty map logs nothing
        // past the prepare line.
        while (it.hasNext()) {
            logger.info("Passed attribute mapping "+it.next());
        }
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#configure(java.lang.String)
     */
    public void configure(String xmlString) {
        logger.debug("configure() "+xmlString);
        // xml blob to configure
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#configure()
     */
    public void configure() {
        logger.debug("configure()");
        // no-op
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#complete()
     */
    public int complete() throws JLoaderException {

        logger.info("complete processing of entry "+entryName);
        
        // no-op
        return 0;
    }

    /**
     * @see com.jalnorex.jloader.processor.core.api.StreamProcessor#process(java.io.Reader)
     */
    public void process(Reader reader) throws JLoaderException {

        logger.info("process() processing entry "+entryName);

        // Added before reading starts, so an entry whose read later fails is still listed.
        fileList.add(entryName);
        
        int lineCount = 0;

        BufferedReader br = new BufferedReader (reader);
        String s = null;

        try {
            while ((s = br.readLine()) != null) {
                lineCount++;
                // The check avoids building the message string when DEBUG is off.
                if (logger.isDebugEnabled()) {
                    logger.debug(""+lineCount+": "+s);
                }
            }
        } catch (IOException ex) {
            // A read failure ends the call here, so the final line count is not logged.
            throw new JLoaderException ("IOException while reading stream");
        }
        
        // An empty stream logs a count of 0.
        logger.info("process() - file processed line count: "+lineCount);
        
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "NilStreamProcessor - does nothing except read the file";
    }
}
