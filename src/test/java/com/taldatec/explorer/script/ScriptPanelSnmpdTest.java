/*
 * Runs Velocity scripts through a ScriptsTab and a ScriptPanel, set up as the frame sets them up,
 * against an snmpd started by SnmpdFixture, and checks the text in the panel's output area. Each
 * test builds its own session, community target and targets map, and sets the target on both the
 * tab and the panel. It then clicks Run on the Swing thread and polls until the Run button is
 * enabled again before reading the output. The finally blocks close the session and stop the
 * agent; the first test also deletes its script file.
 */
package com.taldatec.explorer.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.SnmpdFixture;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A script file opened in the Scripts tab (built as the frame builds it) and run with the Run
 * button against snmpd as the tab's target: its output shows in the Output tab.
 */
public class ScriptPanelSnmpdTest {

  @Test(timeout = 60000)
  public void runsAScriptFileAndShowsItsOutput() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    // Binding port 0 on loopback gives the session a free local port; listen must be called before
    // sending so that responses are received.
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    File file = File.createTempFile("sysdescr", ".vm");
    try {
      snmp.listen();
      CommunityTarget t = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                              new OctetString(SnmpdFixture.RO_COMMUNITY));
      t.setVersion(SnmpConstants.version2c);
      GenTarget target = new GenTarget(t, SnmpdFixture.RO_COMMUNITY);
      Map<String, GenTarget> targets = new HashMap<String, GenTarget>();
      targets.put("agent", target);
      // $! renders nothing where a call returns null, so only the #if branch writes output, and
      // only when send returns 0.
      Files.write(file.toPath(), (
          "$!snmp.createEmptyRequestPdu()" +
          "$!snmp.requestPdu.appendNullVariable(\"1.3.6.1.2.1.1.1.0\")" +
          "#if($snmp.send() == 0)$snmp.scriptName: " +
          "$snmp.responsePdu.variables.get(0).value#end").getBytes());
      ScriptsTab tab = new ScriptsTab(new UserConfigFile(true), null, snmp,
          new MIBRepository(true), new DefaultRepositoryManager(), targets);
      tab.setTarget(target);
      // as the tab's openPanel(File, String) sets up the panel of a file
      ScriptPanel panel = (ScriptPanel) tab.createPanel();
      panel.setTarget(target);
      // The title becomes $snmp.scriptName, which is why the expected output starts with
      // "sysdescr: ".
      panel.setTitle("sysdescr");
      tab.loadData(panel, file);
      // invokeAndWait runs the click on the event dispatch thread and returns once the click
      // handler has run.
      SwingUtilities.invokeAndWait(() -> panel.runButton.doClick());
      // Waits up to 100 × 50 ms = 5 s for the Run button to be enabled again, which marks the end
      // of the script.
      for (int i = 0; i < 100 && !panel.runButton.isEnabled(); i++) {
        Thread.sleep(50);
      }
      String shown = panel.outputArea.getText();
      assertTrue(shown, shown.startsWith("sysdescr: Linux "));
    }
    finally {
      snmp.close();
      snmpd.stop();
      file.delete();
    }
  }

  /** A part of the agent's response taken with getSubPDU keeps the bindings of that part. */
  @Test(timeout = 60000)
  public void takesAPartOfTheResponse() throws Exception {
    SnmpdFixture snmpd = new SnmpdFixture();
    snmpd.start();
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    try {
      snmp.listen();
      CommunityTarget t = new CommunityTarget(new UdpAddress(snmpd.getAddressString()),
                                              new OctetString(SnmpdFixture.RO_COMMUNITY));
      t.setVersion(SnmpConstants.version2c);
      GenTarget target = new GenTarget(t, SnmpdFixture.RO_COMMUNITY);
      Map<String, GenTarget> targets = new HashMap<String, GenTarget>();
      targets.put("agent", target);
      ScriptsTab tab = new ScriptsTab(new UserConfigFile(true), null, snmp,
          new MIBRepository(true), new DefaultRepositoryManager(), targets);
      tab.setTarget(target);
      ScriptPanel panel = (ScriptPanel) tab.createPanel();
      panel.setTarget(target);
      panel.setTitle("part");
      // getSubPDU(1, 1) yields a PDU whose first binding is the second of the two requested ones,
      // so the output is exactly that OID.
      panel.setData("$!snmp.createEmptyRequestPdu()" +
          "$!snmp.requestPdu.appendNullVariable(\"1.3.6.1.2.1.1.1.0\")" +
          "$!snmp.requestPdu.appendNullVariable(\"1.3.6.1.2.1.1.5.0\")" +
          "#if($snmp.send() == 0)$snmp.responsePdu.getSubPDU(1, 1).variables.get(0).oid#end");
      SwingUtilities.invokeAndWait(() -> panel.runButton.doClick());
      for (int i = 0; i < 100 && !panel.runButton.isEnabled(); i++) {
        Thread.sleep(50);
      }
      assertEquals("1.3.6.1.2.1.1.5.0", panel.outputArea.getText());
    }
    finally {
      snmp.close();
      snmpd.stop();
    }
  }
}
