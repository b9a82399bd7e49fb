package com.taldatec.explorer;

import com.taldatec.explorer.monitor.MonitorServer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote operations a client uses to list, look up, create, stop and start monitors by title or
 * file name; each call can fail with RemoteException because it crosses an RMI connection.
 */
public interface MIBExplorerRemoteServer extends Remote {
  public Vector getRunningMonitors() throws RemoteException;
  public MonitorServer getMonitor(String title) throws RemoteException;
  public MonitorServer newMonitor(String title, Vector file) throws RemoteException;
  public void stopMonitor(String title) throws RemoteException;
  public Vector getAvailableMonitors() throws RemoteException;
  public MonitorServer runMonitor(String file) throws RemoteException;
}
