/*
 * Runs the whole loader through JLoader.run with conf/jloader.xml against a fresh in-memory
 * database for each load, then reads back xml_utrancell, xml_iublink and jloader_load_log. load
 * builds the command line from the fields url, conf and init, so conf() and init must be set
 * before load is called, and rows must come after it. example() writes an edited copy of the
 * example measurement file under a chosen name. Tests vary that name and the file text to reach
 * the bulk, unique, time-zone and post-load paths. The last tests drive the collating handler and
 * the model classes directly, without the loader.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2;

import static org.junit.Assert.assertEquals;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;
import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.ArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.RootElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl.CollatingDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl.DecollatingDataHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jalnorex.jloader.StandInRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 3GPP XML processors of the shipped conf/jloader.xml, run from the loader's start against the
 * database stand-in with the example configuration conf/example.sql.
 */
public class XML3GPPLoadTest {
    /**
     * Unedited example measurement file; example() and the tar test read it and write edited
     * copies.
     */
    static final String EXAMPLE = "conf/example/A20080101.1200-1215_RNC01.xml";
    /**
     * Opening of cell C1's measured-value block; the unique-chain test writes a second C1 block
     * ahead of C2 with this prefix.
     */
    static final String C1 = "<mv><moid>ManagedElement=1,RncFunction=1,UtranCell=C1</moid>";
    static final String CELLS = "SELECT * FROM xml_utrancell ORDER BY fdn";
    static final String LINKS = "SELECT * FROM xml_iublink ORDER BY fdn";
    /**
     * A whole measurement-info block for an Aal2Path group; tests insert it before </md> and
     * expect it to be skipped without failing the load.
     */
    static final String UNMAPPED = "<mi><mts>20080101121500</mts>"
            + "<mt p=\"1\">pmX</mt><mv><moid>ManagedElement=1,Aal2Path=P1</moid><r p=\"1\">1</r></mv></mi>";
    /**
     * jloader_load_log gets one row per post-load procedure run, so this query shows which
     * procedures ran.
     */
    static final String POST_LOADS = "SELECT table_name FROM jloader_load_log ORDER BY 1";
    /**
     * Static counter that gives each load its own database name, for example xml0 and then xml1 in
     * bulkChainLoadsTheSameRows, so a second load never sees the first one's rows.
     */
    static int databases = 0;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by load and read by rows, so rows always queries the database of the most recent load.
     */
    String url;
    String conf = "conf/jloader.xml";
    /**
     * Extra INIT text appended after conf/example.sql; empty unless a test sets it before load.
     */
    String init = "";

    /**
     * Arguments: -c configuration, -l logging configuration, -d a new temporary folder, -P a
     * property overriding the database URL, then the inputs. Returns JLoader.run's exit code,
     * which the tests expect to be 0 on success and 1 when an entry fails.
     */
    int load(String... inputs) throws Exception {
        url = "jdbc:jloaderstub:mem:xml" + (databases++) + ";INIT=RUNSCRIPT FROM 'conf/example.sql'" + init;
        List<String> args = new ArrayList<>(Arrays.asList("-c", conf, "-l", "conf/log4j.xml",
                "-d", tmp.newFolder().getPath(), "-P", "jloader.db.url=" + url));
        args.addAll(Arrays.asList(inputs));
        return JLoader.run(args.toArray(new String[0]));
    }

    /**
     * Each returned row is its columns joined by "|", as the expected values show, in the order of
     * the query's ORDER BY.
     */
    List<String> rows(String sql) throws Exception {
        return StandInRows.rows(url, sql);
    }

