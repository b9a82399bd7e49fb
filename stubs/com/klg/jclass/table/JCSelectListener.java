// Stand-in for the JClass interface com.klg.jclass.table.JCSelectListener, written from the
// project's calls.
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCSelectListener extends EventListener {
  /** Before the selection changes; a listener may cancel it. */
  void beforeSelect(JCSelectEvent event);

  void select(JCSelectEvent event);

  void afterSelect(JCSelectEvent event);
}
