package com.jalnorex.jloader.main;

import static org.junit.Assert.assertEquals;

import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.reader.xml.JLoaderConfigDOM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A configuration with no default reader (a class of its own: the reader factory keeps its
 * configuration for the life of the JVM).
 */
public class NoDefaultReaderTest {
    static final String CONFIG = "src/test/resources/readers/noreader.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void inputWithoutReaderFails() {
        assertEquals(1, JLoader.run(new String[] {"-c", CONFIG, "-l", "conf/log4j.xml",
                "-d", tmp.getRoot().getPath(), "src/test/resources/readers/one.txt"}));
    }

    @Test
    public void propertyValueResolvesSystemProperty() throws Exception {
        System.setProperty("jloader.test.dir", "/data");
        ProcessorConfiguration config = (ProcessorConfiguration) new JLoaderConfigDOM(CONFIG).getProcessorList().get(0);
        assertEquals("/data/in", config.getProperty("dir"));
    }
}
