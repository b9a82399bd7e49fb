/*
 * An event saying a monitor was updated, added or removed. The type carries one of the three
 * constants. oldName is optional and is set after construction.
 */
package com.taldatec.explorer.monitor;

import java.util.EventObject;

public class MonitorEvent extends EventObject {
    public static final int MONITOR_UPDATED = 0;
    public static final int MONITOR_ADDED = 1;
    public static final int MONITOR_REMOVED = -1;
    private Monitor monitor;
    private String oldName;
    private int type;
    
    public MonitorEvent(Object source, int type, Monitor monitor) {
        super(source);
        this.type = type;
        this.monitor = monitor;
    }

    public int getType() {
        return type;
    }
    
    public Monitor getMonitor() {
        return monitor;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }
    public String getOldName() {
        return oldName;
    }
}