    /** The example file, edited, under another name */
    String example(String name, String... replacements) throws Exception {
        // replacements are taken in pairs, text then its replacement, and String.replace changes
        // every occurrence. An odd count throws ArrayIndexOutOfBoundsException on the last pair.
        String text = new String(Files.readAllBytes(new File(EXAMPLE).toPath()), "UTF-8");
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        // Written into the temporary root under the given name, so a second call with the same
        // name overwrites the first file.
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * In the cells, the 900 follows from the 1200-1215 interval in the file name: 15 minutes is
     * 900 seconds. POST_LOADS holds one entry per mapped table, named by version, table and group.
     */
    @Test
    public void measurementFileLoadsIntoTheMappedTablesAndRunsTheirPostLoadProcedures() throws Exception {
        assertEquals(0, load(EXAMPLE));
        assertEquals(Arrays.asList(
                "ROOT-RNC01-RNC01-1-1-C1|2008-01-01 12:00:00|900|R10A|RNC01|12|1|1|2|3",
                "ROOT-RNC01-RNC01-1-1-C2|2008-01-01 12:00:00|900|R10A|RNC01|7|0|4|5|6",
                "ROOT-RNC01-RNC01-1-1-C3|2008-01-01 12:00:00|900|R10A|RNC01|9|2|7|8|9"), rows(CELLS));
        assertEquals(Arrays.asList("ROOT-RNC01-RNC01-1-1-L1|2008-01-01 12:00:00|3|0",
                "ROOT-RNC01-RNC01-1-1-L2|2008-01-01 12:00:00|5|1"), rows(LINKS));
        assertEquals(Arrays.asList("XML3GPP_XML_IUBLINK_IubLink", "XML3GPP_XML_UTRANCELL_UtranCell"), rows(POST_LOADS));
    }

    /**
     * The same contents under a .bulk.xml name are loaded into a second database and must give
     * identical rows and the same two post-load entries.
     */
    @Test
    public void bulkChainLoadsTheSameRows() throws Exception {
        assertEquals(0, load(EXAMPLE));
        List<String> cells = rows(CELLS);
        List<String> links = rows(LINKS);
        assertEquals(0, load(example("A20080101.1200-1215_RNC01.bulk.xml")));
        assertEquals(cells, rows(CELLS));
        assertEquals(links, rows(LINKS));
        assertEquals(2, rows(POST_LOADS).size());
    }

    /** Unique heads the chain: a repeated DN and time keeps its first row's values; a group without a mapping is skipped */
    @Test
    public void uniqueChainKeepsTheFirstOfARepeatedRow() throws Exception {
        // The first replacement puts a C1 block with 99 and 98 just before C2's block, so C1
        // occurs twice for one time. Only 12 and 1, from the first C1 block, survive. The second
        // replacement adds the unmapped group.
        String c2 = "<mv><moid>ManagedElement=1,RncFunction=1,UtranCell=C2";
        assertEquals(0, load(example("A20080101.1200-1215_RNC01.unique.xml",
                c2, C1 + "<r p=\"1\">99</r><r p=\"2\">98</r></mv>" + c2, "</md>", UNMAPPED + "</md>")));
        assertEquals(Arrays.asList("ROOT-RNC01-RNC01-1-1-C1|12|1|3", "ROOT-RNC01-RNC01-1-1-C2|7|0|6",
                "ROOT-RNC01-RNC01-1-1-C3|9|2|9"),
                rows("SELECT fdn, call_attempts, call_drops, res_2 FROM xml_utrancell ORDER BY fdn"));
        assertEquals(2, rows(LINKS).size());
    }

    /** A value too long for its column counts its batch as an error */
    @Test
    public void valueThatDoesNotFitItsColumnFailsTheEntry() throws Exception {
        // Every p=1 result of 7 becomes an 11-digit value. The exit code is 1, yet both IubLink
        // rows still load, so only the failing entry's batch is lost.
        assertEquals(1, load(example("A20080101.1200-1215_RNC01.xml", "<r p=\"1\">7</r>", "<r p=\"1\">12345678901</r>")));
        assertEquals(2, rows(LINKS).size());
    }

    @Test
    public void timeZoneOffsetShiftsTheTimesAndSuspectRowsAreDropped() throws Exception {
        // The same cells as the plain load come out at 18:00 instead of 12:00, six hours later.
        // Only C1 and C2 remain.
        assertEquals(0, load(example("A20080101.1200-1215_RNC01.America:Chicago.UTC.xml")));
        assertEquals(Arrays.asList("ROOT-RNC01-RNC01-1-1-C1|2008-01-01 18:00:00",
                "ROOT-RNC01-RNC01-1-1-C2|2008-01-01 18:00:00"), rows("SELECT fdn, tstamp FROM xml_utrancell ORDER BY fdn"));
    }

    @Test
    public void xmlEntriesOfATarGoToOneProcessor() throws Exception {
        // Two entries: the example as RNC01, and a copy with every RNC01 replaced by RNC02.
        File tar = new File(tmp.getRoot(), "files.xtar");
        try (TarOutputStream out = new TarOutputStream(new FileOutputStream(tar))) {
            for (String element : new String[] {"RNC01", "RNC02"}) {
                byte[] bytes = new String(Files.readAllBytes(new File(EXAMPLE).toPath()), "UTF-8")
                        .replace("RNC01", element).getBytes("UTF-8");
                TarEntry entry = new TarEntry("in/A20080101.1200-1215_" + element + ".xml");
                // The tar header records the entry size, so it is set before putNextEntry, and the
                // bytes written must match it.
                entry.setSize(bytes.length);
                out.putNextEntry(entry);
                out.write(bytes);
                out.closeEntry();
            }
        }
        // Three cells per element, while POST_LOADS still lists each table once: both entries went
        // through one processor.
        assertEquals(0, load(tar.getPath()));
        assertEquals(Arrays.asList("RNC01|3", "RNC02|3"),
                rows("SELECT element_name, COUNT(*) FROM xml_utrancell GROUP BY element_name ORDER BY 1"));
        assertEquals(Arrays.asList("XML3GPP_XML_IUBLINK_IubLink", "XML3GPP_XML_UTRANCELL_UtranCell"), rows(POST_LOADS));
    }

    @Test
    public void counterGroupWithoutMappingIsSkippedAndTheRestLoads() throws Exception {
        // Adding the unmapped group leaves the exit code at 0 and the row counts as in the plain
        // load.
        assertEquals(0, load(example("A20080101.1200-1215_RNC01.xml", "</md>", UNMAPPED + "</md>")));
        assertEquals(3, rows(CELLS).size());
        assertEquals(2, rows(LINKS).size());
    }

    /** Collating before a bulk handler, two archives of one UtranCell row each: each is sent alone */
    @Test
    public void collatingHandlerSendsABulkHandlerOnlyTheArchivesOwnRows() throws Exception {
        // The output handler overrides bulkCounterGroupData to record the element id of every row
        // it is given. It looks up each group's data in the map by the group's key.
        final List<String> sent = new ArrayList<>();
        CollatingDataHandler collating = new CollatingDataHandler();
        collating.setOutputHandler(new DecollatingDataHandler() {
            public void bulkCounterGroupData(Map map, List groups) {
                for (Object group : groups) {
                    Iterator rows = ((ICounterGroupData) map.get(((CounterGroup) group).getKey())).getCounterDataIterator();
                    while (rows.hasNext()) {
                        sent.add(((CounterDataKey) ((CounterData) rows.next()).getKey()).getElementId());
                    }
                }
            }
        });
        // Each pass is one complete archive, with calls in this order: start group, init, start
        // row, end row, end group, end archive. Both groups share name and version. The expected
        // [C1, C2] shows C1 was not sent again with the second archive.
        for (String cell : new String[] {"C1", "C2"}) {
            CounterGroup group = new CounterGroup(null);
            group.setCounterGroupName("UtranCell");
            group.setVersionName("XML3GPP");
            CounterData row = new CounterData(group);
            row.setKey(new CounterDataKey(cell, new Date(0)));
            collating.startCounterGroup(group);
            collating.initCounterGroup();
            collating.startCounterData(row);
            collating.endCounterData();
            collating.endCounterGroup();
            collating.endArchive();
        }
        assertEquals(Arrays.asList("C1", "C2"), sent);
    }

    /** conf/jloader.xml, the first occurrence of each given text replaced, as the loader configuration */
    void conf(String... replacements) throws Exception {
        String text = new String(Files.readAllBytes(new File("conf/jloader.xml").toPath()), "UTF-8");
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replaceFirst(Pattern.quote(replacements[i]), Matcher.quoteReplacement(replacements[i + 1]));
        }
        File file = new File(tmp.getRoot(), "jloader.xml");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        conf = file.getPath();
    }

