// Stand-in for the JClass interface com.klg.jclass.table.JCTableDataListener, written from the
// project's calls.
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCTableDataListener extends EventListener {
  void dataChanged(JCTableDataEvent event);
}
