package com.jalnorex.jloader.processor.impl.output;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.JLoaderExceptionHelper;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The FileProcessorOutputStream provides an implementation of a ProcessorOutputStream
 * based on a single classic file.
 *
 */
public class
FileProcessorOutputStream
    implements ProcessorOutputStream
{
  // Ivars...

  private OutputStream _os;             // the stream to the file
  private String _filename;             // file name needed for exceptions


  /**
   * FileProcessorOutputStream constructor
   *
   * @param  filename  the name of the file to open
   * @exception  JLoaderException  error opening the file
   */
  public
  FileProcessorOutputStream(String filename)
      throws JLoaderException
  {
    _filename = filename;

    try {
      String lfilename = filename.toLowerCase();
      // The buffer sits under the gzip layer, so compressed bytes are buffered on their way to the
      // file. The suffix test is case-insensitive, so "OUT.GZ" is also compressed.
      _os = new BufferedOutputStream(new FileOutputStream(filename));
      // Only a ".gz" suffix turns on compression; any other name is written as plain bytes.
      if (lfilename.endsWith(".gz")) {
        _os = new GZIPOutputStream(_os);
      }
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Create output file "+filename);
    }
  }

  /**
   * Provides notification that writing of the next entry is to happen.  This call
   * must be made before calling getCurrentStream for the first time, and again
   * before every successive access to getCurrentStream.  It means one entry
   * of the archive is complete and the next is to start.
   *
   * @param  name  the name for the next entry (ignored for single file)
   * @exception  JLoaderException  error advancing to the next entry
   */
  public void
  startNewEntry(String name)
      throws JLoaderException
  {
    // A single file has no entries, so this does nothing. Every entry's bytes go back to back into
    // the same stream.
    return;
  }

  /**
   * Gets the OutputStream to which the contents of the current entry can be
   * written.
   *
   * @return   OutputStream to be used for writing contents of the current entry
   * @exception  JLoaderException  error getting the OutputStream
   */
  public OutputStream
  getCurrentStream()
      throws JLoaderException
  {
    return _os;
  }

  /**
   * Closes this ProcessorOutputStream and releases any associated resources.
   *
   * @exception  JLoaderException  error closing the output
   */
  public void
  close()
      throws JLoaderException
  {
    try {
      // Closing the outermost stream writes the gzip trailer and flushes the buffer. Without it a
      // ".gz" file is left incomplete.
      _os.close();
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Closing TAR file "+_filename);
    }
  }

}
