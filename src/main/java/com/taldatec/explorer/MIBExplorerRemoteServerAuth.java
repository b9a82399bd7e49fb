package com.taldatec.explorer;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote entry point that exchanges a license, password and client id for the monitor server.
 */
public interface MIBExplorerRemoteServerAuth extends Remote {
  MIBExplorerRemoteServer getServer(byte[] license, byte[] password, String clientId) throws RemoteException;
}
