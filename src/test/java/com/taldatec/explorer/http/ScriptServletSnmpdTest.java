/*
 * Starts an snmpd fixture and writes a Velocity-style template into a temporary script directory.
 * It then starts the HTTP server with only the script servlet enabled, with that agent as the
 * default target. Requesting /script/sysdescr.vm makes the server render the template, which
 * builds a request PDU for sysDescr.0, sends it and writes out the returned value; the test
 * expects text that starts with "Linux ". A name with no file in the directory answers 404. The
 * finally block stops the server, closes the session, stops snmpd and removes the script and its
 * directory, whichever step failed.
 */
package com.taldatec.explorer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A script file of the configured script directory run by the embedded HTTP server, as the
 * headless server starts it, against snmpd as the default target.
 */
public class ScriptServletSnmpdTest {

  @Test(timeout = 60000)
  public void servesTheOutputOfAScriptFile() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    // The session's only transport is UDP, bound to loopback on an ephemeral port.
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    File dir = Files.createTempDirectory("scripts").toFile();
    // The server starts as null so the finally block can tell whether it was ever built.
    ExplorerHttpServer server = null;
    try {
      // The session has to listen before any request is sent, or responses from snmpd would not be
      // received.
      snmp.listen();
      CommunityTarget t = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                              new OctetString(SnmpdFixture.RO_COMMUNITY));
      t.setVersion(SnmpConstants.version2c);
      GenTarget target = new GenTarget(t, SnmpdFixture.RO_COMMUNITY);
      Hashtable targets = new Hashtable();
      targets.put("agent", target);
      // The $! references print nothing for the setup calls, so only the response value is
      // rendered, and only when send returns 0.
      Files.write(new File(dir, "sysdescr.vm").toPath(), (
          "$!snmp.createEmptyRequestPdu()" +
          "$!snmp.requestPdu.appendNullVariable($smi.makeOID(\"1.3.6.1.2.1.1.1.0\").toString())" +
          "#if($snmp.send() == 0)$snmp.responsePdu.variables.get(0).value#end").getBytes());
      int port;
      try (ServerSocket s = new ServerSocket(0)) {
        port = s.getLocalPort();
      }
      UserConfigFile config = new UserConfigFile(true);
      config.putBoolean("mibexplorer.http.server.enabled", true);
      config.putBoolean("mibexplorer.http.server.script.enabled", true);
      config.put("mibexplorer.http.server.script.dir", dir.getPath());
      config.putInteger("mibexplorer.http.server.port", port);
      MIBRepository rep = new MIBRepository(true);
      // The agent is passed both in the target table and as the default target that the template's
      // snmp object sends to.
      server = new ExplorerHttpServer(config, snmp, targets, target, new SnmpLogger(rep), rep,
                                      new DefaultRepositoryManager());
      server.run();

      HttpURLConnection c = (HttpURLConnection)
          new URL("http://127.0.0.1:" + port + "/script/sysdescr.vm").openConnection();
      assertEquals(200, c.getResponseCode());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (InputStream in = c.getInputStream()) {
        in.transferTo(out);
      }
      // snmpd's sysDescr is the uname line
      assertTrue(out.toString(), out.toString().startsWith("Linux "));
      c = (HttpURLConnection)
          new URL("http://127.0.0.1:" + port + "/script/other.vm").openConnection();
      // No file other.vm exists in the script directory, so the servlet has nothing to run.
      assertEquals(404, c.getResponseCode());
    }
    finally {
      if (server != null) {
        server.stop(false);
      }
      snmp.close();
      snmpd.stop();
      // The script is deleted first, because File.delete does not remove a directory that is not
      // empty.
      new File(dir, "sysdescr.vm").delete();
      dir.delete();
    }
  }
}
