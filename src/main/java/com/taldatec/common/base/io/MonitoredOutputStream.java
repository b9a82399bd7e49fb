package com.taldatec.common.base.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports every write to its {@link StreamListener}s: the number of bytes written,
 * {@link StreamEvent#FLUSHED_OR_END} on flush and {@link StreamEvent#CLOSED} when it is closed.
 */
public class MonitoredOutputStream extends FilterOutputStream {

  private StreamEventSupport support = new StreamEventSupport(this);

  public MonitoredOutputStream(OutputStream out) {
    super(out);
  }

  public void addStreamListener(StreamListener l) {
    support.add(l);
  }

  public void removeStreamListener(StreamListener l) {
    support.remove(l);
  }

  public void write(int b) throws IOException {
    out.write(b);
    support.fire(1);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    support.fire(len);
  }

  public void flush() throws IOException {
    out.flush();
    support.fire(StreamEvent.FLUSHED_OR_END);
  }

  public void close() throws IOException {
    try {
      out.flush();
    }
    finally {
      out.close();
    }
    support.fire(StreamEvent.CLOSED);
  }
}
