package com.taldatec.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.smiparser.ModuleInfo;

/**
 * Chooses MIB modules of the repository: the available ones on the left, the
 * chosen ones on the right. With forced dependencies the modules the chosen
 * ones import (directly or not) are chosen too.
 */
public class ModulesSelectionPanel extends ShufflePanel {

  private Map<String, ModuleInfo> infos = new HashMap<String, ModuleInfo>();
  private boolean forceDependencies;

  /**
   * @param modules the modules of the repository.
   * @param selected the names of the modules chosen at first, as keys.
   */
  public ModulesSelectionPanel(ModuleInfo[] modules, Map selected) {
    super(createData(), createData());
    for (ModuleInfo info : modules) {
      infos.put(info.getModuleName(), info);
      Vector row = new Vector(1);
      row.addElement(info.getModuleName());
      if (selected.containsKey(info.getModuleName())) {
        rightData.addRow(Integer.MAX_VALUE, info, row);
      }
      else {
        leftData.addRow(Integer.MAX_VALUE, info, row);
      }
    }
    setLeftTitle("Available MIB Modules");
    setModuleTitle("Selected MIB Modules");
    getLeftTableSorter().addSortColumn(0);
    getRightTableSorter().addSortColumn(0);
    getLeftTableSorter().sort();
    getRightTableSorter().sort();
  }

  private static JCVectorDataSource createData() {
    JCVectorDataSource data = new JCVectorDataSource();
    data.setNumColumns(1);
    data.setNumRows(0);
    data.setColumnLabel(0, "MIB Module");
    return data;
  }

  public void setModuleTitle(String title) {
    setRightTitle(title);
  }

  public void setForceDependencies(boolean forceDependencies) {
    this.forceDependencies = forceDependencies;
  }

  /**
   * Returns the names of the chosen modules, sorted, with the modules they
   * import if dependencies are forced.
   */
  public Vector getModules() {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < rightData.getNumRows(); i++) {
      names.add(rightData.getTableDataItem(i, 0).toString());
    }
    if (forceDependencies) {
      for (int i = 0; i < names.size(); i++) {
        ModuleInfo info = infos.get(names.get(i));
        if (info != null) {
          for (String imported : info.getImportSources()) {
            if (!names.contains(imported) && infos.containsKey(imported)) {
              names.add(imported);
            }
          }
        }
      }
    }
    Collections.sort(names);
    return new Vector(names);
  }
}
