package com.jalnorex.jloader.processor.impl.pdo;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.sql.PDOColumnMapDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  Stream processor for input made of several header ('#') lines, each
 *  followed by the records it describes.
 */
public class MultiHeaderStreamProcessor extends PDOStreamProcessor {
  private static Logger logger = Logger.getLogger(MultiHeaderStreamProcessor.class);

  //-------------------------------------------------------------------------
  // the following fields are designed to span this input stream.  when 
  // reading a stream that is comprised of a series of entries - the entries
  // are comprised of header and record data.  
  private Map _columnMap;
  private List _counterCatalog;


  /**
	 * Process the stream
	 * Overrides method in base class
	 */
  public void process(Reader in) throws JLoaderException {
    String line;
    totalSW.start();
    logger.info("process()"+" entry "+entryName);

    try {
      BufferedReader br = new BufferedReader(in);
      Iterator lit;
      PDORecordConfiguration config = null;
      DelimitedStringUtil dsu = new DelimitedStringUtil(',');

      // process each record in the file
      while ((line = br.readLine()) != null) {
        // Counts every line read, including blank lines, headers and data lines dropped for lack
        // of a config.
        pdoStatistics.lineCount++;
        if (line.length() > 0) {
          // A header replaces the active config. If it matches nothing, config becomes null and
          // the data lines after it are dropped until a matching header.
          if (line.charAt(0) == '#') {
            // special case for header records
            config = findRecordConfiguration(line);
          }
          else {
            // process record when we have a config
            if (config != null) {
              processSW.start();
              lit = extractTokens(dsu.parse(line), config);
              processLine(config, lit);
              recordTypeCache.put(config.getRecordType(), config);
              processSW.stop();
            }
          }
		    }
      }
    } catch (IOException e) {
      logger.error("PDOProcessor.process() ioException while reading input stream ", e);
      rollbackConnection();
      throw new JLoaderException("PDOProcessor.process() ioException while reading file input stream ", e);
    } catch (JLoaderException | RuntimeException e) {
      // complete() is not called for an entry whose line fails
      rollbackConnection();
      throw e;
    }
    logger.info("Processing of input stream complete line count: "+pdoStatistics.lineCount);
    totalSW.pause();
  }

  /**
   * Find a configuration that matches the input header.
   * @param   header  the header record line
   * @return  the config found used for processing
   */
  private PDORecordConfiguration
  findRecordConfiguration(String header) throws JLoaderException  {
    PDORecordConfiguration config = null;
    DelimitedStringUtil dsu = new DelimitedStringUtil(',');  
    // The leading '#' is stripped before the header is split on commas.
    Iterator lit = dsu.parse(header.substring(1));
    String col;
    Map matchedConfigs;

    // initialize the column map (from db) if appropriate
    if (_columnMap == null) {
      // The column map is loaded from the database on the first header only and reused for all
      // later headers.
      initializeColumnMap();
    }        

    // counter catalog is per stream
    _counterCatalog = new ArrayList();

    // anticipate a collision and save the field of matches until more columns
    // are processed
    Map multiMatchedConfigs = new HashMap();

    while (lit.hasNext()) {
      col = (String)lit.next();
      // The catalog is rebuilt for each header and keeps every column name in order, including
      // names with no configuration. extractTokens pairs data tokens with it by position.
      _counterCatalog.add(col);

      matchedConfigs = (Map)_columnMap.get(col);

      // if we found a hit and don't yet have a config possibility
      if ((config == null) && (matchedConfigs != null)) {
        // if this is the only match - we have a config for the record
        if (matchedConfigs.size() == 1) {
          // A column owned by exactly one configuration decides the match at once, even if earlier
          // columns were ambiguous.
          config = getFirstValue(matchedConfigs);
        }
        else {  // we have a collision
          // The first ambiguous column seeds the candidate set, and each later ambiguous column
          // narrows it to the intersection. For example, {A,B,C} then {B,C,D} leaves {B,C}.
          if (multiMatchedConfigs.isEmpty()) {
            // no current matches, so everything we got so far is a match
            multiMatchedConfigs.putAll(matchedConfigs);
          }
          else {
            // we have existing config matches. iterate through the map keys and
            // remove anything that is not found in the current match.
            Iterator mmclit = multiMatchedConfigs.keySet().iterator();
            while (mmclit.hasNext()) {
              if (!matchedConfigs.containsKey(mmclit.next())) {
                // If the intersection becomes empty, the next ambiguous column starts a fresh
                // candidate set.
                mmclit.remove();
              }
            }

            // if we there is only one remaining match in the multimatches, the
            // remaining match is our config
            if (multiMatchedConfigs.size() == 1) {
              // Once a config is chosen, later columns are still added to the catalog but are no
              // longer used for matching.
              config = getFirstValue(multiMatchedConfigs);
            }
          }
        }
      }
    }

    // check for configuration problems
    if (config == null) {
      // Either the candidates never narrowed to one, or no column was known. Both cases only log a
      // warning and return null.
      if (multiMatchedConfigs.size() > 0) {
        StringBuffer sb = new StringBuffer();
        Iterator cit = multiMatchedConfigs.values().iterator();
        while (cit.hasNext()) {
          sb.append(","+((PDORecordConfiguration)cit.next()).getRecordType());
        }
        // substring(1) drops the leading comma. At least one candidate exists here, so the string
        // is never empty.
        logger.warn("Configuration problem. Given column names match multiple record types: '"+header+"' -> {"+sb.toString().substring(1)+"}");
      }
      else {
        logger.warn("Configuration problem. No match found for header: '"+header+"'");
      }
    }
    
    return config;
  }   


  private Iterator
  extractTokens(Iterator lit, PDORecordConfiguration config) {
    List values = new ArrayList();
    Map columnValuePairs = new HashMap();
    String str, name;

    // pull tokens out of the input list iterator in order, and pack them into a
    // map.  add an entry into the map for every header token.
    int loc = 0;
    // Tokens pair with header names by position. Extra tokens are ignored, and header names
    // without a token get no entry. For example, header "a,b,c" with line "1,2" gives {a=1, b=2}.
    while ((loc < _counterCatalog.size()) && (lit.hasNext())) {
      // If the header repeats a name, the value from the later column wins.
      columnValuePairs.put((String)_counterCatalog.get(loc), (String)lit.next());
      ++loc;
    }

    // iterate over counter's for the final list for the RecordConfigurationClass
    // that process will act on
    Iterator cit = config.getCounterNameList().iterator();
    while (cit.hasNext()) {
      name = (String)cit.next();

      // A counter missing from the header or the line becomes "", so the result always holds one
      // value per configured counter, in the configuration's order.
      str = (String)columnValuePairs.get(name);
      if (str != null) {
        values.add(str);
      }
      else {
        values.add("");
      }
    }

    return values.iterator();
  }

  /**
	 * populate the column map from the database
	 */
  private void initializeColumnMap() throws JLoaderException {
    _columnMap = new HashMap();
      
		PDOColumnMapDAO dao = new PDOColumnMapDAO(getConnection());
		try {
			dao.fetchMapData(_columnMap, config);
		} catch (SQLException se) {
			throw new JLoaderException("Fatal error reading column map configuration", se);
		}
  } 
  
  private PDORecordConfiguration 
  getFirstValue(Map map) {
    PDORecordConfiguration config = null;
    if (map != null && map.size() != 0) {
      // Which value is returned is unspecified, so callers rely on it only when the map holds
      // exactly one entry. A null or empty map gives null.
      config = (PDORecordConfiguration)map.values().iterator().next();
    }     
    return config;
  }    
  
}
