/*
 * Drives the loader's run method with the shipped configuration. It checks, through the per-entry
 * log files the Nil processor leaves in a fresh temporary directory, that each input form reaches
 * it entry by entry. load builds the command line and replaces logDir, so log must be called after
 * the load whose files it inspects. conf may be swapped before a load to use another configuration
 * file.
 */
package com.jalnorex.jloader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The loader's start with the shipped conf/: each archive reader delivers its entries to the Nil
 * processor, which writes a per-entry log under the log directory.
 */
public class JLoaderTest {
    static final String DATA = "src/test/resources/readers/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File logDir;
    String conf = "conf/jloader.xml";

    int load(String... inputs) throws Exception {
        logDir = tmp.newFolder();
        // Fixed options take the first six slots: -c, -l and -d, each with its value. Inputs
        // follow, prefixed with the test data directory, except a name ending in .stdin, which is
        // passed unchanged.
        String[] args = new String[6 + inputs.length];
        String[] head = {"-c", conf, "-l", "conf/log4j.xml", "-d", logDir.getPath()};
        System.arraycopy(head, 0, args, 0, 6);
        for (int i = 0; i < inputs.length; i++) {
            args[6 + i] = inputs[i].endsWith(".stdin") ? inputs[i] : DATA + inputs[i];
        }
        return JLoader.run(args);
    }

    /** The text of the one log file whose name starts with the prefix. */
    String log(String prefix) throws Exception {
        // Fails unless exactly one log starts with the prefix, so a prefix that also matched
        // another entry's log shows up as a count error.
        File[] found = logDir.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".log"));
        assertEquals(prefix, 1, found.length);
        return new String(Files.readAllBytes(found[0].toPath()));
    }

    @Test
    public void plainTextFileIsCountedByNilWithPatternAttributes() throws Exception {
        assertEquals(0, load("one.txt"));
        String log = log("one.txt_2");
        assertTrue(log, log.contains("line count: 3"));
        assertTrue(log, log.contains("name=one"));
        assertFalse(log, log.contains("beta"));
    }

    @Test
    public void everyArchiveDeliversEachEntry() throws Exception {
        assertEquals(0, load("one.txt.gz"));
        // A single gzip file yields one entry named without .gz, and its log is named archive name
        // first, then entry name.
        assertTrue(log("one.txt.gz_one.txt_").contains("line count: 3"));
        // The second value is the archive name the logs carry: tar.gz and tgz inputs are both
        // reported as pair.tar.
        String[][] archives = {{"pair.tar", "pair.tar"}, {"pair.tar.gz", "pair.tar"}, {"pair.tgz", "pair.tar"},
                {"pair.zip", "pair.zip"}, {"pair.cpio", "pair.cpio"}};
        for (String[] archive : archives) {
            assertEquals(archive[0], 0, load(archive[0]));
            String one = log(archive[1] + "_one.txt_");
            assertTrue(archive[0], one.contains("line count: 3"));
            // Each entry is counted on its own: one.txt's log must not carry two.txt's count of 2.
            assertFalse(archive[0], one.contains("line count: 2"));
            assertTrue(archive[0], log(archive[1] + "_two.txt_").contains("line count: 2"));
        }
    }

    @Test
    public void standardInputIsReadAsOneEntry() throws Exception {
        InputStream in = System.in;
        try {
            System.setIn(new ByteArrayInputStream("l1\nl2\nl3\nl4\n".getBytes()));
            // With standard input replaced, the four lines it holds become the single entry behind
            // the .stdin name.
            assertEquals(0, load("feed.txt.stdin"));
        } finally {
            System.setIn(in);
        }
        assertTrue(log("feed.txt.stdin_").contains("line count: 4"));
    }

    @Test
    public void unmatchedEntryIsSkippedWithAWarning() throws Exception {
        assertEquals(0, load("other.dat"));
        // An input that no processor pattern matches still exits 0 and leaves no log.
        assertEquals(0, logDir.listFiles().length);
    }

    @Test
    public void emptyAndCdataConfigValuesAreRead() throws Exception {
        File f = tmp.newFile("conf.xml");
        // An empty suffix element, an empty value element and a CDATA match pattern must all
        // parse, and the pattern's group (\w+) still yields name=one.
        Files.write(f.toPath(), ("<jloader-config><reader-list><reader><name>file</name><suffix></suffix>"
                + "<class>com.jalnorex.jloader.reader.impl.FileArchiveReader</class></reader></reader-list>"
                + "<processor-list><processor><name>nil</name><pattern-list><pattern>"
                + "<match><![CDATA[(?:.*/)?(\\w+)\\.txt]]></match><attribute-list><attribute>name</attribute>"
                + "</attribute-list></pattern></pattern-list><class>com.jalnorex.jloader.processor.impl.nil.NilStreamProcessor"
                + "</class><property-list><property><name>p</name><value/></property></property-list></processor>"
                + "</processor-list></jloader-config>").getBytes());
        conf = f.getPath();
        assertEquals(0, load("one.txt"));
        assertTrue(log("one.txt_2").contains("name=one"));
    }

    @Test
    public void missingArgumentsAreAUsageError() {
        // Leaving out -l and -d, or giving -l without its value, yields status 2.
        assertEquals(2, JLoader.run(new String[] {"-c", "conf/jloader.xml", DATA + "one.txt"}));
        assertEquals(2, JLoader.run(new String[] {"-c", "conf/jloader.xml", "-l"}));
    }
}
