package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.DelimitedStringUtil;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupIO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DNPrintStreamPrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser.MeasurementDataAdapter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * I/O for the simple default persistence implementation of
 * flat file/NFS storage.
 *
 * The file format is a very simple plain text delimited file.
 * The delimiter character is a "|".
 * 
 * Note: any cells that contain the delimiter character will not be handled
 * properly.
 *
 * The format of a counter group record is as follows:
 * <pre>
 * "S" +delimiter+ "counter-group-name"+delimiter+ "counter-group-version" +delimiter+ counter-group-attributes ...
 * "H" +delimiter+ counter-name1 +delimiter+ counter-name2 +delimiter+ counter-name3 ...
 * "D" +delimiter+ distinguished-name-data +delimiter+ counter-value1 +delimiter+ counter-value2 + delimiter+ counter-value3 ...
 * "E" +delimiter+ "counter-group-name"
 * </pre>
 * We will write a header record (i.e. counter-name information) 
 * out at the beginning of each update because we don't 
 * know if the counter name/indexes will match from
 * one update to the next.
 *
 * The counter value is printed according to the format of the
 * counter type (e.g. String, Date, Double, Size, etc.)
 */
public class FileCounterGroupIO implements ICounterGroupIO
{
  private IElement _rootElement;
  private Map _counterGroupDataMap;
  private Date _tstamp;
  private ICounterGroupData _currentCounterGroupData;
  private int[] _currentCounterMap;
  private Map _masterCollatedDataMap;
  private ICounterGroupData _masterCounterGroupData;
  private boolean _skipToEndOfCounterGroup = false;
  private char _separator = '|';
  private IDistinguishedNamePrinter _dnPrinter;

  public FileCounterGroupIO(IElement rootElement, Map counterGroupDataMap, Date tstamp, Map masterCollatedDataMap)
  {
    _rootElement = rootElement;
    _counterGroupDataMap = counterGroupDataMap;
    _tstamp = tstamp;
    _masterCollatedDataMap = masterCollatedDataMap;
  }

  public void read(BufferedReader partitionBr) throws JLoaderException
  {
    try
    {
      String line;
      while ((line = partitionBr.readLine()) != null)
      {
        if (line.length() <= 2)
          continue;

        if (line.charAt(0) == '#')
          continue;

        processLine(line);
      }
    }

    catch (IOException e)
    {
      throw new JLoaderException("IO Error: " + e.getMessage(), e);
    }
  }

  public void read(RandomAccessFile raf) throws JLoaderException
  {
    try
    {
      String line;
      while ((line = raf.readLine()) != null)
      {
        if (line.length() <= 2)
          continue;

        if (line.charAt(0) == '#')
          continue;

        processLine(line);
      }
    }

    catch (IOException e)
    {
      throw new JLoaderException("IO Error: " + e.getMessage(), e);
    }
  }

  /**
   * Lines reach here at least three characters long, and substring(2) drops the type character and
   * the separator after it. While skipping a group, only its 'E' record is acted on.
   */
  private void processLine(String line) throws JLoaderException
  {
    char lineType = line.charAt(0);
    if (_skipToEndOfCounterGroup && lineType != 'E')
      return;

    if (lineType == 'D')
    {
      if (_currentCounterGroupData == null)
        throw new JLoaderException("File format error! No current counter group for line: " + line);

      processDataLine(new DelimitedStringUtil(_separator).parse(line.substring(2)));
    }
    else if (lineType == 'S')
    {
      // A new start record while a group is still open means its 'E' record was lost.
      if (_currentCounterGroupData != null)
        throw new JLoaderException("Missing end-of-counter-group record for: " + _currentCounterGroupData.getCounterGroup().getCounterGroupName());

      processStartLine(new DelimitedStringUtil(_separator).parse(line.substring(2)), line);
    }
    else if (lineType == 'H')
    {
      if (_currentCounterGroupData == null)
        throw new JLoaderException("File format error! No current counter group for line: " + line);

      processHeaderLine(new DelimitedStringUtil(_separator).parse(line.substring(2)));
    }
    else if (lineType == 'E')
    {
      if (_currentCounterGroupData == null)
        throw new JLoaderException("File format error! No current counter group for end-of-counter-group record" + line);

      // The end record closes the group and clears the cached master group and the skip flag, so
      // the next 'S' starts fresh.
      _currentCounterGroupData = null;
      _masterCounterGroupData = null;
      if (_skipToEndOfCounterGroup)
        _skipToEndOfCounterGroup = false;
    }
    else
    {
      throw new JLoaderException("File format error! Invalid line type. Line type must be one of [SHDE]: " + line);
    }
  }

