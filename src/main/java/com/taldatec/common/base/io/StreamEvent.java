package com.taldatec.common.base.io;

import java.util.EventObject;

/**
 * Reports bytes moved through a monitored stream, or a state of the stream as a negative count.
 */
public class StreamEvent extends EventObject {

  /** The stream has been flushed (output) or has reached its end (input). */
  public static final int FLUSHED_OR_END = -1;
  /** The stream has been closed. */
  public static final int CLOSED = -2;

  private int bytesTransferred;

  public StreamEvent(Object source, int bytesTransferred) {
    super(source);
    this.bytesTransferred = bytesTransferred;
  }

  /**
   * Returns the number of bytes read or written, or {@link #FLUSHED_OR_END} or {@link #CLOSED}.
   */
  public int getBytesTransferred() {
    return bytesTransferred;
  }
}
