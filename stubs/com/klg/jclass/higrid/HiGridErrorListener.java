// Stand-in for the JClass interface com.klg.jclass.higrid.HiGridErrorListener, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventListener;

public interface HiGridErrorListener extends EventListener {

  void processError(HiGridErrorEvent e);
}
