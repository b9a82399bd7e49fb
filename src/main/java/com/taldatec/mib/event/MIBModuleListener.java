/*
 * Callback for module events that ask to add, remove or set the shown modules.
 */
package com.taldatec.mib.event;

import java.util.EventListener;

public interface MIBModuleListener extends EventListener {

  void moduleEvent(MIBModuleEvent event);
}
