package com.jalnorex.jloader.common.util;

import org.apache.log4j.Logger;

/**
 * Resolve ${...} delimited strings.
 * 
 * Anything between ${ and } is looked up by calling System.getProperty().
 * If found, it is inserted inline into the string.
 * If not found, it will be replaced with a zero length string.
 *  
 * Usage:
 *   String s = PropertyResolverUtil.resolve("path ${path} ${filename}" + ".txt"); 
 */
public class PropertyResolverUtil 
{

  private static String START_PATTERN = "${";
  private static char END_PATTERN = '}';
  
  private static Logger logger =
    Logger.getLogger( PropertyResolverUtil.class );
  
  public static String resolve(String input)
  {
    StringBuffer buff = new StringBuffer();
    
    int marker1 = input.indexOf(START_PATTERN);
    int marker2 = input.indexOf(END_PATTERN);
    
    logger.info("Processing string " + input);
    
    int index = -1;
    
    // Each pass copies the text after the previous '}' up to "${", then appends the property
    // value. Unknown names add nothing. Example: with path=/tmp, "a${path}b${x}c" gives "a/tmpbc".
    while (marker1 != -1 && marker2 != -1 && marker1 < marker2) {
      buff.append(input.substring(index+1, marker1));
      String value = System.getProperty(input.substring(marker1+2, marker2));
      if (value != null) {
        buff.append(value);        
      }
      index = marker2;
      marker1 = input.indexOf(START_PATTERN, index);
      // If the next "${" lies after the next '}', or either is missing, the loop ends and the rest
      // is copied literally.
      marker2 = input.indexOf(END_PATTERN, index + 1);          
    }
    
    // When no placeholder was resolved, the input is returned unchanged.
    if (index == -1) {
      buff.append(input);
    }
    else {
      buff.append(input.substring(index+1));    
    }
    
    return buff.toString();
  }
  
}
