/*
 * Creates RMI server sockets from the default SSL server socket factory, limited to one anonymous
 * Diffie-Hellman cipher suite, the same suite the matching client factory enables, so both ends
 * can connect without certificates.
 */
package com.taldatec.explorer;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * RMI SSL server socket factory implementation.
 */
public class RMISSLServerSocketFactory implements Serializable,
    RMIServerSocketFactory {

  public RMISSLServerSocketFactory() {
  }

  public ServerSocket createServerSocket(int port) throws IOException {
    SSLServerSocketFactory factory = (SSLServerSocketFactory)
        SSLServerSocketFactory.getDefault();
    // The cast below holds because an SSL server socket factory produces SSL server sockets.
    ServerSocket socket = factory.createServerSocket(port);
    // Use only the anonymous Diffie-Hellman cipher suite
    ((SSLServerSocket)socket).setEnabledCipherSuites(
        new String[] {"SSL_DH_anon_WITH_RC4_128_MD5"});
    return socket;
  }

}
