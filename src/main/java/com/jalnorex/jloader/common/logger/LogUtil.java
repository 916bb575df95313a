package com.jalnorex.jloader.common.logger;

import com.jalnorex.common.logging.LogHelper;
import com.jalnorex.jloader.main.JLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Log4j utilities.
 */
public class LogUtil  {
  
  private static SimpleDateFormat dateFormat =
    new SimpleDateFormat("yyyyMMdd_HHmm");

  private static Layout logLayout = null;

  private static Appender entryAppender = null;
                                           
  /**
   * Read from the log.dir system property at class load. setLogDir replaces it, and only log files
   * built after that call use the new value.
   */
  private static String LOG_DIR = System.getProperty("log.dir");
  
  public static void setLogDir(String logDir) {
    LOG_DIR = logDir;
  }
  
  public static void initialize(String log4jXmlPropertyFileName) {

    DOMConfigurator.configure(log4jXmlPropertyFileName);
    
    // Save the layout from the first configured Appender
    Enumeration apenderList = Logger.getRootLogger().getAllAppenders();
    // Assumes the XML configuration attaches at least one appender to the root logger. With none,
    // nextElement throws.
    Appender appender = (Appender)apenderList.nextElement();
    // logLayout stays null until this runs, so initializeStreamProcessorLog must be called after
    // initialize.
    logLayout = appender.getLayout();    
  }
  
  public static void initializeStreamProcessorLog(String sourceFilename, String streamProcessor) throws IOException {

    // Build log file name
    StringBuffer buff = new StringBuffer(LogUtil.LOG_DIR);
    buff.append(File.separatorChar);
    
    // If the stream processor was resolved dynamically then sourceFileName is
    // the file name that was parsed to resolve the stream processor name
    if (sourceFilename != null) {
      // Extract the filename from the full path
      File file = new File(sourceFilename);
      String fileName = file.getName();
      // The source name is prefixed only when it differs from the processor name. Example:
      // "/in/a.dat" with processor "x/y" gives "<dir>/a.dat_x_y_yyyyMMdd_HHmm.log".
      if (!fileName.equals(streamProcessor)) {
        buff.append(fileName + "_");
      }
    }
    
    // Make sure any streamProcessor slashes are replaced with _ to avoid
    // problems building the path name  
    String streamProcessorMod = streamProcessor.replace('/','_');
      
    buff.append(streamProcessorMod + "_");

    // Minute resolution, so calls with the same stems within one minute build the same file name.
    buff.append(LogUtil.dateFormat.format(new Date())); // date
    buff.append(".log");
    // The previous entry's log file is closed, so each file holds only its own entry's messages.
    Logger processorLogger = Logger.getLogger( "com.jalnorex.jloader.processor" );
    if (entryAppender != null) {
      processorLogger.removeAppender(entryAppender);
      entryAppender.close();
    }
    entryAppender = new FileAppender( logLayout, buff.toString());
    processorLogger.addAppender(entryAppender);

    LogHelper.setContext("PROCESSOR");
    Logger.getLogger( JLoader.class ).info(
      "Log file for " + streamProcessorMod + " called: " + buff.toString());

  }
}
