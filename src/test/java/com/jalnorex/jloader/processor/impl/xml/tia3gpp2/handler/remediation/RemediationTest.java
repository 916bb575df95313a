/*
 * Checks remediation of cumulative counters. The first tests run the loader with a
 * remediation.data.dir property and look at two results: the loaded rem_cell rows, and the
 * remToDate_ files written per interval into that directory. Inputs are given in a short form that
 * load turns into example or test-resource paths. The later tests call RemediationBulkProcessor
 * and FileCounterGroupIO directly on a hand-built group. Across calls, the processor carries
 * earlier intervals only through the files it writes into the remediation directory.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file.FileCounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.MeasurementDataAdapter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remediation of cumulative counters from the loader's start on the stand-in database: the shipped
 * conf/ entry (Collating, Remediation, Decollating, sql.DataHandler), its example input RNC01 and the
 * example rows of conf/example.sql (pmA accumulator and reset test, pmB accumulator of 16 bits, pmG a gauge).
 */
public class RemediationTest {
    /**
     * Inputs ending in RNC01 come from EXAMPLE, and all others (RNC02) come from here.
     */
    static final String DATA = "src/test/resources/remediation/";
    static final String EXAMPLE = "conf/remediation/";
    static final String CONF = "conf/jloader.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String url;
    File remDir;

    int load(String config, String remediationDir, String... inputs) throws Exception {
        // The database is named after the temporary folder, so each test gets its own.
        url = "jdbc:jloaderstub:mem:" + tmp.getRoot().getName() + ";INIT=RUNSCRIPT FROM 'conf/example.sql'";
        List<String> args = new ArrayList<String>(Arrays.asList("-c", config, "-l", "conf/log4j.xml",
                "-d", tmp.newFolder().getPath(), "-P", "remediation.data.dir=" + remediationDir, "-P", "jloader.db.url=" + url));
        for (String input : inputs) {
            // For example, "1215-1230_RNC01" becomes
            // conf/remediation/A20080101.1215-1230_RNC01.rem.xml, and "1200-1215_RNC02" becomes
            // src/test/resources/remediation/A20080101.1200-1215_RNC02.rem.xml. Inputs already
            // ending in .xml pass unchanged.
            args.add(input.endsWith(".xml") ? input : (input.endsWith("RNC01") ? EXAMPLE : DATA) + "A20080101." + input + ".rem.xml");
        }
        return JLoader.run(args.toArray(new String[0]));
    }

    /**
     * Also sets remDir for assertRemToDate. TemporaryFolder.newFolder fails if "rem" already
     * exists, so it is called at most once per test.
     */
    String newRemDir() throws Exception {
        remDir = tmp.newFolder("rem");
        return remDir.getPath();
    }