  /**
   * The first cell is the DN; the remaining cells map to counter slots through _currentCounterMap.
   */
  private void processDataLine(Iterator iter)
  {
    IDistinguishedName distinguishedName = null;

    // The DN should be the first value
    if (iter.hasNext())
    {
      String value = (String)iter.next();
      if (value != null && value.length() > 0)
        distinguishedName = MeasurementDataAdapter.extractDN(value, null);

      if (distinguishedName == null)
        return;
    }

    // The key is the DN plus the single timestamp given for this whole file.
    CounterDataKey key = new CounterDataKey(distinguishedName, _tstamp);
    // Ignore duplicate data
    ICounterData counterData = _currentCounterGroupData.getCounterData(key);
    // The first row for a key wins; later rows with the same DN are ignored.
    if (counterData != null)
      return;

    // If there is a collated data map, check to see if this data already
    // exists there.  If it does not, ignore it.
    if (_masterCollatedDataMap != null)
    {
      // The master group is looked up once per counter group and cached until the 'E' record.
      if (_masterCounterGroupData == null)
      {
        String countergroupName = _currentCounterGroupData.getCounterGroup().getCounterGroupName();
        _masterCounterGroupData = (ICounterGroupData)_masterCollatedDataMap.get(countergroupName);
      }

      if (_masterCounterGroupData == null)
      {
        // A group absent from the master map is skipped entirely, up to its 'E' record.
        _skipToEndOfCounterGroup = true;
        return;
      }

      // Only rows whose key already exists in the master group are kept.
      if (!_masterCounterGroupData.containsCounterData(key))
        return;
    }

    // Create a new counter data object
    counterData = new CounterData(_currentCounterGroupData.getCounterGroup());
    counterData.setDistinguishedName(distinguishedName);
    counterData.addAttribute("TSTAMP", _tstamp);
    counterData.setKey(key);
    _currentCounterGroupData.putCounterData(key, counterData);

    // Iterate through all of the columns and set the attribute (counter) values
    int index = 0;
    // Cells beyond the header width are ignored; rows shorter than the header leave the rest of
    // the attributes unset.
    while (iter.hasNext() && index < _currentCounterMap.length)
    {
      String value = (String)iter.next();
      // Could be a counter data array (i.e. {a,b,c,d,...}, or {} for an empty one)
      if (value != null && value.length() >= 2 && value.charAt(0) == '{' && value.charAt(value.length()-1) == '}')
      {
        int counterIndex = _currentCounterMap[index++];
        // A negative mapping entry drops that column's value.
        if (counterIndex >= 0)
        {
        CounterDataArray counterDataArray = new CounterDataArray();
        if (value.length() > 2)
          counterDataArray.setValues(value.substring(1, value.length() - 1));
        counterData.setAttribute(counterIndex, counterDataArray);
        }
      }
      else
      {
        int counterIndex = _currentCounterMap[index++];
        if (counterIndex >= 0)
          counterData.setAttribute(counterIndex, value);
      }
    }
  }

  private void processStartLine(Iterator iter, String line) throws JLoaderException
  {
    // Should be the counter group name
    String counterGroupName = null;
    String versionName = null;
        
    if (iter.hasNext())
    {
      counterGroupName = (String)iter.next();
    }
    if (iter.hasNext())
    {
      versionName = (String)iter.next();
    }

    // The name and version are required, since together they form the key that the group data is
    // looked up by.
    if (counterGroupName == null || counterGroupName.length() == 0)
      throw new JLoaderException("No counter group name defined for start-of-counter-group record: " + line);
    if (versionName == null || versionName.length() == 0)
      throw new JLoaderException("No version-name defined for start-of-counter-group record: " + line);

    CounterGroupKey counterGroupKey = new CounterGroupKey(versionName, counterGroupName);
    _currentCounterGroupData = (ICounterGroupData)_counterGroupDataMap.get(counterGroupKey);
    // An existing group is reused, so attributes on a repeated start record for the same name and
    // version are not parsed again.
    if (_currentCounterGroupData == null)
    {
      ICounterGroup counterGroup = new CounterGroup(_rootElement);
      counterGroup.setCounterGroupName(counterGroupName);
      counterGroup.setVersionName(versionName);

      // Set the other counter group attributes
      processCounterGroupAttributes(counterGroup, iter);

      _currentCounterGroupData = new CounterGroupData(counterGroup);
      _counterGroupDataMap.put(counterGroupKey, _currentCounterGroupData);
    }

  }

