/*
 * Parses the command line, configures logging and loads the loader configuration. It then installs
 * the configuration's reader and processor lists into the static factories before any input is
 * read. Each input goes to an archive reader; a nonzero error count or an exception marks that
 * input as failed without stopping the others. Any failed input makes the exit status 1.
 */
package com.jalnorex.jloader.main;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.logger.LogUtil;
import com.jalnorex.jloader.processor.core.StreamProcessorFactory;
import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.framework.ArchiveReaderFactory;
import com.jalnorex.jloader.reader.xml.JLoaderConfigDOM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The loader's start: reads the loader configuration and hands each input file to the archive
 * readers.
 *
 * <pre>
 * JLoader -c loader-config.xml -l log4j.xml [-d log-dir] [-P name=value]... input...
 * </pre>
 *
 * The exit status is 0 when every input loaded without error, 1 otherwise, 2 for a usage error.
 */
public class JLoader {
    private static final Logger _logger = Logger.getLogger(JLoader.class);

    private static final String USAGE =
            "usage: JLoader -c <loader-config.xml> -l <log4j.xml> [-d <log-dir>] [-P name=value]... <input>...";

    public static void main(String[] args) {
        System.exit(run(args));
    }

    public static int run(String[] args) {
        String configFile = null;
        String log4jFile = null;
        // The log directory defaults to the log.dir system property, or else the current
        // directory, and -d overrides it.
        String logDir = System.getProperty("log.dir", ".");
        // System properties are only defaults here, so -P values shadow them on lookup while every
        // other system property stays visible through this object.
        Properties cliProperties = new Properties(System.getProperties());
        List inputs = new ArrayList();
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-c")) {
                    configFile = args[++i];
                } else if (args[i].equals("-l")) {
                    log4jFile = args[++i];
                } else if (args[i].equals("-d")) {
                    logDir = args[++i];
                } else if (args[i].equals("-P")) {
                    String property = args[++i];
                    int eq = property.indexOf('=');
                    // An eq below 1 rejects both a missing '=' and an empty name; "a=" is accepted
                    // with an empty value.
                    if (eq < 1) {
                        return usage("-P takes name=value: " + property);
                    }
                    cliProperties.setProperty(property.substring(0, eq), property.substring(eq + 1));
                    // Each -P value is also set as a system property, visible to anything in the
                    // JVM that reads it.
                    System.setProperty(property.substring(0, eq), property.substring(eq + 1));
                } else if (args[i].startsWith("-") && args[i].length() > 1) {
                    return usage("unknown option " + args[i]);
                } else {
                    inputs.add(args[i]);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A trailing option without its value overruns args, so the last argument is that
            // option.
            return usage("option " + args[args.length - 1] + " needs a value");
        }
        if (configFile == null || log4jFile == null || inputs.isEmpty()) {
            return usage(null);
        }

        LogUtil.setLogDir(logDir);
        LogUtil.initialize(log4jFile);

        JLoaderConfigDOM config;
        try {
            config = new JLoaderConfigDOM(configFile);
        } catch (JLoaderException e) {
            System.err.println(e.getMessage());
            return 1;
        }
        // The factories hold these settings in static fields, so they must be set before the first
        // reader or processor is created below.
        ArchiveReaderFactory.setReaderConfig(config.getReaderList());
        StreamProcessorFactory.setProcessorConfigurations(config.getProcessorList());
        StreamProcessorFactory.setCLIProperties(cliProperties);

        int failedInputs = 0;
        for (Iterator it = inputs.iterator(); it.hasNext(); ) {
            String input = (String) it.next();
            ArchiveReader reader = ArchiveReaderFactory.getBaseArchiveReader();
            try {
                // Errors the reader counted without throwing still mark the input as failed, and
                // the remaining inputs are still processed.
                int errorCount = reader.processFile(input);
                _logger.info("Processed " + input + ": " + reader.getArchiveCount()
                        + " entries, error count " + errorCount);
                if (errorCount != 0) {
                    failedInputs++;
                }
            } catch (JLoaderException e) {
                _logger.error("Failed to process " + input + ": " + e.getMessage(), e);
                System.err.println("Failed to process " + input + ": " + e.getMessage());
                failedInputs++;
            } catch (RuntimeException e) {
                _logger.error("Failed to process " + input, e);
                System.err.println("Failed to process " + input + ": " + e);
                failedInputs++;
            }
        }
        return failedInputs == 0 ? 0 : 1;
    }

    private static int usage(String message) {
        if (message != null) {
            System.err.println(message);
        }
        System.err.println(USAGE);
        return 2;
    }
}
