package com.taldatec.explorer.grid;

import java.util.EventObject;

/**
 * Tells {@link GridRowListener}s about a row of the grid data.
 */
public class GridRowEvent extends EventObject {

  public GridRowEvent(Object source) {
    super(source);
  }
}
