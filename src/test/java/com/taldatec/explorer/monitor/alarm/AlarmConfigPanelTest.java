package com.taldatec.explorer.monitor.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.mib.MIBRepository;
import com.taldatec.util.UserConfigFile;

import java.awt.Window;
import java.util.Hashtable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.snmp4j.log.LogLevel;

/**
 * The alarm dialog's panel (built as the monitor's Configure Alarm builds it) editing an existing
 * alarm keeps the alarm's severity.
 */
public class AlarmConfigPanelTest {

  @Test
  public void editingAnAlarmKeepsItsSeverity() {
    AlarmConfig ac = new AlarmConfig();
    ac.setRaiseFormula("Z > 10");
    ac.setLogSeverity(LogLevel.ERROR.getLevel());
    AlarmConfigPanel panel =
        new AlarmConfigPanel(new UserConfigFile(true), new Hashtable<>(), new MIBRepository(true));
    panel.load(ac);
    AlarmConfig edited = new AlarmConfig();
    panel.save(edited);
    assertEquals("Z > 10", edited.getRaiseFormula());
    assertEquals(LogLevel.LEVEL_ERROR, edited.getLogSeverity());
  }

  /** An embedded clear script is accepted while the locked path field names a gone file. */
  @Test(timeout = 30000)
  public void embeddedScriptIgnoresThePathField() throws Exception {
    AlarmConfig ac = new AlarmConfig();
    ac.setRaiseFormula("Z > 10");
    ac.setClearScript("/nonexistent/clear.vm");
    AlarmConfigPanel panel =
        new AlarmConfigPanel(new UserConfigFile(true), new Hashtable<>(), new MIBRepository(true));
    panel.load(ac);
    panel.embedClearScript.setSelected(true);
    FutureTask<Boolean> ok = new FutureTask<>(panel::isOK);
    SwingUtilities.invokeLater(ok);
    // a "Script not found" message would wait for its OK: close it
    for (int i = 0; i < 40 && !ok.isDone(); i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        if ((w instanceof JDialog) && w.isShowing()) {
          w.dispose();
        }
      }
    }
    assertTrue(ok.get());
  }
}
