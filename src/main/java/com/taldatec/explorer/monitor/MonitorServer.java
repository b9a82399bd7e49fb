package com.taldatec.explorer.monitor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

/**
 * The <code>MonitorServer</code> can be used to control a monitor
 * configuration panel remotely.
 */
public interface MonitorServer extends Remote {

  public Vector getMonitor() throws RemoteException;

  public void setMonitor(Vector data) throws RemoteException;

  public void addRemoteListener(MonitorObserver observer) throws RemoteException;

  public void removeRemoteListener(MonitorObserver observer) throws RemoteException;

  public Vector getRowsAfter(Date startTime) throws RemoteException;
}
