package com.taldatec.common.table;

import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A RoundRobinDataSource implements an cyclic array of rows with a maximum number of
 * entries. Adding a new row results in the removal of the oldest row.
 * A Round-Robin Database is a circular storage for data structures. Once
 * it is full, the oldest data element will be replaced by the newest
 * item that is added.
 */
public class RoundRobinDataSource
    implements ConsolidationFunction, RoundRobinListener, EditableTableDataModel,
    JCTableDataListener, Serializable {
  
  public static final long serialVersionUID = 2776133236688388574L;

  /**
   * Position in the array into which the next add data point operation will take place.
   */
  protected int position = 0;
  /**
   * Maximum amount of rows.
   */
  protected int samples = 24 * 12;
  /**
   * The instance does not actually do anything more than managing the position
   * and keeping a maximum number of rows. An internal VectorDataSource
   * is actually managing the data.
   */
  protected JCVectorDataSource data = new JCVectorDataSource();
  /**
   * Listener lists are transient and are null until the first listener is added. The fire methods
   * check for null.
   */
  private transient Vector dataListeners;
  private transient Vector roundRobinListeners;
  private int sampleRate = 5 * 60;
  private int consolidationFunction;
  private String name;
  private Vector lastSamples = new Vector(1);
  private transient boolean changed = true;
  private transient boolean modified = false;
  private transient Long id;

  /**
   * Creates a new instance with a maximum of 24x12 rows.
   */
  public RoundRobinDataSource() {
    // Runs before the other constructors assign samples and sampleRate, so any sample buffer it
    // creates is sized from the default rate.
    activate();
  }

  /**
   * Creates a new instance with a maximum of the provided number of entries.
   *
   * @param samples int maximum amount of rows.
   */
  public RoundRobinDataSource(int samples) {
    this();
    this.samples = samples;
  }

  public RoundRobinDataSource(int consolidationFunction, int samples,
                              int sampleRate) {
    this();
    this.consolidationFunction = consolidationFunction;
    this.samples = samples;
    this.sampleRate = sampleRate;
  }

  /**
   * Adjusts the maximum number of rows in this instance. If the underlying
   * data holds more rows than the new maximum, it is truncated.
   *
   * @param samples int maximum number of rows in this instance.
   */
  public synchronized void setNumSamples(int samples) {
    // Truncation drops the oldest logical rows of the inner storage.
    if (data.getNumRows() > samples) {
      deleteRows(0, data.getNumRows() - samples);
      if (position >= samples) {
        position = 0;
      }
    }
    this.samples = samples;
  }

  public int getPosition() {
    return position;
  }

  public Vector getColumnLabels() {
    return data.getColumnLabels();
  }

  /**
   * Registers this as a listener of the inner data, so inner changes reach dataChanged. The sample
   * buffer is rebuilt only when it is null, so existing pending samples are kept.
   */
  public void activate() {
    // register this to forward all events to listeners of this instance
    data.addTableDataListener(this);
    if (lastSamples == null) {
      resetSampleBuffer();
    }
  }

  /**
   * Removes listeners from this instance.
   */
  public void deactivate() {
    data.removeTableDataListener(this);
  }

  /**
   * Gets the maximum number of rows that will be kept by this instance.
   *
   * @return int maximum number of rows to be wrapped in this instance.
   */
  public int getNumSamples() {
    return samples;
  }

  /**
   * Maps a logical row, where 0 is the oldest, to a physical index in the inner data. It wraps
   * only once, so logicalRow must be below the row count. Example: position 3 with 5 rows gives
   * logical 4 → 7 → 7 - 5 = 2.
   */
  private int toPhysicalRow(int logicalRow) {
    int result = position + logicalRow;
    int numSamples = Math.min(samples, getNumRows());
    if (result >= numSamples) {
      result -= numSamples;
    }
    return result;
  }

  /**
   * Gets a reference to the cells stored in this instance.
   *
   * @return reference to the cells stored in this instance.
   */
  public List getCells() {
    // Builds new vectors in logical order. Each inner vector starts with the row label, followed
    // by the cells.
    Vector result = new Vector(getNumRows() + 1);
    for (int i = 0; i < data.getNumRows(); i++) {
      int physical = toPhysicalRow(i);
      Vector v = new Vector(getNumColumns() + 1);
      v.add(data.getTableRowLabel(physical));
      for (int j = 0; j < getNumColumns(); j++) {
        v.add(data.getTableDataItem(physical, j));
      }
      result.add(v);
    }
    return result;
  }

  public Object getTableDataItem(int row, int col) {
    return data.getTableDataItem(toPhysicalRow(row), col);
  }

  public void setCell(int row, int col, Object cell) {
    data.setCell(toPhysicalRow(row), col, cell);
  }

  public Object getTableColumnLabel(int column) {
    return data.getTableColumnLabel(column);
  }

  public Object getTableRowLabel(int row) {
    return data.getTableRowLabel(toPhysicalRow(row));
  }

  public void setRowLabel(int row, Object obj) {
    data.setRowLabel(toPhysicalRow(row), obj);
  }

  /**
   * Advances the position. Returns old position.
   *
   * @return int
   */
  private int advancePosition() {
    int oldPosition = position;
    // Wraps to 0 after index samples - 1, so position always stays in [0, samples).
    if (position + 1 == samples) {
      position = 0;
    } else {
      position++;
    }
    return oldPosition;
  }

  /**
   * Deletes num columns starting with column col.
   */
  public boolean deleteColumns(int col, int num) {
    return data.deleteColumns(col, num);
  }

  /**
   * Adds a new column to this table.
   *
   * @param col    int
   * @param colObj Object
   * @return boolean
   */
  public boolean addColumn(int col, Object colObj) {
    // The new column is filled with 0.0 for each existing row, so all rows keep the same width.
    Vector vNew = new Vector(data.getNumRows() + 1);
    for (int i = 0; i < data.getNumRows(); i++) {
      vNew.add(new Double(0));
    }
    return data.addColumn(col, colObj, vNew);
  }

  /**
   * Move the specified number of columns beginning with column from to
   * column to.
   *
   * @param from  int
   * @param count int
   * @param to    int
   * @return boolean
   */
  public boolean moveColumn(int from, int count, int to) {
    return data.moveColumns(from, count, to);
  }

  /**
   * Adds a row to the data set. Once the maximum number of rows is reached,
   * the oldest row is overwritten.
   * Returns true if the row was added, else false.
   *
   * @param insertRow int row at which the new row is to be inserted. If this
   *                  parameter is Integer.MAX_VALUE then the row
   *                  is added at the current round-robin position.
   * @param rowObj    Object
   * @param v         Vector
   */
  public boolean addRow(int insertRow, Object rowObj, Vector v) {
    // Set on every add attempt, whether or not the inner data accepts the row.
    modified = true;
    // While the table is not full, rows are inserted. After that, the oldest slot is overwritten
    // in place and the row count stays at samples.
    if (getNumRows() < samples) {
      if (insertRow == Integer.MAX_VALUE) {
        // start at the end
        if (position == 0) {
          // fresh RRD, just append
          return data.addRow(Integer.MAX_VALUE, rowObj, v);
        } else {
          // Inserting at the old position places the new row just before the oldest one, so it
          // becomes the newest logical row.
          int oldPosition = advancePosition();
          return data.addRow(oldPosition, rowObj, v);
        }
      } else {
        return data.addRow(toPhysicalRow(insertRow), rowObj, v);
      }
    }

    if (insertRow == Integer.MAX_VALUE) {
      // start at the end
      insertRow = advancePosition();
    } else {
      insertRow = toPhysicalRow(insertRow);
    }
    // The overwrite path changes cells in place, so direct listeners get one extra change event
    // after the cells are set.
    data.setRowLabel(insertRow, rowObj);
    for (int column = 0; column < v.size(); column++) {
      data.setCell(insertRow, column, v.elementAt(column));
    }
    fireDataChanged(new JCTableDataEvent(this, 0, 0, 0, 0, JCTableDataEvent.RESET));
    return true;
  }

  /**
   * Removes m rows starting at row index n.
   *
   * @param n int 0-based row index.
   * @param m int > 0.
   * @return boolean true = everything went ok.
   */
  public boolean deleteRows(final int n, final int m) {
    // must be removed since shifting rows in vector will trigger jctabledatalistener
    // in this instance otherwise causing endless loop
    data.removeTableDataListener(this);
    // The start is translated to a physical index, so a logical range can span the wrap point and
    // be deleted in two parts.
    int pStart = toPhysicalRow(n);

    int size = getNumRows();
    // correct round robin position
    if (position >= pStart) {
      // need to shift
      position -= Math.min(position - pStart, m);
      if (position < 0) {
        position = size - m + position;
      }
    }
    boolean result;
    // Example: 10 rows, pStart 8, m 4. Rows 8..9 are deleted, then rows 0..1.
    if (pStart + m <= size) {
      result = data.deleteRows(pStart, m);
    } else {
      result = data.deleteRows(pStart, size - pStart);
      result = result && data.deleteRows(0, pStart + m - size);
      // rows in front of the position were removed
      position -= pStart + m - size;
    }
    data.addTableDataListener(this);
    if (result) {
      fireDataChanged(new JCTableDataEvent(this, 0, 0, 0, 0, JCTableDataEvent.RESET));
    }
    return result;
  }

  public int getNumRows() {
    return data.getNumRows();
  }

  public int getNumColumns() {
    return data.getNumColumns();
  }

  public boolean setTableDataItem(Object data, int row, int column) {
    this.data.setCell(toPhysicalRow(row), column, data);
    return true;
  }

  public void setNumRows(int numRows) {
    // Keeps position at or below the new row count.
    if (position > numRows) {
      position = numRows;
    }
    data.setNumRows(numRows);
  }

  public void setNumColumns(int numColumns) {
    data.setNumColumns(numColumns);
  }

  public void setColumnLabel(int column, Object label) {
    data.setColumnLabel(column, label);
  }

  /**
   * Remove a TableDataListener.
   *
   * @param l TableDataListener
   */
  public synchronized void removeTableDataListener(JCTableDataListener l) {
    if (dataListeners != null && dataListeners.contains(l)) {
      Vector v = (Vector) dataListeners.clone();
      v.removeElement(l);
      dataListeners = v;
    }
  }

  /**
   * Add a TableDataListener.
   *
   * @param l TableDataListener
   */
  public synchronized void addTableDataListener(JCTableDataListener l) {
    // Copy-on-write: firing loops read the field once and keep iterating a stable snapshot while
    // listeners are added or removed.
    Vector v = (dataListeners == null) ? new Vector(2)
        : (Vector) dataListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      dataListeners = v;
    }

  }

  public void fireAddDataPoint(RoundRobinEvent e) {
    if (roundRobinListeners != null) {
      Vector listeners = roundRobinListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (RoundRobinListener) listeners.get(i)).addDataPoint(e);
      }
    }
  }

  public void fireRemoveDataPoint(RoundRobinEvent e) {
    if (roundRobinListeners != null) {
      Vector listeners = roundRobinListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (RoundRobinListener) listeners.get(i)).removeDataPoint(e);
      }
    }
  }

  public void fireResetSamples(RoundRobinEvent e) {
    if (roundRobinListeners != null) {
      Vector listeners = roundRobinListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (RoundRobinListener) listeners.get(i)).resetSamples(e);
      }
    }
  }

  /**
   * Fire the dataChanged method in all registered listeners.
   *
   * @param ev JCTableDataEvent
   */
  protected void fireDataChanged(JCTableDataEvent ev) {
    if (dataListeners != null) {
      Vector listeners = dataListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (JCTableDataListener) listeners.elementAt(i)).dataChanged(ev);
      }
    }
  }

  /**
   * Events from the inner data carry physical rows and are re-fired with logical rows. Example:
   * position 3, 10 rows, physical 1 → 1 - 3 = -2 → -2 + 10 = 8.
   */
  public void dataChanged(JCTableDataEvent ev) {
    // translate the physical row into a logical row
    Object s = ev.getSource();
    int row = ev.getRow();
    row = row - this.position;
    if (row < 0) {
      row += this.getNumRows();
    }
    // fire new event
    fireDataChanged(new JCTableDataEvent(s, row, ev.getColumn(),
                                         ev.getNumAffected(), ev.getDestination(),
                                         ev.getCommand()));
  }

  /**
   * Adds a data point from a provided instance of RoundRobinEvent to this instance. The
   * data point will be added to the round-robin lastSamples array. If the consistency
   * interval is reached all data in the array is consolidated and added to
   * the round-robin database as new row using the consolidation function
   * specified by member <code>consolidationFunction</code>.
   * This method also fires a <code>RoundRobinEvent</code> to all
   * <code>RoundRobinListener</code> that have been added using method
   * <code>addRoundRobinListener</code>. If a
   * consolidated data point has been added to the round-robin database
   * the event will be flagged as <code>sample == false</code> otherwise
   * as <code>sample == true</code>.
   *
   * @param e RoundRobinEvent
   * @see RoundRobinListener
   * @see RoundRobinEvent
   * @see #addRoundRobinListener
   * @see #removeRoundRobinListener
   */
  public synchronized void addDataPoint(RoundRobinEvent e) {
    // Any exception here is printed and swallowed, so callers never see a failure from a data
    // point. A full sample buffer is then cleared.
    try {
      // Reset on each call. It becomes true only when a consolidated row was actually added.
      changed = false;
      // With a sample rate of zero or less, points are ignored entirely: no sample event is fired
      // and no row is added.
      if (sampleRate > 0) {
        boolean is = true;
        Vector  cells = e.getRow();
        Enumeration i = cells.elements();
        while (i.hasMoreElements()) {
          Object o = i.nextElement();
          if (o == null ||
              !(o instanceof Number)) {
            is = false;
            break;
          }
        }
        // A row with any null or non-Number cell is dropped before it reaches the buffer, and no
        // event is fired for it.
        if (!is) {
          return;  // throw away
        }
        addSample(e);
        // Consolidation starts once sampleRate samples are buffered. Example: average of 2, 4 and
        // 6 with rate 3 → 12 / 3 = 4.
        if (lastSamples.size() >= sampleRate) {
          // The width of the consolidated row is taken from the first buffered sample.
          double[] values = new double[ ( (RoundRobinEvent) lastSamples.firstElement()).
              getRow().size()];

          // shortcut for the last value in period
          if (consolidationFunction == 3) {
            Vector row = ( (RoundRobinEvent) lastSamples.lastElement()).getRow();
            for (int i1 = 0; i1 < row.size(); i1++) {
              Number value = (Number) row.elementAt(i1);
              values[i1] = value.doubleValue();
            }
          } else {

            for (int i1 = 0; i1 < lastSamples.size(); i1++) {
              Vector row = ( (RoundRobinEvent) lastSamples.elementAt(i1)).getRow();
              for (int x = 0; x < row.size(); x++) {
                // first sample fills values unconditionally with row value
                if (i1 == 0) {
                  values[x] = ( (Number) row.elementAt(x)).doubleValue();
                } else {
                  // other samples only assign conditionally depending on consolidation function;
                  // any other function keeps the first value
                  switch (consolidationFunction) {
                    case 0:
                    case 4:
                      values[x] += ( (Number) row.elementAt(x)).doubleValue();
                      break;

                    case 1:
                      if ( ( (Number) row.elementAt(x)).doubleValue() < values[x]) {
                        values[x] = ( (Number) row.elementAt(x)).doubleValue();
                      }
                      break;

                    case 2:
                      if ( ( (Number) row.elementAt(x)).doubleValue() > values[x]) {
                        values[x] = ( (Number) row.elementAt(x)).doubleValue();
                      }
                      break;
                  }

                }
              }
            }
            // post processing for average
            if (consolidationFunction == 0) {
              for (int i1 = 0; i1 < values.length; i1++) {
                values[i1] /= lastSamples.size();
              }
            }
          }

          Vector v = new Vector(values.length);
          for (int i1 = 0; i1 < values.length; i1++) {
            v.add(new Double(values[i1]));
          }
          // The consolidated row takes the label of the last sample in the period.
          if (addRow(Integer.MAX_VALUE, ( (RoundRobinEvent) lastSamples.lastElement()).getLabel(), v)) {
            changed = true;
            fireAddDataPoint(new RoundRobinEvent(this,
                ( (RoundRobinEvent) lastSamples.lastElement()).getLabel(), v, false));
          }
          // The buffer is cleared after each period, even if addRow returned false.
          resetSampleBuffer();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      if (lastSamples.size() >= sampleRate) {
        resetSampleBuffer();
      }
    }
  }

  /**
   * Adds e as sample to round-robin data set. This method fires a SAMPLE event to
   * all listeners and stores the event in member <code>lastSamples</code>.
   *
   * @param e RoundRobinEvent
   */
  public void addSample(RoundRobinEvent e) {
    lastSamples.addElement(e);
    fireAddDataPoint(new RoundRobinEvent(this, e.getLabel(), e.getRow(), true));
  }

  /**
   * Removes a round-robin listener from this instance.
   *
   * @param l RoundRobinListener
   * @see #addRoundRobinListener
   */
  public synchronized void removeRoundRobinListener(RoundRobinListener l) {
    if (roundRobinListeners != null && roundRobinListeners.contains(l)) {
      Vector v = (Vector) roundRobinListeners.clone();
      v.removeElement(l);
      roundRobinListeners = v;
    }
  }

  /**
   * Adds a RoundRobinListener to this instance. A round-robin listener will
   * be notified by a <code>RoundRobinEvent</code> whenever a new
   * data point has been added <code>addDataPoint</code> or a sample has
   * been added <code>addSample</code>.
   *
   * @param l RoundRobinListener
   * @see #removeRoundRobinListener
   * @see #addSample
   * @see #addDataPoint
   * @see #resetSampleBuffer
   */
  public synchronized void addRoundRobinListener(RoundRobinListener l) {
    Vector v = (roundRobinListeners == null) ? new Vector(2)
        : (Vector) roundRobinListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      roundRobinListeners = v;
    }
  }

  /**
   * Adjusts the sample rate. A value of zero or less
   * deactivates the sampling mode.
   *
   * @param value int
   */
  public synchronized void setSampleRate(int value) {
    this.sampleRate = value;
    // Pending samples are discarded, because they were collected under the old rate.
    resetSampleBuffer();
  }

  /**
   * Gets the sample rate
   *
   * @return int
   * @see #setSampleRate
   */
  public int getSampleRate() {
    return sampleRate;
  }

  /**
   * Adjusts the consolidation function. Valid values are:
   * <ul>
   * <li>0 - consolidated value = average of all values in period
   * <li>1 - consolidated value = minimum of all values in period
   * <li>2 - consolidated value = maximum of all values in period
   * <li>3 - consolidated value = last value in period
   * <li>4 - consolidated value = sum of all values in period
   * <li>5 - consolidated value = first value in period
   * </ul>
   *
   * @param value int
   */
  public void setConsolidationFunction(int value) {
    this.consolidationFunction = value;
  }

  /**
   * Gets the consolidation function in use. Default is 0.
   *
   * @return int
   * @see #setConsolidationFunction
   */
  public int getConsolidationFunction() {
    return consolidationFunction;
  }

  /**
   * A descriptive name for this instance.
   *
   * @param name String
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Gets the descriptive name of this instance
   *
   * @return String
   * @see #setName
   */
  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
  
  public boolean isChanged() {
    return changed;
  }

  public boolean isDataChanged() {
    return modified;
  }

  public Long getId() {
    return id;
  }

  public void setDataChanged(boolean modified) {
    this.modified = modified;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setData(int position, int numRows, int numReplicates, Vector rowLabels,
                      Vector columnLabels, Vector cells) {
    // Position and storage are replaced together. Position must index into the supplied rows.
    this.position = position;
    this.data = new JCVectorDataSource(numRows, numReplicates, rowLabels, columnLabels,
                                       cells);
  }

  public RoundRobinDataSource createDataClone() {
    RoundRobinDataSource copy = new RoundRobinDataSource(consolidationFunction,
        samples, sampleRate);
    copy.setName(getName());
    // Label vectors are cloned shallowly; each row of cells is copied. Position is copied too.
    Vector rows = data.getCells();
    Vector cells = new Vector(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      cells.add(((Vector) rows.elementAt(i)).clone());
    }
    copy.deactivate();
    copy.data = new JCVectorDataSource(data.getNumRows(),
                                       data.getNumColumns(),
                                       (Vector) data.getRowLabels().clone(),
                                       (Vector) data.getColumnLabels().clone(),
                                       cells);
    copy.position = position;
    copy.activate();
    return copy;
  }

  public List getLastSamples() {
    if (lastSamples == null) {
      return Collections.EMPTY_LIST;
    }
    // Returns a copy, so callers cannot change the pending buffer.
    return new ArrayList(lastSamples);
  }

  public void setLastSamples(List lastSamples) {
    // Copies the given list into a new Vector.
    this.lastSamples = new Vector(lastSamples);
    fireResetSamples(new RoundRobinEvent(this, null, this.lastSamples, true));
  }

  public void resetSamples(RoundRobinEvent ev) {
    resetSampleBuffer();
  }

  private void resetSampleBuffer() {
    lastSamples = new Vector(sampleRate + 1);
    fireResetSamples(new RoundRobinEvent(this, null, lastSamples, true));
  }

  public void removeDataPoint(RoundRobinEvent ev) {
  }
}
