/*
 * Shows the configured SNMP targets in a sortable table above an editor panel, and reads and
 * writes those targets and their USM user profiles as numbered properties in a user configuration
 * file, with secrets optionally encrypted under a master password. load reads users before
 * targets, so each target row, whose row label is its GenTarget, shares the profile objects held
 * in users. Selecting a row hands that target to the editor panel, and the panel's changes flow
 * back into the row through its update listener. save commits pending edits, rebuilds the targets
 * map from the rows, checks the v3 users, and writes users and then targets. Data row 0 is a
 * hidden placeholder, so target loops start at 1, and column 0 holds 0 for at most one active
 * target and 1 for all others.
 */
package com.taldatec.explorer;

import com.taldatec.common.SortLabel;
import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.PopupListTable;
import com.taldatec.common.table.RowMove;
import com.taldatec.common.table.TableUtils;
import com.taldatec.commons.snmp.KeyLocalizerPanel;
import com.taldatec.commons.snmp.TargetEditorPanel;
import com.taldatec.commons.ui.UIObjectUpdateListener;
import com.taldatec.explorer.cfg.MIBExplorerConfig;
import com.taldatec.explorer.editors.CheckboxIntegerCellRenderer;
import com.taldatec.explorer.editors.cell.OctetStringCellEditor;
import com.taldatec.explorer.editors.cell.ValidatorValidationListener;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetEvent;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.PropertyEncrypter;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.cell.editors.JCIntegerCellEditor;
import com.klg.jclass.cell.renderers.JCLabelCellRenderer;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCEditCellEvent;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTraverseCellEvent;
import com.klg.jclass.table.JCTraverseCellListener;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserTable;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * One instance acts as every table, validation, editor and popup listener. Popup items and editor
 * panel actions reach actionPerformed and are told apart only by their command strings.
 */
