package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;

/**
 * Chooses MIB modules to export, the formats to export them in and the
 * directory to export into. The formats offered are those whose bits are set
 * in the constructor's format mask: {@link #FORMAT_SMI} (the module as SMI
 * text), {@link #FORMAT_XML} (XML after the SMI DTD) and {@link #FORMAT_OIDS}
 * (object names and OIDs as tab separated text). Characters of a module name
 * that do not belong in a file name are replaced by the file name separator.
 * With a dialog set, its OK and Apply buttons are enabled only while modules
 * and formats are chosen.
 */
public class ExportPanel extends JPanel {

  public static final int FORMAT_SMI = 1;
  public static final int FORMAT_XML = 2;
  public static final int FORMAT_OIDS = 4;

  private JCVectorDataSource modules = new JCVectorDataSource();
  private ExtendedListTable selectionTable = new ExtendedListTable();
  private JCheckBox smiCheckBox = new JCheckBox("SMI text (.txt)");
  private JCheckBox xmlCheckBox = new JCheckBox("XML (.xml)");
  private JCheckBox oidsCheckBox = new JCheckBox("Object names and OIDs (.oid)");
  private FilePanel exportPathPanel = new FilePanel();
  private String filenameSeparator;
  private StandardDialog dialog;

  public ExportPanel(Vector moduleNames, int formats) {
    this(moduleNames, formats, "_");
  }

  public ExportPanel(Vector moduleNames, int formats, String filenameSeparator) {
    super(new BorderLayout(5, 5));
    this.filenameSeparator = filenameSeparator;
    modules.setNumColumns(1);
    modules.setNumRows(0);
    modules.setColumnLabel(0, "MIB Module");
    for (Object name : moduleNames) {
      Vector row = new Vector(1);
      row.addElement(name.toString());
      modules.addRow(Integer.MAX_VALUE, name, row);
    }
    selectionTable.setDataSource(modules);
    selectionTable.setSelectionPolicy(JCTable.SELECT_MULTIRANGE);
    selectionTable.getDefaultCellStyle().setEditable(false);
    selectionTable.setPixelWidth(0, 300);
    TableSorter sorter = new TableSorter(selectionTable, modules);
    sorter.addSortColumn(0);
    sorter.sort();
    if (modules.getNumRows() > 0) {
      selectionTable.setRowSelection(0, modules.getNumRows() - 1);
    }
    selectionTable.addSelectListener(new JCSelectListener() {
      public void beforeSelect(JCSelectEvent event) {
      }

      public void select(JCSelectEvent event) {
      }

      public void afterSelect(JCSelectEvent event) {
        updateDialog();
      }
    });
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.setBorder(BorderFactory.createTitledBorder("MIB Modules to Export"));
    tablePanel.setPreferredSize(new Dimension(350, 300));
    tablePanel.add(selectionTable, BorderLayout.CENTER);

    JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    formatPanel.setBorder(BorderFactory.createTitledBorder("Formats"));
    addFormat(formatPanel, smiCheckBox, formats, FORMAT_SMI);
    addFormat(formatPanel, xmlCheckBox, formats, FORMAT_XML);
    addFormat(formatPanel, oidsCheckBox, formats, FORMAT_OIDS);

    exportPathPanel.setLabelText("Export Directory:");
    exportPathPanel.setMode(FilePanel.MODE_DIRECTORY);
    exportPathPanel.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    exportPathPanel.setPathTextEnabled(true);

    JPanel south = new JPanel(new BorderLayout(5, 5));
    south.add(formatPanel, BorderLayout.CENTER);
    south.add(exportPathPanel, BorderLayout.SOUTH);
    add(tablePanel, BorderLayout.CENTER);
    add(south, BorderLayout.SOUTH);
  }

  private void addFormat(JPanel panel, JCheckBox checkBox, int formats, int format) {
    if ((formats & format) != 0) {
      checkBox.setSelected(true);
      checkBox.addItemListener(e -> updateDialog());
      panel.add(checkBox);
    }
  }

  /**
   * Enables the dialog's OK and Apply buttons while there is something to export.
   */
  private void updateDialog() {
    if (dialog != null) {
      boolean enabled = (getSelectedModules().size() > 0) && (getFormats() != 0);
      dialog.setOkButtonEnabled(enabled);
      dialog.setApplyButtonEnabled(enabled);
    }
  }

  public void setDialog(StandardDialog dialog) {
    this.dialog = dialog;
    updateDialog();
  }

  public JCTable getSelectionTable() {
    return selectionTable;
  }

  public String getExportPath() {
    return exportPathPanel.getPath();
  }

  public void setExportPath(String path) {
    exportPathPanel.setPath(path);
  }

  /**
   * Returns the names of the selected modules.
   */
  public List<String> getSelectedModules() {
    List<String> names = new ArrayList<String>();
    for (int row : TableUtils.getSelectedRows(selectionTable)) {
      if ((row >= 0) && (row < modules.getNumRows())) {
        String name = modules.getTableDataItem(row, 0).toString();
        if (!names.contains(name)) {
          names.add(name);
        }
      }
    }
    return names;
  }

  /**
   * Returns the mask of the chosen formats.
   */
  public int getFormats() {
    int formats = 0;
    if (smiCheckBox.isSelected() && (smiCheckBox.getParent() != null)) {
      formats |= FORMAT_SMI;
    }
    if (xmlCheckBox.isSelected() && (xmlCheckBox.getParent() != null)) {
      formats |= FORMAT_XML;
    }
    if (oidsCheckBox.isSelected() && (oidsCheckBox.getParent() != null)) {
      formats |= FORMAT_OIDS;
    }
    return formats;
  }

  /**
   * Returns the file name (without extension) for a module.
   */
  public String getFileName(String moduleName) {
    return moduleName.replaceAll("[^A-Za-z0-9._-]", filenameSeparator);
  }
}
