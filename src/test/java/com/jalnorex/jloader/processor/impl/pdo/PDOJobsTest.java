/*
 * Loads PDO input files through the loader's run method into in-memory test databases seeded from
 * conf/example.sql, then reads the tables back as bar-joined rows. load records the database url,
 * so rows and sessions query the database of the latest load, and a failed entry gives status 1.
 * Besides the loaded rows, the tests check that a failing entry loads nothing and leaves no
 * session open. They also cover the configuration DAO round trip.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.sql.PDOConfigDAO;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import com.jalnorex.jloader.StandInRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The PDO jobs, run from the loader's start with the shipped conf/ against the database stand-in. */
public class PDOJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String url;

    private int load(String db, String input) throws Exception {
        // The url is handed to the loader as jloader.db.url and kept for the queries that follow.
        url = "jdbc:jloaderstub:mem:" + db + ";INIT=RUNSCRIPT FROM 'conf/example.sql'";
        return JLoader.run(new String[] { "-c", "conf/jloader.xml", "-l", "conf/log4j.xml",
                "-d", tmp.newFolder().getPath(), "-P", "jloader.db.url=" + url, input });
    }

    private String file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    /**
     * Queries over a fresh connection to the latest load's database, which is closed again before
     * returning.
     */
    private List rows(String sql) throws Exception {
        return StandInRows.rows(url, sql);
    }

    /** The sessions open on the database: "[1]" is the query's own, none left by the loader */
    private String sessions() throws Exception {
        return rows("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS").toString();
    }

    @Test
    public void pdoFileLoadsEachRecordTypeIntoItsTable() throws Exception {
        assertEquals(0, load("pdo", "conf/pdo/example.pdo"));
        assertEquals("[BSC1|2010-03-01 12:00:00|100|3, BSC2|null|7|null, BSC3|2010-03-01 12:00:00|12|0]",
                rows("SELECT * FROM pdo_call ORDER BY ne").toString());
        assertEquals("[BSC1|C11|2010-03-01 12:00:00|41.5]", rows("SELECT * FROM pdo_cell").toString());
        // each record type's post-load procedure, then the post-load-procedure property's
        assertEquals("[JLOADER_NE_LIST_TMP|2, PDO_CALL|3, PDO_CELL|1]",
                rows("SELECT table_name, row_count FROM jloader_load_log ORDER BY 1").toString());
        assertEquals("[BSC1|MSC1|OMC7, BSC2|MSC1|OMC7]", rows("SELECT * FROM JLOADER_NE_LIST_TMP ORDER BY 1").toString());
        assertEquals("[example.pdo|name|example]", rows("SELECT * FROM jloader_attribute_mapping").toString());
    }

    @Test
    public void repeatedKeyIsReportedAndNotLoaded() throws Exception {
        String in = file("dup.pdo", "*CALL|BSC1|2010-03-01 12:00|1|0\n*CALL|BSC1|2010-03-01 12:00|2|0\n*CALL|BSC1|2010-03-01 12:15|3|0\n");
        assertEquals(1, load("dup", in));
        // Only the second line with key BSC1 at 12:00 is rejected: values 1 and 3 load, and the
        // entry still ends with status 1.
        assertEquals("[1, 3]", rows("SELECT att FROM pdo_call ORDER BY att").toString());
        // a record type with one key column is checked too
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            // Adds a one-column key, CELL, under a new record type *KEY1 that is written to
            // pdo_cell.
            s.execute("INSERT INTO jloader_pdo_record_type (version_name, record_type, table_name, max_batch_count, date_format, key_columns)"
                    + " VALUES ('PDO', '*KEY1', 'PDO_CELL', 50, 'yyyy-MM-dd HH:mm', 'CELL')");
        }
        in = file("key1.pdo", "*KEY1|BSC1|C11|2010-03-01 12:00|1\n*KEY1|BSC2|C11|2010-03-01 12:00|2\n");
        assertEquals(1, load("dup", in));
        // C11 under BSC2 repeats the key CELL alone, so only BSC1's row is loaded.
        assertEquals("[BSC1|C11]", rows("SELECT ne, cell FROM pdo_cell").toString());
    }

    @Test
    public void fieldThatDoesNotFitItsColumnFailsTheEntry() throws Exception {
        String in = file("long.pdo", "*CELL|BSC1|C11|2010-03-01 12:00|1\n*CELL|BSC1|C12345678901234567|2010-03-01 12:00|1\n");
        // The second cell name is too long for its column. The whole entry fails, so even the
        // valid first line is missing and the count is 0.
        assertEquals(1, load("long", in));
        assertEquals("[0]", rows("SELECT COUNT(*) FROM pdo_cell").toString());
        assertEquals("[1]", sessions());
    }

    /** A line that fails ends the entry: its transaction is rolled back and its connection closed */
    @Test
    public void failingLineClosesTheEntrysConnection() throws Exception {
        // A date of noon in the plain format and a non-numeric counter x in the multi-header
        // format each fail their entry, and neither leaves a session open.
        assertEquals(1, load("badpdo", file("bad.pdo", "*CELL|BSC1|C11|2010-03-01 12:00|1\n*CELL|BSC1|C12|noon|1\n")));
        assertEquals("[1]", sessions());
        assertEquals(1, load("badmh", file("bad.mhpdo", "#NE,TS,ATT\nBSC1,2010-03-01 12:00,x\n")));
        assertEquals("[1]", sessions());
    }

    @Test
    public void duplicateInOneEntryDoesNotCancelAFailedEntryOfTheArchive() throws Exception {
        assertEquals(1, load("tar", "src/test/resources/pdo/dup_long.tar"));
    }

    /** MH_CALL also stands in an older version, AOLD, with another table: the highest version's map loads */
    @Test
    public void multiHeaderBlocksLoadIntoTheirHeadersTables() throws Exception {
        // Adds an older version, AOLD, of MH_CALL that maps to PDO_CELL. Since pdo_cell afterwards
        // holds only the CELL block's row, that map was not used.
        try (Connection c = DriverManager.getConnection("jdbc:jloaderstub:mem:mh;INIT=RUNSCRIPT FROM 'conf/example.sql'");
                Statement s = c.createStatement()) {
            s.execute("INSERT INTO jloader_pdo_record_type (version_name, record_type, table_name) VALUES ('AOLD', 'MH_CALL', 'PDO_CELL')");
            s.execute("INSERT INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name)"
                    + " VALUES ('AOLD', 'MH_CALL', 'PDO_CELL', 'NE', 'DROPS')");
        }
        assertEquals(0, load("mh", "conf/pdo/example.mhpdo"));
        assertEquals("[BSC1|2010-03-01 12:00:00|100|3, BSC2|2010-03-01 12:00:00|7|null]",
                rows("SELECT * FROM pdo_call ORDER BY ne").toString());
        assertEquals("[BSC1|C11|2010-03-01 12:00:00|41.5]", rows("SELECT * FROM pdo_cell").toString());
        assertEquals("[PDO_CALL, PDO_CELL]", rows("SELECT table_name FROM jloader_load_log ORDER BY 1").toString());
    }

    @Test
    public void headerOfNoRecordTypeDropsItsBlock() throws Exception {
        // A header that names no record type drops its data line, and the load still succeeds.
        // #CELL,NE loads its columns in header order and leaves the time and value NULL.
        String in = file("wrong.mhpdo", "#FOO,BAR\n1,2\n#CELL,NE\nC11,BSC1\n");
        assertEquals(0, load("wrong", in));
        assertEquals("[0]", rows("SELECT COUNT(*) FROM pdo_call").toString());
        assertEquals("[BSC1|C11|null|null]", rows("SELECT * FROM pdo_cell").toString());
    }

    @Test
    public void configurationFileReplacesTheDatabaseRecordTypes() throws Exception {
        String in = file("both.xpdo", "*CALL|BSC1|2010-03-01 12:00|100|3\n*CELL|BSC1|C11|2010-03-01 12:00|41.5\n");
        assertEquals(0, load("xml", in));
        // For the .xpdo file, the CALL line is not loaded while the CELL line is.
        assertEquals("[0]", rows("SELECT COUNT(*) FROM pdo_call").toString());
        assertEquals("[BSC1|C11|2010-03-01 12:00:00|41.5]", rows("SELECT * FROM pdo_cell").toString());
    }

    @Test
    public void configDaoAddsReadsAndClears() throws Exception {
        url = "jdbc:jloaderstub:mem:dao";
        try (Connection c = DriverManager.getConnection(url)) {
            // Key columns given as "A, B", a post-load procedure, a batch count and tracing are
            // stored and read back equal under toString.
            PDORecordConfiguration added = new PDORecordConfiguration("*LOG", "PDO_LOG", "P.POST", "yyyy", "A, B");
            added.setMaxBatchCount(7);
            added.setPostLoadTracing(true);
            PDOConfigDAO.addPDORecordConfiguration(c, added);
            assertEquals(added.toString(), PDOConfigDAO.getPDORecordConfiguration(c, "*LOG").toString());
            PDOConfigDAO.addPDORecordConfiguration(c, new PDORecordConfiguration("*ONE", "PDO_LOG", null, "yyyy", "a"));
            // A lower-case key column comes back upper-cased.
            assertEquals("A", PDOConfigDAO.getPDORecordConfiguration(c, "*ONE").getKeyColumns());
            assertEquals(7, PDOConfigDAO.getPDORecordConfiguration(c, "*LOG").getMaxBatchCount());
            // After clearing, a lookup finds nothing and returns null.
            PDOConfigDAO.clearPDORecordConfiguration(c);
            assertNull(PDOConfigDAO.getPDORecordConfiguration(c, "*LOG"));
        }
    }
}