public 
class TargetConfiguration extends JPanel 
  implements UserConfigurationListener, GenTargetListener,
             JCValidateListener, JCCellDisplayListener, 
             JCEditCellListener, JCSelectListener, 
             JCTraverseCellListener, ActionListener {
  
  // column names for the table with fixed string columns
  private static final String[] columnNames = { "Active", "Name", 
                                                "Last Updated", "MIB Set",  
                                                "Version", "Timeout (ms)", 
                                                "Retries",
                                                "Transport", "Address"
  };

  /**
   * Indexed like columnNames. A null entry means the column has no OctetString display format.
   * isPopupAllowed then disables the Format menu for it, and cellDisplay skips it. The array is
   * static, so it is shared by every panel instance.
   */
  private static OctetStringCellEditor[] columnEditors = 
    new OctetStringCellEditor[columnNames.length];
  
  /**
   * Long version labels. versionDisplayNames derives some short forms from them by dropping the
   * first four characters, so "SNMPv1" becomes "v1".
   */
  private static final String[] versionNames = {
    "SNMPv1",
    "SNMPv2c",
    "SNMPv3 /direct",
    "SNMPv3 /USM",
    "SNMPv3 /(D)TLS"
  };
  /**
   * Indexed by the numeric version stored in column 4, which cellDisplay replaces with the entry
   * at that index. For example, version 1 shows as "v2c" and version 3 shows as "v3 /direct".
   */
  private static final String[] versionDisplayNames = {
    versionNames[0].substring(4),
    versionNames[1].substring(4),
    "v2p",
    versionNames[2].substring(4),
    "v3 /USM",
    "v3 /(D)TLS"
  };
  /**
   * Transport choices handed to the editor panel in the constructor.
   */
  private static final String[] transportNames = {
    "UDP",
    "TCP",
    "TLS",
    "DTLS"
  };

  private BorderLayout layout = new BorderLayout();
  int editRow = 0;
  /**
   * Submenu of the table popup; isPopupAllowed enables or disables it on every right click,
   * depending on the clicked column.
   */
  JMenu formatMenu = new JMenu("Format");

  /**
   * Built from the config in the constructor. The instance methods use it for every encrypted
   * property.
   */
  private PropertyEncrypter encrypter;

  // the split pane
  private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

  // the built in popup allowed table with list support
  PopupListTable table = new ExtendedListTable() {
    // Only the name cell of the hidden placeholder row reports itself as editable. Every target
    // cell returns false, so target values change through the editor panel and its update
    // listener.
    public final boolean isEditable( int row, int col ) {
      if (col == 1) {
        if (row == 0) {
          return true;
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }

    /**
     * The popup menu is always allowed. The format menu is only
     * enabled for columns that have an OctetString editor.
     * @param x  mouse x position
     * @param y  mouse y position
     * @return always <code>true</code>.
     */
    public final boolean isPopupAllowed(int x, int y) {
      // Negative or out-of-range columns, such as a click outside the cells, are checked before
      // columnEditors is indexed, so they disable the menu instead of throwing.
      JCCellPosition pos = table.XYToCell(x, y);
      if (pos.column < 0 || pos.column >= columnNames.length ||
          columnEditors[pos.column] == null) {
        formatMenu.setEnabled(false);
      }
      else {
        formatMenu.setEnabled(true);
      }
      return true;
    }
    
    public final String getToolTipText(MouseEvent event) {
      JCCellPosition pos = XYToCell(event.getX(), event.getY());
      if (pos.column >= 0 && pos.row >= 0) {
        // Sorting reorders the view, so the view row under the mouse is mapped to its data row
        // before the value is read.
        int row = TableUtils.getDataRows(table, new int[] { pos.row })[0];
        Object value = dataSource.getTableDataItem(row, pos.column);
        if (value != null) {
          switch (pos.column) {
            case 0: {
              // Column 0 stores 0 for the active target and 1 for all others.
              if (((Integer)value).intValue() == 0) {
                return "Active Target";
              } else {
                return "Inactive Target";
              }
            }
            default: {
              return value.toString();
            }
          }
        }
      }
      return null;
    }
  };
    
  private UserConfigFile config;
  /**
   * Targets keyed by name. load fills it from the config, and save rebuilds it from the table
   * rows. addTarget, updateTarget and Delete Target keep it in step with single changes.
   */
  private Hashtable<String, GenTarget> targets  = new Hashtable<>();
  /**
   * Profiles keyed by the id under which they are listed in the config. loadUser uses that id as
   * the profile name, so lookups by getName() hit the same entries.
   */
  private Hashtable<String, UserProfile> users = new Hashtable<>();
  /**
   * Row 0 is the hidden placeholder. Each row from 1 on has its GenTarget as row label and holds
   * cells in columnNames order.
   */
  JCEditableVectorDataSource dataSource; 

  // editors and validators
  private JCComboBoxCellEditor userEditor = new JCComboBoxCellEditor();
  private JCStringValidator invalidCharValidator = new JCStringValidator() {
    public final boolean validate(Object obj) {
      boolean valid = super.validate(obj);
      if (valid) {
        if (obj == null) {
          return false;
        }
        String context = (String)obj;
        if ((context.indexOf('/') >= 0) && (context.indexOf('/') < 3)) {
          return false;
        }
        int last = context.lastIndexOf('/');
        if ((context.indexOf('/') != last) && (last >= 0)) {
          return false;
        }
      }
      return valid;
    }
    
  };
  private JCIntegerCellEditor timeoutEditor = new JCIntegerCellEditor();
  private JCIntegerValidator timeoutValidator = new JCIntegerValidator();
  private JCIntegerCellEditor retriesEditor = new JCIntegerCellEditor();
  private JCIntegerValidator retriesValidator = new JCIntegerValidator();
  /**
   * Choices for the MIB set combo; setMibSets puts an empty entry at index 0.
   */
  private String[] mibSets = new String[0];
  private JCComboBoxCellEditor mibSetEditor = new JCComboBoxCellEditor();
  private TableSorter sorter;
  /**
   * Session used for connectivity tests, engine ID discovery and the key localizer panel.
   */
  private Snmp snmp;
  private TargetEditorPanel editorPanel;


  /**
   * Wires the editor panel callbacks, creates the data source with only the placeholder row, and
   * builds the split layout, popup menu, listeners, date renderer, sorter and column styles.
   * Targets appear only after load, addTarget or the Add Target action.
   */
  public TargetConfiguration(UserConfigFile config, 
                             Snmp session)
  {
    this.config = config;
    this.encrypter = new PropertyEncrypter(config);
    this.snmp = session;
    editorPanel = new TargetEditorPanel();
    editorPanel.setUpdateListener(new UIObjectUpdateListener() {
      // Rejects an empty address. It then finds the row of the original target by object identity,
      // so the target's own name does not count as a duplicate. If no row matches, row stays 0,
      // which excludes only the placeholder from the name check.
      public boolean uiObjectVerification(Object src, Object updatedObj, Object originalObj) {
        GenTarget updatedTarget = (GenTarget)updatedObj;
        GenTarget originalTarget = (GenTarget)originalObj;
        if ((updatedTarget.getAddressString() == null) ||
            (updatedTarget.getAddressString().length() == 0)) {
          return false;
        }
        int row = 0;
        for (int i=1; i<dataSource.getNumRows(); i++) {
          GenTarget rTarget = 
            (GenTarget)dataSource.getTableRowLabel(i);
          if (rTarget == originalTarget) {
            row = i;
            break;
          }
        }
        return isUniqueName(updatedTarget.getName(), row);
      }

      // Accepts the change only if the name stays unique. For a target that has a row, the cells
      // are rewritten from the target.
      public boolean uiObjectUpdated(Object src, Object obj) {
        GenTarget target = 
            (GenTarget)obj;
        int row = 0;
        for (int i=1; i<dataSource.getNumRows(); i++) {
          if (dataSource.getTableRowLabel(i) == target) {
            row = i;
            break;
          }
        }
        if (isUniqueName(target.getName(), row)) {
          if (row > 0) {
            Vector v = toTableRow(target);
            // Starts at column 1, so the active flag in column 0 keeps its current value.
            for (int i=1; i<v.size(); i++) {
              dataSource.setTableDataItem(v.get(i),row,i);
            }
            dataSource.fireRowChanged(row);
          }
          return true;
        }
        else {
          return false;
        }
      }
    });
    // The editor panel's actions are also dispatched through actionPerformed; the key localization
    // commands there are not popup items.
    editorPanel.setTransportList(Arrays.asList(transportNames));
    editorPanel.addActionListener(this);

    // create the full sized data source with the correct size
    dataSource = new JCEditableVectorDataSource();
    dataSource.setNumColumns(columnNames.length);
    dataSource.setNumRows(0);
    // Placeholder row built from an empty target. It is hidden further down, and every loop over
    // targets starts at row 1 to skip it.
    dataSource.addRow(Integer.MAX_VALUE,
                      null,
                      toTableRow(new GenTarget("", new UdpAddress()))); // init frozen row
    dataSource.setColumnLabels(columnNames);

    try {
      setLayout(layout);
      add(splitPane, BorderLayout.CENTER);
      splitPane.setOneTouchExpandable(true);
      splitPane.add(table, "top");
      splitPane.add(editorPanel.getPanel(), "bottom");
      
      table.setDataSource(dataSource);

      table.setFrozenRows(1);

      table.setRowLabelDisplay(false);
      
      table.setPopupMenuEnabled(true);
    } 
    catch (Exception e) {
      // A failure while building the layout is only printed, and construction continues.
      e.printStackTrace();
    }

    invalidCharValidator.setInvalidChars("<>|\u201c^!\"\u00a7$%&/()=?\\`\u00b4'#+~*;:,");
    timeoutValidator.setMin(1);
    timeoutValidator.setMax(99999);
    retriesValidator.setMin(0);
    retriesValidator.setMax(99);
    timeoutEditor.addValidateListener(new ValidatorValidationListener(timeoutValidator));
    retriesEditor.addValidateListener(new ValidatorValidationListener(retriesValidator));

    // create the right click menu
    TablePopupMenu popup = table.getPopupMenu();
    // Each label doubles as the action command compared in actionPerformed, so renaming an item
    // means changing both places.
    popup.addItem("Set Active", this);
    popup.add(new JSeparator());
    popup.addItem("Add Target", this);
    popup.addItem("Duplicate Target", this);
    popup.addItem("Delete Target", this);
    popup.add(new JSeparator());
    popup.addItem("Move up", this);
    popup.addItem("Move down", this);
    popup.add(new JSeparator());
    popup.addItem("Test Connectivity", this);
    popup.addItem("Discover Engine ID", this);
    popup.add(new JSeparator());
    
    popup.add(formatMenu);
    // The action names are the commands that FormatAction.actionPerformed compares against.
    JMenuItem format = formatMenu.add(new FormatAction("Default"));
    format.setMnemonic('F');
    format = formatMenu.add(new FormatAction("Hexadecimal"));
    format.setMnemonic('H');
    format = formatMenu.add(new FormatAction("Decimal"));
    format.setMnemonic('D');
    
    // hide frozen first row
    table.setRowHidden(0, true);
    // Keeps the hidden placeholder as the single frozen row at the top.
    table.setFrozenRows(1);

    // add some event listeners
    table.addCellDisplayListener(this);
    table.addTraverseCellListener(this);
    table.addEditCellListener(this);
    table.addSelectListener(this);
    
    table.setHorizSBDisplay(2);
    // Shows Last Updated values as local date and time. Example: the ISO text has its "T" replaced
    // by a space and is cut to 19 characters, which drops any fraction of a second.
    table.setCellRenderer(Instant.class, new JCLabelCellRenderer() {
      public Component getRendererComponent(JCCellInfo ci,
                                            Object       data,
                                            boolean      selected)
      {
        Component c = super.getRendererComponent(ci, data, selected);
        if ((c instanceof JLabel) && (data instanceof Instant)) {
          JLabel l = (JLabel)c;
          String isoDateTime = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(
              LocalDateTime.ofInstant((Instant)data, ZoneId.systemDefault()));
          String isoDate = isoDateTime.replace('T', ' ').substring(0, 19);
          l.setText(isoDate);
        }
        return c;
      }
    });

    // set up sorting and column widths
    sorter = new TableSorter(table, dataSource, true);
    sorter.addSortColumn(1);
    for (int i=0; i<columnNames.length; i++) {
      table.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
    }

    // Column 0 gets its own style with a checkbox renderer for the integer active flag.
    JCCellStyle activeStyle = new JCCellStyle(table.getDefaultCellStyle());
    activeStyle.setCellRenderer(new CheckboxIntegerCellRenderer());
    table.setCellStyle(JCTable.ALLCELLS, 0, activeStyle);

    setPreferredSize(MIBExplorerConfig.getStandardDialogDimension(config));
    
    table.setFocusIndicator(4);
    
    // Registration makes Swing ask the table's getToolTipText override for each hover.
    ToolTipManager.sharedInstance().registerComponent(table);
  }
  
  /**
   * Picks the data row whose column 0 is 0, or row 1 when no row is marked active, and nothing
   * when only the placeholder exists. The data row is mapped to its view row for the selection,
   * because the sorter may have reordered rows. The chosen target is then loaded into the editor.
   */
  public void updateActiveRowSelection() {
    int toSelect = -1;
    if (dataSource.getNumRows() > 1) {
      // select the first target if none is marked active
      toSelect = 1;
      for (int i=1; i<table.getNumRows(); i++) {
        Integer active = (Integer)dataSource.getTableDataItem(i, 0);
        if ((active != null) && (active.intValue() == 0)) {
          toSelect = i;
          break;
        }
      }
    }
    if (toSelect > 0) {
      // setRowSelection expects view coordinates, while toSelect is a data row index.
      int selRow = ((SortableDataViewModel)table.getDataView()).getViewRow(toSelect);
      table.setRowSelection(selRow, selRow);
      selectTarget(toSelect, false);
    }
    
  }
  
  public TargetConfiguration()
  {
    this(null, null);
  }


  /**
   * Copies the list and prepends an empty choice for the table combo, so ["A", "B"] becomes ["",
   * "A", "B"]. The caller's list is left unchanged, and the editor panel gets the list without the
   * empty entry.
   */
  public void setMibSets(List<String> sets) {
    List<String> allSets = new ArrayList<>(sets);
    allSets.add(0,"");
    mibSets = allSets.toArray(new String[0]);
    mibSetEditor.setModel(new DefaultComboBoxModel<>(mibSets));
    editorPanel.setMibSetList(sets);
  }
  
  /**
   * Reads the numbered list Target0, Target1 and so on, up to the first missing or empty entry,
   * and loads each id with this panel's encrypter. Unlike load, it changes neither the table nor
   * the targets field.
   */
  public Hashtable loadAllTargets(UserConfigFile config) {
    // targets by name
    Hashtable loadedTargets = new Hashtable();

    // read every target
    int counter = 0;
    String targetId;

    // The post-increment makes the first key read "mibexplorer.Target0".
    while ((targetId = config.get("mibexplorer.Target" + (counter++), null))
           != null
           && targetId.length() > 0) {
      GenTarget target = loadTarget(config, encrypter, targetId);
      loadedTargets.put(targetId, target);
    }

    return loadedTargets;
  }

  /**
   * The vector must follow the columnNames order. Column 0 always starts as 1 (inactive); only
   * setActiveRow writes 0.
   */
  private static Vector toTableRow(GenTarget t) {
    Vector v = new Vector(columnNames.length);
    v.add(1); // active
    v.add(t.getName());
    v.add(t.getLastUpdated());
    v.add(t.getMIBSet());
    v.add(t.getVersion());
    v.add(t.getTimeout());
    v.add(t.getRetries());
    v.add(t.getAddressType());
    v.add(t.getAddressString());
    return v;
  }
  
  /**
   * Returns false without writing anything when a v3 USM target has no known user, or when the
   * user declines the ambiguous-name warning. On success, users are written before targets and the
   * divider position is stored.
   */
  public boolean save() {
    table.commitEdit(true);
    targets.clear();
    for (int i=1; i<dataSource.getNumRows(); i++) {
      GenTarget target = (GenTarget)dataSource.getTableRowLabel(i);
      // The target shown in the editor may carry unapplied field edits. updateTarget applies them,
      // and its result goes into the map in place of the row's object.
      if (target == editorPanel.getTarget()) {
        target = editorPanel.updateTarget();
      }
      // Rebinds non-direct users to the current profile object of the same name, so edits made to
      // profiles are saved with the target.
      if (!target.isDirectUser() && target.getUser() != null) {
        String userName = target.getUser().getName();
        if (userName != null && userName.length() > 0) {
          UserProfile user = users.get(userName);
          if (user != null) {
            target.setUser(user);
          }
        }
      }
      // Targets are keyed by name, so if two rows share a name, the later row replaces the earlier
      // one in the map.
      targets.put(target.getName(), target);
    }
    List<String> targetWithoutUser = new LinkedList<>();
    List<String> userNames = getUserNames();
    // Starts at row 0, so the placeholder is included; its null row label is why t is checked for
    // null.
    for (int i=0; i<dataSource.getNumRows(); i++) {
      GenTarget t = (GenTarget)dataSource.getTableRowLabel(i);
      if ((t != null) && (t.getVersion() == 3) && 
          (t.getTargetType() == GenTarget.TargetType.usmUser)) {
        UserProfile user = t.getUser();
        if ((user == null) || (!userNames.contains(user.getName()))) {
          targetWithoutUser.add(t.getName());
        }
      }
    }
    if (targetWithoutUser.size() > 0) {
      JOptionPane.showMessageDialog(this, 
           new String[] {
              "The following SNMPv3 targets do not have an USM user defined:",
              ""+targetWithoutUser,
              "Please assign an user for each target before saving the configuration!"
           }, "SNMPv3 Targets without USM User", JOptionPane.ERROR_MESSAGE);
      return false;
    }    
    // Reached only when every v3 USM target has a listed user.
    List<UserProfile> ambiguous = findAmbiguousUsers();
    if (ambiguous.size() > 0) {
      int result = JOptionPane.showConfirmDialog(this, 
           new String[] {
              "The following user profiles have ambigous security names: ",
              ambiguous+". ",
              "For correct authentication and encryption, it is highly recommended",
              "that two user profiles with the same security name have different",
              "localization engine IDs and at most one of them is not localized.",
              "Otherwise, it is not defined which user credentials are used.",
              "Do you want to save the target and user configuration anyway?"
           }, "Ambigous Security Names", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (result == JOptionPane.NO_OPTION) {
        return false;
      }
    }
    // Users are written first, so the profile ids that targets reference already exist when the
    // targets are written.
    saveAllUser();
    saveAllTargets();
    config.putInteger("mibexplorer.target.config.divider.location", splitPane.getDividerLocation());
    return true;
  }

  /**
   * Keys profiles by localization engine ID plus security name. When a profile hits a key already
   * seen, both it and the profile already stored under that key are reported. For example, two
   * profiles with the same security name and the same localization engine ID are both returned.
   * The set drops repeats, and the result is sorted by UserProfile's natural order.
   */
  private List<UserProfile> findAmbiguousUsers() {
    HashSet<UserProfile> result = new HashSet<>();
    Map<UsmUserTable.UsmUserKey, UserProfile> nonAmbiguousUsers = new HashMap<>();
    Enumeration<UserProfile> users = this.users.elements();
    while (users.hasMoreElements()) {
      UserProfile profile = users.nextElement();
      OctetString engineID = profile.getUser().getLocalizationEngineID();
      UsmUserTable.UsmUserKey key = new UsmUserTable.UsmUserKey(engineID, 
                                        profile.getUser().getSecurityName());
      UserProfile found = nonAmbiguousUsers.get(key);
      if (found != null) {
        result.add(profile);
        result.add(found);
      }    
      nonAmbiguousUsers.put(key, profile);
    }
    ArrayList<UserProfile> resultList = new ArrayList<>(result);
    // Requires UserProfile to be Comparable, otherwise the sort throws ClassCastException.
    Collections.sort(resultList);
    return resultList;
  }

  /**
   * Users are loaded first so that loadTarget(String) can rebind each target to the shared profile
   * instance. The table is then cut back to the placeholder row, and every listed target is
   * appended. Finally, the stored active target, if it is still listed, gets the active flag.
   */
  public void load() {
    // load all user
    loadAllUser();

    targets = new Hashtable<>();

    // clear first row set target selection
    dataSource.setNumRows(1);

    // read every profile from property file
    int counter = 0;
    String targetId;
    // Read before the loop so that the active flag can be applied once all rows exist.
    String activeTargetId = config.get("mibexplorer.ActiveTarget", null);

    while ((targetId = config.get("mibexplorer.Target" + (counter++), null))
            != null
            && targetId.length() > 0) {
      GenTarget loadedTarget = loadTarget(targetId);
      targets.put(targetId, loadedTarget);
      dataSource.addRow(Integer.MAX_VALUE, loadedTarget, 
                        toTableRow(loadedTarget));
    }
    GenTarget target = null;
    if (activeTargetId != null) {
      target = targets.get(activeTargetId);
    }
    // An active id that is no longer in the list leaves every row inactive.
    if (target != null) {
      setSelectedTarget(target);
    }
  }
  
  /**
   * Replaces users with the profiles listed under USMUser0, USMUser1 and so on, up to the first
   * missing or empty entry, then rebuilds the user choices.
   */
  public void loadAllUser() {
    users = new Hashtable<>();
    userEditor.removeAllItems();
    
    int counter = 0;
    String uId;

    while ((uId = config.get("mibexplorer.USMUser" + (counter++), null))
            != null
            && uId.length() > 0) {
      UserProfile user = loadUser(encrypter, config, uId);
      // loadUser returns null on any read error, and such ids are skipped.
      if (user != null) {
        users.put(uId, user);
      }
    }
    updateUserEditors();
  }

  /**
   * Rebuilds the combo and the editor panel list, both sorted by profile name.
   */
  private void updateUserEditors() {
    // update the user list (editor)
    userEditor.removeAllItems();
    // A leading null entry in the combo stands for no user; the list given to the editor panel has
    // none.
    userEditor.addItem(null);
    Vector users = getUserNames();
    Collections.sort(users); // sort the users
    ArrayList<UserProfile> userList = new ArrayList(users.size());
    for (Enumeration<String> u = users.elements(); u.hasMoreElements(); ) {
      UserProfile user = this.users.get(u.nextElement());
      userEditor.addItem(user);
      userList.add(user);
    }
    editorPanel.setUserList(userList);
  }

  /**
   * Writes 0 into column 0 of the given data row and 1 into every other row, the placeholder
   * included, then re-sorts. With two rows or fewer (the placeholder plus at most one target)
   * nothing is written.
   */
  private synchronized void setActiveRow(int row) {
    if (dataSource.getNumRows() <= 2) {
      return; // no target beside active
    }

    for (int i = 0; i < dataSource.getNumRows(); i++) {
      dataSource.setTableDataItem((i == row ? 0 : 1),
                                  i, 0);
    }
    sorter.sort();
  }

  
  /**
   * Returns the target objects themselves, not their names, sorted by GenTarget's natural order.
   */
  public Object[] getTargetIdentifiers() {
    Object[] all = targets.values().toArray();
    Arrays.sort(all);
    return all;
  }

  /**
   * Reads from the given config but decrypts with this panel's encrypter.
   */
  public GenTarget loadTarget(UserConfigFile cfg, String id) {
    return loadTarget(cfg, encrypter, id);
  }
  
  public static GenTarget loadTarget(final UserConfigFile cfg,
                               final PropertyEncrypter encrypter,
                               final String id) {
    // A non-numeric stored version throws NumberFormatException out of this method.
    int version = Integer.parseInt(cfg.get("mibexplorer.SNMP_" + id, "2"));
    String address = cfg.get("mibexplorer.Address_" + id, "127.0.0.1/161");
    String ta = cfg.get("mibexplorer.TargetTransport_" + id, "udp"); // direct set to lower case
    String ttype = cfg.get("mibexplorer.target.type_" + id, "usmKey");
    // An unknown type name makes valueOf throw IllegalArgumentException.
    GenTarget.TargetType targetType = GenTarget.TargetType.valueOf(ttype);
    GenTarget target = new GenTarget(id, ta, address);
    // usmKey, which is also the stored default, is only kept for version 3. Version 4 becomes
    // certified and every other version becomes community, so a target stored with type usmKey and
    // version 1 loads as community.
    if ((targetType == GenTarget.TargetType.usmKey) && (version != 3)) {
      targetType = (version == 4) ? GenTarget.TargetType.certified : GenTarget.TargetType.community;
    }
    target.setTargetType(targetType);
    // The community is stored as hex, encrypted or not, and decoded back to bytes. A missing entry
    // gives an empty community.
    if (version < 3) {
      String commStr = cfg.get("mibexplorer.Community_" + id, null);
      if (commStr != null) {
        commStr = decryptPassphraseToHexString(encrypter, cfg, commStr);
      }
      target.setCommunity(new OctetString((commStr == null) ? 
          new OctetString() : OctetString.fromHexString(commStr)));
    }
    else if (!target.isDirectUser()){
      target.setUser(getUser(cfg, id));
    }
    else {
      target.setUser(null);
    }
    // An absent or empty entry gives an empty engine ID rather than null, and the direct user
    // below is localized to that value.
    String engineIDStr = cfg.get("mibexplorer.TargetEngineID_" + id, null);
    if ((engineIDStr != null) && (engineIDStr.length() > 0)) {
      target.setEngineID(OctetString.fromHexString(engineIDStr));
    } else {
      target.setEngineID(new OctetString());
    }
    // Direct-user secrets are read through the same decryption helper as communities, so they may
    // be stored encrypted or as plain hex.
    if (target.isDirectUser()) {
      try {
        OctetString securityName = OctetString.fromHexString(decryptPassphraseToHexString(encrypter, cfg, cfg.get(
                "mibexplorer.target.direct.user.securityName_" + id, null)));
        String authProtocol = cfg.get(
                "mibexplorer.target.direct.user.auth.protocol_" + id, null);
        String privProtocol = cfg.get(
                "mibexplorer.target.direct.user.priv.protocol_" + id, null);
        // Blank or missing protocol strings mean no authentication or no privacy protocol.
        OID authOID = authProtocol == null || authProtocol.trim().length() == 0
                ? null : new OID(authProtocol);
        OID privOID = privProtocol == null || privProtocol.trim().length() == 0
                ? null : new OID(privProtocol);
        OctetString authKey = OctetString.fromHexString(decryptPassphraseToHexString(encrypter, cfg, cfg.get(
            "mibexplorer.target.direct.user.auth.key_" + id, "")));
        OctetString privKey = OctetString.fromHexString(decryptPassphraseToHexString(encrypter, cfg, cfg.get(
            "mibexplorer.target.direct.user.priv.key_" + id, "")));
        
        // The last argument localizes the user to the target's engine ID, so the stored values are
        // treated as keys for that engine. The profile name stays empty.
        UsmUser user = new UsmUser(
          securityName, authOID, authKey, privOID,
          privKey, target.getEngineID()
        );
        target.setUser(new UserProfile("", user));
      }
      catch (NullPointerException npe) {
        // incomplete direct user data: fall back to a USM user target
        target.setTargetType(GenTarget.TargetType.usmUser);
      }
    }

    String transport = cfg.get("mibexplorer.TargetTransport_" + id, "UDP");
    String addr = cfg.get("mibexplorer.Address_" + id, "127.0.0.1/161");
    target.setAddressType(transport);
    target.setAddressString(addr);

    target.setVersion(version);
    int timeout = Integer.parseInt(cfg.get("mibexplorer.Timeout_" + id, "2000"));
    int retries = Integer.parseInt(cfg.get("mibexplorer.Retries_" + id, "3"));
    target.setTimeout(timeout);
    target.setRetries(retries);
    // Context and context engine ID are stored as hex. An empty context string gives an empty
    // context, and a missing engine ID gives an empty one.
    String context = cfg.get("mibexplorer.USMContext_" + id, "");
    String engID = cfg.get("mibexplorer.USMContextEngineID_" + id, null);
    target.setContext(OctetString.fromHexString(context));
    if ((engID != null) && (engID.length() > 0)) {
      target.setContextEngineID(OctetString.fromHexString(engID));
    } else {
      target.setContextEngineID(new OctetString());
    }
    target.setMIBSet(cfg.get("mibexplorer.TargetMIBSet_" + id, null));
    // Parsed with Instant.parse, which matches the Instant.toString form that saveTarget writes.
    String lastUpdate = cfg.get("mibexplorer.target.lastUpdate_" + id, null);
    if (lastUpdate != null) {
      target.setLastUpdated(Instant.parse(lastUpdate));
    } else {
      target.setLastUpdated(null);
    }
    return target;
  }

  /**
   * Checks the in-memory map, not the table, so rows that have not been saved yet are not found.
   */
  public boolean isTarget(String name) {
    if (targets.get(name) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Repeats a non-empty key by appending it to itself until it reaches at least 8 bytes. A 3-byte
   * key grows from 3 to 6 to 12 bytes, and an 8-byte key is left as it is. An empty key stays
   * empty, and null returns null.
   */
  private static OctetString fromHexPadded(String s) {
    if (s == null) return null;
    OctetString key = OctetString.fromHexString(s);
    while (key.length() < 8 && key.length() > 0) {
      key.append(key);
    }
    return key;
  }
  
  public UserProfile getUser(String id) {
    return getUser(config, id);
  }
  
  /**
   * Looks up the profile id the target references under USMActive_<id> and loads that profile with
   * a new encrypter for the same config. Any exception is printed and null is returned.
   */
  public static UserProfile getUser(final UserConfigFile cfg, final String id) {
    try {
      String activeUserId = cfg.get("mibexplorer.USMActive_" + id, null);
      return loadUser(new PropertyEncrypter(cfg), cfg, activeUserId);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public boolean isUser(String id) {
    return users.containsKey(id);
  }

  /**
   * Returns the live map, so changes made by the caller change this panel's users.
   */
  public Hashtable<String, UserProfile> getUsers() {
    return users;
  }

  /**
   * Replaces the profiles and rebuilds the user choices.
   */
  public void setUsers(Hashtable<String, UserProfile> users) {
    this.users = users;
    updateUserEditors();
    // setSelectedTarget marks the row of the editor's target as active.
    if (editorPanel.getTarget() != null) {
      setSelectedTarget(editorPanel.getTarget());
    }
  }
  
  /**
   * Names follow the Hashtable's enumeration order, unsorted; updateUserEditors sorts them.
   */
  public Vector<String> getUserNames() {
    Vector<String> users = new Vector(this.users.size()+1);
    for (Enumeration<UserProfile> u = this.users.elements(); u.hasMoreElements(); ) {
      users.add(u.nextElement().getName());
    }
    return users;
  }

  public GenTarget getTarget(String target) {
    return targets.get(target);
  }
  
  /**
   * Get a list of all targets directly attached to the given user.
   * @param user the user name.
   * @return a list of user attached targets. Might be empty but would not be <code>null</code>.
   */
  public List<GenTarget> getTargetsForUser(String user) {
    List<GenTarget> attached = new ArrayList<>();
    for (Enumeration<GenTarget> en = targets.elements(); en.hasMoreElements(); ) {
      GenTarget t = en.nextElement();
      // A target counts as attached when its profile has the given name and that user is either
      // not localized or localized to exactly this target's engine ID.
      if ((t.getUser() != null) && (t.getUser().getName().equals(user)) && 
          ((!t.getUser().getUser().isLocalized()) ||
           ((t.getUser().getUser().getLocalizationEngineID().equals(t.getEngineID()))))) {
        attached.add(t);
      }
    }
    return attached;
  }
  
  /**
   * Loads from the config, then swaps the freshly read profile for the shared one in users with
   * the same name, so later profile edits reach this target. Direct users keep their own profile.
   */
  public GenTarget loadTarget(String name) {
    GenTarget target = loadTarget(config, encrypter, name);
    if (!target.isDirectUser() && target.getUser() != null) {
      UserProfile up = users.get(target.getUser().getName());
      if (up != null) {
        target.setUser(up);
      }
    }
    return target;
  }

  /**
   * Returns the SNMP4J target for the active target as stored in the config, not as marked in the
   * table, and reloads it from the properties on every call.
   */
  public Target getTarget() {
    String activeTarget = config.get("mibexplorer.ActiveTarget", null);
    if (activeTarget == null) {
      return null;
    }
    GenTarget t = loadTarget(activeTarget);
    if (t != null) {
      return t.getTarget();
    }
    return null;
  }

  /**
   * Returns null when no target row is selected, or when the selected target has no user.
   */
  public String getSelectedUserName() {
    int row = TableUtils.getFirstSelectedRow(table);
    GenTarget target = (row > 0) ? getTargetAt(row) : null;
    UserProfile user = (target == null) ? null : target.getUser();
    if (user == null) {
      return null;
    } else {
      return user.getName();
    }
  }


  /**
   * Reads one USM profile by id. Passphrases are decrypted and then padded by fromHexPadded. A
   * protocol is kept only if its passphrase is non-empty, so an empty auth passphrase gives no
   * authentication protocol. Any failure prints the trace and returns null.
   */
  private static UserProfile loadUser(final PropertyEncrypter encrypter, 
                                      final UserConfigFile cfg, 
                                      final String id) {
    try {
      String smName = cfg.get("mibexplorer.USMSecurityName_" + id, "");
      String authProtocol = cfg.get("mibexplorer.USMAuthProtocol_" + id, null);
      String privProtocol = cfg.get("mibexplorer.USMPrivProtocol_" + id, null);
      OID authOID = authProtocol == null ? null : new OID(authProtocol);
      OID privOID = privProtocol == null ? null : new OID(privProtocol);
      OctetString authPassphrase = fromHexPadded(decryptPassphraseToHexString(encrypter, cfg,
          cfg.get("mibexplorer.USMAuthPassphrase_" + id, "")));
      OctetString privPassphrase = fromHexPadded(decryptPassphraseToHexString(encrypter, cfg, 
          cfg.get("mibexplorer.USMPrivPassphrase_" + id, "")));
      boolean principal = cfg.getBoolean("mibexplorer.USMPrincipal_" + id, false);
      OctetString snmpEngineID = null;
      String engID = cfg.get("mibexplorer.USMLocalizationID_" + id, null);
      if ((engID != null) && (engID.length() > 0)) {
        try {
          snmpEngineID = OctetString.fromHexString(engID);
        }
        catch (Exception ex) {
          // ignore
        }
      }
      // The security name is stored as hex. With the LocalizationGrant.any argument, the user is
      // not tied to one engine by this call.
      UserProfile user = new UserProfile(id, new UsmUser(OctetString.fromHexString(smName),
              (((authPassphrase.length() == 0) ? null : authOID)),
              authPassphrase,
              ((privPassphrase.length() == 0) ? null : privOID),
              privPassphrase, snmpEngineID, UsmUser.LocalizationGrant.any));
      user.setPrincipal(principal);
      return user;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * True only when the master password feature is switched on and the key has at least 8 bytes.
   * Every encrypt and decrypt path checks this first; when it is false, secrets are read and
   * written as plain hex.
   */
  public static boolean isMasterPasswordValid(final UserConfigFile config) {
    return isMasterPasswordNeeded(config) && config.getMasterKey() != null &&                 
           config.getMasterKey().length >= 8;
  }

  public static boolean isMasterPasswordNeeded(final UserConfigFile config) {
    return config.getBoolean("mibexplorer.MasterPasswordNeeded", false);
  }

  /**
   * Stores the flag. If a master key exists, it also stores that key as a check value passed
   * through encryptPassphraseToHexString; otherwise it removes the check value.
   */
  public static void setMasterPasswordNeeded(final PropertyEncrypter encrypter,
                                             final UserConfigFile config, 
                                             boolean needed) {
    config.putBoolean("mibexplorer.MasterPasswordNeeded", needed);
    if (config.getMasterKey() != null) {
      OctetString validator = new OctetString(config.getMasterKey());
      config.put("mibexplorer.MasterPasswordCheck", encryptPassphraseToHexString(encrypter, config, validator));
    }
    else {
      config.remove("mibexplorer.MasterPasswordCheck");
    }
  }

  public static boolean isMasterPasswordCorrect(PropertyEncrypter encrypter, 
                                                UserConfigFile config) {
    String passCheck = decryptPassphraseToHexString(encrypter, config,
                                                    config.get("mibexplorer.MasterPasswordCheck", null));
    // No stored check value means there is nothing to verify, so any key is accepted.
    if (passCheck == null) {
      return true;
    }
    else if (passCheck.contains("#")){
      // passCheck invalid or could not be decrypted.
      return false;
    }
    // The result must equal the current master key byte for byte.
    OctetString validator = OctetString.fromHexString(passCheck);
    return validator.equalsValue(config.getMasterKey());
  }
  
  public PropertyEncrypter getPropertyEncrypter() {
    return encrypter;
  }
  
  /**
   * Encrypted secrets are stored as "<iv hex>#<cipher hex>". A value without '#' is already plain
   * hex and is returned unchanged, and so is any value when the master password is not valid. Null
   * input returns null on both paths: through that check, or through the exception handler when
   * indexOf throws.
   */
  public static String decryptPassphraseToHexString(PropertyEncrypter encrypter,
                                                    UserConfigFile config,
                                                    String encrypted) {
    String result = null;
    try {
      if (!isMasterPasswordValid(config)) {
        return encrypted;
      }
      // Split at the first '#': the text before it is the IV and the text after it is the
      // ciphertext, both as hex.
      int s = encrypted.indexOf('#');
      if (s < 0) return encrypted;
      OctetString ivHex = OctetString.fromHexString(encrypted.substring(0,s));
      OctetString encryptedHex = OctetString.fromHexString(encrypted.substring(s+1));
      byte[] decrypted = encrypter.decrypt(encryptedHex.toByteArray(), ivHex);
      result = new OctetString(decrypted).toHexString();
    }
    catch (Exception ex) {
      // replace invalid non-null strings with error message, that fails fast
      ex.printStackTrace();
      result = (encrypted != null && encrypted.contains("#")) ? new OctetString("<decryption failed>").toHexString() : encrypted;
    }
    return result;
  }
  
  /**
   * With a valid master password and non-empty input, returns "<iv hex>#<cipher hex>". Otherwise,
   * and on any encryption failure, it returns the plain hex of the input. A null argument throws
   * NullPointerException on both paths.
   */
  public static String encryptPassphraseToHexString(PropertyEncrypter encrypter,
                                                    UserConfigFile config,
                                                    OctetString plain) {
    if (!isMasterPasswordValid(config) || plain.length() == 0) {
      return plain.toHexString();
    }
    try {
      // Passed empty to the encrypter; its hex is written before the '#', which is where
      // decryptPassphraseToHexString reads the IV from.
      OctetString ivHex = new OctetString();
      OctetString encryptedHex;
      byte[] encrypted = encrypter.encrypt(plain.getValue(), ivHex, true);
      encryptedHex = new OctetString(encrypted);
      return ivHex.toHexString()+"#"+encryptedHex.toHexString();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return plain.toHexString();
    }
  }

  /**
   * Scans data rows for the first active flag of 0. If none is set it falls back to row 1, and it
   * returns null when only the placeholder exists.
   */
  public GenTarget getActiveTarget() {
    if (dataSource.getNumRows() > 1) {
      for (int i = 1; i < table.getNumRows(); i++) {
        GenTarget activeTarget = (GenTarget) dataSource.getTableRowLabel(i);
        Integer isActive = (Integer) dataSource.getTableDataItem(i, 0);
        if ((isActive != null) && (isActive.intValue() == 0)) {
          return activeTarget;
        }
      }
      return (GenTarget) dataSource.getTableRowLabel(1);
    }
    return null;
  }

  /**
   * Returns the live map, not a copy.
   */
  public Map<String, GenTarget> getTargets() {
    return targets;
  }

  /**
   * Writes every field under keys that end with the target's name, which loadTarget reads back by
   * id, so the name and the listed id must be equal. Non-direct targets store only their profile's
   * name under USMActive_; the profile itself is written only when saveUser is true.
   */
  public void saveTarget(GenTarget target, boolean saveUser) {
    String name = target.getName();
    config.put("mibexplorer.Address_" + name, target.getAddressString());
    config.put("mibexplorer.TargetTransport_" + name, target.getAddressType());
    config.put("mibexplorer.Retries_" + name, ""+target.getRetries());
    config.put("mibexplorer.Timeout_" + name, ""+target.getTimeout());
    config.put("mibexplorer.SNMP_" + name, ""+target.getVersion());
    // The community goes through the encryption helper, so it is stored encrypted only while the
    // master password is valid.
    config.put("mibexplorer.Community_" + name, (target.getCommunity() == null ?
               null : encryptPassphraseToHexString(encrypter, config, target.getCommunity())));
    config.put("mibexplorer.TargetMIBSet_" + name, target.getMIBSet());
    // Direct users have an empty profile name, so this also records it for them; loadTarget
    // ignores it for direct-user targets.
    if ((target.getUser() != null) && (target.getUser().getName() != null)) {
      config.put("mibexplorer.USMActive_" + name,
                 target.getUser().getName());
    }
    config.put("mibexplorer.USMContext_" + name,
               (target.getContext() == null) ? null : target.getContext().toHexString()
    );
    if (target.getContextEngineID() != null) {
      config.put("mibexplorer.USMContextEngineID_" + name,
                 new OctetString(target.getContextEngineID()).toHexString());
    } else {
      config.put("mibexplorer.USMContextEngineID_" + name,
                 null);
    }
    if (target.getEngineID() != null) {
      config.put("mibexplorer.TargetEngineID_" + name,
                 new OctetString(target.getEngineID()).toHexString());
    } else {
      config.put("mibexplorer.TargetEngineID_" + name,
                 null);
    }
    if (target.getTargetType() != null) {
      config.put("mibexplorer.target.type_" + name, target.getTargetType().toString());
    }
    else {
      config.put("mibexplorer.target.type_" + name, GenTarget.TargetType.usmKey.toString());
    }
    // Direct users store their security name, protocols and keys next to the target under the
    // direct.user keys, which loadTarget reads back.
    if (target.isDirectUser()) {
      putKeyProperty("mibexplorer.target.direct.user.securityName_" + name,
                     target.getUser().getUser().getSecurityName());
      putOidProperty("mibexplorer.target.direct.user.auth.protocol_" + name, 
                     target.getUser().getUser().getAuthenticationProtocol());
      putKeyProperty("mibexplorer.target.direct.user.auth.key_" + name, 
                     target.getUser().getUser().getAuthenticationPassphrase());
      putOidProperty("mibexplorer.target.direct.user.priv.protocol_" + name, 
                     target.getUser().getUser().getPrivacyProtocol());
      putKeyProperty("mibexplorer.target.direct.user.priv.key_" + name, 
                     target.getUser().getUser().getPrivacyPassphrase());
    }
    else if (saveUser) {
      saveUser(target.getUser());
    }
    // Written only when the target has a timestamp.
    if (target.getLastUpdated() != null) {
      config.put("mibexplorer.target.lastUpdate_" + name, target.getLastUpdated().toString());
    }
  }

  /**
   * Rewrites the name list from index 0 in map order and ends it with an empty entry. For example,
   * three targets fill Target0 to Target2, and Target3 is set to "". Readers stop at the first
   * empty entry, so older entries beyond it are ignored.
   */
  public void saveAllTargets() {
    //update the serialization counter
    int index = 0;

    for (GenTarget target : targets.values()) {
      saveTarget(target, true);
      config.put("mibexplorer.Target" + (index++), target.getName());
    }
    config.put("mibexplorer.Target" + index, "");

    // The active name comes from the table's flag column, which is what load uses to restore the
    // active row.
    GenTarget activeTarget = getActiveTarget();
    if (activeTarget != null) {
      config.put("mibexplorer.ActiveTarget",
                 activeTarget.getName());
    }
    else {
      config.remove("mibexplorer.ActiveTarget");
    }
  }

  /**
   * Removes the profile from the map and its properties, then rewrites the stored id list.
   */
  public void removeUser(String id) {
    users.remove(id);
    config.remove("mibexplorer.USMSecurityName_" + id);
    config.remove("mibexplorer.USMAuthProtocol_" + id);
    config.remove("mibexplorer.USMAuthPassphrase_" + id);
    config.remove("mibexplorer.USMPrivProtocol_" + id);
    config.remove("mibexplorer.USMPrivPassphrase_" + id);
    config.remove("mibexplorer.USMPrincipal_" + id);
    saveUserList();
  }
  
  /**
   * Writes one profile under keys ending with its name; null is ignored. The security name is
   * stored as plain hex, while passphrases go through putKeyProperty.
   */
  public void saveUser(UserProfile p) {
    if (p == null) return;
    config.put("mibexplorer.USMSecurityName_" + p.getName(),
               p.getUser().getSecurityName().toHexString());
    putOidProperty("mibexplorer.USMAuthProtocol_" + p.getName(), 
                   p.getUser().getAuthenticationProtocol());
    putKeyProperty("mibexplorer.USMAuthPassphrase_" + p.getName(), 
                   p.getUser().getAuthenticationPassphrase());
    putOidProperty("mibexplorer.USMPrivProtocol_" + p.getName(), 
                p.getUser().getPrivacyProtocol());
    putKeyProperty("mibexplorer.USMPrivPassphrase_" + p.getName(), 
                p.getUser().getPrivacyPassphrase());
    config.putBoolean("mibexplorer.USMPrincipal_" + p.getName(),
                       p.isPrincipal());
    // An empty value means not localized, matching loadUser, which treats empty as no engine ID.
    if (p.getUser().getLocalizationEngineID() == null) {
      config.put("mibexplorer.USMLocalizationID_" + p.getName(),"");
    }
    else {
      config.put("mibexplorer.USMLocalizationID_" + p.getName(),
                 p.getUser().getLocalizationEngineID().toHexString());
    }
  }

  /**
   * Null becomes "", which the direct-user path of loadTarget reads back as no protocol.
   */
  private void putOidProperty(String name, OID oid) {
    if (oid == null) {
      config.put(name, "");
    }
    else {
      config.put(name, oid.toString());
    }
  }
  
  /**
   * A null value is stored as "". Other values are stored as plain hex, or encrypted while the
   * master password is valid.
   */
  private void putKeyProperty(String name, OctetString value) {
    String valueHex = (value == null ? "" : value.toHexString());
    if (value != null && isMasterPasswordValid(config)) {
      valueHex = encryptPassphraseToHexString(encrypter, config, value);
    }
    config.put(name, valueHex);
  }

  /**
   * Stores the ids of all profiles, in map order, under the USMUser key through putArray.
   */
  private void saveUserList() {
    List users = new ArrayList(this.users.size()+1);
    for (Object u : this.users.keySet()) {
      users.add(u);
    }
    config.putArray("mibexplorer.USMUser", users);
  }
  
  /**
   * Writes each profile, then the id list.
   */
  public void saveAllUser() {
    Vector users = new Vector(this.users.size()+1);
    for (Enumeration en = this.users.elements(); en.hasMoreElements(); ) {
      UserProfile profile = (UserProfile)en.nextElement();
      saveUser(profile);
      users.add(profile.getName());
    }
    saveUserList();
  }

  /**
   * Despite its name, this marks every row whose target has this name as active, via setActiveRow,
   * and leaves the table selection unchanged. If several rows match, the last one ends up active,
   * because each call resets the others.
   */
  public void setSelectedTarget(GenTarget t) {
    for (int i=1; i<dataSource.getNumRows(); i++) {
      GenTarget ti = (GenTarget)dataSource.getTableRowLabel(i);
      if (t.getName().equals(ti.getName())) {
        setActiveRow(i);
      }
    }
  }
  /**
   * A null name yields the active target, and a known name yields its entry in the map.
   */
  public GenTarget getCurrentTarget(String name) {
    GenTarget currentTarget = null;
    if (name == null) {
      currentTarget = getActiveTarget();
    }
    if (name != null) {
      currentTarget = targets.get(name);
    }
    if (currentTarget == null) {
      currentTarget = new GenTarget(createUniqueTargetName("Default"), 
              new UdpAddress("127.0.0.1/161"));
      currentTarget.setAddressString("127.0.0.1/161");
      currentTarget.setAddressType("UDP");
      currentTarget.setVersion(0);
      currentTarget.setCommunity(new OctetString("public"));
    }
    return currentTarget;
  }
  
  /**
   * Tries the prefix, then "prefix 1", "prefix 2" and so on, comparing each candidate against both
   * the row label's name and the name cell. For example, with rows named "New Target" and "New
   * Target 1", the result is "New Target 2".
   */
  public String createUniqueTargetName(String prefix) {
    String checkName = prefix;
    int counter = 1;
    for (int i=1; i<dataSource.getNumRows(); i++) {
      GenTarget ti = (GenTarget)dataSource.getTableRowLabel(i);
      String tName = ti.getName();
      if (checkName.equals(tName) || checkName.equals(dataSource.getTableDataItem(i, 1))) {
        checkName = prefix+" "+(counter++);
        // Restarts the scan after each clash (the loop increment makes i equal 1 again), so every
        // new candidate is checked against all rows.
        i = 0;
      }
    }
    return checkName;
  }
    
  public void addTarget(GenTarget target) {
    // Renames only when the map already holds this name; names that are only in the table are not
    // checked here.
    if (targets.containsKey(target.getName())) {
      target.setName(createUniqueTargetName(target.getName()));
    }
    Vector v = toTableRow(target);
    dataSource.addRow(Integer.MAX_VALUE, target, v);
    // Writes the target's own properties but not its user profile.
    saveTarget(target, false);
    // Appends under the first empty index: with three targets stored, the name goes to
    // mibexplorer.Target3, and an empty entry after it ends the list.
    int index = 0;
    String id;
    while ((id = config.get("mibexplorer.Target" + index, null)) != null && id.length() > 0) {
      index++;
    }
    config.put("mibexplorer.Target" + index,
               target.getName());
    config.put("mibexplorer.Target" + (index + 1), "");
    // The map is updated last, after the row and the stored name list exist.
    targets.put(target.getName(), target);
  }

  public void targetChanged(GenTargetEvent e) {
  }

  /**
   * Stores the profile and writes it and the id list at once.
   */
  public void addUser(UserProfile user) {
    users.put(user.getName(), user);
    saveUser(user);
    saveUserList();
  }

  /**
   * Replaces the stored profile and points every non-direct target whose user has this name at the
   * new object, then persists it.
   */
  public void updateUser(UserProfile u) {
    users.put(u.getName(), u);
    // Starts at row 0; the placeholder's null label is skipped by the null check below.
    for (int i=0; i<dataSource.getNumRows(); i++) {
      GenTarget ti = getTargetAt(i);
      UserProfile ui = (ti == null || ti.isDirectUser()) ? null : ti.getUser();
      if (ui != null && ui.getName().equals(u.getName())) {
        ti.setUser(u);
      }
    }
    saveUser(u);
    saveUserList();
  }

  /**
   * A name that is not in the map goes through addTarget. Otherwise the map entry is replaced, the
   * target is saved with its user, and every row with this name gets the new object as label and
   * all cells, column 0 included, rebuilt by toTableRow.
   */
  public void updateTarget(GenTarget target) {
    boolean add = false;
    if (!targets.containsKey(target.getName())) {
      add = true;
    }
    if (add) {
      addTarget(target);
    }
    else {
      targets.put(target.getName(), target);
      saveTarget(target, true);
      for (int i=1; i<dataSource.getNumRows(); i++) {
        GenTarget ti = (GenTarget)dataSource.getTableRowLabel(i);
        if (target.getName().equals(ti.getName())) {
          dataSource.setRowLabel(i, target);
          List row = toTableRow(target);
          for (int j=0; j<row.size(); j++) {
            Object value = row.get(j);
            dataSource.setTableDataItem(value, i, j);
          } 
        }
      }
    }
  }
  
  /**
   * Dispatches on the command string from the popup items and the editor panel.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Add Target")) {
      // create a new target with default settings
      GenTarget current = new GenTarget(createUniqueTargetName("New Target"), 
                                        new UdpAddress("127.0.0.1/161"));
      current.setAddressString("127.0.0.1/161");
      current.setAddressType("UDP");
      // Version 1 is shown as "v2c" through versionDisplayNames.
      current.setVersion(1);
      current.setCommunity(new OctetString("public"));
      current.setRetries(1);
      current.setTimeout(1000);

      // The new row exists only in the table until save rebuilds the map and writes it to the
      // config.
      dataSource.addRow(Integer.MAX_VALUE, current, toTableRow(current));
      int lastRow = dataSource.getNumRows() - 1;
      table.makeRowVisible(lastRow);
      table.setRowSelection(lastRow, lastRow);
      
      // set in editor
      editorPanel.setTarget(current);
      editorPanel.beginTargetNameEditing();
    }
    else if (e.getActionCommand().equals("Move up")) {
      Collection selection = table.getSelectedCells();
      if (selection != null && selection.size() != 0) {
        JCCellRange[] selectedList = new JCCellRange[selection.size()];
        selection.toArray(selectedList);
        for (int i = 0; i < selectedList.length; i++) {
          TableUtils.setRangeAfterCopy(selectedList[i]);
        }

        for (int i = 0; i < selectedList.length; i++) {
          // start_row > 1 keeps the first target row from being moved into the placeholder's row
          // 0.
          if (selectedList[i].start_row > 1) {
            new RowMove(table, dataSource,
                        selectedList[i].start_row,
                        selectedList[i].end_row -
                        selectedList[i].start_row + 1, -1);
          }
        }
      }
    }
    else if (e.getActionCommand().equals("Move down")) {
      Collection selection = table.getSelectedCells();
      if (selection != null && selection.size() != 0) {
        JCCellRange[] selectedList = new JCCellRange[selection.size()];
        selection.toArray(selectedList);
        for (int i = 0; i < selectedList.length; i++) {
          TableUtils.setRangeAfterCopy(selectedList[i]);
        }

        for (int i = 0; i < selectedList.length; i++) {
          // A block that already ends at the last data row is not moved down.
          if (selectedList[i].end_row != dataSource.getNumRows() - 1) {
            new RowMove(table, dataSource,
                        selectedList[i].start_row,
                        selectedList[i].end_row -
                        selectedList[i].start_row + 1, 1);
          }
        }
      }
    }
    else if (e.getActionCommand().equals("Duplicate Target")) {
      int[] selectedRows = TableUtils.getSelectedRows(table);
      if (selectedRows.length == 0) {
        return;
      }
      Arrays.sort(selectedRows);
      // Only the lowest selected row is duplicated. Its name is looked up in the map, so a row
      // added but not saved yet resolves through getCurrentTarget's fallback to a fresh default
      // target.
      String fromName = (String)dataSource.getTableDataItem(selectedRows[0],1);
      GenTarget from = getCurrentTarget(fromName);
      GenTarget to = new GenTarget(createUniqueTargetName(fromName), 
                                        from.getAddress());
      to.setAddressString(from.getAddressString());
      to.setAddressType(from.getAddressType());
      to.setTargetType(from.getTargetType());
      to.setVersion(from.getVersion());
      to.setCommunity(from.getCommunity());
      to.setRetries(from.getRetries());
      to.setTimeout(from.getTimeout());
      to.setUser(from.getUser());
      to.setContext(from.getContext());
      to.setContextEngineID(from.getContextEngineID());
      to.setEngineID(from.getEngineID());
      
      dataSource.addRow(Integer.MAX_VALUE, to, toTableRow(to));

      int lastRow = dataSource.getNumRows() - 1;
      
      table.makeRowVisible(lastRow);
      table.setRowSelection(lastRow, lastRow);

      // set in editor
      editorPanel.setTarget(to);
      editorPanel.beginTargetNameEditing();
    }
    else if (e.getActionCommand().equals("Delete Target")) {
      // sort them in ascending order
      int[] sel = TableUtils.getSelectedRows(table);
      Arrays.sort(sel);

      for (int i = 0; i < sel.length; i++) {
        // each deleted row shifts the following rows up by one
        String oldName = (String)dataSource.getTableDataItem(sel[i] - i, 1);
        // Removes the stored per-target properties and the map entry. The stored name list is
        // rewritten the next time saveAllTargets runs from the map.
        config.remove("mibexplorer.Community_" + oldName);
        config.remove("mibexplorer.SNMP_" + oldName);
        config.remove("mibexplorer.Retries_" + oldName);
        config.remove("mibexplorer.Timeout_" + oldName);
        config.remove("mibexplorer.TargetMIBSet_" + oldName);
        config.remove("mibexplorer.USMContextEngineID_" + oldName);
        config.remove("mibexplorer.USMContext_" + oldName);
        config.remove("mibexplorer.TargetEngineID_" + oldName);
        targets.remove(oldName);

        dataSource.deleteRows(sel[i] - i, 1);
      }

      // clear selection and editor
      table.clearSelection();
      // The editor is cleared so that it does not keep showing a deleted target.
      editorPanel.setTarget(null);
      sorter.sort();
    }
    else if (e.getActionCommand().equals("Set Active")) {
      // Only with more than one target is there an active choice to make.
      if (dataSource.getNumRows() > 2) {
        // row 0 is fixed one
        int firstRow = TableUtils.getFirstMarkedRow(table);
        setActiveRow(firstRow);
      } 
    }
    else if (e.getActionCommand().equals("Discover Engine ID")) {
      // Shift fills in this session's own engine ID without sending any request.
      if ((e.getModifiers() & ActionEvent.SHIFT_MASK) > 0) {
        // only set local engine ID
        OctetString local = OctetString.fromByteArray(snmp.getLocalEngineID());
        editorPanel.setEngineIdFieldContent(local);
        editorPanel.updateTarget();
        return;
      }
      // Applies pending editor edits first, so discovery uses the address and timeout currently
      // shown.
      GenTarget target = editorPanel.updateTarget();
      // Run on the event thread after discovery, to re-select the row and refresh the editor with
      // the updated target.
      RowRunnable selectRunnable = new RowRunnable() {
        private int row;

        public final void setRow(int row) {
          this.row = row;
        }

        public final void run() {
          selectTarget(row, true);
        }
      };
      // A negative row means no target is marked, and discovery is not started.
      int row = TableUtils.getFirstMarkedRow(table);
      if (row < 0) {
        return;
      }
      selectRunnable.setRow(row);
      (new Thread(() -> {

        ProgressMonitor progressMonitor = new ProgressMonitor(TargetConfiguration.this, "Getting engine ID from "+target.getAddressString(), "", 0, 100);
        progressMonitor.setMillisToPopup(10);

        // set the ID for target
        EngineIdDiscovery discover =
            new EngineIdDiscovery(target);
        Thread t = new Thread(discover);
        t.start();
        
        // The outer thread polls while the inner thread blocks in discovery. Each 20 ms wait
        // advances the bar by the elapsed share of the timeout; after 500 ms with a 2000 ms
        // timeout, the bar shows 25.
        int counter = 0;

        // Stops when discovery finishes or the user cancels the monitor; a cancel does not stop
        // the inner thread.
        while (!discover.isDone() && !progressMonitor.isCanceled()) {
          synchronized (discover) {
            try {
              discover.wait(20);
              counter += 20;
              if (target.getTimeout() > 0) {
                // The target.getTimeout() > 0 check above keeps this division from dividing by
                // zero.
                final int progress = 100 * counter / target.getTimeout();
                SwingUtilities.invokeLater(() -> progressMonitor.setProgress(progress));
              }
            } catch (InterruptedException ex) {
              break;
            }
          }
        }
        // UI changes go back to the event thread. A cancelled monitor suppresses the timeout
        // message.
        SwingUtilities.invokeLater(() -> {
          progressMonitor.close();
          if (discover.getEngineId() != null) {
            OctetString localEngineID = new OctetString(discover.getEngineId());
            target.setEngineID(localEngineID);
            if (editorPanel.getTarget() == target) {
              editorPanel.setEngineIdFieldContent(localEngineID);
            }
            // remove a cached time entry for the discovered engine
            snmp.getUSM().getTimeTable().removeEntry(new OctetString(discover.getEngineId()));
          } else if (!progressMonitor.isCanceled()) {
            JOptionPane.showMessageDialog(this, "Engine ID discovery for '"+target.getAddressString()+"' timed out after "+target.getTimeout()+" milli seconds!", "Engine ID Discovery Timeout", JOptionPane.ERROR_MESSAGE);
          }
          // Selection and the editor refresh then run on the event thread as well.
          selectRunnable.run();
        });
      })).start();
    }
    else if (e.getActionCommand().equals("Localize Authentication Key")) {
      // Passes null as the privacy protocol; the privacy variant below passes both protocols.
      OctetString key = localizeKey(editorPanel.getEngineID(),
                        editorPanel.getAuthenticationProtocol(),
                        null,
                        editorPanel.getAuthKey());
      if (key != null) {
        editorPanel.setAuthKey(key);
      }
    }
    else if (e.getActionCommand().equals("Localize Privacy Key")) {
      // Uses the same engine ID and authentication protocol as the authentication variant, plus
      // the privacy protocol.
      OctetString key = localizeKey(editorPanel.getEngineID(),
                        editorPanel.getAuthenticationProtocol(),
                        editorPanel.getPrivacyProtocol(),
                        editorPanel.getPrivKey());
      if (key != null) {
        editorPanel.setPrivKey(key);
      }
    }
    else if (e.getActionCommand().equals("Test Connectivity")) {
      int row = TableUtils.getFirstSelectedRow(table);
      if (row <= 0) {
        JOptionPane.showMessageDialog(this,
                                      "Please select a target to test!",
                                      "No Target Selected",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      GenTarget target = (GenTarget) dataSource.getTableRowLabel(row);
      if (target == null) {
        return;
      }
      target.setAddress(null);
      PDU pdu = target.makePDU();
      pdu.add(new VariableBinding(new OID("1.3.6.1")));
      try {
        // getNext blocks until a response or the timeout. A timeout gives a null response, so
        // control falls through to the ping question below.
        ResponseEvent event = snmp.getNext(pdu, target.getTarget());
        // A response with an error status means the agent was reached but answered with an error,
        // which is reported separately from success.
        if (event != null && event.getResponse() != null) {
          if (event.getResponse().getErrorStatus() == PDU.noError) {
            JOptionPane.showMessageDialog(this,
                            "Test success! Agent returned:\n"+event.getResponse().getVariableBindings().toString(),
                            "Target '"+target.getName()+"' Validated",
                            JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          JOptionPane.showMessageDialog(this,
                            "Test failure! Agent unexpected error:\n"+
                            event.getResponse().getErrorStatusText(),
                            "Target '"+target.getName()+"' Not SNMP Compliant",
                            JOptionPane.WARNING_MESSAGE);
          return;
        }
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(this, "Invalid target. Test result:\n"+ex.getMessage(),
                                      "Target Invalid",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      int choice = JOptionPane.showConfirmDialog(this, 
        new String[] {
          "Test SNMP request timed out for target '"+target.getName()+"'.",
          "Do you want to ping the address?"
        }, "Time Out", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      if (choice == JOptionPane.OK_OPTION) {
        Address addr = target.getAddress();
        // Only IP-based addresses can be pinged; any other address type ends without a message.
        if (addr instanceof IpAddress) {
          IpAddress ipAddr = (IpAddress)addr;
          try {
            InetAddress adr = ipAddr.getInetAddress();
            boolean reachable = adr.isReachable(target.getTimeout());
            JOptionPane.showMessageDialog(this,
                      "Target '"+target.getName()+"' is "+(reachable ? "" : "not ")+"reachable.",
                      "Ping Result",
                      (reachable ? JOptionPane.INFORMATION_MESSAGE :
                                   JOptionPane.WARNING_MESSAGE)
            );
            return;
          }
          catch (IOException ex) {
            JOptionPane.showMessageDialog(this, 
                    "Ping on address '"+addr+"' failed: "+ex.getMessage(), 
                    "IO Failure", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
  }
 
  /**
   * Shows the localizer in a dialog. OK runs checkLocalization and returns the panel's key. Cancel
   * returns null, which the callers treat as keeping the current key.
   */
  private OctetString localizeKey(OctetString engineID, 
                                  OID authProtocol,
                                  OID privProtocol,
                                  OctetString key) {
    KeyLocalizerPanel panel = new KeyLocalizerPanel(snmp);
    panel.setAuthProtocol(authProtocol);
    panel.setPrivProtocol(privProtocol);
    panel.setEngineId(engineID);
    panel.setLocalizedKey(key);
    int result = JOptionPane.showConfirmDialog(this, panel.getPanel(), 
                                               "Localize Passphrase to Key", 
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE,
                                               null);
    if (result == JOptionPane.OK_OPTION) {
      panel.checkLocalization();
      return panel.getLocalizedKey();
    }
    return null;
  }
  /* events */
  
  public void cellDisplay(JCCellDisplayEvent e) {
    int col = e.getColumn();
    int row = e.getRow();

    // Negative rows belong to labels, which are left unchanged.
    if (row < 0) {
      return;
    }
    // Column 4 maps the numeric version to its short label, then falls through to the OctetString
    // formatting. That formatting only applies to columns with an editor in a non-default mode.
    switch (col) {
      case 4 : {
        if (e.getCellData() instanceof Number) {
          int v = ((Number)e.getDisplayData()).intValue();
          e.setDisplayData(versionDisplayNames[v]);
        }
      }
      // fall through
      default : {
        if (col >= 0 && col < columnNames.length && columnEditors[col] != null && columnEditors[col].getMode() != OctetStringCellEditor.MODE_DEFAULT) {
          OctetString v = (OctetString) e.getCellData();
          if (v != null) {
            e.setDisplayData(v.toString(':', columnEditors[col].getMode()));
          }
        }
      }
    }
  }

  public void beforeSelect(JCSelectEvent e) {
  }

  public void select(JCSelectEvent e) {
  }
  
  public void clearSelection() {
    table.clearSelection();
    editorPanel.setTarget(null);
  }
  
  /**
   * Acts only at the end of a selection gesture, so the editor is loaded once per completed
   * selection.
   */
  public void afterSelect(JCSelectEvent e) {
    if (e.getAction() == JCSelectEvent.END) {
      int row = TableUtils.getFirstSelectedRow(table);
      selectTarget(row, false);
    }
  }
  
  /**
   * Loads the row's target into the editor only for a target row (row > 0) that is the first
   * selected row, or when updateCurrent forces it. Any other case clears the editor.
   */
  private void selectTarget(int row, boolean updateCurrent) {
    if ((row > 0) && (updateCurrent || (TableUtils.getFirstSelectedRow(table) == row))) {
      GenTarget select = (GenTarget) dataSource.getTableRowLabel(row);
      // Forced calls first apply pending edits to the target currently in the editor, so switching
      // rows does not lose them.
      if (updateCurrent) {
        editorPanel.updateTarget();
      }
      editorPanel.setTarget(select);
    } else {
      editorPanel.setTarget(null);
    }
  }

  public void traverseCell(JCTraverseCellEvent jcTraverseCellEvent) {
  }

  public void afterTraverseCell( JCTraverseCellEvent e ) {
  }

  public void beforeEditCell(JCEditCellEvent e) {
    switch (e.getColumn()) {
      case 0: {  
        // allow editing only inactive targets
        int row = e.getRow();
        int col = e.getColumn();
        // An active target (value 0) cannot be edited in this column, so the only way to change
        // the active target is to mark another one.
        Integer active = (Integer)(table.getDataView().getDataSource().getTableDataItem(row, col));
        if (active != null && active.intValue() == 0) {
          e.setCancelled(true);
        }
        break;
      }
      case 1: {
        // name
        String name = (String)dataSource.getTableDataItem(e.getRow(), e.getColumn());
        if (name == null) {
          // invalid string
          e.setCancelled(true);
        }
        else {
          // Cancels the edit when the name cell already clashes with another row's name.
          e.setCancelled(!isUniqueName(name, e.getRow()));
        }
      }
    }
  }

  /**
   * True when no other target row has this name. Passing 0 as row skips only the placeholder, so
   * every target row is compared.
   */
  private boolean isUniqueName(String name, int row) {
      for (int i=1;i<dataSource.getNumRows();i++) {
        // Skips the row being edited, so a target's own name never counts as a duplicate.
        if (i == row) continue;
        String rowName = (String)dataSource.getTableDataItem(i, 1);
        if (name.equals(rowName)) {
          return false;
        }
      }
    return true;
  }

  public void editCell(JCEditCellEvent e) {
  }

  /**
   * The event row is a view row and is converted to a data row before it is used.
   */
  public void afterEditCell(JCEditCellEvent e) {
    editRow = 0;

    int viewRow = e.getRow();
    // Example: after sorting, view row 2 may correspond to data row 5.
    int idx = TableUtils.getDataRows(table, new int[] { viewRow })[0];

    if (e.getColumn() == 0) {
      setActiveRow(idx);
    }
    selectTarget(idx, true);
  }

  
  /**
   * A null value is invalid, and an unchanged value is accepted as is. Any other value is rejected
   * if some target row already has it as its name.
   */
  public void valueChangedBegin(JCValidateEvent e) {
    Object old = e.getOldValue();
    Object val = e.getValue();
    if (val == null) {
      e.setValid(false);
    }
    else if ((old != null) && (old.equals(val))) {
      // ok value has not changed
      return;
    }
    else {
      String newName = (String)val;
      // validate against existing target names
      for (int i=1; i<dataSource.getNumRows(); i++) {
        String targetName = (String)dataSource.getTableDataItem(i, 1);
        if (newName.equals(targetName)) {
          // name is already in use, don't allow
          e.setValid(false);
          break;
        }
      }
    }
  }

  public void valueChangedEnd(JCValidateEvent e) {
  }

  public void stateIsInvalid(JCValidateEvent e) {
    // nothing to do
  }

  /**
   * Vetoes deleting a profile that a non-direct target still references by name.
   */
  public void userConfigChanged(UserConfigurationEvent e) {
    if (e.getType() == UserConfigurationEvent.DELETE) {
      String user = e.getUser().getName();
      for (int i=1; i<dataSource.getNumRows(); i++) {
        GenTarget t = getTargetAt(i);
        if ((t == null) || t.isDirectUser() || (t.getUser() == null)) {
          continue;
        }
        if (user.equals(t.getUser().getName())) {
          // user is still configured in a target, don't allow delete
          e.setCanceled(true);
          break;
        }
      }
    }
  }
  
  private GenTarget getTargetAt(int row) {
    return (GenTarget)dataSource.getTableRowLabel(row);
  }
  
  /**
   * The divider is placed after the current event has been processed. The stored position is the
   * one written by save; when none is stored, the default is a 60/40 split.
   */
  public void setVisible(boolean aFlag) {
    super.setVisible(aFlag);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        int result = config.getInteger("mibexplorer.target.config.divider.location", -1);
        if (result >= 0) {
          splitPane.setDividerLocation(result);
        }
        else {
	  splitPane.setDividerLocation(0.6);
        }
      }
    });
  }
  
  /**
   * Returns false at the first target whose address (column 8) or transport (column 7) is null,
   * after warning about it.
   */
  public boolean checkTargets() {
    for (int i=1; i<dataSource.getNumRows(); i++) {
      String name = (String)dataSource.getTableDataItem(i, 1);
      String addr = (String)dataSource.getTableDataItem(i, 8);
      String transport = (String)dataSource.getTableDataItem(i, 7);
      if ((addr == null) || (transport == null)) {
        JOptionPane.showMessageDialog(this, new String[] {
          "Address type and address has to be provided for target",
          "'"+name+"'. Please provide them now."}, 
          "Invalid Address", JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    return true;
  }
  
  private interface RowRunnable extends Runnable {
    void setRow(int row);
  }

  /**
   * Runs the blocking SNMP4J engine ID discovery on its own thread. engineId stays null when
   * discovery returns nothing, and the caller then reports a timeout.
   */
  private final class EngineIdDiscovery implements Runnable {
    private byte[] engineId;
    private GenTarget target;
    private boolean done;

    public EngineIdDiscovery(final GenTarget target) {
      this.target = target;
    }

    public final byte[] getEngineId() {
      return this.engineId;
    }

    public final boolean isDone() {
      return done;
    }

    public final void run() {
      engineId = snmp.discoverAuthoritativeEngineID( target.getAddress(),
                                                     target.getTimeout() );
      done = true;
      // Wakes the polling thread that waits on this object, so it notices the finished discovery
      // before its next 20 ms timeout.
      synchronized (this) {
        this.notify();
      }
    }
  }

  /**
   * Reached only through the Format menu, which isPopupAllowed disables for columns without an
   * OctetString editor. It switches the clicked column's display mode and appends a format suffix
   * to its header.
   */
  final class FormatAction extends AbstractAction {


    public FormatAction(final String name) {
      super(name);
    }

    public final void actionPerformed(final ActionEvent ae) {
      JCCellPosition pos = table.getPopupCellPosition();
      // The column clicked when the popup opened is bounds-checked before columnEditors is
      // indexed.
      if (pos.column < 0 || pos.column >= columnNames.length) {
        return;
      }
      // Default clears the suffix, while Hexadecimal and Decimal append " [HEX]" or " [DEC]" to
      // the column name.
      if (ae.getActionCommand().equals("Default")) {
        columnEditors[pos.column].setMode(OctetStringCellEditor.MODE_DEFAULT);
        String formatStr = "";
        SortLabel label = (SortLabel)dataSource.getTableColumnLabel(pos.column);
        label.setLabel(columnNames[pos.column]+formatStr);
        dataSource.fireColumnLabelChanged(pos.column);
      }
      else if (ae.getActionCommand().equals("Hexadecimal")) {
        columnEditors[pos.column].setMode(OctetStringCellEditor.MODE_HEX);
        String formatStr = " [HEX]";
        SortLabel label = (SortLabel)dataSource.getTableColumnLabel(pos.column);
        label.setLabel(columnNames[pos.column]+formatStr);
        dataSource.fireColumnLabelChanged(pos.column);
      }
      else if (ae.getActionCommand().equals("Decimal")) {
        columnEditors[pos.column].setMode(OctetStringCellEditor.MODE_DEC);
        String formatStr = " [DEC]";
        SortLabel label = (SortLabel)dataSource.getTableColumnLabel(pos.column);
        label.setLabel(columnNames[pos.column]+formatStr);
        dataSource.fireColumnLabelChanged(pos.column);
      }
    }
  }

}
