// Stand-in for the JClass interface com.klg.jclass.table.JCTraverseCellListener, written from the
// project's calls.
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCTraverseCellListener extends EventListener {
  void traverseCell(JCTraverseCellEvent event);

  void afterTraverseCell(JCTraverseCellEvent event);
}
