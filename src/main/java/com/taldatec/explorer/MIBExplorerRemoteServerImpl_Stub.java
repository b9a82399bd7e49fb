/*
 * Client-side proxy for MIBExplorerRemoteServer: each interface method forwards its arguments
 * through the inherited RemoteRef to the remote object and casts the returned object to the
 * declared type. Reflective Method handles are looked up once in the static initializer and shared
 * by every instance. Runtime and remote exceptions pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException, because the interface methods declare only
 * RemoteException.
 */
package com.taldatec.explorer;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class MIBExplorerRemoteServerImpl_Stub extends RemoteStub implements MIBExplorerRemoteServer, Remote {

	private static final long serialVersionUID = 2L;
/**
 * Set once during class initialization and only read afterwards, so all stub instances share them.
 */
private static Method availableMonitorsMethod;
  private static Method getMonitorMethod;
  private static Method runningMonitorsMethod;
  private static Method newMonitorMethod;
  private static Method runMonitorMethod;
  private static Method stopMonitorMethod;

  static {
    try {
      // getMethod matches on name plus exact parameter classes, so newMonitor needs both String
      // and Vector listed to be found.
      availableMonitorsMethod = MIBExplorerRemoteServer.class.getMethod("getAvailableMonitors");
      getMonitorMethod = MIBExplorerRemoteServer.class.getMethod("getMonitor", String.class);
      runningMonitorsMethod = MIBExplorerRemoteServer.class.getMethod("getRunningMonitors");
      newMonitorMethod = MIBExplorerRemoteServer.class.getMethod("newMonitor", String.class, java.util.Vector.class);
      runMonitorMethod = MIBExplorerRemoteServer.class.getMethod("runMonitor", String.class);
      stopMonitorMethod = MIBExplorerRemoteServer.class.getMethod("stopMonitor", String.class);
    } catch (NoSuchMethodException e) {
      // Turning the checked lookup failure into an Error makes class initialization fail, so no
      // call can reach invoke with a null Method.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  public MIBExplorerRemoteServerImpl_Stub(RemoteRef ref) {
    // RemoteStub keeps this reference in the ref field that every method below invokes through.
    super(ref);
  }

  public final java.util.Vector getAvailableMonitors() throws java.rmi.RemoteException {
    try {
      // Passes null as the argument array because the method takes no parameters; the long is the
      // method hash that RemoteRef.invoke sends to identify the remote method.
      Object result = ref.invoke(this, availableMonitorsMethod, null, 786803801832460268L);
      // A null result passes the cast; a result of another type throws ClassCastException.
      return (java.util.Vector) result;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      // Any checked exception other than RemoteException is wrapped, since the signature cannot
      // declare it.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public final com.taldatec.explorer.monitor.MonitorServer getMonitor(String param1) throws java.rmi.RemoteException {
    try {
      // The array order must follow the parameter order of the looked-up Method.
      Object result = ref.invoke(this, getMonitorMethod, new java.lang.Object[] {param1}, -1676199071718722037L);
      return (com.taldatec.explorer.monitor.MonitorServer) result;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public final java.util.Vector getRunningMonitors() throws java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, runningMonitorsMethod, null, -3710018529229234981L);
      return (java.util.Vector) result;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public final com.taldatec.explorer.monitor.MonitorServer newMonitor(String param1, java.util.Vector param2) throws java.rmi.RemoteException {
    try {
      // Both arguments go in one array, String first and Vector second, matching the lookup in the
      // static initializer.
      Object result = ref.invoke(this, newMonitorMethod, new java.lang.Object[] {param1, param2}, -2224889811123410849L);
      return (com.taldatec.explorer.monitor.MonitorServer) result;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public final com.taldatec.explorer.monitor.MonitorServer runMonitor(String param1) throws java.rmi.RemoteException {
    try {
      Object result = ref.invoke(this, runMonitorMethod, new java.lang.Object[] {param1}, -2430289549852264702L);
      return (com.taldatec.explorer.monitor.MonitorServer) result;
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public final void stopMonitor(String param1) throws java.rmi.RemoteException {
    try {
      // The invoke result is discarded because stopMonitor returns nothing.
      ref.invoke(this, stopMonitorMethod, new java.lang.Object[] {param1}, 6618901415252526845L);
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
}
