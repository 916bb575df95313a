package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import static org.junit.Assert.assertEquals;

import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistinguishedName;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jalnorex.jloader.StandInRows;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Ericsson UMTS (RANOS) plug-ins, run from the loader's start with the shipped conf/ and its example
 * files against the stand-in database and its example rows (conf/example.sql).
 */
public class RanosTest {

    private static final String URL = "jdbc:jloaderstub:mem:ranos;INIT=RUNSCRIPT FROM 'conf/example.sql'";

    private static final String RNC = "A20100301.1200_SubNetwork=ONRM,SubNetwork=RNC01,MeContext=RNC01_statsfile.xml";

    private static final String NODEB = "A20100301.1200_SubNetwork=ONRM,SubNetwork=RNC01,MeContext=NB7_statsfile.xml";

    /**
     * Emptied before every test, since the shared in-memory database would otherwise keep rows
     * from earlier runs.
     */
    private static final String[] TABLES = { "erc_utrancell", "erc_utranrelation", "erc_gsmrelation", "erc_ethernet",
        "erc_cellcarrier", "erc_pluginunit", "jloader_file_load_event" };

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private Connection _db;

    @Before
    public void setUp() throws Exception {
        _db = DriverManager.getConnection(URL, "sa", "");
        for (int i = 0; i < TABLES.length; i++)
            _db.createStatement().execute("DELETE FROM " + TABLES[i]);
    }

    @After
    public void tearDown() throws Exception {
        // Removes a threshold left as a system property so it cannot carry over into the next
        // test.
        System.clearProperty("ranos.suppress.error.threshold");
        _db.close();
    }

    /**
     * Each call gets a fresh working folder, the database properties point the loader at the same
     * URL and user as _db, and the input goes last; the result is the loader's exit status.
     */
    private int run(String config, String input, String threshold) throws Exception {
        List args = new ArrayList(Arrays.asList(new String[] { "-c", config, "-l", "conf/log4j.xml",
            "-d", _tmp.newFolder().getPath(), "-P", "jloader.db.url=" + URL, "-P", "jloader.db.user=sa",
            "-P", "jloader.db.password=" }));
        if (threshold != null)
            args.addAll(Arrays.asList(new String[] { "-P", "ranos.suppress.error.threshold=" + threshold }));
        args.add(input);
        return JLoader.run((String[]) args.toArray(new String[0]));
    }

    /** A copy of an example file (or of conf/jloader.xml) under the given name, a regex replaced */
    private String write(String from, String name, String regex, String to) throws Exception {
        // replaceAll reads to as a replacement string, so a $ or backslash in it would be taken as
        // a group reference or escape.
        String text = new String(Files.readAllBytes(Paths.get(from)), "UTF-8");
        File f = new File(_tmp.getRoot(), name);
        Files.write(f.toPath(), text.replaceAll(regex, to).getBytes("UTF-8"));
        return f.getPath();
    }

    private String rnc(String regex, String to) throws Exception {
        return write("conf/example/" + RNC, RNC, regex, to);
    }

    private List rows(String sql) throws Exception {
        return StandInRows.rows(_db, sql);
    }