    /** The loaded rows as "cell time pmA pmB pmG", in time and cell order. */
    List<String> rows() throws Exception {
        List<String> rows = new ArrayList<String>();
        // Uses the JDBC URL of the last load. A null column prints as "null" through string
        // concatenation.
        try (Connection c = DriverManager.getConnection(url)) {
            ResultSet rs = c.createStatement().executeQuery("SELECT fdn, TO_CHAR(tstamp, 'HH24:MI'), pm_a, pm_b, pm_g"
                    + " FROM rem_cell ORDER BY tstamp, fdn");
            while (rs.next()) {
                rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4)
                        + " " + rs.getString(5));
            }
        }
        return rows;
    }

    /**
     * For example, "1215" is checked as remToDate_20080101_121500_RNC01.prd. The time is the
     * assertion message, so a failure names the missing interval.
     */
    void assertRemToDate(String... times) {
        for (String time : times) {
            assertTrue(time, new File(remDir, "remToDate_20080101_" + time + "00_RNC01.prd").isFile());
        }
    }

    @Test
    public void eachIntervalIsLoadedAsItsDifferenceFromThePreviousOne() throws Exception {
        // Three intervals give rows only at 12:15 and 12:30, and C2 only at 12:30. A remToDate
        // file exists for each of the three times.
        assertEquals(0, load(CONF, newRemDir(), "1200-1215_RNC01", "1215-1230_RNC01", "1230-1245_RNC01"));
        assertEquals("[RNC01-RNC01-1-C1 12:15 5 30 8, RNC01-RNC01-1-C1 12:30 7 50 9, RNC01-RNC01-1-C2 12:30 4 3 2]",
                rows().toString());
        assertRemToDate("1200", "1215", "1230");
    }

    /**
     * 12:15: pmA went down, so the group keeps its raw values. 12:30: pmB went down and wraps at 2^15
     * (C1: 40 - 32760 + 32768), unless the wrapped value is above half the range (C2 keeps 400).
     */
    @Test
    public void resetKeepsRawValuesAndWrapAroundAddsTheRange() throws Exception {
        assertEquals(0, load(CONF, newRemDir(), "1200-1215_RNC02", "1215-1230_RNC02", "1230-1245_RNC02"));
        assertEquals("[RNC02-RNC02-1-C1 12:15 4 32760 2, RNC02-RNC02-1-C2 12:15 5 500 2,"
                + " RNC02-RNC02-1-C1 12:30 5 48 3, RNC02-RNC02-1-C2 12:30 3 400 3]", rows().toString());
    }

    /** The shipped remediation-bulk entry: the example files as *.rembulk.xml */
    @Test
    public void bulkProcessorOfTheCollatingHandlerRunsAtEachArchiveEnd() throws Exception {
        // The copies end in .xml, so load passes their paths through unchanged.
        String[] inputs = { "1200-1215_RNC01", "1215-1230_RNC01" };
        for (int i = 0; i < inputs.length; i++) {
            File copy = new File(tmp.getRoot(), "A20080101." + inputs[i] + ".rembulk.xml");
            Files.copy(new File(EXAMPLE + "A20080101." + inputs[i] + ".rem.xml").toPath(), copy.toPath());
            inputs[i] = copy.getPath();
        }
        assertEquals(0, load(CONF, newRemDir(), inputs));
        assertEquals("[RNC01-RNC01-1-C1 12:15 5 30 8]", rows().toString());
        assertRemToDate("1200", "1215");
    }

    @Test
    public void missingRemediationDirectoryIsAnError() throws Exception {
        // The remediation directory does not exist: the exit code is 1 and nothing is loaded.
        assertEquals(1, load(CONF, new File(tmp.getRoot(), "none").getPath(), "1215-1230_RNC01"));
        assertEquals(0, rows().size());
    }

    /** A UtranCell group of the element at 2008-01-01 time with one row C1 of accumulator pmA */
    CounterGroupData group(String element, String time, String pmA) throws Exception {
        // pmA sits at counter index 0, and row.setAttribute(0, ...) fills that slot. The row's key
        // pairs its DN with the time parsed from TSTAMP. element_name must match the
        // element-name-attr-name given to the processor.
        CounterGroup group = new CounterGroup(null);
        group.setCounterGroupName("UtranCell");
        group.setVersionName("V");
        group.addCounterInfo("pmA", 0);
        group.addAttribute("TSTAMP", "2008-01-01 " + time + ":00");
        group.addAttribute("granularityPeriod", "900");
        group.addAttribute("element_name", element);
        CounterData row = new CounterData(group);
        row.setDistinguishedName(MeasurementDataAdapter.extractDN("UtranCell=C1", null));
        row.setKey(new CounterDataKey(row.getDistinguishedName(), CounterGroup.toDate(group.getAttribute("TSTAMP"))));
        row.setAttribute(0, pmA);
        CounterGroupData data = new CounterGroupData(group);
        data.putCounterData(row.getKey(), row);
        return data;
    }

    /** pmA of the row after the processor's call on the group, and the row's time */
    String process(RemediationBulkProcessor processor, CounterGroupData data) throws Exception {
        // The dictionary returns this one mapping for any group it is asked about.
        final CounterGroupMapping mapping = new CounterGroupMapping("UtranCell", null);
        mapping.addCounterInfo(new CounterInfo("pmA", true, false, 32));
        processor.process(new CounterGroupDictionary() {
            public CounterGroupMapping findCounterGroupMapping(ICounterGroup group) {
                return mapping;
            }
        }, Collections.singletonMap(data.getCounterGroup().getKey(), data), Collections.singletonList(data.getCounterGroup()));
        CounterData row = (CounterData) data.getCounterDataIterator().next();
        // Reads value index 0, which is pmA, and the row's TSTAMP.
        return row.getValue(0) + " " + row.getAttribute("TSTAMP");
    }

    /** One processor, three calls: each uses its own interval, element and neighbour files */
    @Test
    public void processorCalledAgainUsesOnlyThatCallsIntervalElementAndNeighbours() throws Exception {
        // The same property names as the loader configuration: the remediation directory and the
        // attribute holding the element name.
        DataHandlerConfiguration config = new DataHandlerConfiguration(null);
        config.setProperty("remediation-data-dir", newRemDir());
        config.setProperty("element-name-attr-name", "element_name");
        RemediationBulkProcessor processor = new RemediationBulkProcessor();
        processor.configure(config);
        // 12:00 has no earlier interval, so null. At 12:15, 15 - 10 gives 5.0, read from the 12:00
        // file the first call wrote.
        assertEquals("null 2008-01-01 12:00:00", process(processor, group("RNC01", "12:00", "10")));
        assertEquals("5.0 2008-01-01 12:15:00", process(processor, group("RNC01", "12:15", "15")));
        assertRemToDate("1200", "1215");
        // RNC02 has no 12:00 file, so its first interval has no difference
        assertEquals("null 2008-01-01 12:15:00", process(processor, group("RNC02", "12:15", "100")));
    }

    /** A write that fails (a full disk) fails the remToDate output instead of leaving a short file */
    @Test(expected = JLoaderException.class)
    public void failedWriteOfARemToDateFileIsAnError() throws Exception {
        CounterGroupData data = group("RNC01", "12:00", "10");
        // Every byte write throws IOException. The test passes only if output turns that into a
        // JLoaderException.
        new FileCounterGroupIO(null, null, null, null).output(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        }, Collections.singletonMap(data.getCounterGroup().getKey(), data), Collections.singletonList(data.getCounterGroup()));
    }
}
