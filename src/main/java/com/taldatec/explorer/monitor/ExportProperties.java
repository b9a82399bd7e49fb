/*
 * Edits export settings in a panel: the export directory, the data and chart file types each with
 * an enable checkbox, auto-save with its interval, and the number of backup files. load copies an
 * ExportProperty into the widgets and sets which widgets are enabled; save writes the widget
 * values back into an ExportProperty and always returns true. Item listeners keep each file type
 * combo and the interval field enabled only while its checkbox is ticked. The Choose button fills
 * the directory field from a directory-only file chooser.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.field.JCSpinField;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Graphical panel to edit export properties.
 *
 */
public class ExportProperties extends JPanel
{
  /**
   * The chart types come from ExportProperty; the constructor selects the first entry as the
   * default.
   */
  public static final String[] CHART_TYPE_EXT = ExportProperty.CHART_EXTENSIONS;
  /**
   * The constructor selects the first entry as the default.
   */
  public static final String[] DATA_TYPE_EXT = { ".CSV", ".XLS" };
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel jLabelDirectory = new JLabel();
  private JTextField directory = new JTextField();
  private JButton jButtonChoose = new JButton();
  private JLabel jLabelDataExtension = new JLabel();
  private JComboBox dataExtension = new JComboBox();
  private JLabel jLabelGraphType = new JLabel();
  private JComboBox chartExtension = new JComboBox();
  private JLabel jLabelAutoSave = new JLabel();
  private JCheckBox autoSave = new JCheckBox();
  private JCheckBox dataEnable = new JCheckBox();
  private JCheckBox chartEnable = new JCheckBox();
  /**
   * The interval field is enabled only while autoSave is ticked, through load and
   * autoSave_itemStateChanged.
   */
  JCSpinField autoSaveInterval = new JCSpinField();
  JLabel jLabelAutoSaveInterval = new JLabel();
  JLabel jLabelBackups = new JLabel();
  JCSpinField numBackupFiles = new JCSpinField();

