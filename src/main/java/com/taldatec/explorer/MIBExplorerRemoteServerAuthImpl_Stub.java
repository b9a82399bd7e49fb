/*
 * Client-side proxy for the login interface: getServer packs its three arguments, forwards them
 * through the RemoteRef and casts the reply to MIBExplorerRemoteServer.
 */
package com.taldatec.explorer;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class MIBExplorerRemoteServerAuthImpl_Stub
    extends RemoteStub
    implements MIBExplorerRemoteServerAuth, Remote {
  private static final long serialVersionUID = 2;

  private static Method $method_getServer_0;
  
  static {
    try {
      // Resolved once at class load; if the interface lacks this method, loading the class fails
      // with NoSuchMethodError.
      $method_getServer_0 = MIBExplorerRemoteServerAuth.class.getMethod("getServer", byte[].class, byte[].class, String.class);
    } catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }
  
  // constructors
  public MIBExplorerRemoteServerAuthImpl_Stub(RemoteRef ref) {
    super(ref);
  }
  
  // methods from remote interfaces
  public MIBExplorerRemoteServer getServer(byte[] lic, byte[] password, String clientId)
      throws RemoteException
  {
    try {
      Object $result = ref.invoke(this, $method_getServer_0, new Object[] {lic, password, clientId}, 5751868797397534522L);
      return ((MIBExplorerRemoteServer) $result);
    } catch (RuntimeException e) {
      // Runtime and remote exceptions pass through unchanged; any other checked exception is
      // wrapped in UnexpectedException because getServer declares only RemoteException.
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
