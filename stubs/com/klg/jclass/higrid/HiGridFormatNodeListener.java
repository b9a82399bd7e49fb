// Stand-in for the JClass interface com.klg.jclass.higrid.HiGridFormatNodeListener, written from the project's calls.
package com.klg.jclass.higrid;

import java.util.EventListener;

public interface HiGridFormatNodeListener extends EventListener {

  void beforeCreateFormatNodeContents(HiGridFormatNodeEvent e);
}
