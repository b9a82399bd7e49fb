package com.taldatec.snmp;

import java.util.EventListener;

/**
 * Is told about targets added or changed, e.g. by a network scan or a MIB set discovery.
 */
public interface GenTargetListener extends EventListener {

  void targetChanged(GenTargetEvent e);
}
