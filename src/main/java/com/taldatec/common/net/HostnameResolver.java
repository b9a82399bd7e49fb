package com.taldatec.common.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Resolves IP addresses to host names in the background and puts the names into a shared map
 * (address to name), so that tables can show names without waiting for the lookup.
 */
public class HostnameResolver extends Thread {

  private static final Logger logger = Logger.getLogger(HostnameResolver.class);

  private Map hostnames;
  private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

  public HostnameResolver(Map hostnames) {
    super("HostnameResolver");
    this.hostnames = hostnames;
    setDaemon(true);
  }

  /**
   * Splits a transport address ("10.1.2.3/162") into the host and the rest ("/162"); the rest is
   * empty when there is no port.
   */
  public static String[] getHostParts(String address) {
    int slash = address.lastIndexOf('/');
    if (slash < 0) {
      return new String[] { address, "" };
    }
    return new String[] { address.substring(0, slash), address.substring(slash) };
  }

  /**
   * Queues the address for resolution unless it is queued or resolved already.
   */
  public void add(String address) {
    if (!hostnames.containsKey(address) && !queue.contains(address)) {
      queue.offer(address);
    }
  }

  /**
   * Returns the host name of the address, resolving it now when it is not in the map yet.
   */
  public String getHostname(String address) {
    String name = (String) hostnames.get(address);
    if (name == null) {
      name = resolve(address);
      hostnames.put(address, name);
    }
    return name;
  }

  private static String resolve(String address) {
    try {
      return InetAddress.getByName(address).getHostName();
    }
    catch (UnknownHostException | SecurityException ex) {
      return address;
    }
  }

  public void run() {
    try {
      while (!isInterrupted()) {
        String address = queue.take();
        if (!hostnames.containsKey(address)) {
          hostnames.put(address, resolve(address));
          logger.debug("Resolved " + address + " to " + hostnames.get(address));
        }
      }
    }
    catch (InterruptedException ex) {
      // stopped
    }
  }
}