    /** A post-load-procedure (here an attribute of the entry's name) runs once for the file, not per counter group */
    @Test
    public void postLoadProcedureRunsOncePerFile() throws Exception {
        // The match pattern gains a second capture group and post-load-procedure becomes a second
        // attribute. The file name then yields RNC01 as the element name and
        // JLOADER_PDO.POST_FILE_LOAD as the procedure, whose single log row is asserted.
        conf("_(\\w+)\\.xml</match>", "_(\\w+)\\.(\\w+\\.\\w+)\\.xml</match>", "<attribute>element_name</attribute>",
                "<attribute>element_name</attribute><attribute>post-load-procedure</attribute>");
        assertEquals(0, load(example("A20080101.1200-1215_RNC01.JLOADER_PDO.POST_FILE_LOAD.xml")));
        assertEquals(Arrays.asList("JLOADER_NE_LIST_TMP"),
                rows("SELECT table_name FROM jloader_load_log WHERE table_name = 'JLOADER_NE_LIST_TMP'"));
    }

    /** A table in discard-null-row-exceptions keeps its rows without values also when its name is configured in lower case */
    @Test
    public void discardNullRowExceptionMatchesALowerCaseTableName() throws Exception {
        // Adds a discard-null-row-exceptions property naming xml_iublink in lower case to the
        // sql.DataHandler entry. init runs a second script after conf/example.sql.
        conf("sql.DataHandler</class>", "sql.DataHandler</class><property-list><property>"
                + "<name>discard-null-row-exceptions</name><value>xml_iublink</value></property></property-list>");
        init = "\\;RUNSCRIPT FROM 'src/test/resources/xml/lower-case-table.sql'";
        // Removing L2's two results leaves that row with null in both counters instead of 5 and 1,
        // and the row is still loaded.
        assertEquals(0, load(example("A20080101.1200-1215_RNC01.xml", "<r p=\"1\">5</r><r p=\"2\">1</r>", "")));
        assertEquals(Arrays.asList("ROOT-RNC01-RNC01-1-1-L1|2008-01-01 12:00:00|3|0",
                "ROOT-RNC01-RNC01-1-1-L2|2008-01-01 12:00:00|null|null"), rows(LINKS));
    }

