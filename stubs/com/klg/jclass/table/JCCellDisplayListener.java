// Stand-in for the JClass interface com.klg.jclass.table.JCCellDisplayListener, written from the
// project's calls.
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCCellDisplayListener extends EventListener {
  void cellDisplay(JCCellDisplayEvent event);
}
