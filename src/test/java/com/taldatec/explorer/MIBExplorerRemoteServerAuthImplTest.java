package com.taldatec.explorer;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.ref.Reference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RemoteObject;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The headless server's RMI entry as a remote client meets it. The socket factories allow only an
 * anonymous RC4 suite, which Java 17 disables by default, so the exchange runs in a JVM of its own
 * whose TLS policy lifts that ban.
 */
public class MIBExplorerRemoteServerAuthImplTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void acceptedSecretIsRefusedWithoutLicence() throws Exception {
    File policy = folder.newFile("java.security");
    Files.write(policy.toPath(), ("jdk.tls.disabledAlgorithms=SSLv3, TLSv1, TLSv1.1, DES, " +
        "3DES_EDE_CBC, NULL, DH keySize < 1024\n").getBytes(StandardCharsets.ISO_8859_1));
    File out = folder.newFile();
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.security.properties=" + policy, "-cp", System.getProperty("java.class.path"),
        getClass().getName()).redirectErrorStream(true).redirectOutput(out).start();
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    p.destroyForcibly();
    String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    assertTrue(output, ended);
    assertEquals(output, 0, p.exitValue());
    assertTrue(output, output.contains("getServer=null getMonitor=null"));
  }

  /** Binds as MIBExplorerServer does with -rmihost 127.0.0.1 and calls in through the registry. */
  public static void main(String[] args) {
    try {
      callThroughRegistry();
      System.exit(0);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
  }

  private static void callThroughRegistry() throws Exception {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    int port;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    LocateRegistry.createRegistry(port);
    Vector acceptedSecrets = new Vector();
    acceptedSecrets.add("secret");
    Naming.rebind("//:" + port + "/MIBExplorerServer",
        new MIBExplorerRemoteServerAuthImpl(new Vector(), new Vector(), null, acceptedSecrets));
    MIBExplorerRemoteServerAuth auth =
        (MIBExplorerRemoteServerAuth) Naming.lookup("//127.0.0.1:" + port + "/MIBExplorerServer");
    // what getServer hands out once a licence checks out, reached through its stub
    MIBExplorerRemoteServerImpl impl =
        new MIBExplorerRemoteServerImpl(new Vector(), new Vector(), null);
    MIBExplorerRemoteServer server = (MIBExplorerRemoteServer) RemoteObject.toStub(impl);
    System.out.println("getServer=" + auth.getServer(new byte[64], "key".getBytes(), "secret") +
                       " getMonitor=" + server.getMonitor("none"));
    Reference.reachabilityFence(impl);
  }
}
