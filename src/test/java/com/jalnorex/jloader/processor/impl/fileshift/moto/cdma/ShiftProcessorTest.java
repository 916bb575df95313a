/*
 * Runs the loader on single CDMA files and archives and checks the gzip output files the shift
 * processors write. Dates move from an epoch to a new base, numeric fields get configured
 * prefixes, and file names are rewritten the same way. run passes the fixed settings and any extra
 * ones as -P options, and tearDown clears those property names so that one test's values cannot
 * carry into the next. Each test writes its input under in, and readOutput insists that out holds
 * exactly the expected file.
 */
package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.ice.tar.TarOutputStream;
import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.impl.output.TarProcessorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Motorola CDMA shift processors, run from the loader's start with the shipped conf/. */
public class ShiftProcessorTest {

    /**
     * Every property name a test may set through -P; all of them are cleared after each test.
     */
    private static final String[] SET = { "epoch", "output.date.base", "output.dir", "output.date.shift",
        "output.fixed.date", "cbsc.prefix", "omc.prefix", "msc.prefix" };

    /**
     * A header line and two data lines of a PM file. Its times fall on the epoch day: 12:00 on
     * 2010-03-01 is twelve hours past the epoch.
     */
    private static final String PM = "FILETMSTAMP|201003011200|1|12|x|y|z|MSC1\n"
        + "03/01/2010|5|12|100|200|\n03/01/2010|6|12||300|\n";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private File _in, _out, _log;

    @Before
    public void setUp() throws Exception {
        _in = _tmp.newFolder("in");
        _out = _tmp.newFolder("out");
        _log = _tmp.newFolder("log");
    }

    @After
    public void tearDown() {
        for (int i = 0; i < SET.length; i++)
            System.clearProperty(SET[i]);
    }

    private int run(String[] extra, String input) {
        // With epoch 2010-03-01 00:00 and base 2020-01-01 00:00, a time keeps its distance from
        // the epoch, so 201003011200 becomes 202001011200. C, O and M are the cbsc, omc and msc
        // prefixes.
        List args = new ArrayList(Arrays.asList(new String[] { "-c", "conf/jloader.xml", "-l", "conf/log4j.xml",
            "-d", _log.getPath(), "-P", "epoch=201003010000", "-P", "output.date.base=202001010000",
            "-P", "output.dir=" + _out.getPath(), "-P", "cbsc.prefix=C", "-P", "omc.prefix=O", "-P", "msc.prefix=M" }));
        for (int i = 0; i < extra.length; i++) {
            args.add("-P");
            args.add(extra[i]);
        }
        args.add(input);
        return JLoader.run((String[]) args.toArray(new String[0]));
    }

