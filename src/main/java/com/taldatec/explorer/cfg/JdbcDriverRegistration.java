/*
 * Keeps a preferences panel listing JDBC drivers in a three-column table of class name,
 * registration status and JAR path. The rows come from a UserConfigFile, and the class name and
 * JAR path are written back to it. Each row is registered through the DriverLoader as it is added,
 * and the result is stored as a Boolean that cellDisplay shows as OK or Failed. The static
 * loadDrivers registers the configured drivers without building any UI. Row 0 is reserved: it is
 * hidden and frozen, cannot be selected, is kept on reload and is skipped on save.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.common.TableSorter;
import com.taldatec.common.table.FlexListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.slimdao.jdbc.DriverLoader;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The <code>JdbcDriverRegistration</code> allows users to configure which
 * JDBC drivers should be loaded.
 */
public class JdbcDriverRegistration
    extends JPanel
    implements PreferencesItem, JCCellDisplayListener, JCSelectListener
{

  /**
   * Column keys for getTable and putTable; index 0 holds the driver class and index 1 the JAR
   * path, matching entry[0] and entry[1] in load and save.
   */
  private static final String[] DRIVER_KEYS = new String[] {
      "mibexplorer.db.driver.reg.className",
      "mibexplorer.db.driver.reg.jarFile"
  };
  JCTable table = new FlexListTable();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanelButtons = new JPanel();
  JButton jButtonAdd = new JButton();
  JButton jButtonRemove = new JButton();
  /**
   * Column 0 holds the class name, column 1 a Boolean status and column 2 the JAR path;
   * saveProperties reads columns 0 and 2 by these positions.
   */
  private JCVectorDataSource dataSource;
  private TableSorter sorter;
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  Border border2;
  /**
   * One dialog body reused for every Add click, so its fields keep their last values between
   * dialogs.
   */
  private NewJdbcDriverPanel driverPanel;
  private DriverLoader driverLoader;

  // Event listeners
  transient Vector transportChangeListeners = new Vector(2);

  public JdbcDriverRegistration(DriverLoader driverLoader)
  {
    this.driverLoader = driverLoader;
    // init runs first because it creates the data source that updateRemoveButton reads; an
    // exception from buildLayout is only printed, and the panel is still returned.
    init();
    try {
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    table.addSelectListener(this);
    table.addCellDisplayListener(this);
    // Created after the table setup; loadProperties and the Add button both use it, so neither
    // works until the constructor has finished.
    this.driverPanel = new NewJdbcDriverPanel(null);
  }

  public void init()
  {
    this.dataSource = new JCVectorDataSource();
    dataSource.setNumColumns(3);
    dataSource.setColumnLabel(0, "Driver Class Name");
    dataSource.setColumnLabel(1, "Status");
    dataSource.setColumnLabel(2, "JAR File");

    sorter = new TableSorter(table, dataSource);
    table.setDataSource(dataSource);
    // Row 0 is hidden and frozen, so the visible driver rows start at index 1.
    table.setRowHidden(0, true);
    table.setFrozenRows(1);
    table.setPixelWidth(JCTable.ALL, JCTable.VARIABLE);
    table.setVisibleColumns(JCTable.NOVALUE);
    table.setVisibleRows(5);
    table.setRowLabelDisplay(false);
    table.setColumnLabelDisplay(true);

    table.setResizeEven(true);
    // Range selection allows several ranges at once, and the Remove handler deletes each of them.
    table.setSelectionPolicy(JCTable.SELECT_RANGE);
    updateRemoveButton();
  }

  private void buildLayout()
      throws Exception
  {
    border2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    this.setLayout(borderLayout1);
    jButtonAdd.setText("Add");
    jButtonAdd.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonAdd_actionPerformed(e);
      }
    });
    jButtonRemove.setText("Remove");
    jButtonRemove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonRemove_actionPerformed(e);
      }
    });
    jPanelButtons.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setHgap(10);
    verticalFlowLayout1.setVgap(10);
    jPanelButtons.setBorder(border2);
    this.setBorder(null);
    this.add(table, BorderLayout.CENTER);
    this.add(jPanelButtons, BorderLayout.EAST);
    jPanelButtons.add(jButtonAdd, null);
    jPanelButtons.add(jButtonRemove, null);
  }

  /**
   * Loads the registered drivers from the configuration file.
   *
   * @param file com.taldatec.util.UserConfigFile
   */
  public void loadProperties(UserConfigFile file)
  {
    driverPanel.addDrivers(file);
    List deploytable = file.getTable(DRIVER_KEYS);
    // Deletes every row after row 0, so reloading replaces the list instead of appending; when
    // only row 0 exists, the count is 0.
    dataSource.deleteRows(1, dataSource.getNumRows()-1);
    for (Iterator it = deploytable.iterator(); it.hasNext();) {
      String[] entry = (String[]) it.next();
      Vector row = new Vector(3);
      // Loading the table also attempts registration, so the status shown reflects the loader's
      // state at load time.
      addDriverRow(row, entry[0], entry[1]);
      dataSource.addRow(Integer.MAX_VALUE, null, row);
    }
  }

  /**
   * Registers drivers in batches of maps keyed by JAR URL, because a map holds one class per JAR.
   * For entries (A, x.jar), (B, y.jar), (C, x.jar), the first call registers {x:A, y:B} and the
   * final call registers {x:C}. An entry with a malformed URL is printed and skipped, and the
   * final call runs even when the map is empty.
   */
  public static void loadDrivers(UserConfigFile file, DriverLoader driverLoader) {
    List deployTable = file.getTable(DRIVER_KEYS);
    URL url = null;
    Map entryMap = new HashMap();
    for (Iterator it = deployTable.iterator(); it.hasNext(); ) {
      String[] driverEntry = (String[])it.next();
      String driverClass = driverEntry[0];
      String jarFile = driverEntry[1];
      try {
        // The jar:file:<path>!/ form points at the root of the archive; addDriverRow builds the
        // same form, so its isRegistered lookup matches the URLs used here.
        url = new URL("jar:file:"+jarFile+"!/");
        // The map is keyed by JAR URL, so when a later entry names the same JAR, the entries
        // collected so far are registered first and a new map is started.
        if (entryMap.containsKey(url)) {
          driverLoader.registerDrivers(entryMap);
          entryMap = new HashMap();
        }
        entryMap.put(url, driverClass);
      }
      catch (MalformedURLException ex1) {
        ex1.printStackTrace();
      }
    }
    driverLoader.registerDrivers(entryMap);
  }

  /**
   * Always appends exactly three values in column order, even when registration fails. The status
   * is TRUE when the loader already knows the URL and class pair, or when registerDrivers returns
   * a non-empty result. It is FALSE when either argument is null, the URL is malformed or
   * registration returns nothing.
   */
  private void addDriverRow(Vector row, String driverClass,
                            String jarFile) {
    Boolean registered = Boolean.FALSE;
    URL url = null;
    try {
      url = new URL("jar:file:"+jarFile+"!/");
      if (driverClass != null && jarFile != null) {
        if (driverLoader.isRegistered(url, driverClass)) {
          registered = Boolean.TRUE;
        }
        else {
          Map drivers = new HashMap(2);
          drivers.put(url, driverClass);
          // A single-entry map is registered, and any non-empty result counts as success.
          if (driverLoader.registerDrivers(drivers).size() > 0) {
            registered = Boolean.TRUE;
          }
        }
      }
    }
    catch (MalformedURLException ex) {
      ex.printStackTrace();
    }
    row.add(driverClass);
    row.add(registered);
    row.add(jarFile);
  }

  /**
   * No validation is done, so saving is never blocked by this panel.
   */
  public boolean isOK()
  {
    return true;
  }

  /**
   * Stores the registered drivers in the configuration file.
   *
   * @param file com.taldatec.util.UserConfigFile
   */
  public void saveProperties(UserConfigFile file)
  {
    List drivers = new ArrayList();
    // Starts at 1 to skip the reserved row. The status column is not stored because it is
    // recomputed on every load.
    for (int i=1; i<dataSource.getNumRows(); i++) {
      String[] entry = new String[2];
      entry[0] = (String)dataSource.getTableDataItem(i, 0);
      entry[1] = (String)dataSource.getTableDataItem(i, 2);
      drivers.add(entry);
    }
    file.putTable(DRIVER_KEYS, drivers);
  }

  void jButtonAdd_actionPerformed(ActionEvent e)
  {
    driverPanel.setPreferredSize(new Dimension(600, 160));
    int r = JOptionPane.showOptionDialog(this, driverPanel,
        "Register JDBC Driver",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE, null,
        new String[] { "Add", "Cancel" }, "Add");
    // showOptionDialog returns the index of the chosen custom option, so "Add" at index 0 equals
    // OK_OPTION (0); Cancel gives 1, and closing the dialog gives -1.
    if (r == JOptionPane.OK_OPTION) {
      // A row is added even if registration fails, and it then shows Failed instead of being
      // rejected.
      if (driverPanel.isOK()) {
        Vector row = new Vector(3);
        addDriverRow(row, driverPanel.getDriverClass(),
                     driverPanel.getJarFilePath());
        dataSource.addRow(Integer.MAX_VALUE, null, row);
      }
    }
    updateRemoveButton();
  }

  void jButtonRemove_actionPerformed(ActionEvent e)
  {
    // Null means nothing is selected, and the handler then returns without changing the button
    // state.
    Collection cells = table.getSelectedCells();
    if (cells == null) return;
    for (Iterator it = cells.iterator(); it.hasNext(); ) {
      JCCellRange range = (JCCellRange) it.next();
      TableUtils.setRangeAfterCopy(range);
      // Deletes end_row - start_row + 1 rows; a range of rows 2 to 4 removes 3 rows.
      dataSource.deleteRows(range.start_row, range.end_row -
                            range.start_row + 1);
    }
    updateRemoveButton();
  }

  public void cellDisplay(JCCellDisplayEvent e)
  {
    // Only the Boolean status cells are rewritten as text; class names and JAR paths are displayed
    // unchanged.
    if (e.getCellData() instanceof Boolean) {
      if (((Boolean) e.getCellData()).booleanValue()) {
        e.setDisplayData("OK");
      }
      else {
        e.setDisplayData("Failed");
      }
    }
  }

  /**
   * Events received if a selection is about to happen. This
   * allows the user to modify the selection itself or to
   * cancel it.
   * Cancels selection of first row.
   * @param e a JCSelectEvent
   */
  public void beforeSelect(JCSelectEvent e)
  {
    // Cancels any selection starting at row 0, so the reserved row can never be selected and then
    // removed.
    if (e.getStartRow() == 0) {
      e.setCancelled(true);
      return;
    }
  }

  /**
   * Events received after a selection changed or was done.
   * @param e a JCSelectEvent
   */
  public void afterSelect(JCSelectEvent e)
  {
    updateRemoveButton();
  }

  /**
   * Events received while a selection happens; ignored.
   * @param e a JCSelectEvent
   */
  public void select(JCSelectEvent e)
  {
  }

  private void updateRemoveButton() {
    // Enabled only when something is selected and at least one driver row exists beyond row 0.
    jButtonRemove.setEnabled(table.getSelectedCells() != null &&
                             dataSource.getNumRows() > 1);
  }


  /**
   * Add a Transport Change Listener.
   * @param listener a TransportChangeListener
   */
  public synchronized void addTransportChangeListener(TransportChangeListener
       listener)
  {
    // Synchronized together with removal, so concurrent add and remove calls on the listener
    // vector do not interleave.
    transportChangeListeners.add(listener);
  }

  /**
   * Remove a Transport Change Listener.
   * @param listener a TransportChangeListeners
   */
  public synchronized void removeTransportChangeListener(TransportChangeListener
      listener)
  {
    transportChangeListeners.remove(listener);
  }

  /**
   * Notify all listeners.
   * @param e a TransportChangeEvent
   */
  protected void fireTransportAddressChanged(TransportChangeEvent e)
  {
    if (transportChangeListeners != null) {
      Vector listeners = transportChangeListeners;
      // The size is read once before the loop, so the number of listeners called is fixed when
      // notification starts.
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (TransportChangeListener) listeners.elementAt(i)).
            transportAddressChanged(e);
      }
    }
  }

  /**
   * Gets the panel for the preferences item.
   *
   * @return JPanel
   */
  public JPanel getPanel()
  {
    // The preferences framework embeds this component directly.
    return this;
  }

  /**
   * Get the short title of the item, i.e. the menu item title.
   *
   * @return String
   */
  public String getShortTitle()
  {
    return "JDBC Drivers";
  }

  /**
   * Gets the full title of the item.
   *
   * @return String
   */
  public String getTitle()
  {
    return "JDBC Driver Registration";
  }

  /**
   * Gets the description of the preferences item.
   *
   * @return String
   */
  public String getDescription()
  {
    return "Because of licensing and performance issues, MIB Explorer cannot bundle " +
        "JDBC drivers for any database type you might want to use. To load " +
        "a JDBC driver you have to add a row to the table below by specifying " +
        "the JDBC driver class name and the JAR file which contains the driver.";


  }

  /**
   * Gets a tooltip text for the preferences items.
   *
   * @return String
   */
  public String getTooltip()
  {
    // An empty string means no tooltip text is supplied.
    return "";
  }
}