  private void processHeaderLine(Iterator iter) throws JLoaderException
  {
    // Iterate through the counter names and fill out the row
    List counterNameList = new ArrayList();
    while (iter.hasNext())
    {
      String counterName = (String)iter.next();
      counterNameList.add(counterName);
    }

    // For remediation, we'll use an integer array to map the column number to the index
    // of the corresponding counter value in the counter data's attributes array
    if (counterNameList.size() > 0)
    {
      _currentCounterMap = new int[counterNameList.size()];
      ICounterGroup counterGroup = _currentCounterGroupData.getCounterGroup();
      // We can only add counter names if we don't already have them defined
      // for the counter group
      if (counterGroup.getCounterListSize() == 0)
      {
        for (int i = 0; i < counterNameList.size(); i++)
        {
          // Register the counter name at its column index
          counterGroup.addCounterInfo((String)counterNameList.get(i), i);
          // Set an integer array that maps the column number to the data file index
          // and start off with an identity map
          _currentCounterMap[i] = i;
        }
      }
      else
      {
        for (int i = 0; i < counterNameList.size(); i++)
        {
          String counterName = (String)counterNameList.get(i);
          int index = counterGroup.getCounterIndex(counterName);
          _currentCounterMap[i] = index;
        }
      }
    }

  }

  /**
   * Writes the data of each counter group in the list to the output stream.
   *
   * @param counterGroupList - List of ICounterGroup objects
   */
  public void output(OutputStream outputDataStream, Map counterGroupMap, List counterGroupList) throws JLoaderException
  {
    // The stream is flushed but not closed; the caller keeps ownership of outputDataStream.
    PrintStream out = new PrintStream(new BufferedOutputStream(outputDataStream));
    // writeData prints DNs through this printer, so it must be set before any group is written.
    _dnPrinter = new DNPrintStreamPrinter(out);

    // Now iterate over each counter group in the list
    Iterator counterGroupItr = counterGroupList.iterator();
    while (counterGroupItr.hasNext())
    {
      ICounterGroup counterGroup = (ICounterGroup)counterGroupItr.next();
      ICounterGroupData counterGroupData = (ICounterGroupData)counterGroupMap.get(counterGroup.getKey());
      // Groups in the list that have no data are skipped; the output order follows
      // counterGroupList.
      if (counterGroupData == null)
        continue;
      
      output(out, counterGroupData);
    }

    out.flush();
    // PrintStream keeps write errors to itself, so a failed write is only seen through checkError.
    if (out.checkError())
      throw new JLoaderException("IO Error writing counter group data");
  }

  private void output(PrintStream out, ICounterGroupData counterGroupData) throws JLoaderException
  {
    try
    {
      out.print("S" + _separator);
      // Print the counter group information
      out.print(counterGroupData.getCounterGroup().getCounterGroupName() + _separator);
      out.print(counterGroupData.getCounterGroup().getVersionName() + _separator);
      
      CounterGroupAttributePrinter attrPrinter = new CounterGroupAttributePrinter(out, _separator);
      counterGroupData.getCounterGroup().printAttributes(attrPrinter);
      out.println();

      // Write the header info
      writeHeader(out, counterGroupData.getCounterGroup());

      // Now iterate over all of the counter data objects
      Iterator counterDataItr = counterGroupData.getCounterDataIterator();
      while (counterDataItr.hasNext())
      {
        ICounterData counterData = (ICounterData)counterDataItr.next();
  
        writeData(out, counterData);
      }

      out.println("E" + _separator + counterGroupData.getCounterGroup().getCounterGroupName());
    }

    catch (IOException e)
    {
      throw new JLoaderException("IO Error: " + e.getMessage(), e);
    }
  }

