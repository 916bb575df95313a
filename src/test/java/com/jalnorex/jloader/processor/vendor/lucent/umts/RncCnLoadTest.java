package com.jalnorex.jloader.processor.vendor.lucent.umts;

import static org.junit.Assert.assertEquals;

import com.jalnorex.jloader.main.JLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.jalnorex.jloader.StandInRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Lucent RNC-CN processor of the shipped conf/jloader.xml, run from the loader's start against
 * the database stand-in with the example configuration conf/example.sql.
 */
public class RncCnLoadTest {
    static final String EXAMPLE = "conf/example/A20080101.1200-1215_RNC-01.rnccn.xml";
    static final String C3 = "<mv><moid>RncFunction=1,UtranCell=C-3</moid><r p=\"1\">20</r><r p=\"2\">19</r></mv>";
    static int databases = 0;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String url;

    /** Loads the input into a new database */
    int load(String input) throws Exception {
        url = "jdbc:jloaderstub:mem:rnccn" + (databases++) + ";INIT=RUNSCRIPT FROM 'conf/example.sql'";
        return JLoader.run(new String[] {"-c", "conf/jloader.xml", "-l", "conf/log4j.xml", "-d", tmp.newFolder().getPath(),
                "-P", "jloader.db.url=" + url, "-P", "jloader.processor.systemId=S1", input});
    }

    List<String> rows(String table) throws Exception {
        return StandInRows.rows(url, "SELECT * FROM " + table + " ORDER BY 1");
    }

    /** Every group under LUC.UMTS.RNCCN, NeighbourRnc remapped; DNs System=S1,RNC=RNC-01,..., OneBTS from the topology */
    @Test
    public void rncCnFileLoadsWithRemappedGroupsAndRewrittenDNs() throws Exception {
        assertEquals(0, load(EXAMPLE));
        assertEquals(Arrays.asList("S1-RNC_01|2008-01-01 12:00:00|120|118"), rows("lu_rnccn_rnc"));
        assertEquals(Arrays.asList("S1-RNC_01-BTS_7-C_1|2008-01-01 12:00:00|40|39",
                "S1-RNC_01-BTS_8-C_2|2008-01-01 12:00:00|30|30"), rows("lu_rnccn_utrancell"));
        assertEquals(Arrays.asList("S1-RNC_01-4-2|2008-01-01 12:00:00|15"), rows("lu_rnccn_aal2ifbp"));
        assertEquals(Arrays.asList("S1-RNC_01-RNC_02|2008-01-01 12:00:00|5"), rows("lu_rnccn_neighbrnc"));
    }

    /** C-3 is in RNC-02's topology only: dropped; one drop is within the threshold (1), a second one is an error */
    @Test
    public void utranCellMissingFromTheTopologyIsDroppedAndCountedPastTheThreshold() throws Exception {
        assertEquals(0, load(EXAMPLE));
        assertEquals(2, rows("lu_rnccn_utrancell").size());
        File twice = new File(tmp.getRoot(), "A20080101.1200-1215_RNC-01.rnccn.xml");
        String text = new String(Files.readAllBytes(new File(EXAMPLE).toPath()), "UTF-8");
        Files.write(twice.toPath(), text.replace(C3, C3 + C3.replace("C-3", "C-4")).getBytes("UTF-8"));
        assertEquals(1, load(twice.getPath()));
        assertEquals(Arrays.asList("S1-RNC_01-BTS_7-C_1|2008-01-01 12:00:00|40|39",
                "S1-RNC_01-BTS_8-C_2|2008-01-01 12:00:00|30|30"), rows("lu_rnccn_utrancell"));
        assertEquals(1, rows("lu_rnccn_rnc").size());
    }

    /** A second RNC's block in the file takes its cells' OneBTS from that RNC's topology: C-3 under RNC-02 is BTS-9 */
    @Test
    public void utranCellOfASecondRncIsLookedUpInItsOwnTopology() throws Exception {
        File two = new File(tmp.getRoot(), "A20080101.1200-1215_RNC-02.rnccn.xml");
        String text = new String(Files.readAllBytes(new File(EXAMPLE).toPath()), "UTF-8");
        Files.write(two.toPath(), text.replace("</md>", "</md><md><neid><neun>RNC-02</neun><nedn>SubNetwork=LUC,ManagedElement=RNC-02</nedn></neid>"
                + "<mi><mts>20080101121500</mts><gp>900</gp><mt p=\"1\">RAB.AttEstab</mt><mt p=\"2\">RAB.SuccEstab</mt>" + C3 + "</mi></md>").getBytes("UTF-8"));
        assertEquals(0, load(two.getPath()));
        assertEquals(Arrays.asList("S1-RNC_01-BTS_7-C_1|2008-01-01 12:00:00|40|39", "S1-RNC_01-BTS_8-C_2|2008-01-01 12:00:00|30|30",
                "S1-RNC_02-BTS_9-C_3|2008-01-01 12:00:00|20|19"), rows("lu_rnccn_utrancell"));
    }
}