    private String write(String name, String text) throws Exception {
        File f = new File(_in, name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f.getPath();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            bytes.write(buf, 0, n);
        return bytes.toString("ISO-8859-1");
    }

    private String readOutput(String name) throws Exception {
        assertEquals(Arrays.asList(new String[] { name }), Arrays.asList(_out.list()));
        return read(new GZIPInputStream(new FileInputStream(new File(_out, name))));
    }

    /**
     * a shift of 30 days and an hour, past what seconds times 1000 hold in an int; a date two days past the epoch
     * lands two days past the base
     */
    @Test
    public void pmFileIsShiftedAndPrefixed() throws Exception {
        // 2595600 seconds is 30 days and 1 hour; times 1000 that is 2595600000, above the int
        // limit of 2147483647. 12:00 on 2010-03-01 therefore lands at 2020-01-31 13:00, and
        // 03/03/2010 lands at 02/02/2020. The bad date becomes a marker while its other fields are
        // still prefixed.
        assertEquals(0, run(new String[] { "output.date.shift=2595600" },
            write("BSC1.12.201003011200.PM", PM + "bad|7|12|1|\n03/03/2010|8|12|1|\n")));
        assertEquals("FILETMSTAMP|202001311300|1|C12|x|y|z|MMSC1\n"
            + "01/31/2020|O5|C12|100|200|\n01/31/2020|O6|C12||300|\n##BAD_DATE_FORMAT##|O7|C12|1|\n"
            + "02/02/2020|O8|C12|1|\n", readOutput("MBSC1.C12.202001311300.PM.gz"));
    }

    @Test
    public void cdlpmFileIsShiftedAndPrefixed() throws Exception {
        // No shift here: the name NE1.7.12 becomes MNE1.O7.C12, with its second and third fields
        // taking the omc and cbsc prefixes.
        assertEquals(0, run(new String[0], write("NE1.7.12.201003011200.CDLpm", PM)));
        assertEquals("FILETMSTAMP|202001011200|1|C12|x|y|z|MMSC1\n"
            + "01/01/2020|O5|C12|100|200|\n01/01/2020|O6|C12||300|\n",
            readOutput("MNE1.O7.C12.202001011200.CDLpm.gz"));
    }

    @Test
    public void cdfLinesAreRewritten() throws Exception {
        // Only the ExternalID and OmcNumber lines change. A non-numeric value gives ##NOT_FOUND##,
        // and the Name line passes through as it is.
        assertEquals(0, run(new String[0], write("MSC1.OMCA.17.201003011200.CDF",
            "Name = \"B17\"\nExternalID = 17,\nOmcNumber = 3,\nOmcNumber = x\n")));
        assertEquals("Name = \"B17\"\nExternalID = C17,\nOmcNumber = O3,\nOmcNumber = ##NOT_FOUND##\n",
            readOutput("MMSC1.OOMCA.C17.202001011200.CDF.gz"));
    }

    @Test
    public void aemsArchiveGivesOneTarGzWithAnEntryPerInputEntry() throws Exception {
        // named with its directory, as the loader gets it on the command line
        File tar = new File(_in, "MSC1.12.201003011200.aems.tar");
        TarOutputStream tos = new TarOutputStream(new FileOutputStream(tar));
        String[][] entries = { { "aemsREC.12.00123.201003011200", "03/01/2010|5|00123|7\n" },
            { "aemsREC.12.00000.201003011300", "03/01/2010|6|00000|8|\n" } };
        for (int i = 0; i < entries.length; i++) {
            TarEntry e = new TarEntry(entries[i][0]);
            // A tar entry needs its size before its data; these strings are ASCII, so length
            // equals the byte count written.
            e.setSize(entries[i][1].length());
            tos.putNextEntry(e);
            tos.write(entries[i][1].getBytes("ISO-8859-1"));
            tos.closeEntry();
        }
        tos.close();

        assertEquals(0, run(new String[0], tar.getPath()));
        assertEquals(Arrays.asList(new String[] { "MMSC1.O12.202001011200.aems.tar.gz" }), Arrays.asList(_out.list()));
        TarInputStream tis = new TarInputStream(new GZIPInputStream(
            new FileInputStream(new File(_out, "MMSC1.O12.202001011200.aems.tar.gz"))));
        StringBuffer found = new StringBuffer();
        for (TarEntry e; (e = tis.getNextEntry()) != null; )
            found.append(e.getName()).append(':').append(read(tis));
        tis.close();
        // Entry names are rewritten like file names, except that the 00000 field keeps no prefix
        // in the name while its data field gets C. The first entry's line also gains the trailing
        // bar the second one already has.
        assertEquals("aemsREC.O12.C00123.202001011200:01/01/2020|O5|C00123|7|\n"
            + "aemsREC.O12.00000.202001011300:01/01/2020|O6|C00000|8|\n", found.toString());
    }

    @Test
    public void necfFileIsReadAndNothingWritten() throws Exception {
        assertEquals(0, run(new String[0], write("REC.1.NECF", "x\nExternalID = 1\n")));
        assertEquals(0, _out.list().length);
        // the entry reached the processor: its per-entry log exists
        assertTrue(Arrays.asList(_log.list()).toString().indexOf("REC.1.NECF_") >= 0);
    }

    @Test
    public void fixedDateReplacesEveryDate() throws Exception {
        // A fixed date overrides shifting: the file name's timestamp and every data date, the
        // malformed one included, become 2021-06-15 08:30.
        assertEquals(0, run(new String[] { "output.fixed.date=2021-06-15 08:30" },
            write("BSC1.12.201003011200.PM", PM + "bad|7|12|1|\n")));
        assertEquals("FILETMSTAMP|202106150830|1|C12|x|y|z|MMSC1\n"
            + "06/15/2021|O5|C12|100|200|\n06/15/2021|O6|C12||300|\n06/15/2021|O7|C12|1|\n",
            readOutput("MBSC1.C12.202106150830.PM.gz"));
    }

    @Test
    public void existingOutputIsNotOverwritten() throws Exception {
        File old = new File(_out, "MBSC1.C12.202001011200.PM.gz");
        Files.write(old.toPath(), "old".getBytes());
        // The output name is already taken, so the entry fails with status 1 and the earlier file
        // keeps its contents.
        assertEquals(1, run(new String[0], write("BSC1.12.201003011200.PM", PM)));
        assertEquals("old", new String(Files.readAllBytes(old.toPath())));
    }

    /** a missing output directory fails the entry as an existing output file does */
    @Test
    public void missingOutputDirectoryFailsTheEntry() throws Exception {
        String[] inputs = { write("BSC1.12.201003011200.PM", PM), write("MSC1.OMCA.17.201003011200.CDF", "x\n") };
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(bytes, true));
            for (int i = 0; i < inputs.length; i++)
                assertEquals(1, run(new String[] { "output.dir=" + new File(_out, "none") }, inputs[i]));
        } finally {
            System.setErr(err);
        }
        for (int i = 0; i < inputs.length; i++)
            assertTrue(bytes.toString().contains("Failed to process " + inputs[i] + ": bad output directory: "));
    }

    /** the AEMS output stream with a plain .tar name (the job writes .tar.gz) */
    @Test
    public void plainTarOutputTakesEntriesOfAnySize() throws Exception {
        File tar = new File(_out, "x.tar");
        TarProcessorOutputStream pos = new TarProcessorOutputStream(tar.getPath());
        pos.startNewEntry("a");
        pos.getCurrentStream().write("abc\n".getBytes("ISO-8859-1"));
        pos.startNewEntry("b");
        // Entry b gets no data, yet closing the stream must still end it and the archive, leaving
        // b as an empty entry.
        pos.close();
        TarInputStream tis = new TarInputStream(new FileInputStream(tar));
        StringBuffer found = new StringBuffer();
        for (TarEntry e; (e = tis.getNextEntry()) != null; )
            found.append(e.getName()).append(':').append(read(tis));
        tis.close();
        assertEquals("a:abc\nb:", found.toString());
    }
}
