/*
 * Shows the configured SNMPv3 USM users as a sortable, read-only table above a user editor panel,
 * and keeps the two in step. Each table row carries its UserProfile as the row label, and its five
 * display columns come from toRow. Data row 0 is a hidden placeholder, so every scan over users
 * starts at index 1. Popup commands add, copy, rename or remove users, and removal is first
 * offered to UserConfigurationListeners, any of which can veto it. The split divider position is
 * saved to and restored from the UserConfigFile.
 */
package com.taldatec.explorer;

import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.PopupListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.commons.snmp.UsmUserEditorPanel;
import com.taldatec.explorer.editors.cell.OctetStringCellEditor;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.TableDataModel;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.nonstandard.PrivAES192With3DESKeyExtension;
import org.snmp4j.security.nonstandard.PrivAES256With3DESKeyExtension;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class UserConfiguration
    extends JPanel
    implements JCValidateListener, JCCellDisplayListener, ActionListener
{
    /**
     * Column order must match the order in which toRow adds values.
     */
    private static final String[] columnLabels =
        {"User Name", "Security Name", "Auth Protocol", "Priv Protocol", "Principal"};

    /**
     * Display names for the authentication editor. The empty first entry stands for no protocol,
     * and getSecurityProtocol maps it to null.
     */
    private static final String[] authProtocolNames =
        {"", "MD5", "SHA-1", "SHA224", "SHA256", "SHA384", "SHA512"};
    /**
     * Display names for the privacy editor, in the form that getSecurityProtocolName returns them.
     */
    private static final String[] privProtocolNames =
        {"", "DES", "3DES", "AES128", "AES192", "AES256",
         "AES192-KeyExt3DES", "AES256-KeyExt3DES"};


    private BorderLayout layout = new BorderLayout();
    private transient Vector listeners;
    /**
     * Cells are never editable here, because edits go through usmEditorPanel. The tooltip shows
     * the full text of the cell under the mouse.
     */
    PopupListTable table =
        new ExtendedListTable()
        {
          public final boolean isEditable(int row,
                                                int col)
            {
          return false;
            }

        public final String getToolTipText(MouseEvent e)
        {
          JCCellPosition pos = XYToCell(e.getX(),e.getY());

          if (pos.column >= 0 && pos.row >= 0)
          {
            int row = pos.row;
            if (row >= 0 &&
                table.getDataView() instanceof SortableDataViewModel)
            {
              // A sorted view reorders rows, so the view row must be mapped back to its data row
              // before reading dataSource.
              row = ((SortableDataViewModel)table.getDataView()).
                  getDataRow(row);
            }
            Object item = dataSource.getTableDataItem(row,
                pos.column);

            if (item != null)
            {
              return item.toString();
            }
            else
            {
              return null;
            }
          }
          else
          {
            return null;
          }
        }
  };
  JCEditableVectorDataSource dataSource = new JCEditableVectorDataSource();
  private JCComboBoxCellEditor authEditor = new JCComboBoxCellEditor(authProtocolNames);
  private JCComboBoxCellEditor privEditor = new JCComboBoxCellEditor(privProtocolNames);
  private JCStringCellEditor stringEditor = new JCStringCellEditor();

  private TableSorter sorter;

  private UsmUserEditorPanel usmEditorPanel;
  private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

  private UserConfigFile config;

  /**
   * Given a user name, returns the names of the targets that use it. When null, the editor and
   * getUsingTargetsOfSelectedUser see an empty set.
   */
  private Function<String, Set<String>> usingTargetsLookup;



  public Function<String, Set<String>> getUsingTargetsLookup()
  {
    return usingTargetsLookup;
  }

  public void setUsingTargetsLookup(Function<String, Set<String>> usingTargetsLookup)
  {
    this.usingTargetsLookup = usingTargetsLookup;
  }

  /**
   * Constructs a user configuration.
   * @param config a preference file.
   */
  public UserConfiguration(UserConfigFile config)
  {
    super();
    new OctetStringCellEditor();
    this.config = config;

    dataSource.setNumColumns(columnLabels.length);
    dataSource.setColumnLabels(columnLabels);
    // Creates the hidden placeholder row 0 before any real user rows are appended.
    dataSource.setNumRows(1);
    usmEditorPanel = new UsmUserEditorPanel();
    usmEditorPanel.setUpdateListener(new UserProfileUpdateListener(this));

    table.setDataSource(dataSource);

    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    JCCellStyle cs;

    cs = new JCCellStyle(table.getDefaultCellStyle());
    cs.setCellEditor(authEditor);
    table.setCellStyle(JCTable.ALLCELLS, 2, cs);

    cs = new JCCellStyle(table.getDefaultCellStyle());
    cs.setCellEditor(privEditor);
    table.setCellStyle(JCTable.ALLCELLS, 3, cs);

    cs = new JCCellStyle(table.getDefaultCellStyle());
    // Removing the listener before adding it keeps this panel from being registered twice.
    stringEditor.removeValidateListener(this);
    stringEditor.addValidateListener(this);
    table.setCellStyle(JCTable.ALLCELLS, 0, cs);
    table.setPixelWidth(JCTable.ALLCELLS, JCTable.VARIABLE_ESTIMATE);

    sorter = new TableSorter(table, dataSource);
    // Sorts by user name, which is column 0.
    sorter.addSortColumn(0);

    TablePopupMenu popup = table.getPopupMenu();
    popup.addItem("Add User", this);
    popup.addItem("Edit Name", this);
    popup.addItem("Remove User", this);
    popup.addItem("Duplicate User", this);

    table.setFocusIndicator(4);
    // Each cell redraw refreshes the editor panel from the current selection.
    table.addCellDisplayListener(this);
    table.setHorizSBDisplay(2);
    ToolTipManager.sharedInstance().registerComponent(table);
  }

  public void clearSelection()
  {
    table.clearSelection();
    usmEditorPanel.setUserProfile(null, null);
  }

  public void cellDisplay(JCCellDisplayEvent ev)
  {
    int row = ev.getRow();

    if (row < 0) return;
    // Refreshes the editor panel for the first selected row. Events with a negative row, such as
    // header cells, are ignored.
    updateSelection(TableUtils.getFirstSelectedRow(table), false);
  }

  /**
   * Maps a snmp4j protocol OID to its display name. A null OID gives the empty string (no
   * protocol), and an OID that is not recognised gives null.
   */
  public static String getSecurityProtocolName(OID oid)
  {
    if (oid == null)
        return "";
    if (AuthMD5.ID.equals(oid))
      return "MD5";
    if (AuthSHA.ID.equals(oid))
      return "SHA-1";
    if (AuthHMAC128SHA224.ID.equals(oid))
      return "SHA224";
    if (AuthHMAC192SHA256.ID.equals(oid))
      return "SHA256";
    if (AuthHMAC256SHA384.ID.equals(oid))
      return "SHA384";
    if (AuthHMAC384SHA512.ID.equals(oid))
      return "SHA512";
    if (PrivDES.ID.equals(oid))
      return "DES";
    if (Priv3DES.ID.equals(oid))
      return "3DES";
    if (PrivAES128.ID.equals(oid))
      return "AES128";
    if (PrivAES192.ID.equals(oid))
      return "AES192";
    if (PrivAES256.ID.equals(oid))
      return "AES256";
    if (PrivAES192With3DESKeyExtension.ID.equals(oid))
      return "AES192-KeyExt3DES";
    if (PrivAES256With3DESKeyExtension.ID.equals(oid))
      return "AES256-KeyExt3DES";
    return null;
  }

  /**
   * Inverse of getSecurityProtocolName. It also accepts "SHA" as well as "SHA-1", and it returns
   * null for null, empty or unknown names.
   */
  public static OID getSecurityProtocol(String name)
  {
    if ((name == null) || (name.length() == 0))
        return null;
    if (name.equals("MD5"))
        return AuthMD5.ID;
    if (name.equals("SHA") || name.equals("SHA-1"))
        return AuthSHA.ID;
    if (name.equals("SHA224"))
        return AuthHMAC128SHA224.ID;
    if (name.equals("SHA256"))
        return AuthHMAC192SHA256.ID;
    if (name.equals("SHA384"))
        return AuthHMAC256SHA384.ID;
    if (name.equals("SHA512"))
        return AuthHMAC384SHA512.ID;
    if (name.equals("DES"))
        return PrivDES.ID;
    if (name.equals("3DES"))
        return Priv3DES.ID;
    if (name.equals("AES128"))
        return PrivAES128.ID;
    if (name.equals("AES192"))
        return PrivAES192.ID;
    if (name.equals("AES256"))
        return PrivAES256.ID;
    if (name.equals("AES192-KeyExt3DES"))
        return PrivAES192With3DESKeyExtension.ID;
    if (name.equals("AES256-KeyExt3DES"))
        return PrivAES256With3DESKeyExtension.ID;

    return null;
  }

  /**
   * Replaces all rows with the profiles in users. The table is cut back to the placeholder row,
   * each value is appended at the end, and the result is re-sorted. The keys are ignored.
   */
  public void setUsers(Hashtable users)
  {
    dataSource.setNumRows(1);
    Iterator it = users.values().iterator();
    while (it.hasNext())
    {
      UserProfile up = (UserProfile) it.next();
      dataSource.addRow(Integer.MAX_VALUE, up, toRow(up));
    }
    sorter.sort();
  }

  /**
   * Looks up the data row whose user name matches, then selects the matching view row. A null name
   * clears the editor panel and disables it.
   */
  public void setSelectedUser(String userName)
  {
    if (userName != null)
    {
      SortableDataViewModel sm = (SortableDataViewModel) table.getDataView();
      TableDataModel dm = sm.getDataSource();
      for (int i = 0; i < table.getNumRows(); i++)
      {
        if (userName.equals(dm.getTableDataItem(i, 0)))
        {
          table.setRowSelection(sm.getViewRow(i),
                                sm.getViewRow(i));
          updateSelection(i, false);
          break;
        }
      }
      TableUtils.getFirstSelectedRow(table);
    }
    else
    {
      updateSelection(-1, false);
    }
  }

  /**
   * Appends " 1", " 2" and so on until no row's name matches. Resetting i to 0 restarts the scan
   * at row 1 after each collision. Example: if "New User" and "New User 1" both exist, the result
   * is "New User 2".
   */
  private String uniqueUserName(String name)
  {
    int cnt = 1;
    String baseName = name;
    String newName = baseName;
    for (int i = 1; i < dataSource.getNumRows(); i++)
    {
      if (dataSource.getTableDataItem(i, 0).equals(newName))
      {
        newName = baseName + " " + (cnt++);
        i = 0;
      }
    }
    return newName;
  }

  /**
   * Fills and enables the editor only when row is the first selected row. Otherwise the editor is
   * emptied and disabled.
   */
  private void updateSelection(int row, boolean force)
  {
    if ((row >= 0) && (TableUtils.getFirstSelectedRow(table) == row))
    {
      usmEditorPanel.setEnabled(true);
    UserProfile up = getProfile(row);
      usmEditorPanel.setUserProfile(up,
                                    usingTargetsLookup == null ? Collections.emptySet() : usingTargetsLookup.apply(up.getName()));
    }
    else
    {
      usmEditorPanel.setUserProfile(null, null);
      usmEditorPanel.setEnabled(false);
    }
  }

  /**
   * Returns an empty set when nothing is selected or no lookup is set.
   */
  public Set<String> getUsingTargetsOfSelectedUser()
  {
    int row = TableUtils.getFirstSelectedRow(table);
    if (row < 0) return Collections.emptySet();
    UserProfile up = getProfile(row);
    if (usingTargetsLookup == null) return Collections.emptySet();
    return usingTargetsLookup.apply(up.getName());
  }


  /**
   * Builds a map from user name to profile, skipping row 0. If two rows shared a name, the later
   * row would replace the earlier one, and isNameFree is what keeps names distinct.
   */
  public Hashtable getUsers()
  {
    Hashtable users = new Hashtable(dataSource.getNumRows() + 10);
    for (int i = 1; i < dataSource.getNumRows(); i++)
    {
      UserProfile up = getProfile(i);
      users.put(up.getName(), up);
    }
    return users;
  }

  public void save()
  {
    // Stores the divider position in pixels under a fixed preference key.
    config.putInteger("mibexplorer.user.config.divider.location", splitPane.getDividerLocation());
  }

  public void load()
  {
    // A missing setting reads as -1, so the divider falls back to half of the split pane.
    int loc = config.getInteger("mibexplorer.user.config.divider.location", -1);
    if (loc >= 0) splitPane.setDividerLocation(loc);
    else
    {
      splitPane.setDividerLocation(0.5);
    }

  }


  /**
   * Checks every user in turn. For each protocol whose passphrase is null or shorter than eight
   * characters, it shows a warning and empties that protocol OID in place. This changes the stored
   * UsmUser itself. The method returns true on every path.
   */
  public boolean checkInconsistentUSMUsers()
  {
    for (int i = 1; i < dataSource.getNumRows(); i++)
    {
      UserProfile up = (UserProfile)dataSource.getTableRowLabel(i);

      OID authProtocol = up.getUser().getAuthenticationProtocol();
      OctetString authPass = up.getUser().getAuthenticationPassphrase();
      if ((authProtocol != null) &&
          ((authPass == null) || (authPass.length() < 8)))
      {
        JOptionPane.showMessageDialog(this,
                                      new String[]
                                      {
                                      "The authentication passphrase provided for user",
                                      "'"+up.getName()+"' has not the required minimum",
                                      "length of eight characters. Authentication has been",
                                      "disabled for this user."
                                      },
                                      "Invalid Authentication Passphrase",
                                      JOptionPane.WARNING_MESSAGE);
        up.getUser().getAuthenticationProtocol().setValue(new int[]{});
      }
      OID privProtocol = up.getUser().getPrivacyProtocol();
      OctetString privPass = up.getUser().getPrivacyPassphrase();
      if ( (privProtocol != null) &&
          ((privPass == null) || (privPass.length() < 8)) )
      {
        JOptionPane.showMessageDialog(this,
                                      new String[]
                                      {
                                      "The privacy passphrase provided for user",
                                      "'"+up.getName()+"' has not the required minimum",
                                      "length of eight characters. Privacy has been",
                                      "disabled for this user."
                                      },
                                      "Invalid Privacy Passphrase",
                                      JOptionPane.WARNING_MESSAGE);
        up.getUser().getPrivacyProtocol().setValue(new int[]{});
      }
    }
    return true;
  }

  /**
   * The row label holds the UserProfile that belongs to the row.
   */
  private UserProfile getProfile(int row)
  {
    return (UserProfile) dataSource.getTableRowLabel(row);
  }

  private void jbInit() throws Exception
  {
    this.setLayout(layout);
    this.add(splitPane, BorderLayout.CENTER);

    splitPane.setOneTouchExpandable(true);
    splitPane.add(table, JSplitPane.TOP);
    splitPane.add(usmEditorPanel.getPanel(), JSplitPane.BOTTOM);

    table.setRowLabelDisplay(false);
    // Hides the placeholder row 0 that the constructor created.
    table.setRowHidden(0, true);
    table.setPopupMenuEnabled(true);
    // Defers load to a later turn of the event dispatch thread, after construction has finished.
    SwingUtilities.invokeLater(
        new Runnable()
    {
      public void run()
      {
        load();
      }
    });
  }

  /**
   * Builds one row of display values in columnLabels order. The protocols are shown by name, and
   * the principal flag is shown as a Boolean.
   */
  static Vector toRow(UserProfile up)
  {
    Vector row = new Vector(columnLabels.length);

    row.add(up.getName());
    row.add(up.getUser().getSecurityName());
    row.add(getSecurityProtocolName(up.getUser().getAuthenticationProtocol()));
    row.add(getSecurityProtocolName(up.getUser().getPrivacyProtocol()));
    row.add(Boolean.valueOf(up.isPrincipal()));

    return row;
  }

  public void actionPerformed(ActionEvent ev)
  {

    if (ev.getActionCommand().equals("Add User"))
    {
      // A new user starts with an empty security name, empty passphrases and no authentication or
      // privacy protocol.
      UsmUser user = new UsmUser(new OctetString(), null, new OctetString(),
                                 null, new OctetString());
      UserProfile up = new UserProfile(uniqueUserName("New User"), user);
      dataSource.addRow(Integer.MAX_VALUE, up, toRow(up));
      int last = table.getNumRows() - 1;
      table.setRowSelection(last, last);
      table.makeRowVisible(last);
      // Puts the editor panel into name editing so the placeholder name can be replaced at once.
      usmEditorPanel.startUserNameEditing();
    }
    else
    if (ev.getActionCommand().equals("Remove User"))
    {
      int[] rows = TableUtils.getSelectedRows(table);
      // Sorted row indices let each earlier deletion be allowed for. Every deleted row shifts the
      // later rows up by one, hence rows[i] - i. Example: with rows 2 and 5 selected, row 2 is
      // deleted first and then row 4.
      Arrays.sort(rows);
      for (int i = 0; i < rows.length; i++)
      {
        UserProfile up = getProfile(rows[i] - i);
        UserConfigurationEvent uce = new UserConfigurationEvent(this, up, UserConfigurationEvent.DELETE);
        // Listeners may veto the deletion by setting the event canceled. The first veto shows a
        // warning and stops the loop, and rows already deleted stay deleted.
        fireUserConfigChanged(uce);
        if (!uce.isCanceled())
        {
          dataSource.deleteRows(rows[i] - i, 1);
        }
        else
        {
          JOptionPane.showMessageDialog(this,
                                        new String[]{"The USM user '"+up.getName()+"' is still referenced by one or more targets.",
                                        "Please remove those references before deleting this user!"},
                                        "USM User Still Referenced", JOptionPane.WARNING_MESSAGE);
          break;
        }
      }
      table.clearSelection();
      usmEditorPanel.setUserProfile(null, null);
      sorter.sort();
    }
    else
    if (ev.getActionCommand().equals("Duplicate User"))
    {
      int[] rows = TableUtils.getSelectedRows(table);
      if (rows.length == 0)
        return;

      Arrays.sort(rows);
      // Only the first selected row is duplicated. Its name gets " Copy" and then a number if that
      // name is already taken.
      UserProfile up = getProfile(rows[0]);
      UsmUser user = up.getUser();

      UserProfile newUser =
          new UserProfile(uniqueUserName(up.getName()+" Copy"),
                          new UsmUser(user.getSecurityName(),
                                      user.getAuthenticationProtocol(),
                                      user.getAuthenticationPassphrase(),
                                      user.getPrivacyProtocol(),
                                      user.getPrivacyPassphrase(),
                                      user.getLocalizationEngineID()));
      dataSource.addRow(Integer.MAX_VALUE, newUser, toRow(newUser));
      table.setRowSelection(dataSource.getNumRows()-1, dataSource.getNumRows()-1);
    }
	else if (ev.getActionCommand().equals("Edit Name"))
	{
      // Selects the view row of the marked row, which refreshes the editor panel through
      // cellDisplay.
      int row = TableUtils.getFirstMarkedRow(table);
	  if (row >= 0)
      {
        if (table.getDataView() instanceof SortableDataViewModel)
        {
          row = ((SortableDataViewModel)table.getDataView()).getViewRow(row);
        }
        table.setRowSelection(row, row);
	  }
	}
  }

  /**
   * Validates user-name edits from stringEditor only. A null value is rejected. A value that
   * differs from the old one is accepted only if no other row already uses it.
   */
  public void valueChangedBegin(JCValidateEvent e)
  {
    Object oldValue = e.getOldValue();
    Object newValue = e.getValue();

    if (e.getSource().equals(stringEditor) == false)
      return;

    if (newValue == null)
    {
      e.setValid(false);
      return;
    }

    if (((oldValue != null) && (!oldValue.equals(newValue))) ||
        ( (oldValue == null) && (newValue != null) )
      )
    {
      e.setValid(isNameFree((String)newValue, null));
    }
  }

  /**
   * Returns false if any user row other than up already has this name. The match is by object
   * identity. With up null, any row that has the name makes the result false.
   */
  boolean isNameFree(String name, UserProfile up)
  {
    for (int i = 1; i < dataSource.getNumRows(); i++)
    {
      if (name.equals(dataSource.getTableDataItem(i, 0)))
      {
        if ((up == null) || (up != dataSource.getTableRowLabel(i)))
        {
          return false;
        }
      }
    }
    return true;
  }

  public void valueChangedEnd(JCValidateEvent e) {}

  public void stateIsInvalid(JCValidateEvent e) {}

  // UserConfigurationListener listeners ---------------------------

  /**
   * Register a UserConfiguration Listener to receive events.
   *
   * @param listener The UserConfiguration listener.
   */
  public synchronized void addUserConfigurationListener(UserConfigurationListener listener)
  {
    if(listeners == null)
    {
      listeners = new Vector(2);
    }

    listeners.addElement(listener);
  }

  /**
   * Removes a UserConfiguration Listener.
   *
   * @param listener The UserConfiguration listener.
   */
  public synchronized void removeUserConfigurationListener(UserConfigurationListener listener)
  {
    if(listeners != null)
    {
      listeners.removeElement(listener);
    }
  }

  /**
   * Calls each registered listener in order on the calling thread with the same event object, so a
   * listener can read the cancel flag that an earlier listener set.
   */
  protected void fireUserConfigChanged(UserConfigurationEvent evt)
  {
    if (listeners != null)
    {
      Vector currentListeners = listeners;
      int size = currentListeners.size();

      for (int i = 0; i < size; i++)
      {
        ((UserConfigurationListener)currentListeners.elementAt(i)).userConfigChanged(evt);
      }
    }
  }

}
