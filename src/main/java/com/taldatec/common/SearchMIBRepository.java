/*
 * Searches MIB objects for a regular expression on a background thread and fills a three-column
 * table (name, printable OID, module) as matches are found. run() walks either the single module
 * given or every module name of the repository manager, reads each module's objects and tests them
 * with matches() against the options taken from the SearchPanel at construction. All table and
 * status changes are posted to the event thread with invokeLater, so the cancel flag is the only
 * field shared that changes during the search. getSelectedObjects then gathers the chosen rows for
 * the caller.
 */
package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.mib.MIBObject;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.Regex;

/**
 * Searches all modules of the MIB repository (or one module) for objects
 * matching a regular expression, in the places chosen in a
 * {@link SearchPanel} (0 all, 1 OIDs, 2 names, 3 descriptions), and lists
 * the matches as they are found. Run it on its own thread; setting
 * {@link #cancel} stops it. The finish callback runs on the event thread
 * when the search ends.
 */
public class SearchMIBRepository extends JPanel implements Runnable {

  private static final Logger logger = Logger.getLogger(SearchMIBRepository.class);

  /**
   * Set to stop the search.
   */
  public volatile boolean cancel = false;

  private RepositoryManager repositoryManager;
  private Regex regex;
  /**
   * One flag for All and one per category, as built by SearchPanel.getSearchOptions, which makes
   * at least five entries, so indexes 0 to 3 used by matches() exist.
   */
  private boolean[] options;
  private String moduleName;
  private Runnable finishCallback;
  private JCVectorDataSource results = new JCVectorDataSource();
  private ExtendedListTable table = new ExtendedListTable();
  private JLabel status = new JLabel(" ");

  public SearchMIBRepository(Component parent, RepositoryManager repositoryManager, Regex regex,
                             SearchPanel searchPanel, String moduleName) {
    super(new BorderLayout(5, 5));
    this.repositoryManager = repositoryManager;
    this.regex = regex;
    this.options = searchPanel.getSearchOptions();
    this.moduleName = moduleName;
    results.setNumColumns(3);
    results.setNumRows(0);
    results.setColumnLabel(0, "Object");
    results.setColumnLabel(1, "OID");
    results.setColumnLabel(2, "MIB Module");
    table.setDataSource(results);
    table.setSelectionPolicy(JCTable.SELECT_MULTIRANGE);
    table.getDefaultCellStyle().setEditable(false);
    table.setPixelWidth(JCTable.ALLCELLS, JCTable.VARIABLE_ESTIMATE);
    new TableSorter(table, results);
    setPreferredSize(new Dimension(600, 400));
    add(table, BorderLayout.CENTER);
    add(status, BorderLayout.SOUTH);
  }

  public void setFinishCallback(Runnable finishCallback) {
    this.finishCallback = finishCallback;
  }

  public void run() {
    int found = 0;
    try {
      // A non-null module name limits the search to that one module.
      String[] modules = (moduleName != null) ? new String[] { moduleName }
          : repositoryManager.getModuleNames();
      // cancel is checked before every module and every object, so a stop takes effect once the
      // current step ends.
      for (int i = 0; (i < modules.length) && !cancel; i++) {
        setStatus("Searching " + modules[i] + " (" + (i + 1) + "/" + modules.length + ")...");
        MIBObject[] objects;
        try {
          objects = repositoryManager.getObjects(modules[i]);
        }
        catch (Exception ex) {
          logger.warn("MIB module " + modules[i] + " could not be read: " + ex.getMessage());
          continue;
        }
        if (objects == null) {
          continue;
        }
        for (int j = 0; (j < objects.length) && !cancel; j++) {
          if (matches(objects[j])) {
            addResult(objects[j], modules[i]);
            found++;
          }
        }
      }
      // Reports the number of matches added; cancelling after 12 matches gives "Search stopped, 12
      // objects found".
      setStatus((cancel ? "Search stopped, " : "Search finished, ") + found + " objects found");
    }
    catch (Exception ex) {
      logger.error("MIB repository search failed: " + ex.getMessage(), ex);
      setStatus("Search failed: " + ex.getMessage());
    }
    // Posted after the last status update, so on the event thread the final text is set before the
    // callback runs; it also runs after a failure.
    if (finishCallback != null) {
      SwingUtilities.invokeLater(finishCallback);
    }
  }

  private boolean matches(MIBObject o) {
    // An object matches if any enabled field matches: option 0 enables OID, name and description,
    // otherwise only the chosen one of 1 (the OID's string form), 2 (name) or 3 (description) is
    // tested. Null fields never match.
    boolean all = options[0];
    return ((all || options[1]) && (o.getOid() != null) && regex.match(o.getOid().toString()))
        || ((all || options[2]) && (o.getName() != null) && regex.match(o.getName()))
        || ((all || options[3]) && (o.getDescription() != null)
            && regex.match(o.getDescription()));
  }

  private void addResult(final MIBObject o, final String module) {
    // The row is built and added on the event thread; the MIBObject becomes the row label, which
    // getSelectedObjects reads back.
    SwingUtilities.invokeLater(() -> {
      Vector row = new Vector(3);
      row.addElement(o.getName());
      row.addElement(o.getPrintableOid());
      row.addElement(module);
      results.addRow(Integer.MAX_VALUE, o, row);
    });
  }

  private void setStatus(final String text) {
    SwingUtilities.invokeLater(() -> status.setText(text));
  }

  /**
   * Returns the selected objects, in OID order, each with its module's name.
   */
  public TreeMap getSelectedObjects() {
    // Orders by OID when both objects have one, then by name, with a null name compared as "null";
    // two objects with equal OID and name count as one key, so only one of them stays in the map.
    TreeMap selected = new TreeMap(new Comparator() {
      public int compare(Object o1, Object o2) {
        MIBObject m1 = (MIBObject) o1;
        MIBObject m2 = (MIBObject) o2;
        if ((m1.getOid() != null) && (m2.getOid() != null)) {
          int c = m1.getOid().compareTo(m2.getOid());
          if (c != 0) {
            return c;
          }
        }
        return String.valueOf(m1.getName()).compareTo(String.valueOf(m2.getName()));
      }
    });
    for (int row : TableUtils.getSelectedRows(table)) {
      // Row indexes outside the current results are skipped.
      if ((row >= 0) && (row < results.getNumRows())) {
        // The key is the MIBObject stored as the row label, the value the module name from column
        // 2.
        selected.put(results.getTableRowLabel(row), results.getTableDataItem(row, 2));
      }
    }
    return selected;
  }
}
