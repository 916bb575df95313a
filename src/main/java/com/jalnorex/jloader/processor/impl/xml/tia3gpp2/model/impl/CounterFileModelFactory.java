package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A CounterFileModelFactory instance creates counter models using the following algorithm:
 *
 * <ul>
 * <li>metadata are read from text files that list all counter names in a counter group.</li>
 *
 * <li> Configuration includes the following properties:
 *      <ul>
 *      <li> 'counter-group-config-dir' - This required property identifies the directory
 *      in which the counter group configuration files reside.</li>
 *      <li> 'ignore-case' - This optional property identifies if the counter names
 *      will be converted into upper case before creating the counter group
 *      metadata</li>
 *      </ul>
 * </li>
 *
 * <li>Metadata are created as soon as the counter group is initialized.</li>
 * </ul>
 *
 */
public class CounterFileModelFactory extends BaseModelFactory
{
   private static Logger _logger = Logger.getLogger(CounterFileModelFactory.class);

   private String _counterGroupConfigDir;
   /**
    * Set by any non-empty 'ignore-case' value; the text of the value is not examined.
    */
   private boolean _ignoreCase;

   /**
    * @see CounterFileModelFactory
    */
   public void configure(ProcessorConfiguration processorConfiguration)
      throws JLoaderException
   {
      String key = "counter-group-config-dir";
      _counterGroupConfigDir = processorConfiguration.getProperty(key);

      if (_counterGroupConfigDir == null || _counterGroupConfigDir.length() == 0)
      {
         throw new JLoaderException("No " + key + " property for class " + getClass().getName());
      }

      File dir = new File(_counterGroupConfigDir);

      // Checked once at configure time, so a bad directory fails here and not on the first counter
      // group.
      if (dir.exists() == false || dir.isDirectory() == false || dir.canRead() == false)
      {
         throw new JLoaderException("Cannot access counter group config directory: " + _counterGroupConfigDir);
      }

      String ignoreCase = processorConfiguration.getProperty("ignore-case");

      if (ignoreCase != null && ignoreCase.length() > 0)
      {
         _ignoreCase = true;
      }
   }


   /**
    * Files in the counter-group-config-dir directory are used to initialize counter group metadata.
    */
   public void initCounterGroup()
      throws JLoaderException
   {
      // Order rule: createCounterGroup, then initCounterGroup, then createCounterData. Breaking
      // either step throws.
      if (_currentCounterGroup == null)
      {
         throw new JLoaderException("Called initCounterGroup before createCounterGroup!");
      }
      else if (_currentCounterData != null)
      {
         throw new JLoaderException("Cannot call initCounterGroup after createCounterData!");
      }


      final String CONFIG_FILE_SUFFIX = "";
      String counterGroupName = _currentCounterGroup.getCounterGroupName();
      BufferedReader br = null;

      if (counterGroupName != null && counterGroupName.length() != 0)
      {
         // The file is named after the counter group, so the group name must be set before this
         // call.
         String configFile = _counterGroupConfigDir + File.separator + counterGroupName + CONFIG_FILE_SUFFIX;
         _logger.info("Reading counter group configuration file: " + configFile);

         try
         {
            br = new BufferedReader(new FileReader(configFile));
            int n = read(br);

            if (_logger.isDebugEnabled())
            {
               _logger.debug("Added " + n + " counters from " + configFile);
            }
         }
         catch (IOException ex)
         {
            // Covers failures both while opening and while reading the file.
            throw new JLoaderException("Unable to open counter group config file for reading: " + configFile, ex);
         }
         finally
         {
            // A failure to close is swallowed, so it cannot replace an exception already thrown
            // from the try block.
            try
            {
               if (br != null)
               {
                  br.close();
               }
            }
            catch (IOException ex)
            {
            }
         }
      }
      else
      {
         throw new JLoaderException("Cannot initialize a counter group with no name");
      }
   }

	/**
	 * Reads the counters configured per counter group
	 * 
	 * @param br
	 *            BufferedReader
	 * @return int the number of counters configured per counter group.
	 * @throws IOException
	 */
	public int read(BufferedReader br) throws IOException {
		String line;
		int totalRead = 0;
		Set existingCounters = new HashSet();
		// TSTAMP always takes index 0, so configured counters start at 1 and the returned count
		// includes TSTAMP.
		_currentCounterGroup.addCounterInfo("TSTAMP", totalRead++);
		while ((line = br.readLine()) != null) {
			// Empty lines are skipped and use no index.
			if (line.length() > 0) {
				// Upper-casing happens before the duplicate check, so "abc" and "ABC" count as
				// duplicates when ignore-case is on.
				if (_ignoreCase) {
					line = line.toUpperCase();
				}
				// A duplicate is logged as a warning and skipped without using an index. For
				// example, lines A, B, A give TSTAMP=0, A=1, B=2 and a return of 3.
				if (existingCounters.contains(line)) {
					_logger
							.warn("Duplicate counter name in group "
									+ _currentCounterGroup.getCounterGroupName()
									+ ": " + line);
				} else {
					_currentCounterGroup.addCounterInfo(line, totalRead++);
					existingCounters.add(line);
				}
			}
		}
		return totalRead;
	}
}
