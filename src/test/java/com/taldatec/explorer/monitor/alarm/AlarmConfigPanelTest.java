package com.taldatec.explorer.monitor.alarm;

import static org.junit.Assert.assertEquals;

import com.taldatec.mib.MIBRepository;
import com.taldatec.util.UserConfigFile;

import java.util.Hashtable;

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
}
