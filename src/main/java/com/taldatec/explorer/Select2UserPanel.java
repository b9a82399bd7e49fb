package com.taldatec.explorer;

import com.taldatec.common.WizardEvent;
import com.taldatec.common.WizardListener;
import com.taldatec.snmp.UserProfile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Selects two different users of the user configuration: the user whose credentials (and targets)
 * are used for an operation, and the user the operation is about (e.g. the user to delete). Ready
 * when two different users are selected.
 */
public class Select2UserPanel extends JPanel {

  private Hashtable users;
  private Vector userNames;
  private JComboBox operationUserCombo = new JComboBox();
  private JComboBox subjectUserCombo = new JComboBox();
  private transient Vector wizardListeners;
  private boolean ready;

  /**
   * @param users the UserProfile objects by user name.
   * @param userNames the names to offer, in the order shown.
   */
  public Select2UserPanel(Hashtable users, Vector userNames) {
    super(new GridBagLayout());
    this.users = users;
    this.userNames = userNames;
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    add(new JLabel("Operation user:"), c);
    c.gridy = 1;
    add(new JLabel("User to remove:"), c);
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(operationUserCombo, c);
    c.gridy = 1;
    add(subjectUserCombo, c);
    c.gridy = 2;
    c.weighty = 1.0;
    add(new JPanel(), c);
    operationUserCombo.addItemListener(e -> updateReady());
    subjectUserCombo.addItemListener(e -> updateReady());
  }

  /**
   * Fills both selections with the user names; the second preselects another user than the
   * first where there is one.
   */
  public void initUsers() {
    operationUserCombo.removeAllItems();
    subjectUserCombo.removeAllItems();
    for (int i = 0; i < userNames.size(); i++) {
      operationUserCombo.addItem(userNames.get(i));
      subjectUserCombo.addItem(userNames.get(i));
    }
    if (userNames.size() > 1) {
      subjectUserCombo.setSelectedIndex(1);
    }
    updateReady();
  }

  /**
   * The name of the user whose credentials are used.
   */
  public String getSelectedUser() {
    return (String) operationUserCombo.getSelectedItem();
  }

  public UserProfile getSelectedUserProfile() {
    return (UserProfile) users.get(getSelectedUser());
  }

  /**
   * The name of the user the operation is about.
   */
  public String getNewName() {
    return (String) subjectUserCombo.getSelectedItem();
  }

  /**
   * The USM security name of the user the operation is about.
   */
  public String getNewSecurityName() {
    UserProfile up = (UserProfile) users.get(getNewName());
    if ((up == null) || (up.getUser() == null)) {
      return getNewName();
    }
    return up.getUser().getSecurityName().toString();
  }

  public boolean isReady() {
    return ready;
  }

  private void updateReady() {
    boolean r = (getSelectedUser() != null) && (getNewName() != null) &&
        !getSelectedUser().equals(getNewName());
    if (r != ready) {
      ready = r;
      fireWizardEvent(new WizardEvent(this, ready, false));
    }
  }

  public synchronized void removeWizardListener(WizardListener l) {
    if ((wizardListeners != null) && wizardListeners.contains(l)) {
      Vector v = (Vector) wizardListeners.clone();
      v.removeElement(l);
      wizardListeners = v;
    }
  }

  public synchronized void addWizardListener(WizardListener l) {
    Vector v = wizardListeners == null ? new Vector(2) : (Vector) wizardListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      wizardListeners = v;
    }
  }

  private void fireWizardEvent(WizardEvent event) {
    Vector listeners = wizardListeners;
    if (listeners != null) {
      for (int i = 0; i < listeners.size(); i++) {
        ((WizardListener) listeners.elementAt(i)).updateWizardState(event);
      }
    }
  }
}
