package com.taldatec.common.table;

import java.io.Serializable;
import java.util.EventObject;
import java.util.Vector;

/**
 * Wraps all round robin data model state changes. A round-robin event tells
 * a listener that a new (consolidated) data point has been added to a data set.
 * A new data point is added to a round-robin data set each time the consistency
 * interval for the data set has been reached. However, if the sample rate for
 * this data set is different from zero the round-robin data sets samples are
 * first added to a vector representing a buffer. After the vector for those
 * buffer entries becomes greater or equal to the sample rate the data
 * contained within the vector is consolidated according to the consolidation
 * function (which is part of the data set). Then a single value is added to
 * the data set and the buffer is cleared.
 */
public class RoundRobinEvent
    extends EventObject
    implements Serializable
    {

  public static final long serialVersionUID = -1036354782948859059L;
  
  private Object role;
  private Vector cells;
  private boolean sample;

  public RoundRobinEvent(RoundRobinDataSource source, Object role, Vector cells, boolean sample) {
    this(source, role, cells);
    this.sample = sample;
  }

  public RoundRobinEvent(RoundRobinDataSource source, Object role, Vector cells) {
    // EventObject rejects a null source, so "" is used instead. getRRDS then returns null.
    super(source == null ? "" : source);
    this.role = role;
    this.cells = cells;
  }

  /**
   * Events built here have "" as source and sample false, so getRRDS returns null for them.
   */
  public RoundRobinEvent(Object role, Vector cells) {
    super("");
    this.role = role;
    this.cells = cells;
  }

  /**
   * Returns the role passed at construction. The data source uses it as the row label.
   */
  public Object getLabel() {
    return role;
  }

  public Vector getRow() {
    return cells;
  }

  public boolean isSample() {
    return sample;
  }

  /**
   * Returns null when the source is not a RoundRobinDataSource, including the "" source used for
   * null.
   */
  public RoundRobinDataSource getRRDS() {
    if (super.getSource() instanceof RoundRobinDataSource) {
      return (RoundRobinDataSource) super.getSource();
    }
    return null;
  }
}
