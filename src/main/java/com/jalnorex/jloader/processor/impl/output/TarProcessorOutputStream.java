package com.jalnorex.jloader.processor.impl.output;

import com.ice.tar.TarEntry;
import com.ice.tar.TarGzOutputStream;
import com.ice.tar.TarOutputStream;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.JLoaderExceptionHelper;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The TarProcessorOutputStream provides an implementation of a ProcessorOutputStream
 * based on a single TAR file.
 *
 */
public class
TarProcessorOutputStream
    implements ProcessorOutputStream
{
  // Ivars...

  TarOutputStream _os;                 // the stream to the TAR file
  TarEntry _currentEntry;    // the entry being written
  ByteArrayOutputStream _entryBytes;    // its content, written with its size at its end
  String _filename;                     // file name needed for exceptions


  /**
   * TarProcessorOutputStream constructor
   *
   * @param  filename  the name of the file to open
   * @exception  JLoaderException  error opening the file
   */
  public
  TarProcessorOutputStream(String filename)
      throws JLoaderException
  {
    _filename = filename;

    try {
      String lfilename = filename.toLowerCase();
      OutputStream fos = new BufferedOutputStream(new FileOutputStream(filename));
      // Both ".gz" and ".tgz" names, in any letter case, produce a compressed archive. Every other
      // name gives a plain TAR.
      if (lfilename.endsWith(".gz") || lfilename.endsWith(".tgz")) {
        _os = new TarGzOutputStream(fos);
      }
      else {
        _os = new TarOutputStream(fos);
      }
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Create TAR file "+filename);
    }
  }

  /**
   * Provides notification that writing of the next entry is to happen.  This call
   * must be made before calling getCurrentStream for the first time, and again
   * before every successive access to getCurrentStream.  It means one entry
   * of the archive is complete and the next is to start.
   *
   * @param  name  the name for the next entry
   * @exception  JLoaderException  error advancing to the next entry
   */
  public void
  startNewEntry(String name)
      throws JLoaderException
  {
    try {
      // The first call has no entry to close. Later calls write the previous entry, its header
      // taking the size of its content, before starting the next one.
      if (_currentEntry != null) {
        writeCurrentEntry();
      }

      _currentEntry = new TarEntry(name);
      _entryBytes = new ByteArrayOutputStream();
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Create TAR entry "+_filename+"/"+name);
    }
  }

  /**
   * Gets the OutputStream to which the contents of the current entry can be
   * written.
   *
   * @return   OutputStream to be used for writing contents of the current entry
   * @exception  JLoaderException  invalid state
   */
  public OutputStream
  getCurrentStream()
      throws JLoaderException
  {
    // There is no open entry before the first startNewEntry, so writing then is refused rather
    // than going into the archive header area.
    if (_currentEntry == null) {
      throw new JLoaderException("TAR stream not valid until startNewEntry");
    }
    // Bytes land in whichever entry startNewEntry opened last; they are kept until that entry
    // ends, as a TAR header holds the size of the content that follows it.
    return _entryBytes;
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
      // The last open entry is written before the archive is closed. The field is cleared so a
      // second close does not write that entry again.
      if (_currentEntry != null) {
        writeCurrentEntry();
        _currentEntry = null;
      }
      _os.close();
    }
    catch (IOException ioe) {
      throw JLoaderExceptionHelper.create(ioe, "Closing TAR file "+_filename);
    }
  }

  /** Writes the current entry, its header taking the size of the content kept for it. */
  private void
  writeCurrentEntry()
      throws IOException
  {
    _currentEntry.setSize(_entryBytes.size());
    _os.putNextEntry(_currentEntry);
    _entryBytes.writeTo(_os);
    _os.closeEntry();
  }

}
