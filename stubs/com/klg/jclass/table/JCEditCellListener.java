// Stand-in for the JClass interface com.klg.jclass.table.JCEditCellListener, written from the
// project's calls.
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCEditCellListener extends EventListener {
  /** Before the editor opens; cancelling keeps the cell from being edited. */
  void beforeEditCell(JCEditCellEvent event);

  /** Before the edited value is written; cancelling drops it. */
  void editCell(JCEditCellEvent event);

  /** After the edited value was written. */
  void afterEditCell(JCEditCellEvent event);
}
