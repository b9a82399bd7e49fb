// Stand-in for the JClass interface com.klg.jclass.table.JCResizeCellMotionListener, written from
// the project's calls: told while the user drags a column's width.
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCResizeCellMotionListener extends EventListener {
  void resizeCellMotion(JCResizeCellEvent event);
}