    @Test
    public void rncFileLoadsRewrittenRolledUpWithKpis() throws Exception {
        assertEquals(0, run("conf/jloader.xml", "conf/example/" + RNC, null));
        // the cell under its NodeB and sector from the topology, the relations rolled up, the KPIs
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-NB7-NB7-C1|2010-03-01 12:00:00|P6|SYS1|40|8|7|10.0|3000|108000" }),
            rows("SELECT fdn, tstamp, version, rnc_system, norab, ho_cs12_rup, irat_cc_att_rup, pct_1rl_num,"
                + " hold_time_den, hold_time_num FROM erc_utrancell"));
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-NB7-NB7-C1-C2|3|4", "ONRM-RNC01-NB7-NB7-C1-C3|5|6" }),
            rows("SELECT fdn, ho_cs12, rl_add FROM erc_utranrelation ORDER BY fdn"));
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-NB7-NB7-C1-G1|7" }),
            rows("SELECT fdn, irat_cc_att FROM erc_gsmrelation"));
        // the octet KPIs: the HI words times 2^31; GigabitEthernet remapped to GigaBitEthernet
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-1-MS-1-1-1|4.294967296E9|2.147483648E9|null",
            "ONRM-RNC01-1-MS-3-1-1-1|6.442450944E9|2.147483648E9|5" }),
            rows("SELECT fdn, in_hi, out_hi, in_lo FROM erc_ethernet ORDER BY fdn"));
        // 8.589934592E9 is 4 × 2^31 and 4.294967296E9 is 2 × 2^31, so here the HI words are 2 in
        // and 4 out; above, 6.442450944E9 is 3 × 2^31.
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-1-MS-5-1|4.294967296E9|8.589934592E9" }),
            rows("SELECT fdn, in_hi, out_hi FROM erc_pluginunit"));
        assertEquals(Arrays.asList(new Object[] { "FILE_LOAD_S|ONRM-RNC01|2010-03-01 12:00:00" }),
            rows("SELECT event_type, ne_name, start_time FROM jloader_file_load_event"));

        // the version from nesw: the release test below P6, and P7
        String[] nesw = { "CXP9012014_R8A", "P5ED", "CXP9012014_R10A", "P5MD", "CXP9013831_R1A", "P7" };
        // nesw holds (replacement, expected version) pairs, so i steps by 2: the first pass
        // rewrites CXP9012123_R1A to CXP9012014_R8A and expects P5ED.
        for (int i = 0; i < nesw.length; i += 2) {
            _db.createStatement().execute("DELETE FROM erc_utrancell");
            assertEquals(0, run("conf/jloader.xml", rnc("CXP9012123_R1A", nesw[i]), null));
            assertEquals(Arrays.asList(new Object[] { nesw[i + 1] }), rows("SELECT version FROM erc_utrancell"));
        }
    }

    @Test
    public void nodebFileHasItsDnsPruned() throws Exception {
        assertEquals(0, run("conf/jloader.xml", "conf/example/" + NODEB, null));
        // Carrier is looked up as CellCarrier; one level pruned, the cell from (RNC01, NB7, sector 1, carrier 1)
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-NB7-NB7-C1-1|P7|9" }),
            rows("SELECT fdn, version, tx_power FROM erc_cellcarrier"));
        // Here 2.147483648E9 is 1 × 2^31 and 6.442450944E9 is 3 × 2^31.
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-NB7-1-1-2-1|P7|2.147483648E9|6.442450944E9" }),
            rows("SELECT fdn, version, in_hi, out_hi FROM erc_pluginunit"));
        assertEquals(Arrays.asList(new Object[] { "FILE_LOAD_S|ONRM-RNC01" }),
            rows("SELECT event_type, ne_name FROM jloader_file_load_event"));
    }

    @Test
    public void unmappedDnsAreDroppedAndCountedUpToTheThreshold() throws Exception {
        // C9 is not in the topology: the cell and its three relations are dropped, four errors
        String in = rnc("UtranCell=C1", "UtranCell=C9");
        // Four errors against a threshold of 3 fail the file: exit status 1 and a FILE_LOAD_F
        // event carrying the count in archive_name.
        assertEquals(1, run("conf/jloader.xml", in, "3"));
        assertEquals(Arrays.asList(new Object[] { "FILE_LOAD_F|Error count = 4" }),
            rows("SELECT event_type, archive_name FROM jloader_file_load_event"));
        // With the threshold at 4 the same four errors no longer fail the file, so the file fails
        // only once its error count goes past the threshold.
        assertEquals(0, run("conf/jloader.xml", in, "4"));
        // erc_ethernet is not emptied between the two runs, so its count covers both.
        assertEquals(Arrays.asList(new Object[] { "0|0|0|4" }), rows("SELECT (SELECT COUNT(*) FROM erc_utrancell),"
            + " (SELECT COUNT(*) FROM erc_utranrelation), (SELECT COUNT(*) FROM erc_gsmrelation), COUNT(*) FROM erc_ethernet"));
    }

    @Test
    public void unknownNeswLoadsNoCounters() throws Exception {
        // An unrecognised nesw value is no error, exit status 0, yet neither table checked
        // receives rows.
        assertEquals(0, run("conf/jloader.xml", rnc("CXP9012123_R1A", "CXP0000000_R1A"), null));
        assertEquals(Arrays.asList(new Object[] { "0|0" }),
            rows("SELECT (SELECT COUNT(*) FROM erc_utrancell), COUNT(*) FROM erc_ethernet"));
    }

    @Test
    public void missingRanosConfigFileFailsTheFile() throws Exception {
        // Without (?s) the .* stops at the line end, so the copy loses the ranos-config-file
        // property up to the end of that line; the file then fails with exit status 1 and loads no
        // cells.
        String config = write("conf/jloader.xml", "jloader.xml", "<property><name>ranos-config-file</name>.*", "");
        assertEquals(1, run(config, "conf/example/" + RNC, null));
        assertEquals(Arrays.asList(new Object[] { "0" }), rows("SELECT COUNT(*) FROM erc_utrancell"));
    }

    @Test
    public void p5mdDetectorAndRanosPrinter() throws Exception {
        // the 001 detector: every group's element needs nesw, so the file has no header (and only UtranCell)
        String in = write("conf/example/" + RNC, "RNC01.ranos.xml", "(?s)<mfh>.*?</mfh>|(?<=</mi>)\\s*<mi>.*(?=</md>)", "");
        assertEquals(0, run("conf/jloader.xml", in, null));
        assertEquals(Arrays.asList(new Object[] { "ONRM-RNC01-RNC01-1-1-C1|P5MD|40" }),
            rows("SELECT fdn, version, norab FROM erc_utrancell"));
        // without <nesw> the groups are only warned about: nothing loads, exit status 0
        _db.createStatement().execute("DELETE FROM erc_utrancell");
        // The second copy is made from the first one, its <nesw> element removed within a single
        // line.
        assertEquals(0, run("conf/jloader.xml", write(in, "RNC02.ranos.xml", "<nesw>.*</nesw>", ""), null));
        assertEquals(Arrays.asList(new Object[] { "0" }), rows("SELECT COUNT(*) FROM erc_utrancell"));
    }

    /** A row of a new P6 group, put into a batch */
    private static CounterData row(String group, String[] counters, IDistinguishedName dn, Map data, List groups) {
        // Counter i of the group is attribute i of the row; the row is keyed by dn at time 0, and
        // the group goes both into data under its key and onto groups.
        CounterGroup cg = new CounterGroup(null);
        cg.setVersionName("P6");
        cg.setCounterGroupName(group);
        for (int i = 0; i < counters.length; i++)
            cg.addCounterInfo(counters[i], -1);
        CounterData row = new CounterData(cg);
        row.setKey(new CounterDataKey(dn, new Date(0)));
        CounterGroupData groupData = new CounterGroupData(cg);
        groupData.putCounterData(row.getKey(), row);
        data.put(cg.getKey(), groupData);
        groups.add(cg);
        return row;
    }

    /** RollupDataHandler called directly: the first batch of P6 has no GsmRelation, the second one's is rolled up */
    @Test
    public void relationOfALaterBatchOfTheVersionIsRolledUp() throws Exception {
        System.setProperty("jloader.db.url", "jdbc:jloaderstub:mem:rollup"); // it empties jloader_attribute_mapping
        RollupDataHandler rollup = new RollupDataHandler();
        // Every call on the output handler returns null, so the result is read from the cell row
        // the test still holds.
        rollup.setOutputHandler((IDataHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IDataHandler.class }, (proxy, method, args) -> null));
        IDistinguishedName cellDn = new DistinguishedName("UtranCell", "C1");
        CounterData cell = null;
        // Each batch gets a fresh map, group list and cell row for the same DN; after the loop
        // cell is the second batch's row.
        for (int batch = 0; batch < 2; batch++) {
            Map data = new HashMap();
            List groups = new ArrayList();
            cell = row("UtranCell", new String[] { "granularityPeriod", "PMNOOUTIRATCCATT_RUP" }, cellDn, data, groups);
            cell.setAttribute(0, "900");
            // Only the second batch carries a GsmRelation, a child of the cell's DN, with
            // PMNOOUTIRATCCATT set to 7.
            if (batch == 1)
                row("GsmRelation", new String[] { "PMNOOUTIRATCCATT" }, new DistinguishedName("GsmRelation", "G1", cellDn),
                    data, groups).setAttribute(0, 7);
            rollup.bulkCounterGroupData(data, groups);
        }
        // Attribute 1 of the second batch's cell is PMNOOUTIRATCCATT_RUP, which must hold the
        // relation's 7.
        assertEquals(7, cell.getIntValue(1));
    }
}
