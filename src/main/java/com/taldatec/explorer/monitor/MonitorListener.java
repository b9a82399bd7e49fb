package com.taldatec.explorer.monitor;

import java.util.EventListener;

/**
 * Callback that receives a MonitorEvent when a monitor changes.
 */
public interface MonitorListener extends EventListener {
    void monitorChanged(MonitorEvent evt);
}
