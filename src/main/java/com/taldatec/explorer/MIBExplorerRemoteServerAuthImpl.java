/*
 * Exports, over SSL socket factories, an RMI login object that hands back one shared monitor
 * server. It does so only when a license decrypted with the password passes its header and date
 * checks and the client id is allowed. Every rejection returns null rather than throwing.
 */
package com.taldatec.explorer;

import com.taldatec.util.license.Validate;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MIBExplorerRemoteServerAuthImpl extends UnicastRemoteObject implements MIBExplorerRemoteServerAuth {

  private static final Logger LOG = Logger.getLogger("MIBExplorer.Server");

  /**
   * Created once and handed to every accepted client, so all sessions share the same monitors.
   */
  private MIBExplorerRemoteServerImpl serverImpl;
  private Vector allowedClients;

  public MIBExplorerRemoteServerAuthImpl(Vector runningMonitors,
                                         Vector monitorFiles,
                                         MonitorManager monitorManager,
                                         Vector allowedClients) throws RemoteException {
    super(0, new RMISSLClientSocketFactory(), new RMISSLServerSocketFactory());
    this.allowedClients = allowedClients;
    this.serverImpl = new MIBExplorerRemoteServerImpl(runningMonitors, monitorFiles, monitorManager);
  }

  public MIBExplorerRemoteServer getServer(byte[] license, byte[] password, String clientId)
      throws RemoteException
  {
    int check = validateLicense(license, password);
    if (check == SEQUENCE_TAG) {
      // An empty list admits any id, including null; otherwise a non-null id must equal an entry.
      boolean match = (allowedClients.size() == 0);
      for (int i = 0; i < allowedClients.size(); i++) {
        if ((clientId != null)&&(clientId.equals(allowedClients.get(i)))) {
          match = true;
          break;
        }
      }
      if (match) {
        LOG.info("Establishing authenticated client connection...");
        return serverImpl;
      } else {
        LOG.warn("Rejected unauthorized client connection");
        return null;
      }
    } else {
      LOG.info("Failed to authenticate client");
      return null;
    }
  }

  private static final byte SEQUENCE_TAG = 48;

  private static int validateLicense(byte[] license, byte[] password) {
    byte[] plain = Validate.decrypt(license, new String(password).toCharArray());
    // At least seven bytes are needed for the date reads below.
    if ((plain == null) || (plain.length < 7) || (plain[0] != SEQUENCE_TAG) || (plain[1] != 4)) {
      return 0;
    }
    GregorianCalendar startDate = new GregorianCalendar(2000+plain[4],plain[5]-1,plain[6]);
    // Falls two months before startDate: month byte 4 gives indices 3 and 1 in the same year,
    // while month byte 1 gives index 0 and index 10 of the prior year.
    GregorianCalendar endDate = new GregorianCalendar(2000+plain[4]-(plain[5]>2?0:1), plain[5]>2?(plain[5]-3):(11-(2-plain[5])),plain[6]);
    GregorianCalendar now = new GregorianCalendar();
    // All-zero date bytes skip the window; otherwise now must lie from endDate to startDate
    // inclusive, and the returned plain[0] is then SEQUENCE_TAG.
    if (((plain[4] == 0) && (plain[5] == 0) && (plain[6] == 0))
        || (!now.getTime().before(endDate.getTime())) && (!startDate.getTime().before(now.getTime()))) {
      return plain[0];
    }
    return 0;
  }

}
