/*
 * Builds monitors through MonitorPanel.createPanel and adds a series row to each monitor's
 * configuration table, which is element 0 of its data vector. The monitor is saved with saveData
 * to a temporary XML file and read back into a fresh monitor with loadData. The tests check that
 * the name and OID survive, that a null index stays null, and that the embedded raise and clear
 * scripts of an AlarmConfig come back. saveAndOpen wraps that round trip, so each test supplies
 * only the index and alarm cells.
 */
package com.taldatec.explorer.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.taldatec.explorer.monitor.alarm.AlarmConfig;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.snmp4j.Snmp;

/**
 * A new monitor of the monitor panel (built as the server builds that panel), saved as XML and
 * opened again in another new monitor.
 */
public class MonitorFileTest {

  @Test
  public void savesAndOpensMonitorAsXml() throws Exception {
    MonitorPanel panel = new MonitorPanel(new UserConfigFile(true), null, new Snmp(),
        new MIBRepository(true), new DefaultRepositoryManager(), new Hashtable());
    MonitorConfigPanel mp = (MonitorConfigPanel) panel.createPanel();
    JCEditableVectorDataSource series =
        (JCEditableVectorDataSource) ((Vector) mp.getData()).get(0);
    // The cells go name, an unset cell, OID, index, a visible flag, an empty string, the chart
    // style and the alarm (null here); the later reads use columns 0, 2, 3 and 7.
    series.addRow(Integer.MAX_VALUE, 1, new Vector(Arrays.asList(
        "ifInOctets", null, new ObjectID("1.3.6.1.2.1.2.2.1.10"), new ObjectID(), true, "",
        new ChartStyleProperty(JCChartStyle.makeDefault(mp.getChart())), null)));
    File f = File.createTempFile("monitor", ".xml");
    f.deleteOnExit();
    panel.saveData(mp, f);

    MonitorConfigPanel opened = (MonitorConfigPanel) panel.createPanel();
    panel.loadData(opened, f);
    JCEditableVectorDataSource loaded =
        (JCEditableVectorDataSource) ((Vector) opened.getData()).get(0);
    // The loaded table has two rows with the added series at index 1, so a new monitor's table
    // already starts with one row ahead of it.
    assertEquals(2, loaded.getNumRows());
    assertEquals("ifInOctets", loaded.getTableDataItem(1, 0));
    // The OID is compared with equals on ObjectID, so the loaded OID must equal the saved one, not
    // just print the same.
    assertEquals(new ObjectID("1.3.6.1.2.1.2.2.1.10"), loaded.getTableDataItem(1, 2));
  }

  /** Saves one series as XML and opens it again in another new monitor. */
  private static JCEditableVectorDataSource saveAndOpen(Object index, AlarmConfig alarm)
      throws Exception {
    MonitorPanel panel = new MonitorPanel(new UserConfigFile(true), null, new Snmp(),
        new MIBRepository(true), new DefaultRepositoryManager(), new Hashtable());
    MonitorConfigPanel mp = (MonitorConfigPanel) panel.createPanel();
    ((JCEditableVectorDataSource) ((Vector) mp.getData()).get(0)).addRow(Integer.MAX_VALUE, 1,
        new Vector(Arrays.asList("ifInOctets", null, new ObjectID("1.3.6.1.2.1.2.2.1.10"), index,
            true, "", new ChartStyleProperty(JCChartStyle.makeDefault(mp.getChart())), alarm)));
    File f = File.createTempFile("monitor", ".xml");
    f.deleteOnExit();
    panel.saveData(mp, f);
    // A second panel from the same MonitorPanel receives the file, so only what the XML carries
    // reaches it.
    MonitorConfigPanel opened = (MonitorConfigPanel) panel.createPanel();
    panel.loadData(opened, f);
    return (JCEditableVectorDataSource) ((Vector) opened.getData()).get(0);
  }

  @Test
  public void opensMonitorWithSeriesWithoutIndex() throws Exception {
    // A null index cell must survive saving and loading, alongside a null alarm.
    JCEditableVectorDataSource loaded = saveAndOpen(null, null);
    assertEquals("ifInOctets", loaded.getTableDataItem(1, 0));
    // Column 3 is the index, and it must come back as null, not as an empty ObjectID.
    assertNull(loaded.getTableDataItem(1, 3));
  }

  @Test
  public void keepsRaiseAndClearScriptsOfAnAlarm() throws Exception {
    AlarmConfig alarm = new AlarmConfig();
    alarm.setRaiseFormula("A > 0");
    alarm.setEmbeddedRaiseScript(true);
    alarm.setRaiseScript("raised $alarm.alarmValue");
    alarm.setClearFormula("A == 0");
    alarm.setEmbeddedClearScript(true);
    alarm.setClearScript("cleared $alarm.alarmValue");
    // Column 7 holds the alarm; the embedded flags are set, so the script texts themselves are
    // written into the file and read back.
    AlarmConfig loaded = (AlarmConfig) saveAndOpen(new ObjectID(), alarm).getTableDataItem(1, 7);
    assertEquals("raised $alarm.alarmValue", loaded.getRaiseScript());
    assertEquals("cleared $alarm.alarmValue", loaded.getClearScript());
  }
}
