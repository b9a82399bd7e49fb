package com.taldatec.explorer.grid;

import java.util.EventListener;

/**
 * Receives the row events of {@link MIBTreeData}.
 */
public interface GridRowListener extends EventListener {

  void gridRowEvent(GridRowEvent event);
}
