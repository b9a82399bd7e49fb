/*
 * Groups every repository object that has an OID under that OID in a sorted map. It then lists, in
 * a read-only three-column table, only the groups holding two or more objects, one row per object.
 * Rows follow the map's OID order and, within an OID, the order of the repository's name
 * enumeration. The label above the table says whether any such row was found.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

/**
 * Lists the objects of a MIB repository that share their OID with another
 * object (aliases), by OID.
 */
public class AliasMIBObjectsPanel extends JPanel {

  private JCVectorDataSource aliases = new JCVectorDataSource();
  private ExtendedListTable table = new ExtendedListTable();

  public AliasMIBObjectsPanel(MIBRepository repository) {
    super(new BorderLayout(5, 5));
    aliases.setNumColumns(3);
    aliases.setNumRows(0);
    aliases.setColumnLabel(0, "OID");
    aliases.setColumnLabel(1, "Object");
    aliases.setColumnLabel(2, "MIB Module");
    // A TreeMap keeps the groups sorted by ObjectID, which gives the table its row order. Objects
    // without an OID are skipped since they cannot share one.
    TreeMap<ObjectID, List<MIBObject>> byOid = new TreeMap<ObjectID, List<MIBObject>>();
    for (Enumeration e = repository.objectsByName(); e.hasMoreElements(); ) {
      MIBObject o = (MIBObject) e.nextElement();
      if (o.getOid() != null) {
        List<MIBObject> list = byOid.get(o.getOid());
        if (list == null) {
          list = new ArrayList<MIBObject>(1);
          byOid.put(o.getOid(), list);
        }
        list.add(o);
      }
    }
    for (Map.Entry<ObjectID, List<MIBObject>> entry : byOid.entrySet()) {
      // A group of one is no alias: two objects at the same OID give two rows, while a single
      // object gives none.
      if (entry.getValue().size() > 1) {
        for (MIBObject o : entry.getValue()) {
          MIBModule module = repository.getModule(o.getModuleID());
          Vector row = new Vector(3);
          row.addElement(o.getPrintableOid());
          row.addElement(o.getName());
          // An object whose module is not found in the repository gets an empty module cell.
          row.addElement((module == null) ? "" : module.getModuleName());
          // Integer.MAX_VALUE as the position places each row after those already added, keeping
          // the map's order.
          aliases.addRow(Integer.MAX_VALUE, o, row);
        }
      }
    }
    table.setDataSource(aliases);
    table.getDefaultCellStyle().setEditable(false);
    table.setPixelWidth(JCTable.ALLCELLS, JCTable.VARIABLE_ESTIMATE);
    setPreferredSize(new Dimension(600, 400));
    // The text is picked after all rows are added, so a row count of zero means no OID is shared.
    add(new JLabel((aliases.getNumRows() == 0) ? "No objects share their OID."
                   : "Objects sharing their OID with other objects:"), BorderLayout.NORTH);
    add(table, BorderLayout.CENTER);
  }
}
