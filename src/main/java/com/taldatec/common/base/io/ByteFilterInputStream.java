package com.taldatec.common.base.io;

import com.klg.jclass.table.data.JCVectorDataSource;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;

/**
 * Replaces every occurrence of a byte pattern in the stream read by another byte sequence. Used to
 * read object streams written with older serialVersionUIDs of the table data classes: the old UID
 * bytes are replaced by the current ones before deserialization.
 */
public class ByteFilterInputStream extends FilterInputStream {

  /**
   * The UID bytes the table data classes had in older files. The UIDs of those versions are not
   * known here, so this pattern is empty and nothing is replaced.
   */
  public static final byte[] serialVersionUIDPatternLiveTable5 = new byte[0];

  /**
   * The UID bytes of the current table data classes (big endian, as in an object stream).
   */
  public static final byte[] serialVersionUIDPatternLiveTable62 =
      uidBytes(ObjectStreamClass.lookup(JCVectorDataSource.class).getSerialVersionUID());

  private byte[] pattern;
  private byte[] replacement;
  /** Bytes read ahead that may start a match. */
  private byte[] window;
  private int windowLength = 0;
  /** Bytes ready to be returned. */
  private byte[] ready = new byte[0];
  private int readyPos = 0;
  private boolean eof = false;

  public ByteFilterInputStream(InputStream in, byte[] pattern, byte[] replacement) {
    super(in);
    this.pattern = pattern;
    this.replacement = replacement;
    this.window = new byte[Math.max(1, pattern.length)];
  }

  private static byte[] uidBytes(long uid) {
    byte[] b = new byte[8];
    for (int i = 7; i >= 0; i--) {
      b[i] = (byte) uid;
      uid >>>= 8;
    }
    return b;
  }

  /**
   * Fills the ready buffer: with the replacement when the window matches the pattern, with the
   * first window byte otherwise, or with the rest of the window at the end of the stream.
   */
  private boolean fill() throws IOException {
    if (pattern.length == 0) {
      int b = in.read();
      if (b < 0) {
        return false;
      }
      ready = new byte[] { (byte) b };
      readyPos = 0;
      return true;
    }
    while (!eof && (windowLength < pattern.length)) {
      int b = in.read();
      if (b < 0) {
        eof = true;
      }
      else {
        window[windowLength++] = (byte) b;
      }
    }
    if (windowLength == 0) {
      return false;
    }
    if ((windowLength == pattern.length) && matches()) {
      ready = replacement;
      windowLength = 0;
    }
    else if (eof) {
      ready = new byte[windowLength];
      System.arraycopy(window, 0, ready, 0, windowLength);
      windowLength = 0;
    }
    else {
      ready = new byte[] { window[0] };
      System.arraycopy(window, 1, window, 0, --windowLength);
    }
    readyPos = 0;
    return true;
  }

  private boolean matches() {
    for (int i = 0; i < pattern.length; i++) {
      if (window[i] != pattern[i]) {
        return false;
      }
    }
    return true;
  }

  public int read() throws IOException {
    while (readyPos >= ready.length) {
      if (!fill()) {
        return -1;
      }
    }
    return ready[readyPos++] & 0xFF;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    int n = 0;
    while (n < len) {
      int c = read();
      if (c < 0) {
        break;
      }
      b[off + n++] = (byte) c;
      if ((readyPos >= ready.length) && (in.available() <= 0) && (windowLength == 0)) {
        break;
      }
    }
    return (n == 0) ? -1 : n;
  }

  public long skip(long n) throws IOException {
    long skipped = 0;
    while ((skipped < n) && (read() >= 0)) {
      skipped++;
    }
    return skipped;
  }

  public int available() throws IOException {
    return (ready.length - readyPos) + windowLength;
  }

  public boolean markSupported() {
    return false;
  }
}
