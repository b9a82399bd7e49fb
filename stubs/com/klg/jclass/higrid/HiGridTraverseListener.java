// Stand-in for the JClass interface com.klg.jclass.higrid.HiGridTraverseListener, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventListener;

public interface HiGridTraverseListener extends EventListener {

  void afterTraverse(HiGridTraverseEvent e);
}
