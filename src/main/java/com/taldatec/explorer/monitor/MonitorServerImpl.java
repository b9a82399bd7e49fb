package com.taldatec.explorer.monitor;

import com.taldatec.explorer.RMISSLClientSocketFactory;
import com.taldatec.explorer.RMISSLServerSocketFactory;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Vector;

/**
 * The <code>MonitorServerImpl</code> implements a very simple remote interface
 * to the SNMP monitor panel. It can be used to create a remote monitor server.
 * @see MonitorConfigPanel
 * @see MonitorServer
 */
public class MonitorServerImpl
extends UnicastRemoteObject
implements MonitorServer {
  private MonitorConfigPanel monitor;
  public MonitorServerImpl(MonitorConfigPanel monitor) throws RemoteException {
    super(0,new RMISSLClientSocketFactory(),new RMISSLServerSocketFactory());
    this.monitor = monitor;
  }

  public Vector getMonitor() throws RemoteException {
    return monitor.getMonitor();
  }

  public void setMonitor(Vector data) throws RemoteException {
    monitor.stopTimer();
    monitor.setData(data);
    monitor.runTimer();
  }

  public void addRemoteListener(MonitorObserver observer) throws RemoteException {
    monitor.addRemoteListener(observer);
  }

  public void removeRemoteListener(MonitorObserver observer) throws RemoteException {
    monitor.removeRemoteListener(observer);
  }

  public MonitorConfigPanel get() {
    return monitor;
  }

  public Vector getRowsAfter(Date startTime) {
    return monitor.getRowsAfter(startTime);
  }
}
