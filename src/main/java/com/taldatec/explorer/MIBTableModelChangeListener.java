package com.taldatec.explorer;

import java.util.EventListener;

/**
 * Listener for changes of a MIB table model.
 */
public interface MIBTableModelChangeListener extends EventListener
{


  /**
   * Callbacks for changes to single cells and to row ranges from fromRow to toRow.
   */
  public void cellChanged(int row, int col);
  public void cellUpdatedWithoutChange(int row, int col);
  public void rowUpdated(int fromRow, int toRow);
  public void rowAdded(int fromRow, int toRow);
  public void rowRemoved(int row);

}
