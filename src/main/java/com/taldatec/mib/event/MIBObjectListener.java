/*
 * Callback for a chosen MIB object; a handling listener marks the event successful.
 */
package com.taldatec.mib.event;

import java.util.EventListener;

public interface MIBObjectListener extends EventListener {

  void changedMIBObject(MIBObjectEvent event);
}