    /** A scoped lookup reads the level of that scope, also through the levels between */
    @Test
    public void scopedAttributeLookupReadsTheNamedScope() {
        // The constructors chain group to element to entry, and each level gets its own "name".
        // The lookups from a group skip the element level, and from a CounterData skip the group
        // level.
        ArchiveEntry entry = new ArchiveEntry(null, "entry");
        RootElement element = new RootElement(entry);
        CounterGroup group = new CounterGroup(element);
        entry.addAttribute("name", "of entry");
        element.addAttribute("name", "of element");
        group.addAttribute("name", "of group");
        assertEquals("of entry", group.getAttribute(ArchiveEntry.SCOPE_NAME, "name"));
        assertEquals("of element", new CounterData(group).getAttribute(RootElement.SCOPE_NAME, "name"));
    }

    /** A counter added past the end of the list leaves empty slots, which the name list skips */
    @Test
    public void counterNamesSkipEmptySlots() {
        CounterGroup group = new CounterGroup(null);
        // pmA goes in at index 2 of an empty list and pmB at -1. The name list omits the empty
        // slots 0 and 1 and puts pmB after pmA.
        group.addCounterInfo("pmA", 2);
        group.addCounterInfo("pmB", -1);
        assertEquals("pmA, pmB", group.getCounterNames());
    }
}
