package com.taldatec.explorer;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * RMI SSL client socket factory implementation.
 */
public class RMISSLClientSocketFactory implements Serializable,
    RMIClientSocketFactory {

  public RMISSLClientSocketFactory() {
  }

  public Socket createSocket(String host, int port) throws IOException {
    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
    // Turn off client authentication
    socket.setNeedClientAuth(false);
    // Use only the anonymous Diffie-Hellman cipher suite
    socket.setEnabledCipherSuites(new String[] {"SSL_DH_anon_WITH_RC4_128_MD5"});
    return socket;
  }
}
