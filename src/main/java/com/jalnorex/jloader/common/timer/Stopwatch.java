/*
 * Adds up wall-clock milliseconds over repeated start and pause intervals and counts samples, then
 * reports the total, the average per sample and the samples per second. Calling start while
 * already running keeps the first start time, and pause adds to the total only while running. stop
 * pauses and counts one sample, while addSample counts a sample without timing. toString and log
 * print these figures in seconds.
 */
package com.jalnorex.jloader.common.timer;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * Simple reusable stop watch for timing measurements.
 */
public class Stopwatch 
{

  private long _totalElapsed = 0;
  private int _samples = 0;
  private boolean _running = false;
  private long _lastStartTime = 0;
  private long _lastStopTime = 0;
  private String context = null;
  private DecimalFormat decimalFormat = new DecimalFormat("###.##");
  
  public Stopwatch(String context)
  {
    this.context = context;  
  }
  
  public void start() 
  {
    if (!_running) {
      _running = true;
      _lastStartTime = System.currentTimeMillis();
    }
  }

  public void pause() 
  {
    if (_running) {
      _running = false;
      _lastStopTime = System.currentTimeMillis();
      _totalElapsed += _lastStopTime - _lastStartTime;
    }
  }

  public void stop() 
  {
    // Every stop counts a sample even if the watch was not running, so two stops in a row add two
    // samples but only one interval.
    pause();
    _samples++;
  }
  
  public long elapsed() 
  {
    long result;
    if (_running) {
      result = System.currentTimeMillis() - _lastStartTime;
    } 
    else {
      // When paused, this is only the last start-to-pause interval, not _totalElapsed; after reset
      // it is 0.
      result = _lastStopTime - _lastStartTime;
    }
    return result;
  }

  public void reset() 
  {
    _running = false;
    _samples = 0;
    _totalElapsed = 0;
    _lastStartTime = 0;
    _lastStopTime = 0;
  }

  public long getTotalElapsed() 
  {
    return _totalElapsed;
  }

  public double getAverageElapsed() 
  {
    // With zero samples this is 0.0/0.0, which gives NaN; toString calls it only when _samples >
    // 0.
    return (double)_totalElapsed/ (double) _samples;
  }

  public double getSamples() 
  {
    return _samples ;
  }  
  
  public String toString() 
  {
    String retval = null;
    StringBuffer buff = new StringBuffer("[ELA/SMPL/AVG/RATE]: ");
    
    if (_samples > 0) {
      buff.append(decimalFormat.format(getTotalElapsed() / 1000.0));  // total elapsed
      buff.append(", ");      
      buff.append(getSamples());                                      // samples
      buff.append(", ");      
      buff.append(decimalFormat.format(getAverageElapsed() / 1000.0));// average
      buff.append(", ");      
      buff.append(decimalFormat.format(getRate()));                   // rate
      retval = buff.toString();
    }
    else {
      retval = "No samples!";
    }
    return retval;
  }
  
  public void log(Logger logger) 
  {
    StringBuffer buff = new StringBuffer("TIMING ");
    buff.append("[").append(this.context).append("] ");
    buff.append(toString());
    logger.info(buff.toString());
  }

  public double getRate() 
  {
    // Convert elapsed in milliseconds to rate for 1 second
    double rate = 0.0;
    if (_totalElapsed > 0.0) {
      // rate = samples per second
      rate = ((double) _samples / _totalElapsed) * 1000.0;
    }
    return rate;   
  }

  public void addSample()
  {
    _samples++;
  }
}
