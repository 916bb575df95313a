/*
 * Runs one parse of an XML statistics file through an XMLController built on a
 * SimpleDataHandlerEnv, with a GroupConfigGenerator as the data handler. process wires the pieces
 * in order: the configuration names the version detector, the dictionary is configured from it,
 * the environment bundles handler, dictionary and model factory, and only then is the controller
 * created and fed the reader. main sets up console logging, times one call to process and prints
 * the elapsed seconds.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.SimpleDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl.BasicVersionNameDetector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Standalone driver: parses "statsfile.xml" with a GroupConfigGenerator handler and writes debug
 * output to "result.txt".
 */
public class Transform {

   public void process(String filename) throws JLoaderException {

      BufferedReader reader = null;
      BufferedWriter writer = null;
      try {
         BaseModelFactory baseModelFactory = new BaseModelFactory();
         IDataHandler handler = new GroupConfigGenerator();
         // The counter groups and their counters come from the loader's database (jloader.db.url).
         ProcessorConfiguration configuration = new ProcessorConfiguration();
         // The value is the fully qualified class name, not an instance.
         configuration.addProperty("version-detector-class", BasicVersionNameDetector.class.getName());
         CounterGroupDictionary dictionary = new CounterGroupDictionary();
         dictionary.configure(configuration, null);
         SimpleDataHandlerEnv env = new SimpleDataHandlerEnv(
            handler, null, dictionary,
            baseModelFactory, new Properties(), new DataHandlerTimers(), null);

         // Written in the working directory and overwritten on each run.
         writer = new BufferedWriter(new FileWriter("result.txt"));
         // Set before parsing so that output the handler writes during the parse lands in
         // result.txt.
         handler.setDebugWriter(writer);

         XMLController controller = new XMLController(env);
         reader = new BufferedReader(new FileReader(filename));
         controller.parse(reader);
      }
      catch (FileNotFoundException e1) {
         // Parse and IO errors are only printed, not rethrown, so main still prints the timing.
         System.out.println("File not found! "+filename);
      }
      catch (SAXException se) {
         System.out.println("XML (SAX) error: "+se.getMessage());
         se.printStackTrace();
         // A SAXException can wrap the underlying exception, so its trace is printed as well.
         Throwable cause = se.getCause();
         if (cause != null) {
            cause.printStackTrace();
         }
      }
      catch (IOException e) {
         // FileNotFoundException is a subclass of IOException and is handled by the earlier
         // clause; this one reports any other read or write failure, with its message only.
         System.out.println("IO error: "+e.getMessage());
      }
      finally {
         // Either stream may still be null if setup failed early; close errors are swallowed.
         try {
            reader.close();
         }
         catch (Exception e) {}
         // Closed in its own try so a failure closing the reader cannot skip this; closing flushes
         // the buffered debug output, without which the end of result.txt could be lost.
         try {
            writer.close();
         }
         catch (Exception e) {}
      }
   }

   public static void main(String[] args) {

      Logger.getRootLogger();
      // Attaches a console appender to the root logger so log4j output appears on stdout.
      BasicConfigurator.configure();

      // The timing also covers dictionary setup, not just the parse.
      long startTime = System.currentTimeMillis();
      Transform xmlTransformation = new Transform();
      try {
         xmlTransformation.process("statsfile.xml");
      }
      catch (Exception e) {
         // Catches JLoaderException and runtime exceptions from process so the timing below is
         // still printed.
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
      long endTime = System.currentTimeMillis();
      // Elapsed milliseconds to seconds: 2500 ms prints "2.5s".
      double delta = ((double)(endTime-startTime))/1000;
      System.out.println("=====================================================");
      System.out.println("Test took "+delta+"s");
      System.out.println("=====================================================");
   }

}
