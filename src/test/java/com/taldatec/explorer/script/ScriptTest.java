/*
 * Runs Script directly with a ScriptContext, MIBContext and SmiContext, built as the script panel
 * builds them, and overrides output to capture the text or ignore it. One test checks the rendered
 * text of a script that uses each context. The other interrupts a script blocked in utils.exec and
 * checks that no UtilsContext.ProcessReader thread is left. The shared Snmp session is closed
 * after each test.
 */
package com.taldatec.explorer.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A Velocity script run with the script contexts, built as the script panel builds them.
 */
public class ScriptTest {

  /**
   * Each test sets this session so that tearDown can close it even when the test fails.
   */
  private Snmp snmp;

  @After
  public void tearDown() throws Exception {
    if (snmp != null) {
      snmp.close();
    }
  }

  // the loop of the script ends only when the loop condition stops
  @Test(timeout = 60000)
  public void scriptRunsWithTheScriptContexts() throws Exception {
    snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    UserConfigFile config = new UserConfigFile();
    GenTarget target = new GenTarget("local", new UdpAddress("127.0.0.1/161"));
    Map<String, GenTarget> targets = new HashMap<String, GenTarget>();
    targets.put("local", target);
    MIBRepository rep = new MIBRepository(true);
    DefaultRepositoryManager repMan = new DefaultRepositoryManager();
    String text =
        "#set($loop = $utils.loopCondition())" +
        "#foreach($i in $loop)$i #if($i == 3)$!loop.stop()#end#end" +
        "$snmp.scriptName $snmp.isTarget(\"local\") $snmp.isTarget(\"other\") " +
        "$!snmp.createEmptyRequestPdu()" +
        "$!snmp.requestPdu.appendNullVariable(\"1.3.6.1.2.1.1.3.0\")" +
        "$snmp.requestPdu.variables.size() " +
        "$snmp.requestPdu.variables.get(0).oid $mib.trimOID(\".1.3.6\")";
    // A one-element array lets the anonymous subclass hand the text back, since a captured local
    // variable can't be reassigned.
    final String[] result = new String[1];
    // Worked result: the loop prints "1 2 3 " because stop() ends it at 3. scriptName is "test".
    // isTarget is true only for a key in targets. The PDU has one binding. trimOID drops the
    // leading dot of ".1.3.6".
    Script script = new Script(text, new StringWriter(),
        new ScriptContext(snmp, config, target, targets, new SnmpLogger(rep), rep, "test"),
        new MIBContext(repMan, rep),
        new SmiContext(repMan, rep),
        "Script.Test") {
      public void output() {
        result[0] = output.toString();
      }
    };
    script.run();
    assertNull(script.exception);
    assertEquals("1 2 3 test true false 1 1.3.6.1.2.1.1.3.0 1.3.6", result[0]);
  }

  // Stop interrupts the run of a script that waits for its command: no reader of the command's
  // output stays behind
  @Test(timeout = 60000)
  public void interruptedCommandLeavesNoReader() throws Exception {
    snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    GenTarget target = new GenTarget("local", new UdpAddress("127.0.0.1/161"));
    Map<String, GenTarget> targets = new HashMap<String, GenTarget>();
    targets.put("local", target);
    MIBRepository rep = new MIBRepository(true);
    DefaultRepositoryManager repMan = new DefaultRepositoryManager();
    Script script = new Script("$!utils.exec([\"sleep\", \"3\"])", new StringWriter(),
        new ScriptContext(snmp, new UserConfigFile(), target, targets, new SnmpLogger(rep), rep,
                          "test"),
        new MIBContext(repMan, rep),
        new SmiContext(repMan, rep),
        "Script.Test") {
      public void output() {
      }
    };
    Thread run = new Thread(script);
    run.start();
    // Half a second lets the script reach the sleep 3 command before the interrupt.
    Thread.sleep(500);
    run.interrupt();
    run.join();
    boolean reading = true;
    // Checks all live threads every 200 ms, for up to 20 rounds (4 s), until no ProcessReader is
    // left.
    for (int i = 0; i < 20 && reading; i++) {
      Thread.sleep(200);
      reading = false;
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        reading |= t instanceof UtilsContext.ProcessReader;
      }
    }
    assertFalse(reading);
  }
}
