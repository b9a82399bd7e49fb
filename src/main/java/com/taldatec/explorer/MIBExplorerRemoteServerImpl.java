/*
 * Serves monitor operations to remote clients over SSL sockets, working on vectors of running
 * monitors and their names that it shares with its creator. Listing, lookup and stopping scan
 * runningMonitors under that vector's lock and match each monitor panel's title. New and
 * file-based monitors are built by the MonitorManager and then initialised by it. The available
 * monitors are the .MON files found in the manager's monitor directory.
 */
package com.taldatec.explorer;

import com.taldatec.explorer.monitor.MonitorConfigPanel;
import com.taldatec.explorer.monitor.MonitorServer;
import com.taldatec.explorer.monitor.MonitorServerImpl;
import com.taldatec.explorer.monitor.ServerMonitor;

import java.io.File;
import java.io.FilenameFilter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;

public class MIBExplorerRemoteServerImpl extends UnicastRemoteObject implements MIBExplorerRemoteServer {

  private Vector runningMonitors;
  /**
   * Kept index-aligned with runningMonitors: stopMonitor removes the same index from both.
   */
  private Vector monitorNames;
  private MonitorManager monitorManager;

  public MIBExplorerRemoteServerImpl(Vector runningMonitors,
                                     Vector monitorNames,
                                     MonitorManager monitorManager) throws RemoteException {
    super(0, new RMISSLClientSocketFactory(), new RMISSLServerSocketFactory());
    this.runningMonitors = runningMonitors;
    this.monitorNames = monitorNames;
    this.monitorManager = monitorManager;
  }

  public Vector getRunningMonitors() throws RemoteException
  {
    Vector titles = new Vector();
    // Locked so that a concurrent stop cannot shift indices while titles are read.
    synchronized (this.runningMonitors) {
      for (int i = 0; i < runningMonitors.size(); i++) {
        titles.add(((MonitorServerImpl)runningMonitors.get(i)).get().getTitle());
      }
    }
    return titles;
  }

  public MonitorServer getMonitor(String title) throws RemoteException {
    // check if already running
    return findMonitor(title);
  }

  private MonitorServer findMonitor(String title) throws RemoteException {
    // check if already running
    synchronized (this.runningMonitors) {
      for (int i = 0; i < runningMonitors.size(); i++) {
        MonitorServerImpl monitor = (MonitorServerImpl) runningMonitors.get(i);
        if (monitor.get().getTitle().equals(title)) {
          return monitor;
        }
      }
    }
    return null;
  }

  public MonitorServer newMonitor(String title, Vector settings) throws RemoteException {
    // check if already running
    MonitorServer monitor = findMonitor(title);
    if (monitor == null) {
      monitor = new MonitorServerImpl(monitorManager.createMonitor(title));
      monitor.setMonitor(settings);
      // Initialised only after the settings have been applied to the new monitor.
      monitorManager.initMonitor((ServerMonitor) ((MonitorServerImpl)monitor).get());
    } else {
      monitor.setMonitor(settings);
    }
    return monitor;
  }

  public synchronized void stopMonitor(String title) {
    synchronized (this.runningMonitors) {
      for (int i = 0; i < runningMonitors.size(); i++) {
        MonitorServerImpl monitor = (MonitorServerImpl) runningMonitors.get(i);
        if (monitor.get().getTitle().equals(title)) {
          MonitorConfigPanel mon = monitor.get();
          // Disconnect errors are swallowed so the timer is still stopped and the data saved.
          try {
            mon.fireRemoteDisconnect();
          }
          catch (Exception ex) {
          }
          mon.stopTimer();
          mon.saveData();
          runningMonitors.remove(i);
          monitorNames.remove(i);
        }
      }
    }
  }

  public Vector getAvailableMonitors() throws RemoteException {
    // File.list returns null when the path is not a readable directory, which is handled below as
    // an empty result.
    String[] mons = monitorManager.getMonitorPath().list(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Upper-casing makes the extension match case-insensitive, so x.mon and x.Mon both pass.
        return name.toUpperCase().endsWith(".MON");
      }
    });
    if (mons == null) {
      return new Vector();
    }
    return new Vector(Arrays.asList(mons));
  }

  public MonitorServer runMonitor(String file) throws RemoteException
  {
    MonitorConfigPanel mon = monitorManager.runMonitor(file);
    // A null from the manager reaches the client as null, and no wrapper is created.
    if (mon == null) {
      return null;
    }
    MonitorServerImpl impl = new MonitorServerImpl(mon);
    monitorManager.initMonitor((ServerMonitor) impl.get());
    return impl;
  }
}
