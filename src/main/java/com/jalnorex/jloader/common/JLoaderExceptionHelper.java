/*
 * Wraps an I/O failure in a JLoaderException whose message is the file name, " - ", then the
 * IOException message, with the IOException as cause.
 */
package com.jalnorex.jloader.common;

import java.io.IOException;

/**
 * Builds JLoader exceptions from I/O errors.
 *
 */
public class JLoaderExceptionHelper
{

  public JLoaderExceptionHelper()
  {
  }

  public static JLoaderException create(IOException ioe, String filename)
  {
    return new JLoaderException(filename + " - " + ioe.getMessage(), ioe);
  }
  
}
