/*
 * Declares operations for preparing a server monitor and for building monitor configuration panels
 * from a class name, a titled file, or an XML file path.
 */
package com.taldatec.explorer;

import com.taldatec.explorer.monitor.MonitorConfigPanel;
import com.taldatec.explorer.monitor.ServerMonitor;

import java.io.File;

public interface MonitorManager {
    void initMonitor(final ServerMonitor monitor);
    MonitorConfigPanel createMonitor(String monitorClass);
    MonitorConfigPanel createMonitor(final File monitorFile, final String title);
    MonitorConfigPanel runMonitor(String monitorXmlFile);
    File getMonitorPath();
}
