/*
 * Writes diff results as HTML: one page per table partition with differing rows, an index page
 * with each partition's status, and a stylesheet written at construction. Each partition expects
 * startPartition first, then write(groupA, groupB) to build the header row, then write(a, b) for
 * each mismatched row pair, then endPartition. The page is opened only when the first row pair is
 * written. endPartition records a status under a table_partition key in _index and _tableNames,
 * and complete() turns these into the index table.
 */
package com.jalnorex.jloader.difftool.html;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.output.FileDiffOutput;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HTMLDiffOutput extends FileDiffOutput
{
  
  /**
   * Status codes stored per table_partition key; complete() maps each one to the text in its Diff
   * Status column.
   */
  private final static int CLEAN = 0;
  private final static int COLDIFF = 1;
  private final static int LIMITDIFF = 2;
  private final static int PARTDIFF = 3;
  
  /**
   * Header row built by write(groupA, groupB) and held until the first row pair prints it; set
   * back to null once printed.
   */
  private StringBuffer _header;
  
  /**
   * 0 or 1, choosing the a/b style pair for the current row pair; set to 0 at each partition.
   */
  private int _styleFlip;
  
  /**
   * Maps each table_partition key to an Integer status; _tableNames keeps the keys in endPartition
   * order, so a repeated key is listed twice and shows its last status both times.
   */
  Map _index = new HashMap();
  List _tableNames = new ArrayList();
  
  public HTMLDiffOutput(String outDir)
  {

    super(outDir, ".html");

    // A stylesheet failure is only reported on stderr and does not stop construction.
    try {
      writeStyleSheet();
    }
    catch (JLoaderException e) {
      System.err.println("Error writing style sheet: " + e.getMessage());
    }
  }

  public void moreTableDiffs(int count)
  {
  }
  
  public void moreDiffs(int count)
  {
  }
  
  @Override
  public void startTable(String tableName) throws JLoaderException
  {
    super.startTable(tableName);
  }

  public void write(ICounterGroup groupA, ICounterGroup groupB) throws JLoaderException
  {
    // A null second group marks the partition as differing without building a header, so no page
    // gets opened for it here.
    if (groupB == null) {
        // This is a missing partition 
      _currentPartDiff = true;
    }
    else {
      _header = new StringBuffer();
      _header.append("<tr>");
      _header.append("<th>SOURCE</th>");

      // One SOURCE column plus one column per counter of groupA, in groupA's order.
      int size = groupA.getCounterListSize();
      for (int i = 0; i < size; i++) {
        String name = groupA.getCounterName(i);
        _header.append("<th>");
        _header.append(name);
        _header.append("</th>");
      }
      _header.append("</tr>");
    }
  }

  public void write(ICounterData a, ICounterData b) throws JLoaderException
  {
    String clean[] = { "aclean", "bclean" };
    String diff[] = { "adiff", "bdiff" };
    String strA;

    // Only the first row pair of a partition finds a header waiting, so the page is opened and
    // headed once.
    if (_header != null) {
      openDiffFile();
      _out.println(_header.toString());
      _header = null;
    }

    startRow();
    // Each pair is two table rows, schema1 then schema2, using the same style index so they share
    // a background.
    writeColumn(clean[_styleFlip], "schema1");
    if (a != null) {
      // this should be the source schema...

      ICounterGroup group = a.getCounterGroup();
      int size = group.getCounterListSize();

      for (int i = 0; i < size; i++) {
        group.getCounterName(i);

        Object value = a.getValue(i);
        if (value != null) {
          strA = value.toString();
        }
        else {
          strA = "";
        }

        writeColumn(clean[_styleFlip], strA);
      }
      endRow();
      _out.println();
    }
    else {
      writeColumn(diff[_styleFlip], "NO MATCH");
      endRow();
    }

    startRow();
    writeColumn(clean[_styleFlip], "schema2");
    if (b != null) {

      // One cell per column of the first schema's group. _catalog[i] gives b's index for column
      // i. A negative entry leaves the b cell empty.
      ICounterGroup group = (a != null) ? a.getCounterGroup() : b.getCounterGroup();
      // When a is null, size is 0, so every schema2 cell compares b's value with an empty string.
      int size = (a != null) ? group.getCounterListSize() : 0;
      int largeSize = _catalog.length;

      for (int i = 0; i < largeSize; i++) {
        group.getCounterName(i);

        Object value = null;
        if (i < size) {
          value = a.getValue(i);
        }
        if (value != null) {
          strA = value.toString();
        }
        else {
          strA = "";
        }

        value = null;
        // Example: with _catalog {0, -1, 2}, column 1 gets an empty b cell, which is styled clean
        // only if a's column 1 is empty as well.
        int index = _catalog[i];
        if (index >= 0) {
          value = b.getValue(index);
        }
        String strB = "";
        if (value != null) {
          strB = value.toString();
        }
        else {
          strB = "";
        }

        // Cells are styled one by one, so a single row can mix clean and red cells.
        if (strB.equals(strA)) {
          writeColumn(clean[_styleFlip], strB);
        }
        else {
          writeColumn(diff[_styleFlip], strB);
        }
      }

      _out.println();
    }
    else if (a != null) {
      ICounterGroup group = a.getCounterGroup();
      int size = group.getCounterListSize();
      for (int i = 0; i < size; i++) {
        group.getCounterName(i);
        writeColumn(clean[_styleFlip], "&nbsp;");
      }
    }
    else {
      writeColumn(clean[_styleFlip], "NO MATCH");
    }

    endRow();

    // Writing any row pair marks the partition as differing, which endPartition records as COLDIFF
    // while a page is open.
    _currentPartDiff = true;

    // Flip styles on each row.
    _styleFlip = 1 - _styleFlip;
  }
  
  /**
   * Resets state only; the superclass partition start is put off until openDiffFile, so it runs
   * only for partitions that reach a row pair.
   */
  public void startPartition(String partition) throws JLoaderException
  {
    _currentPartDiff = false;
    _styleFlip = 0;
    _currentPartition = partition;
  }
  
  public void openDiffFile() throws JLoaderException
  {
    super.startPartition(_currentPartition);

    _out.println("<html>");
    _out.println("<LINK REL='stylesheet' TYPE='text/css' HREF='difftool.css'>");
    _out.println("<head>");
    _out.print("<title>");
    _out.print("Difftool: "+_currentTable+" ("+_currentPartition+")");
    _out.println("</title>");
    _out.println("</head>");
    _out.println("<body>");

    _out.println("<center><h1>"+_currentTable+" ("+_currentPartition+")</h1></center>");
    
    _out.println("<table border='1'>");
  }

  public void endPartition(boolean partitionDiffs) 
    throws JLoaderException  
  {
    // Example: table T and partition P give the key T_P, which complete() later passes to
    // getFilename to link the page.
    String tableKey = _currentTable+"_"+_currentPartition;
    
    // Differing with no page open is PARTDIFF and differing with a page is COLDIFF; otherwise
    // partitionDiffs chooses LIMITDIFF over CLEAN.
    if (_currentPartDiff) {
      if (_out == null) {
        // no diff file, so this is a missing partition
        _index.put(tableKey, new Integer(PARTDIFF));
      }
      else {
        // Diffs and there is a diff file for this partition
        _index.put(tableKey, new Integer(COLDIFF));
      }
    }
    else {
      if (partitionDiffs) {
        _index.put(tableKey, new Integer(LIMITDIFF));
      }
      else {
        _index.put(tableKey, new Integer(CLEAN));
      }
    }
    _tableNames.add(tableKey);
    
    // Closes the table and body only when a page was opened; super.endPartition then receives the
    // same flag.
    if (_out != null) {
      _out.println("</table>");
      if (partitionDiffs) {
        _out.println("<br><br>...More differences...");
      }
      _out.println("</body>");
    }
    
    super.endPartition(partitionDiffs);
  }

  public void endTable(boolean tableDiffs) 
  {
    super.endTable(tableDiffs);
  }
  
  public void complete() throws JLoaderException
  {
    PrintStream out = openPrintStream("index", ".html");
    try {
      out.println("<html>");
      out.println("<LINK REL='stylesheet' TYPE='text/css' HREF='difftool.css'>");
      out.println("<head>");
      out.print("<title>");
      out.print("Difftool output");
      out.println("</title>");
      out.println("</head>");
      out.println("<body>");
      out.println("<table border='1'>");

        // write header
        out.println("<tr>");

        out.println("<th>Table/Partition</th>");
        out.println("<th>Diff Status</th>");


        out.println("</tr>");


        for (Iterator i = _tableNames.iterator(); i.hasNext();) {

          // process each table
          String tableName = (String)i.next();

          Integer diffNum = (Integer) _index.get(tableName);

          String diffStatus = "OK";
          // A missing or CLEAN entry stays OK, because the switch runs only for positive codes.
          if (diffNum != null && diffNum.intValue() > 0) {
            switch (diffNum.intValue()) {
              case CLEAN:
                diffStatus = "OK";
                break;
              case COLDIFF:
                  // The link holds only the page's file name, so it resolves relative to the index
                  // page.
                  diffStatus = "<a href=\""+new File(getFilename(tableName,".html")).getName()+"\">DIFF</a>";
                break;
              case PARTDIFF:
                diffStatus = "MISSING PARTITION";
                break;
              case LIMITDIFF:
                diffStatus = "EXCEEDED DIFF LIMIT";
                break;
              default:
                diffStatus = "Unexpected diff value!";
            }
          }

          out.println("<tr>");

          out.println("<td class=\"left\">"+tableName+"</td>");
          out.println("<td class=\"center\">"+diffStatus+"</td>");

          out.println("</tr>");
        }

        out.println("</table></body></html>");
    }
    finally {
      out.flush();
      out.close();
    }
  }

  private void writeColumnHeader(String string)
  {
    _out.print("<th>" + string + "</th>");
  }

  private void startRow()
  {
    _out.println("<tr>");
  }

  private void endRow()
  {
    _out.println("</tr>");
  }

  private void writeColumn(String style, String string)
  {
    // An empty cell gets &nbsp; so it still renders with its border and style.
    if (string == null || string.length() == 0)
      string = "&nbsp;";

    // The string is written as is, so &nbsp; and any markup in values render as HTML.
    _out.print("<td class=\"" + style + "\">" + string + "</td>");
  }

  private void writeStyleSheet() throws JLoaderException
  {
    // Beside the pages, which link it by its bare name.
    PrintStream out = openPrintStream(new File(new File(getFilename("", "")).getAbsoluteFile().getParentFile(), "difftool.css").getPath());
    try {
      // Both fonts are the same bold 10px courier; a styles get a blue-grey background, b styles
      // white, and diff styles red text.
      String fls = "font: 900 10px courier-new;";
      String flsh = "font: 900 10px courier-new;";

      out.println("TABLE { empty-cells: show; border-collapse: collapse; }");
      out.println("TH { background: white; " + flsh + " }");
      out.println("TD.center { background: white; text-align: center; " + fls
        + " }");
      out.println("TD.left { background: white; text-align: left; " + fls + " }");
      out.println("TD.aclean { background: #B0C4DE; text-align: right; " + fls
        + " }");
      out.println("TD.bclean { background: white; text-align: right; " + fls
        + " }");
      out.println("TD.adiff { background: #B0C4DE; text-align: right; color: red; "
        + fls + " }");
      out.println("TD.bdiff { background: white; text-align: right; color: red; "
        + fls + " }");
    }
    finally {
      out.flush();
      out.close();
    }
  }
}
