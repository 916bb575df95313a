/*
 * Runs Transform as a separate JVM whose working directory holds statsfile.xml, a copy of the
 * example file. The database URL is passed as a system property. It then reads result.txt from
 * that directory, expecting tab-separated lines of version, group, table, field and value, in
 * blocks per counter group.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transform run as its own program in a directory holding statsfile.xml, with the example
 * configuration on the database stand-in: one block of lines a counter group, the header's first.
 */
public class TransformTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheGroupConfigurationLinesOfTheStatsFile() throws Exception {
        File dir = tmp.getRoot();
        Files.copy(new File("conf/example/A20080101.1200-1215_RNC01.xml").toPath(), new File(dir, "statsfile.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // An absolute script path, because the child process runs in the temporary folder rather
        // than the project directory.
        String url = "jdbc:jloaderstub:mem:transform;INIT=RUNSCRIPT FROM '" + new File("conf/example.sql").getAbsolutePath() + "'";
        // Same Java home and class path as the test. stderr is merged into out.txt, and an exit
        // code of 0 is required.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djloader.db.url=" + url, Transform.class.getName()).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
        assertEquals(0, p.waitFor());

        List<String> lines = Files.readAllLines(new File(dir, "result.txt").toPath());
        // Twelve lines in all: GROUP000's dummy line comes first, then GROUP001 begins with ID and
        // TSTAMP before its counters, and GROUP002's counters end the file.
        assertEquals(12, lines.size());
        assertEquals("VERSION_NAME\tGROUP000\tTABLE_NAME\tF000\tdummy", lines.get(2));
        assertEquals("VERSION_NAME\tGROUP001\tTABLE_NAME\tID\t:fdn", lines.get(3));
        assertEquals("VERSION_NAME\tGROUP001\tTABLE_NAME\tTSTAMP\t:tstamp", lines.get(4));
        assertEquals("VERSION_NAME\tGROUP001\tTABLE_NAME\tF002\tpmRes", lines.get(7));
        assertEquals("VERSION_NAME\tGROUP002\tTABLE_NAME\tF001\tpmLinkDown", lines.get(11));
    }
}
