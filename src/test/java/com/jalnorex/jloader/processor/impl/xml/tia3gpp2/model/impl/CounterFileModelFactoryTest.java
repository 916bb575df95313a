/*
 * Checks CounterFileModelFactory, which takes each counter group's counter names from a file named
 * after the group in a configured directory. The first test runs the shipped xml-3gpp-counterfile
 * processor through the loader. It expects UtranCell rows, and none for a mapped group that has no
 * counter file. The second test configures the factory by hand: createCounterGroup, then setting
 * the group name, then initCounterGroup, which fills the names from the file. It also checks that
 * configuring with a missing directory fails.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.jalnorex.jloader.StandInRows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The counter-file model factory: the shipped xml-3gpp-counterfile processor reads each counter
 * group's counters from conf/counter-groups, and the file format's rules.
 */
public class CounterFileModelFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    List<String> rows(String url, String sql) throws Exception {
        return StandInRows.rows(url, sql);
    }

    /** UtranCell has a counter file and loads; RemCell is mapped but has none, so it is not loaded */
    @Test
    public void groupsLoadWithTheCountersOfTheirFile() throws Exception {
        // IubLink becomes RemCell with counter pmA, so the input holds a group that is mapped to
        // rem_cell but has no counter file.
        String text = new String(Files.readAllBytes(new File("conf/example/A20080101.1200-1215_RNC01.xml").toPath()), "UTF-8");
        File input = new File(tmp.getRoot(), "A20080101.1200-1215_RNC01.counters.xml");
        Files.write(input.toPath(), text.replace("IubLink", "RemCell").replace("pmLinkUp", "pmA").getBytes("UTF-8"));
        String url = "jdbc:jloaderstub:mem:counterfile;INIT=RUNSCRIPT FROM 'conf/example.sql'";

        assertEquals(0, JLoader.run(new String[] {"-c", "conf/jloader.xml", "-l", "conf/log4j.xml",
                "-d", tmp.newFolder().getPath(), "-P", "jloader.db.url=" + url, input.getPath()}));
        // The UtranCell values match the plain load of the example, so the counters read from the
        // file line up with the results.
        List<String> cells = rows(url, "SELECT fdn, tstamp, call_attempts, res_2 FROM xml_utrancell ORDER BY fdn");
        assertEquals("[ROOT-RNC01-RNC01-1-1-C1|2008-01-01 12:00:00|12|3, ROOT-RNC01-RNC01-1-1-C2|2008-01-01 12:00:00|7|6,"
                + " ROOT-RNC01-RNC01-1-1-C3|2008-01-01 12:00:00|9|9]", cells.toString());
        assertEquals(0, rows(url, "SELECT fdn, tstamp, pm_a, pm_b FROM rem_cell").size());
    }

    @Test
    public void tstampComesFirstThenEachNameOnceUpperCased() throws Exception {
        File dir = tmp.newFolder();
        // Lines pmA, an empty line, pmB and PMA. The expected result has no empty name and only
        // one PMA, because with ignore-case names are upper-cased and repeats dropped.
        Files.write(new File(dir, "Cell").toPath(), "pmA\n\npmB\nPMA\n".getBytes("UTF-8"));
        ProcessorConfiguration conf = new ProcessorConfiguration();
        conf.addProperty("counter-group-config-dir", dir.getPath());
        conf.addProperty("ignore-case", "y");
        CounterFileModelFactory factory = new CounterFileModelFactory();
        factory.configure(conf);
        ICounterGroup group = factory.createCounterGroup();
        group.setCounterGroupName("Cell");
        // initCounterGroup reads the file named after the group, so the name must be set before
        // this call.
        factory.initCounterGroup();
        assertEquals("TSTAMP, PMA, PMB", group.getCounterNames());

        // The same factory configured again with a directory that does not exist must throw
        // JLoaderException.
        conf.addProperty("counter-group-config-dir", new File(dir, "none").getPath());
        try {
            factory.configure(conf);
            fail("configure accepted a missing directory");
        } catch (JLoaderException expected) {
        }
    }
}