  /**
   * Both combo boxes are filled and given their first entry before jbInit, so a panel that is
   * never loaded still has a selection in each.
   */
  public ExportProperties()
  {
    for (int i=0; i < CHART_TYPE_EXT.length; i++)
    {
      chartExtension.addItem(CHART_TYPE_EXT[i]);
    }
    // select default
    chartExtension.setSelectedItem(CHART_TYPE_EXT[0]);

    for (int i=0; i < DATA_TYPE_EXT.length; i++)
    {
      dataExtension.addItem(DATA_TYPE_EXT[i]);
    }
    // select default
    dataExtension.setSelectedItem(DATA_TYPE_EXT[0]);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Lays the widgets out in a four-column grid: directory row, data type row with its Enable box
   * in column 3, chart type row likewise, then the auto-save rows, where the "Monitor:" label
   * spans three rows.
   */
  void jbInit() throws Exception
  {
    jLabelDirectory.setText("Export Directory:");
    this.setLayout(gridBagLayout1);
    jButtonChoose.setText("Choose...");
    jButtonChoose.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonChoose_actionPerformed(e);
      }
    });
    directory.setToolTipText(
        "Enter directory where monitor data and charts should be exported to");
    jLabelDataExtension.setText("Data File Type:");
    jLabelGraphType.setText("Chart File Type:");
    jLabelAutoSave.setText("Monitor:");
    autoSave.setToolTipText(
        "Save monitor to disk after each collection of new data while periodic refresh is active");
    autoSave.setText("Auto save monitor after data update");
    autoSave.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        autoSave_itemStateChanged(e);
      }
    });
    dataEnable.setToolTipText("Enable data export");
    dataEnable.setText("Enable");
    dataEnable.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        dataEnable_itemStateChanged(e);
      }
    });
    chartEnable.setToolTipText("Enable chart export");
    chartEnable.setText("Enable");
    chartEnable.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        chartEnable_itemStateChanged(e);
      }
    });
    jLabelAutoSaveInterval.setText("Auto Save Interval:");
    autoSaveInterval.setToolTipText("The number of data collections between each auto save operation");
    jLabelBackups.setText("Number of Backup Files:");
    // The backup count is bounded by 0 and 100 in its validator, starts at 1, and an invalid entry
    // restores the previous value.
    numBackupFiles.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCIntegerValidator(null, new Integer(0), new Integer(100), null, true, null, new Integer(1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(1)), new com.klg.jclass.util.value.MutableValueModel(Integer.class, new Integer("1")), new com.klg.jclass.field.JCInvalidInfo(true, com.klg.jclass.field.JCInvalidInfo.RESTORE_PREVIOUS, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    numBackupFiles.setToolTipText("The number of (rolling) backup history files for the monitor configuration.");
    this.add(jLabelDirectory, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(directory, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jButtonChoose, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jLabelDataExtension, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(dataExtension, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jLabelGraphType, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(chartExtension, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jLabelAutoSave, new GridBagConstraints(0, 3, 1, 3, 0.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(dataEnable, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(chartEnable, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(autoSave, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jLabelBackups, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(autoSaveInterval, new GridBagConstraints(3, 5, 1, 2, 0.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(numBackupFiles, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    this.add(jLabelAutoSaveInterval, new GridBagConstraints(1, 5, 2, 1, 0.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    // The interval is bounded by 0 and Integer.MAX_VALUE, its value model starts with no value
    // until load sets one, and an invalid entry restores the previous value.
    autoSaveInterval.setDataProperties(new com.klg.jclass.field.DataProperties(new com.klg.jclass.field.validate.JCIntegerValidator(null, new Integer(0), new Integer(java.lang.Integer.MAX_VALUE), null, false, null, new Integer(1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(0)), new com.klg.jclass.util.value.MutableValueModel(Integer.class, null), new com.klg.jclass.field.JCInvalidInfo(true, com.klg.jclass.field.JCInvalidInfo.RESTORE_PREVIOUS, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
  }

  /**
   * The chooser starts at the typed directory; only an approved choice replaces the text, so
   * cancelling leaves it unchanged.
   */
  void jButtonChoose_actionPerformed(ActionEvent e)
  {
    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setSelectedFile(new File(directory.getText()));
    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      directory.setText(fc.getSelectedFile().getPath());
    }
  }

  /**
   * Combo selections are stored through toString, and both spin field values are read as Numbers,
   * so they need a value, as load gives them.
   */
  public boolean save(ExportProperty p)
  {
    p.setExportDirectory(new File(directory.getText()));
    p.setChartExtension(chartExtension.getSelectedItem().toString());
    p.setDataExtension(dataExtension.getSelectedItem().toString());
    p.setAutoSave(autoSave.isSelected());
    p.setEnabledChartExport(chartEnable.isSelected());
    p.setEnabledDataExport(dataEnable.isSelected());
    p.setAutoSaveInterval(((Number) autoSaveInterval.getValue()).intValue());
    p.setNumBackupFiles(((Number) numBackupFiles.getValue()).intValue());
    return true;
  }

  /**
   * A null directory clears the text field, while a null extension keeps the current selection,
   * the default or a value from an earlier load. setSelected fires the item listeners only when
   * the state changes, so the enabled states are also set here from the property flags.
   */
  public void load(ExportProperty p)
  {
    autoSave.setSelected(p.isAutoSave());
    if (p.getExportDirectory() != null)
    {
      directory.setText(p.getExportDirectory().getPath());
    }
    else
    {
      directory.setText("");
    }
    if (p.getDataExtension() != null)
    {
      dataExtension.setSelectedItem(p.getDataExtension());
    }
    if (p.getChartExtension() != null)
    {
      chartExtension.setSelectedItem(p.getChartExtension());
    }
    chartEnable.setSelected(p.isEnabledChartExport());
    dataEnable.setSelected(p.isEnabledDataExport());
    dataExtension.setEnabled(p.isEnabledDataExport());
    chartExtension.setEnabled(p.isEnabledChartExport());
    autoSaveInterval.setValue( new Integer( p.getAutoSaveInterval()));
    autoSaveInterval.setEnabled(p.isAutoSave());
    numBackupFiles.setValue( new Integer(p.getNumBackupFiles()));
  }

  /**
   * Keeps the data type combo usable only while data export is enabled.
   */
  void dataEnable_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.DESELECTED)
    {
      dataExtension.setEnabled(false);
    }
    else
    {
      dataExtension.setEnabled(true);
    }
  }

  /**
   * Keeps the chart type combo usable only while chart export is enabled.
   */
  void chartEnable_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.DESELECTED)
    {
      chartExtension.setEnabled(false);
    }
    else
    {
      chartExtension.setEnabled(true);
    }
  }

  /**
   * Keeps the interval field usable only while auto save is ticked.
   */
  public void autoSave_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.DESELECTED)
    {
      autoSaveInterval.setEnabled(false);
    }
    else
    {
      autoSaveInterval.setEnabled(true);
    }
  }
}
