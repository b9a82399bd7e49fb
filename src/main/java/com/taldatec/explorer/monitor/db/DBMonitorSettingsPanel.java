/*
 * A Swing form for entering JDBC connection settings: a driver class, a connection URL, a monitor
 * name, a user and a password, laid out in two columns by a GridBagLayout that the constructor
 * builds. The driver and URL fields are editable combo boxes. Callers fill their history lists
 * with setDrivers and setURLs, pick a value with setDriver and setURL, and read back either the
 * selected value or a history list with the selected entry first. The combo getters turn a null
 * selection into an empty string, while the text getters return the field contents as they are.
 */
package com.taldatec.explorer.monitor.db;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DBMonitorSettingsPanel
    extends JPanel
{
  JLabel jLabelDriver = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JComboBox jComboBoxDriverClass = new JComboBox();
  JLabel jLabelURL = new JLabel();
  JLabel jLabelName = new JLabel();
  JTextField jTextFieldName = new JTextField();
  JComboBox jComboBoxURL = new JComboBox();
  JLabel jLabelUser = new JLabel();
  JTextField jTextFieldUser = new JTextField();
  JLabel jLabelPassword = new JLabel();
  JPasswordField jPasswordField = new JPasswordField();

  public DBMonitorSettingsPanel()
  {
    // If building the layout fails, the error is only printed, so the panel still exists but may
    // be partly filled.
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
   * Column 0 holds the labels and column 1 the inputs; only the inputs get weightx 1.0, so they
   * alone stretch when the panel widens. The rows are driver (0), URL (label spans rows 1 and 2,
   * combo in row 2), name (3), user (4) and password (5).
   */
  private void jbInit() throws Exception
  {
    setLayout(gridBagLayout1);
    jLabelDriver.setText("JDBC Driver Class:");
    jLabelURL.setText("DB Connection URL:");
    jLabelName.setText("Monitor Name:");
    jComboBoxDriverClass.setEditable(true);
    jComboBoxURL.setEditable(true);
    jTextFieldName.setColumns(48);
    jLabelUser.setText("User:");
    jLabelPassword.setText("Password:");
    add(jLabelDriver,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                               GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0,
                               0));
    add(jLabelURL,
        new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jComboBoxDriverClass,
        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jLabelName,
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jTextFieldName,
        new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jComboBoxURL,
        new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jLabelUser,
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jTextFieldUser,
        new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jLabelPassword,
        new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                               GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
                               0));
    add(jPasswordField,
        new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
  }

  /**
   * Clearing, disabling and locking the field together leave the name field empty and closed to
   * input.
   */
  public void disableName()
  {
    jTextFieldName.setEnabled(false);
    jTextFieldName.setEditable(false);
    jTextFieldName.setText(null);
  }

  public String getURL()
  {
    Object item = jComboBoxURL.getSelectedItem();
    return item == null ? "" : item.toString();
  }

  public String getDriver()
  {
    Object item = jComboBoxDriverClass.getSelectedItem();
    return item == null ? "" : item.toString();
  }

  /**
   * This overrides Component.getName, so any code that asks this component for its name gets the
   * monitor-name text.
   */
  public String getName()
  {
    return jTextFieldName.getText();
  }

  public Vector getDrivers()
  {
    return getComboBoxValues(jComboBoxDriverClass);
  }

  /**
   * Returns null when nothing is selected. Otherwise it copies at most the first 10 items, removes
   * the first item equal to the selection, and puts the selection at index 0. For example, items
   * [a,b,c] with b selected give [b,a,c]. A typed value x that is not in the list gives [x,a,b,c],
   * so the result can hold 11 entries.
   */
  private Vector getComboBoxValues(JComboBox comboBox)
  {
    Vector values = new Vector(comboBox.getItemCount()+1);
    if (comboBox.getSelectedItem() == null) return null;
    int min = Math.min(comboBox.getItemCount(), 10);
    for (int i=0; i<min; i++)
    {
      values.addElement(comboBox.getItemAt(i));
    }
    values.removeElement(comboBox.getSelectedItem());
    values.insertElementAt(comboBox.getSelectedItem(), 0);
    return values;
  }

  public Vector getURLs()
  {
    return getComboBoxValues(jComboBoxURL);
  }

  public void setURLs(List v)
  {
    setComboBox(jComboBoxURL, v);
  }

  public void setDrivers(List v)
  {
    setComboBox(jComboBoxDriverClass, v);
  }

  private void setComboBox(JComboBox comboBox, List v)
  {
    // Each list element is appended in order after any items already present; the box is not
    // cleared first and duplicates are kept.
    for (Iterator it = v.iterator();it.hasNext();comboBox.addItem(
        it.next()))
    {
    }
  }

  /**
   * This overrides Component.setName, so it sets the monitor-name text.
   */
  public void setName(String name)
  {
    jTextFieldName.setText(name);
  }

  public void setUser(String user)
  {
    jTextFieldUser.setText(user);
  }

  public String getUser()
  {
    return jTextFieldUser.getText();
  }

  public String getPassword()
  {
    // The password's char array is turned into a String.
    return new String(jPasswordField.getPassword());
  }

  public void setURL(String url)
  {
    // Removing the first equal item before inserting at index 0 moves an existing entry to the top
    // instead of listing it twice. Selecting index 0 then makes it the value that getURL returns.
    jComboBoxURL.removeItem(url);
    jComboBoxURL.insertItemAt(url, 0);
    jComboBoxURL.setSelectedIndex(0);
  }

  public void setDriver(String driver)
  {
    // The same move-to-top-and-select steps as setURL, applied to the driver list.
    jComboBoxDriverClass.removeItem(driver);
    jComboBoxDriverClass.insertItemAt(driver, 0);
    jComboBoxDriverClass.setSelectedIndex(0);
  }

}
