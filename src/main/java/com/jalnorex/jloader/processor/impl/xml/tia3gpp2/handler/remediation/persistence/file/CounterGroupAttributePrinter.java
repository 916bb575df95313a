package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation.persistence.file;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupAttributePrinter;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints counter group attributes as the cells of a remediation file's start record,
 * "Type:name=value" each followed by the separator, in the form FileCounterGroupIO reads back.
 */
public class CounterGroupAttributePrinter implements ICounterGroupAttributePrinter
{
  /**
   * The format of Date cells; the same as the attribute store's text form of dates.
   */
  static DateFormat _format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private PrintStream _out;
  private char _separator;

  public CounterGroupAttributePrinter(PrintStream out, char separator)
  {
    _out = out;
    _separator = separator;
  }

  /**
   * A null value is printed as an empty one.
   */
  public void print(String name, String value)
  {
    printCell("String:", name, value == null ? "" : value);
  }

  public void print(String name, int value)
  {
    printCell("Integer:", name, String.valueOf(value));
  }

  public void print(String name, double value)
  {
    printCell("Double:", name, String.valueOf(value));
  }

  public void print(String name, Date value)
  {
    printCell("Date:", name, _format.format(value));
  }

  private void printCell(String type, String name, String value)
  {
    _out.print(type + name + "=" + value + _separator);
  }
}
