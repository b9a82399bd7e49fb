package com.taldatec.explorer.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatec.common.table.RoundRobinDataSource;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The consolidation table of a monitor: it shows one row per consolidation source and writes
 * the edited cells back into the sources.
 */
public class ConsolidationPropertiesTest {

  private static RoundRobinDataSource source(String name, int function, int samples, int rate) {
    RoundRobinDataSource rrds = new RoundRobinDataSource(function, samples, rate);
    rrds.setName(name);
    return rrds;
  }

  /** The text the table shows in a cell. */
  private static String shown(JTable grid, int row, int column) {
    return ((JLabel) grid.prepareRenderer(grid.getCellRenderer(row, column), row, column))
        .getText();
  }

  @Test
  public void showsAndEditsTheConsolidations() throws Exception {
    final ConsolidationProperties panel = new ConsolidationProperties();
    RoundRobinDataSource hourly = source("hourly", 0, 96, 6);
    RoundRobinDataSource daily = source("daily", 2, 30, 288);
    Vector configuration = new Vector();
    configuration.add(hourly);
    configuration.add(daily);
    panel.setConfiguration(configuration);
    panel.setPrimaryData(new RoundRobinDataSource(0, 100, 1));

    final JTable grid = panel.table.getCellAreaHandler().getCellArea();
    assertEquals(2, grid.getRowCount());
    assertEquals("Name", grid.getColumnName(0));
    assertEquals("daily", grid.getValueAt(1, 0));
    // the function column holds the index, the cell display listener shows its name
    assertEquals("Maximum", shown(grid, 1, 1));

    SwingUtilities.invokeAndWait(() -> {
      // the name column edits through a string editor
      assertTrue(grid.editCellAt(1, 0));
      ((JTextField) grid.getEditorComponent()).setText("weekly");
      assertTrue(grid.getCellEditor().stopCellEditing());
      // the function column edits through the combo of function names, storing the index
      assertTrue(grid.editCellAt(0, 1));
      ((JComboBox) grid.getEditorComponent()).setSelectedItem("Sum");
      assertTrue(grid.getCellEditor().stopCellEditing());
    });
    assertFalse(grid.isEditing());

    Vector result = panel.getConfiguration();
    assertEquals(2, result.size());
    assertEquals("weekly", daily.getName());
    assertEquals(4, hourly.getConsolidationFunction());
    assertEquals(288, daily.getSampleRate());

    // a click selects a row, which enables Remove; Remove deletes the selected row
    SwingUtilities.invokeAndWait(() -> {
      grid.changeSelection(0, 0, false, false);
      assertTrue(panel.jButtonRemove.isEnabled());
      panel.jButtonRemove.doClick();
    });
    assertEquals(1, grid.getRowCount());
    assertEquals("weekly", grid.getValueAt(0, 0));
    // the removed source is retired, the one after it stays once
    assertEquals(java.util.Arrays.asList(daily), panel.getConfiguration());
    assertEquals(java.util.Arrays.asList(hourly), panel.getObsoleteConfiguration());
  }

  @Test
  public void rejectsANameThatCannotNameAFile() throws Exception {
    final ConsolidationProperties panel = new ConsolidationProperties();
    RoundRobinDataSource hourly = source("hourly", 0, 96, 6);
    Vector configuration = new Vector();
    configuration.add(hourly);
    panel.setConfiguration(configuration);
    panel.setPrimaryData(new RoundRobinDataSource(0, 100, 1));
    final JTable grid = panel.table.getCellAreaHandler().getCellArea();

    SwingUtilities.invokeAndWait(() -> {
      assertTrue(grid.editCellAt(0, 0));
      ((JTextField) grid.getEditorComponent()).setText("a/b");
      // the editor stays open on the invalid name
      assertFalse(grid.getCellEditor().stopCellEditing());
      assertTrue(grid.isEditing());
      grid.getCellEditor().cancelCellEditing();
    });
    panel.getConfiguration();
    assertEquals("hourly", hourly.getName());
  }

  @Test
  public void fewerSamplesKeepTheNewestRows() throws Exception {
    final ConsolidationProperties panel = new ConsolidationProperties();
    RoundRobinDataSource hourly = source("hourly", 0, 5, 6);
    hourly.setNumColumns(1);
    // seven rows into five places: the oldest two have been overwritten
    for (int i = 0; i < 7; i++) {
      hourly.addRow(Integer.MAX_VALUE, null, new Vector(java.util.Arrays.asList(Double.valueOf(i))));
    }
    Vector configuration = new Vector();
    configuration.add(hourly);
    panel.setConfiguration(configuration);
    panel.setPrimaryData(new RoundRobinDataSource(0, 100, 1));
    final JTable grid = panel.table.getCellAreaHandler().getCellArea();

    SwingUtilities.invokeAndWait(() -> {
      assertTrue(grid.editCellAt(0, 2));
      ((JTextField) grid.getEditorComponent()).setText("3");
      assertTrue(grid.getCellEditor().stopCellEditing());
    });
    panel.getConfiguration();
    assertEquals(3, hourly.getNumSamples());
    assertEquals(java.util.Arrays.asList(4.0, 5.0, 6.0), column(hourly));
    hourly.addRow(Integer.MAX_VALUE, null, new Vector(java.util.Arrays.asList(Double.valueOf(7))));
    assertEquals(java.util.Arrays.asList(5.0, 6.0, 7.0), column(hourly));
  }

  private static java.util.List<Object> column(RoundRobinDataSource rrds) {
    java.util.List<Object> values = new java.util.ArrayList<Object>();
    for (int i = 0; i < rrds.getNumRows(); i++) {
      values.add(rrds.getTableDataItem(i, 0));
    }
    return values;
  }
}
