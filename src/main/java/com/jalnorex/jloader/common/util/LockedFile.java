package com.jalnorex.jloader.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Use the FileLock class to lock a file exclusively or shared. The
 * isValid will return true while the lock is held.
 */
public class LockedFile 
{

  private RandomAccessFile _randomAccessFile;
  private FileLock _lock;

  /**
   * Blocks until a lock over the whole range 0..Long.MAX_VALUE is granted. A shared lock can be
   * held by several holders at once.
   */
  public LockedFile(String directory, String fileName, boolean shared) 
    throws IOException 
  {
    File file = new File(directory, fileName);
    if (!file.exists()) {
      file.createNewFile();
    }
    // Existence is checked again rather than the result of createNewFile, which is false when the
    // file already appeared meanwhile.
    if (!file.exists()) {
      throw new IOException("Could not create lock file: " + file.getName());
    }

    openAndLock(file, shared);
  }

  public LockedFile(File file, boolean shared) throws IOException 
  {
    if (!file.exists()) {
      file.createNewFile();
    }
    if (!file.exists()) {
      throw new IOException("Could not create lock file: " + file.getName());
    }

    openAndLock(file, shared);
  }

  private void openAndLock(File file, boolean shared) throws IOException
  {
    // "rw" opens the channel for both reading and writing, which shared and exclusive locks need.
    _randomAccessFile = new RandomAccessFile(file, "rw");
    // A failed lock, such as an overlapping one held in this JVM, closes the file again.
    try {
      _lock = _randomAccessFile.getChannel().lock(0, Long.MAX_VALUE, shared);
    } catch (IOException | RuntimeException e) {
      _randomAccessFile.close();
      throw e;
    }
  }

  public boolean isShared() 
  {
    return _lock != null && _lock.isShared();
  }

  /**
   * Can be called repeatedly. Afterwards isValid is false, even if release or close threw.
   */
  public void releaseLock() 
  {
    try {
      if (_lock != null) {
        _lock.release();
        _randomAccessFile.close();
      }
    } 
    catch (IOException ignore) {
    }
    finally {
      _lock = null;
      _randomAccessFile = null;
    }
  }

  public boolean isValid() 
  {
    return _lock != null;
  }
}
