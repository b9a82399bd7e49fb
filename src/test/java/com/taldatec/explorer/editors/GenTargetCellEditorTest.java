package com.taldatec.explorer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taldatec.snmp.GenTarget;

import org.junit.Test;
import org.snmp4j.smi.UdpAddress;

/**
 * The target chooser of the monitor table, built as MonitorConfigPanel builds it (sorted
 * targets, empty default entry first): it shows the cell's target and returns the one picked.
 */
public class GenTargetCellEditorTest {

  @Test
  public void showsTheCellsTargetAndReturnsThePickedOne() {
    GenTarget[] targets = {
        new GenTarget("alpha", new UdpAddress("127.0.0.1/161")),
        new GenTarget("beta", new UdpAddress("127.0.0.1/1161")),
        new GenTarget("gamma", new UdpAddress("127.0.0.1/2161"))
    };
    GenTargetCellEditor editor = new GenTargetCellEditor(targets);
    editor.initialize(null, null, targets[1]);
    assertEquals("beta", editor.getSelectedItem());
    editor.setSelectedItem("gamma");
    assertSame(targets[2], editor.getCellEditorValue());
  }
}