  private void writeHeader(PrintStream out, ICounterGroup counterGroup) throws IOException
  {
    out.print("H");
    // Iterate through all of the counter names
    int numColumns = counterGroup.getCounterListSize();
    for (int i = 0; i < numColumns; i++)
    {
      out.print(_separator);
      String counterName = counterGroup.getCounterName(i);
      // A null name still gets its separator, so data columns stay aligned with header columns.
      if (counterName != null)
        out.print(counterName);
    }

    out.println();
  }

  private void writeData(PrintStream out, ICounterData counterData) throws IOException
  {
    out.print("D" + _separator);
    // The DISTINGUISHED_NAME cannot be found in the attribute names array
    _dnPrinter.reset();

    counterData.getDistinguishedName().print(_dnPrinter);

    int numColumns = counterData.getCounterGroup().getCounterListSize();
    for (int i = 0; i < numColumns; i++)
    {
      out.print(_separator);
      Object value = counterData.getValue(i);
      // A null value leaves an empty cell, which keeps column positions intact.
      if (value != null)
      {
        if (value instanceof Date)
        {
          out.print(CounterGroup.toString((Date)value));
        }
        else if (value instanceof ICounterDataArray)
        {
          // Arrays are written as {a,b,c}, the same shape that processDataLine recognises and
          // strips back down to "a,b,c".
          out.print('{');
          ICounterDataArray counterDataArray = (ICounterDataArray)value;
          for (int j = 0; j < counterDataArray.size(); j++)
          {
            if (j > 0)
              out.print(',');
            Object elementValue = counterDataArray.get(j);
            if (elementValue != null)
              out.print(elementValue.toString());
          }
          out.print('}');
        }
        else
        {
          out.print(value.toString());
        }
      }
    }

    out.println();
  }

  /**
   * Each cell has the form "Type:name=value". For example, "Integer:count=5" adds the name "count"
   * with the string value "5". Cells with no '=' or with an unknown type prefix are ignored.
   */
  private void processCounterGroupAttributes(ICounterGroup counterGroup, Iterator attrItr) throws JLoaderException
  {
    while (attrItr.hasNext())
    {
      String attrString = (String)attrItr.next();
      if (attrString == null || attrString.length() <= 0)
        continue;

      if (attrString.startsWith("String:"))
      {
        int equalIndex = attrString.indexOf('=');
        if (equalIndex >= 0)
        {
          // 7 is the length of "String:"; 5, 7 and 8 below are the lengths of "Date:", "Double:"
          // and "Integer:".
          String attrName = attrString.substring(7, equalIndex);
          String attrValue = attrString.substring(equalIndex+1);
          counterGroup.addAttribute(attrName, attrValue);
        }
      }
      else if (attrString.startsWith("Date:"))
      {
        int equalIndex = attrString.indexOf('=');
        if (equalIndex >= 0)
        {
          String attrName = attrString.substring(5, equalIndex);
          String attrValue = attrString.substring(equalIndex+1);
          try
          {
            // Dates are parsed with the same format that CounterGroupAttributePrinter writes, so a
            // written date reads back in; any other format aborts the read.
            Date dateValue = CounterGroupAttributePrinter._format.parse(attrValue);
            counterGroup.addAttribute(attrName, dateValue);
          }

          catch (ParseException e)
          {
            throw new JLoaderException("Bad date format for CounterGroup Attribute Value: " + attrString);
          }
        }
      }
      else if (attrString.startsWith("Double:"))
      {
        int equalIndex = attrString.indexOf('=');
        if (equalIndex >= 0)
        {
          String attrName = attrString.substring(7, equalIndex);
          String attrValue = attrString.substring(equalIndex+1);
          counterGroup.addAttribute(attrName, attrValue);
        }
      }
      else if (attrString.startsWith("Integer:"))
      {
        int equalIndex = attrString.indexOf('=');
        if (equalIndex >= 0)
        {
          String attrName = attrString.substring(8, equalIndex);
          String attrValue = attrString.substring(equalIndex+1);
          counterGroup.addAttribute(attrName, attrValue);
        }
      }
    }
  }
}
