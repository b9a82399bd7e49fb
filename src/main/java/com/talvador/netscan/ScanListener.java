/*
 * Receives ScanEvents, which ScanTask fires synchronously for each added or replaced entity.
 */
package com.talvador.netscan;

import java.util.EventListener;

public interface ScanListener extends EventListener {

  void onScanEvent(ScanEvent event);
}
