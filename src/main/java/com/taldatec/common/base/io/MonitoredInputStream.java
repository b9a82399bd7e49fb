package com.taldatec.common.base.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports every read to its {@link StreamListener}s: the number of bytes read,
 * {@link StreamEvent#FLUSHED_OR_END} at the end of the stream and {@link StreamEvent#CLOSED} when
 * it is closed.
 */
public class MonitoredInputStream extends FilterInputStream {

  private StreamEventSupport support = new StreamEventSupport(this);

  public MonitoredInputStream(InputStream in) {
    super(in);
  }

  public void addStreamListener(StreamListener l) {
    support.add(l);
  }

  public void removeStreamListener(StreamListener l) {
    support.remove(l);
  }

  public int read() throws IOException {
    int b = super.read();
    support.fire((b < 0) ? StreamEvent.FLUSHED_OR_END : 1);
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int n = super.read(b, off, len);
    support.fire((n < 0) ? StreamEvent.FLUSHED_OR_END : n);
    return n;
  }

  public void close() throws IOException {
    super.close();
    support.fire(StreamEvent.CLOSED);
  }
}
