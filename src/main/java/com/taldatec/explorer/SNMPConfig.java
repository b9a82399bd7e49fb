/*
 * Hosts the target configuration and the USM user configuration as tabs 0 and 1 below a toolbar of
 * add and delete buttons. Each button reaches this panel through a small adapter class and is
 * forwarded to the tab's panel as an ActionEvent with a fixed command string; add also switches to
 * the matching tab. Two change listeners react to tab switches. One copies the user list into the
 * targets or selects the user of the selected target. The other enables the delete buttons for the
 * shown tab and clears the other panel's selection. The two panels are set after construction, and
 * once both are present the user panel is loaded from the targets' users.
 */
package com.taldatec.explorer;

import com.taldatec.common.images.ToolBarUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>SNMPConfig</code> is the host panel for target and user
 * configuration.
 *
 */
public class SNMPConfig
   extends JPanel
   implements ChangeListener
{
  private BorderLayout layout = new BorderLayout();
  private JTabbedPane tabbedPane = new JTabbedPane();
  private TargetConfiguration targetConfiguration;
  private UserConfiguration userConfiguration;

  private JPanel topPanel = new JPanel();
  private JToolBar toolBar = new JToolBar();
  private BorderLayout toolBarLayout = new BorderLayout();
  private JButton addTargetButton = new JButton();
  private JButton deleteTargetButton = new JButton();
  private JButton addUserButton = new JButton();
  private JButton removeUserButton = new JButton();

  /**
   * Kept in a field so setTargetConfiguration() can detach it again.
   */
  private PanelsChangeListener tabListener;

  public SNMPConfig()
  {
    try
    {
      setLayout(layout);
      tabListener = new PanelsChangeListener(this);
      tabbedPane.addChangeListener(tabListener);
      topPanel.setLayout(toolBarLayout);
      addTargetButton.setToolTipText("Adds a new target to the list of known targets");
      addTargetButton.setText("Add Target");
      addTargetButton.addActionListener(new SNMPConfig_addTarget_actionAdapter(this));
      deleteTargetButton.setToolTipText("Deletes the selected target(s)");
      deleteTargetButton.setText("Delete Target");
      deleteTargetButton.addActionListener(new SNMPConfig_deleteTarget_actionAdapter(this));
      addUserButton.setToolTipText("Create a new USM user");
      addUserButton.setText("Add USM User");
      addUserButton.addActionListener(new SNMPConfig_newUser_actionAdapter(this));
      removeUserButton.setToolTipText("Deletes the selected USM user");
      removeUserButton.setText("Remove USM User");
      removeUserButton.addActionListener(new SNMPConfig_deleteUser_actionAdapter(this));
      add(tabbedPane, BorderLayout.CENTER);
      add(topPanel, BorderLayout.NORTH);
      topPanel.add(toolBar, BorderLayout.CENTER);
      toolBar.addSeparator();
      toolBar.add(addTargetButton);
      toolBar.add(deleteTargetButton);
      toolBar.addSeparator();
      toolBar.add(addUserButton);
      toolBar.add(removeUserButton);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    ToolBarUtils.setMinimumButtonSize(toolBar);
    tabbedPane.addChangeListener(this);
    // With true, the && in updateControls() short-circuits, so the user configuration, still null
    // at this point, is not touched.
    updateControls(true);

    addTargetButton.setIcon(MIBExplorerFrame.imageNew16);
    addUserButton.setIcon(MIBExplorerFrame.imageNew16);
    deleteTargetButton.setIcon(MIBExplorerFrame.imageDelete16);
    removeUserButton.setIcon(MIBExplorerFrame.imageDelete16);
  }

   /**
    * Switching to Targets copies the USM panel's users into the targets; switching to USM Users
    * selects the user of the selected target. Both steps need both panels to be set.
    */
   public void panels_stateChanged(ChangeEvent e)
   {
      if (tabbedPane.getSelectedIndex() == 0)
      {
         if ((userConfiguration != null) && (targetConfiguration != null))
         {
            updateTargetUsers();
         }
      }
      else if (tabbedPane.getSelectedIndex() == 1)
      {
         if ((userConfiguration != null) && (targetConfiguration != null))
         {
            userConfiguration.setSelectedUser(targetConfiguration.
               getSelectedUserName());
         }
      }
   }

   public TargetConfiguration getTargetConfiguration()
   {
      return targetConfiguration;
   }

   public UserConfiguration getUserConfiguration()
   {
      return userConfiguration;
   }

   public void setTargetConfiguration(TargetConfiguration targetConfiguration)
   {
      // When a target panel was already set, tabListener is detached, so later tab switches no
      // longer sync users.
      if (this.targetConfiguration != null)
      {
         tabbedPane.removeChangeListener(tabListener);
      }
      this.targetConfiguration = targetConfiguration;
      // Index 0 is what the rest of the class treats as the Targets tab.
      tabbedPane.add(targetConfiguration, "Targets", 0);
      if (userConfiguration != null)
      {
         // Once both panels exist, the user panel is loaded with the users known to the target
         // configuration.
         updateUsers();
      }
   }

   public void setUserConfiguration(UserConfiguration userConfiguration)
   {
      this.userConfiguration = userConfiguration;
      // Index 1 is what the rest of the class treats as the USM Users tab.
      tabbedPane.add(userConfiguration, "USM Users", 1);
      if (targetConfiguration != null)
      {
         updateUsers();
      }
   }

   public void updateUsers()
   {
      userConfiguration.setUsers(targetConfiguration.getUsers());
   }

   public void updateTargetUsers()
   {
      targetConfiguration.setUsers(userConfiguration.getUsers());
   }

   /**
    * Delete a user
    */
   public void deleteUser_actionPerformed(ActionEvent e)
   {
      // Acts only while the USM Users tab is shown.
      if (tabbedPane.getSelectedIndex() == 1)
      {
         userConfiguration.
            actionPerformed(new ActionEvent(this, e.getID(), "Remove User"));
      }
   }

   /**
    * Create a new user
    */
   public void newUser_actionPerformed(ActionEvent e)
   {
      // Switching tabs first fires both change listeners, and then the "Add User" command is sent.
      tabbedPane.setSelectedIndex(1);
      userConfiguration.
         actionPerformed(new ActionEvent(this, e.getID(), "Add User"));
   }

   /**
    * Delete target
    */
   public void deleteTarget_actionPerformed(ActionEvent e)
   {
      // Acts only while the Targets tab is shown.
      if (tabbedPane.getSelectedIndex() == 0)
      {
         targetConfiguration.
            actionPerformed(new ActionEvent(this, e.getID(), "Delete Target"));
      }
   }

   /**
    * New target
    */
   public void addTarget_actionPerformed(ActionEvent e)
   {
      // Switching to the Targets tab first fires both change listeners before "Add Target" is
      // sent.
      tabbedPane.setSelectedIndex(0);
      targetConfiguration.
         actionPerformed(new ActionEvent(this, e.getID(), "Add Target"));
   }

   /**
    * Updates controls according to active panel.
    */
   public void stateChanged(ChangeEvent e)
   {
      // Tab 0 enables Delete Target; every other index selects the user-side state.
      switch (tabbedPane.getSelectedIndex())
      {
         case 0:
         {
            updateControls(true);
            break;
         }
         default:
            updateControls(false);
      }
   }

   /**
    * Remove User is enabled only away from the Targets tab and only when no target uses the
    * selected user, so a user referenced by any target cannot be removed. The selection is cleared
    * in the panel that is now shown.
    */
   private void updateControls(boolean addDelete)
   {
      deleteTargetButton.setEnabled(addDelete);
      removeUserButton.setEnabled(!addDelete &&
         userConfiguration.getUsingTargetsOfSelectedUser().isEmpty());

      if (addDelete)
      {
         if (targetConfiguration != null)
         {
            targetConfiguration.clearSelection();
         }
      }
      else if (userConfiguration != null)
      {
         userConfiguration.clearSelection();
      }
   }

}

/**
 * Forwards button clicks to SNMPConfig.deleteTarget_actionPerformed(); the three adapters below
 * forward to the add-target, new-user and delete-user handlers in the same way.
 */
class SNMPConfig_deleteTarget_actionAdapter implements java.awt.event.ActionListener
{
   SNMPConfig adaptee;

   SNMPConfig_deleteTarget_actionAdapter(SNMPConfig adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteTarget_actionPerformed(e);
   }
}

class SNMPConfig_addTarget_actionAdapter implements java.awt.event.ActionListener
{
   SNMPConfig adaptee;

   SNMPConfig_addTarget_actionAdapter(SNMPConfig adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.addTarget_actionPerformed(e);
   }
}

class SNMPConfig_newUser_actionAdapter implements java.awt.event.ActionListener
{
   SNMPConfig adaptee;

   SNMPConfig_newUser_actionAdapter(SNMPConfig adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.newUser_actionPerformed(e);
   }
}

class SNMPConfig_deleteUser_actionAdapter implements java.awt.event.ActionListener
{
   SNMPConfig adaptee;

   SNMPConfig_deleteUser_actionAdapter(SNMPConfig adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteUser_actionPerformed(e);
   }
}

/**
 * Registered through tabListener, it passes tab changes to panels_stateChanged(), separately from
 * SNMPConfig's own stateChanged().
 */
class PanelsChangeListener
   implements ChangeListener
{

   private SNMPConfig snmpConfig;

   PanelsChangeListener(SNMPConfig snmpConfig)
   {
      this.snmpConfig = snmpConfig;
   }

   public void stateChanged(ChangeEvent e)
   {
      snmpConfig.panels_stateChanged(e);
   }
}
