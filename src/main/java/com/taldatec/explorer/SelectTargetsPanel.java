/*
 * Shows a name-keyed map of targets in a two-table shuffle view and returns the targets the user
 * picks. init puts every target of the map into the left "Available Targets" table, with its name
 * and address. Rows move to the right "Selected Targets" table either through the shuffle view or
 * through moveTargetL2R. getSelectedTargets then reads the right table back. Each row keeps its
 * target object as the row label, which is how rows are turned back into targets. The no-argument
 * constructor leaves the map unset, so setTargets must be called before init.
 */
package com.taldatec.explorer;

import com.taldatec.common.ShufflePanel;
import com.taldatec.snmp.GenTarget;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SelectTargetsPanel extends ShufflePanel {
  /**
   * init iterates this map's values, so it must be set before init runs.
   */
  private Map<String, GenTarget> targets;

  public SelectTargetsPanel(Map<String, GenTarget> targets) {
    this.targets = targets;
    init();
  }

  public SelectTargetsPanel() {
  }

  public void setTargets(Map<String, GenTarget> targets) {
    this.targets = targets;
  }

  public void init() {
    JCVectorDataSource leftModel = new JCVectorDataSource();
    JCVectorDataSource rightModel = new JCVectorDataSource();
    leftModel.setNumColumns(2);
    rightModel.setNumColumns(2);
    leftModel.setNumRows(0);
    rightModel.setNumRows(0);
    leftModel.setColumnLabel(0, "Target Name");
    leftModel.setColumnLabel(1, "Address");
    rightModel.setColumnLabel(0, "Target Name");
    rightModel.setColumnLabel(1, "Address");
    for (GenTarget target : targets.values()) {
      Vector<String> v = new Vector<String>(2);
      v.addElement(target.getName());
      v.addElement(target.getAddressString());
      // The target itself is stored as the row label; getSelectedTargets and moveTargetL2R cast it
      // back to GenTarget.
      leftModel.addRow(Integer.MAX_VALUE, target, v);
    }
    setLeftData(leftModel);
    setRightData(rightModel);
    setLeftTitle("Available Targets");
    setRightTitle("Selected Targets");
    getLeftTableSorter().addSortColumn(0);
    getRightTableSorter().addSortColumn(0);
  }

  /**
   * Result follows the right table's row order, one entry per selected row; it is empty when
   * nothing is selected.
   */
  public List<GenTarget> getSelectedTargets() {
    JCVectorDataSource model = getRightData();
    List<GenTarget> v = new ArrayList<GenTarget>(model.getNumRows() + 1);
    for (int i = 0; i < model.getNumRows(); i++) {
      v.add((GenTarget)model.getTableRowLabel(i));
    }
    return v;
  }

  public void moveTargetL2R(GenTarget target) {
    if (target == null) {
      return;
    }
    // Sorting is reset on both tables before rows are removed and added by index, and sort()
    // reapplies it at the end.
    getRightTable().resetSortedRows();
    getLeftTable().resetSortedRows();
    // find target in table
    for (int i=0; i<leftData.getNumRows(); i++) {
      GenTarget checkTarget = (GenTarget)leftData.getTableRowLabel(i);
      // Matches by equals and moves only the first match; a target that is not in the left table
      // changes nothing apart from the re-sort.
      if ((checkTarget != null) && (checkTarget.equals(target))) {
        // move left to right
        Vector<String> v = new Vector<String>(2);
        v.addElement(checkTarget.getName());
        v.addElement(checkTarget.getAddressString());
        leftData.deleteRows(i, 1);
        rightData.addRow(Integer.MAX_VALUE, checkTarget, v);
        break;
      }
    }
    getRightTableSorter().sort();
    getLeftTableSorter().sort();
  }

}
