/*
 * Checks that stream processors completed on one reader have their errors counted once: two
 * entries report 1 and 2 errors through complete(), and the per-entry results plus the archive's
 * total must come to 3.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.reader;

import static org.junit.Assert.assertEquals;

import com.jalnorex.jloader.processor.impl.nil.NilStreamProcessor;

import org.junit.Test;

/**
 * The error count of an archive read through PersistentProcessorReader.
 */
public class PersistentProcessorReaderTest {

    @Test
    public void errorsOfEachCompletedEntryCountOnce() throws Exception {
        PersistentProcessorReader reader = new PersistentProcessorReader();
        int total = 0;
        for (final int errors : new int[] {1, 2}) {
            // Each pass installs a processor whose complete() reports that pass's error count.
            reader._currentStreamProcessor = new NilStreamProcessor() {
                public int complete() {
                    return errors;
                }
            };
            total += reader.completeStreamProcessor(reader._currentStreamProcessor);
        }
        assertEquals(3, total + reader.archiveComplete());
    }
}
