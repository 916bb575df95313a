/*
 * Runs the difftool's entry point in-process with its output captured, against in-memory test
 * databases, and checks the text, CSV and HTML reports. Each url or db call takes a fresh database
 * name from a shared counter, so no two runs see each other's tables. url builds a database from a
 * shipped schema script, while db builds a minimal one with a single partitioned table T. run
 * keeps the captured output in out for the assertions that follow it.
 */
package com.jalnorex.jloader.difftool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The difftool's start against two stand-in databases built from the shipped example schemas
 * (conf/difftool): schema B's CELL_TRAFFIC has an extra column, two differing rows, a row of its
 * own (cell3), and lacks partition P20080103; LINK_TRAFFIC is the same in both.
 */
public class DiffToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counter shared by every test in the JVM; incrementing it on each call gives each database a
     * name that no earlier call used.
     */
    static int db;

    static String url(String schema) {
        return "jdbc:jloaderstub:mem:difftool" + (db++) + ";INIT=RUNSCRIPT FROM 'conf/difftool/schema-" + schema + ".sql'";
    }

    String out;

    /**
     * Returns the exit status and leaves everything the tool printed in out; the PrintStream
     * autoflushes, so the bytes are complete when read.
     */
    int run(String... args) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int status = DiffTool.run(args, new PrintStream(bytes, true));
        out = bytes.toString();
        return status;
    }

    /** A stand-in database with traffic table T of one partition, P1, made by the given statements */
    static String db(String... sql) throws Exception {
        String url = "jdbc:jloaderstub:mem:difftool" + (db++);
        Connection c = DriverManager.getConnection(url);
        Statement st = c.createStatement();
        // Registers table T in the catalogue tables with TSTAMP as its partition key column and
        // one partition P1 bounded by MAXVALUE. The caller's statements then create T and fill it.
        st.execute("INSERT INTO wmd_dict_table VALUES ('t', 'Y', 0)");
        st.execute("INSERT INTO user_part_key_columns (name, column_name) VALUES ('T', 'TSTAMP')");
        st.execute("INSERT INTO user_tab_partitions VALUES ('T', 'P1', 1, 'MAXVALUE')");
        for (String s : sql)
            st.execute(s);
        c.close();
        return url;
    }

    String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void textShowsRowPairsMissingRowsAndPartitionsAndLimits() {
        // -v also prints an OK line for each matching partition. A differing pair shows both
        // sources' rows under one header, and the second row carries the changed CALLS value, 6
        // against 5.
        assertEquals(0, run("-v", url("a"), url("b")));
        assertTrue(out, out.contains("DIFF CELL_TRAFFIC(P20080101)\n"
                + " source|             CELL_ID|               TSTAMP|INSTANCE_ID| FULLKEY|   CALLS|   DROPS\n"));
        assertTrue(out, out.contains("schema1|               cell1|2008-01-01 00:00:00.0|          1|RNC1/cell1|       5|       0\n"
                + "schema2|               cell1|2008-01-01 00:00:00.0|          1|RNC1/cell1|       6|       0\n"));
        // A row that only schema B has is shown as a NO MATCH line for schema1 followed by
        // schema2's row.
        assertTrue(out, out.contains("schema1| << NO MATCH >>\nschema2|               cell3|"));
        assertTrue(out, out.contains("DIFF CELL_TRAFFIC(P20080102)"));
        assertTrue(out, out.contains("PART CELL_TRAFFIC(P20080103) **DOES NOT EXIST**\n"));
        assertTrue(out, out.contains("  OK LINK_TRAFFIC(P20080101)\n"));
        assertFalse(out, out.contains("cell2"));

        // -m 1 caps differences per partition: P20080101's first difference, the cell1 pair, is
        // printed and cell3 is cut off with the notice, yet P20080102 is still compared.
        assertEquals(0, run("-m", "1", url("a"), url("b")));
        assertTrue(out, out.contains("\n      Reached max diff count: 1\n"));
        assertFalse(out, out.contains("cell3"));
        assertTrue(out, out.contains("DIFF CELL_TRAFFIC(P20080102)"));

        // -t 2 caps differences per table instead: P20080101's two differences, the cell1 pair and
        // cell3, reach the cap, so CELL_TRAFFIC stops before P20080102.
        assertEquals(0, run("-t", "2", url("a"), url("b")));
        assertTrue(out, out.contains("cell3"));
        assertTrue(out, out.contains("\nReached max table diff count: 2\n"));
        assertFalse(out, out.contains("P20080102"));
    }

    @Test
    public void csvWritesOneFilePerDifferingPartition() throws Exception {
        File dir = tmp.newFolder();
        // The -csv value is a path prefix. Each differing or missing partition gets
        // prefix-TABLE_PARTITION.csv, and LINK_TRAFFIC, which matches, gets no file.
        assertEquals(0, run("-csv", new File(dir, "diff").getPath(), url("a"), url("b")));
        String[] files = dir.list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"diff-CELL_TRAFFIC_P20080101.csv", "diff-CELL_TRAFFIC_P20080102.csv",
                "diff-CELL_TRAFFIC_P20080103.csv"}, files);
        // Each difference is written as its two source rows followed by a blank line; the
        // unmatched side has only its source and the NO MATCH marker.
        assertEquals("source,CELL_ID,TSTAMP,INSTANCE_ID,FULLKEY,CALLS,DROPS\n"
                + "schema1,cell1,2008-01-01 00:00:00.0,1,RNC1/cell1,5,0\n"
                + "schema2,cell1,2008-01-01 00:00:00.0,1,RNC1/cell1,6,0\n\n"
                + "schema1,<< NO MATCH >>\n"
                + "schema2,cell3,2008-01-01 00:00:00.0,3,RNC1/cell3,2,0\n\n",
                read(dir, "diff-CELL_TRAFFIC_P20080101.csv"));
        assertEquals("PART CELL_TRAFFIC(P20080103) **DOES NOT EXIST**\n", read(dir, "diff-CELL_TRAFFIC_P20080103.csv"));
    }

    @Test
    public void htmlWritesDifferingPartitionPagesAndAnIndex() throws Exception {
        File dir = tmp.newFolder();
        // Only partitions with row differences get a page. The missing partition appears solely in
        // the index, and a stylesheet is written beside the pages.
        assertEquals(0, run("-html", new File(dir, "diff").getPath(), url("a"), url("b")));
        String[] files = dir.list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"diff-CELL_TRAFFIC_P20080101.html", "diff-CELL_TRAFFIC_P20080102.html",
                "diff-index.html", "difftool.css"}, files);
        String page = read(dir, "diff-CELL_TRAFFIC_P20080101.html");
        // Consecutive pairs alternate between the a and b classes. In the cell1 pair only
        // schema2's changed 6 is marked diff, while in the cell3 pair the NO MATCH cell and
        // schema2's values both are.
        assertTrue(page, page.contains("<td class=\"aclean\">5</td><td class=\"aclean\">0</td></tr>"));
        assertTrue(page, page.contains("<td class=\"adiff\">6</td><td class=\"aclean\">0</td>"));
        assertTrue(page, page.contains("<td class=\"bdiff\">NO MATCH</td></tr>\n<tr>\n<td class=\"bclean\">schema2</td>"
                + "<td class=\"bdiff\">cell3</td>"));
        String index = read(dir, "diff-index.html");
        assertTrue(index, index.contains("CELL_TRAFFIC_P20080101</td>\n<td class=\"center\">"
                + "<a href=\"diff-CELL_TRAFFIC_P20080101.html\">DIFF</a>"));
        assertTrue(index, index.contains("CELL_TRAFFIC_P20080103</td>\n<td class=\"center\">MISSING PARTITION"));
        assertTrue(index, index.contains("LINK_TRAFFIC_P20080101</td>\n<td class=\"center\">OK"));
    }

    @Test
    public void identicalSchemasReportNoDifferences() throws Exception {
        // With the same schema on both sides, verbose output is nothing but the three OK lines,
        // and CSV mode creates no file at all.
        assertEquals(0, run("-v", url("b"), url("b")));
        assertEquals("  OK CELL_TRAFFIC(P20080101)\n  OK CELL_TRAFFIC(P20080102)\n  OK LINK_TRAFFIC(P20080101)\n", out);
        File dir = tmp.newFolder();
        assertEquals(0, run("-csv", new File(dir, "diff").getPath(), url("b"), url("b")));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void rowsAreKeyedByThePrimaryKeyAndKeepTheirFractions() throws Exception {
        // the foreign key's column is not the id column: c1 and c2 of one RNC stay two rows
        String table = "CREATE TABLE r (rnc VARCHAR2(8) PRIMARY KEY); INSERT INTO r VALUES ('R1');"
                + " CREATE TABLE t (cell_id VARCHAR2(8), tstamp DATE, rnc VARCHAR2(8), calls NUMBER(10),"
                + " CONSTRAINT a1 FOREIGN KEY (rnc) REFERENCES r (rnc), CONSTRAINT pk PRIMARY KEY (cell_id, tstamp))";
        String rows = "INSERT INTO t VALUES ('c1', DATE '2008-01-01', 'R1', %d), ('c2', DATE '2008-01-01', 'R1', 2)";
        // Without -v only differences print: c1's CALLS of 1 against 5 shows as a pair, with the
        // rnc column printed as plain data.
        assertEquals(0, run(db(table, String.format(rows, 1)), db(table, String.format(rows, 5))));
        assertTrue(out, out.contains("schema1|                  c1|2008-01-01 00:00:00.0|      R1|       1\n"
                + "schema2|                  c1|2008-01-01 00:00:00.0|      R1|       5\n"));

        table = "CREATE TABLE t (cell_id VARCHAR2(8), tstamp DATE, rate NUMBER(10,2), PRIMARY KEY (cell_id, tstamp))";
        assertEquals(0, run(db(table, "INSERT INTO t VALUES ('c1', DATE '2008-01-01', 2.5)"),
                db(table, "INSERT INTO t VALUES ('c1', DATE '2008-01-01', 2.75)")));
        // NUMBER(10,2) values print with their fractions, right-aligned to width 8: five spaces
        // before 2.5 and four before 2.75.
        assertTrue(out, out.contains("|     2.5\n") && out.contains("|    2.75\n"));
    }
}
