/*
 * Runs a sequence of dialogs that changes or creates an SNMPv3 user profile on chosen targets.
 * Step 0 collects the users through ChangePasswordPanel, and step 1 lets the user move the
 * operation user's targets into a selection. Step 2 runs a ModifyThread that sends the new user to
 * each selected target and writes a status into a result table row by row. init must succeed
 * before show, because it builds wizards[0] and passwordPanel. After step 2, if the operation
 * user's own profile was replaced and some targets were left out or failed, those targets are
 * pointed at a timestamped copy of the old profile.
 */
package com.taldatec.explorer;

import com.taldatec.common.ProgressPanel;
import com.taldatec.common.ShufflePanel;
import com.taldatec.common.StandardWizard;
import com.taldatec.common.WizardStepList;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.Operations;
import com.taldatec.snmp.UserProfile;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OctetString;

/**
 * This class implements a wizard for changing a user's password. This requires
 * three steps:
 * <ol>
 * <ol>1. Specify the user to operate on.</ol>
 * <ol>2. Select the targets to apply the operation to.</ol>
 * <ol>3. Display results of operation.</ol>
 * </ol>
 * Finally, if the operation was successful, all targets and users must be
 * updated.
 */
public class PasswordWizard implements JCTableDataListener {
  /**
   * Specifies how to format the timestamp appended to the name of a replaced
   * user profile.
   */
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * Session used by ModifyThread both to discover engine IDs and to send the user modification.
   */
  private Snmp snmp;
  private TargetConfiguration configuration;
  /**
   * Holds one dialog per step; index 0 is built in init, index 1 each time step 1 is entered, and
   * index 2 when Finish is chosen.
   */
  private StandardWizard wizards[] = new StandardWizard[3];
  private JFrame frame;
  private ChangePasswordPanel passwordPanel;
  private ShufflePanel shufflePanel;
  /**
   * Targets not chosen for the change, with each row label holding its GenTarget; rows still here
   * after Finish are later pointed back to the old profile.
   */
  private JCVectorDataSource availableTargets = new JCVectorDataSource();
  /**
   * Targets chosen for the change; ModifyThread walks these rows in order, matching row i of the
   * result table.
   */
  private JCVectorDataSource selectedTargets = new JCVectorDataSource();
  private List<GenTarget> targets;
  /**
   * Package-visible so ModifyThread can disable its stop button when it ends.
   */
  ProgressPanel progressPanel;

  /**
   * Creates the wizard for changing a user's passwords from the specified window,
   * SNMP implementation and target configuration.
   *
   * @param f the parent frame for the wizard.
   * @param snmp SNMP implementation to use for running the wizard.
   * @param preferences configuration data for existing targets and users.
   */
  public PasswordWizard(JFrame f, Snmp snmp, TargetConfiguration preferences) {
    frame = f;
    this.snmp = snmp;
    configuration = preferences;
  }

  /**
   * Shared by every WizardStepList, each given the index of its own step.
   */
  private static String[] stepDescriptions = {
      "Specify the user to create or modify and the user whose security credentials should be used for the operation.",
      "Select targets to be modified.",
      "Perform operation and show results."
  };

  /**
   * Initializes the wizard.
   *
   * @return true if initialization was successful, false if no user profile
   *   with authentication is available.
   */
  public boolean init() {
    wizards[0] =
        new StandardWizard(frame, "Create/Modify User", true);
    wizards[0].setPrevButtonEnabled(false);
    wizards[0].setFinishButtonEnabled(false);
    wizards[0].setNextButtonEnabled(true);
    wizards[0].setLeftPanel(
        new WizardStepList(null, new Vector(Arrays.asList(stepDescriptions)), 0));

    // Keeps only names whose profile exists, has a name and has an authentication protocol; i--
    // undoes the shift after a removal, so for [a, b, c] with b rejected, i returns to 1 and c is
    // checked next.
    Vector user = configuration.getUserNames();
    Object userObject;
    Hashtable userSelect = new Hashtable();
    for (int i=0; i<user.size(); i++) {
      if (((userObject = configuration.getUsers().get(user.elementAt(i))) == null) ||
          ((UserProfile)userObject).getName() == null ||
          ((UserProfile)userObject).getUser().getAuthenticationProtocol() == null) {
        user.removeElementAt(i);
        i--;
      }
      else {
        // The lookup table is keyed by the profile's own name, which the panel receives together
        // with the filtered name list.
        userSelect.put(((UserProfile)userObject).getName(), userObject);
      }
    }
    // With no usable profile the wizard cannot run, so the caller gets false and should not call
    // show.
    if (user.size() == 0) {
      return false;
    }
    Collections.sort(user);
    passwordPanel = new ChangePasswordPanel(userSelect, user);
    // Registers wizards[0] as a listener of the panel.
    passwordPanel.addWizardListener(wizards[0]);
    return true;
  }

  /**
   * Shows the wizard and, when it is finished, applies the user modification
   * to the selected targets.
   */
  public void show() {
    wizards[0].setCenterPanel(passwordPanel);
    wizards[0].setLocationRelativeTo(frame);
    passwordPanel.populateOperationUsers();
    int wizardIndex = 0;
    int shownIndex;
    // shownIndex remembers which dialog was just displayed, because wizardIndex may already point
    // to the next step when the loop condition reads that dialog's result.
    do {
      shownIndex = wizardIndex;
      boolean show = true;
      switch(shownIndex) {
        // Next stays disabled until the panel reports that its input is complete.
        case 0: wizards[0].setNextButtonEnabled(passwordPanel.isReady());
                break;
        // Step 1 is rebuilt on every entry, so going back and picking another operation user
        // reloads its targets and discards earlier selections.
        case 1: availableTargets = new JCVectorDataSource();
                selectedTargets = new JCVectorDataSource();
                availableTargets.setNumColumns(2);
                availableTargets.setNumRows(0);
                availableTargets.setColumnLabel(0, "Target");
                availableTargets.setColumnLabel(1, "Address");
                targets = configuration.getTargetsForUser(passwordPanel.getOperationUserName());
                GenTarget target;
                Vector targetVector;
                for (int i=0; i<targets.size(); i++) {
                  target = targets.get(i);
                  targetVector = new Vector(2);
                  targetVector.addElement(target.getName());
                  targetVector.addElement(target.getAddress().toString());
                  // Integer.MAX_VALUE appends the row; the GenTarget becomes the row label, which
                  // later code reads back with getTableRowLabel.
                  availableTargets.addRow(Integer.MAX_VALUE, target, targetVector);
                }
                selectedTargets.setNumColumns(2);
                selectedTargets.setNumRows(0);
                selectedTargets.setColumnLabel(0, "Target");
                selectedTargets.setColumnLabel(1, "Address");
                shufflePanel = new ShufflePanel(availableTargets, selectedTargets);
                shufflePanel.setLeftTitle("Available Targets");
                shufflePanel.setRightTitle("Targets to Change");
                // Every change to the selection calls dataChanged, which enables Finish.
                selectedTargets.addTableDataListener(this);
                shufflePanel.setPreferredSize(passwordPanel.getPreferredSize());
                wizards[1] =
                    new StandardWizard(frame, "Create/Modify User", true);
                // With Next disabled, leaving step 1 forward ends the loop through Finish instead
                // of advancing the index.
                wizards[1].setNextButtonEnabled(false);
                wizards[1].setLeftPanel(
                    new WizardStepList(null, new Vector(Arrays.asList(stepDescriptions)), 1));
                wizards[1].setCenterPanel(shufflePanel);
                wizards[1].setSize(wizards[0].getSize());
                wizards[1].setLocationRelativeTo(frame);
                wizards[1].setFinishButtonEnabled(false);
                break;
      }
      // The result is read right after this call, so the loop relies on it returning only once the
      // dialog has been closed.
      wizards[wizardIndex].setVisible(true);
      // the wizard result is added to the step index; 2 finishes, 0 cancels
      if ((wizards[wizardIndex].getResult() == StandardWizard.RESULT_NEXT) && (wizardIndex == 0)) {
        // Refuses a new name that differs from the operation user and is already taken by another
        // profile.
        if (!passwordPanel.getTargetUserName().equals(
            passwordPanel.getOperationUserName()) &&
            configuration.isUser(passwordPanel.getTargetUserName())) {
          String message[] = {
              "The new user profile name already exists and",
              "it is also different from the old user profile name.",
              "Please select the old name if you want to change the",
              "user's passwords/keys, or select a new name to create a",
              "new user profile!"};
          JOptionPane.showMessageDialog(frame, message,
                    "Invalid User Name", JOptionPane.ERROR_MESSAGE);
          show = false;
        }
        else if (passwordPanel.getTargetUserName().length() == 0) {
          String message[] = {
              "The user profile name of the new user must not be empty.",
              "Please select the old name if you want to change the",
              "user's passwords/keys, or select a new name to create a",
              "new user profile!"};
          JOptionPane.showMessageDialog(frame, message,
                    "Invalid User Name", JOptionPane.ERROR_MESSAGE);
          show = false;
        }
        else if (passwordPanel.shouldModifyOperationUser() == false) {
          String message[] = {
              "Changing passwords without updating the local user might",
              "render the agent(s) inaccessible! Please keep the new",
              "user information for future reference.",
              "Press OK to proceed with the next step or Cancel to return",
              "to the last step of the wizard."};
          int result = JOptionPane.showConfirmDialog(frame, message,
                    "Confirm Unsafe Change",
                    JOptionPane.OK_CANCEL_OPTION);
          show = (result == JOptionPane.OK_OPTION);
        }
      }
      if (show) {
        wizardIndex+=wizards[wizardIndex].getResult();
      }
    } while (wizards[shownIndex].getResult() != StandardWizard.RESULT_FINISH &&
             wizards[shownIndex].getResult() != StandardWizard.RESULT_CANCEL);

    if (wizards[shownIndex].getResult() == StandardWizard.RESULT_FINISH) {
      UserProfile oldUserProfile = null;
      // Under a different name the old profile stays untouched and the new one is added only when
      // the operation user is to be modified.
      if (!passwordPanel.getTargetUserName().equals(
          passwordPanel.getOperationUserName())) {
        // a new user profile has to be created if modifications are necessary
        if (passwordPanel.shouldModifyOperationUser()) {
          configuration.addUser(passwordPanel.buildTargetProfile());
        }
      }
      else {
        // the profile's name is also used to identify the user object
        // -> if the profile gets modified then add a timestamp to the
        //    old profile's name
        if (passwordPanel.shouldModifyOperationUser()) {
          // Under the same name the old credentials are copied into a profile named like "name("
          // plus DATE_FORMAT timestamp plus ")"; it is added to the configuration only if the
          // later check needs it.
          oldUserProfile = new UserProfile(passwordPanel.getOperationUserName(),
        		passwordPanel.getOperationUser());
          Date now = new Date();
          SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
          oldUserProfile.setName(oldUserProfile.getName()+"("+
                                 dateFormat.format(now)+")");
          configuration.updateUser(passwordPanel.buildTargetProfile());
        }
      }
      // One row per selected target, in the same order, so ModifyThread can address row i of both
      // tables.
      JCEditableVectorDataSource resultDS =
          new JCEditableVectorDataSource();
      resultDS.setNumColumns(3);
      resultDS.setNumRows(0);
      resultDS.setColumnLabel(0, "Target");
      resultDS.setColumnLabel(1, "Address");
      resultDS.setColumnLabel(2, "Status");
      JCListTable resultTable = new ExtendedListTable();
      resultTable.setDataSource(resultDS);
      resultTable.setVisibleRows(20);
      resultTable.setVariableEstimateCount(20);
      resultTable.setRowLabelDisplay(false);
      resultTable.getDefaultCellStyle().setEditable(false);
      // Name and address columns size to their content, while the status column is fixed at 15
      // characters.
      for (int i=0; i<2; i++) {
        resultTable.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
      }
      resultTable.setCharWidth(2, 15);

      for (int i=0; i<selectedTargets.getNumRows(); i++) {
        GenTarget target = (GenTarget)selectedTargets.getTableRowLabel(i);
        Vector targetVector = new Vector(3);
        targetVector.addElement(target.getName());
        targetVector.addElement(target.getAddress().toString());
        targetVector.addElement("Waiting...");
        // The null row label means not yet succeeded; ModifyThread sets Boolean.TRUE on success,
        // and the restore step below relies on that.
        resultDS.addRow(Integer.MAX_VALUE, null, targetVector);
      }
      final ModifyThread modifyThread = new ModifyThread(resultDS);
      // Stop only sets the cancel flag, so the target in progress still finishes before the
      // remaining rows are marked Canceled.
      progressPanel = new ProgressPanel() {
        public final void stop() {
          modifyThread.cancel();
          setStopButtonEnabled(false);
        }
      };
      progressPanel.setComponent(resultTable);
      StandardWizard resultWizard =
        new StandardWizard(frame, "Create/Modify User - Results", true);
      wizards[2] = resultWizard;
      wizards[2].setLeftPanel(
          new WizardStepList(null, new Vector(Arrays.asList(stepDescriptions)), 2));
      resultWizard.setCenterPanel(progressPanel);
      // Every button starts disabled; ModifyThread enables the Cancel button, relabelled Close,
      // when it ends.
      resultWizard.setCancelButtonEnabled(false);
      resultWizard.setNextButtonEnabled(false);
      resultWizard.setPrevButtonEnabled(false);
      resultWizard.setFinishButtonEnabled(false);
      resultWizard.setCancelButtonText("Close");
      wizards[2].setSize(wizards[0].getSize());
      // Must come before start, because run uses the wizard reference when it finishes.
      modifyThread.setWizard(wizards[2]);
      resultWizard.setLocationRelativeTo(frame);
      // The thread is started before setVisible, which does not return until the results dialog
      // closes.
      modifyThread.start();
      resultWizard.setVisible(true);
      progressPanel.setStopButtonEnabled(false);
      // oldUserProfile is set only when the same name was modified, and the restore runs only if
      // some targets stayed unselected or any target failed or was canceled.
      if ((passwordPanel.shouldModifyOperationUser()) &&
          (oldUserProfile != null) &&
            ((availableTargets.getNumRows() > 0) || (!modifyThread.isSuccess()))) {
        configuration.addUser(oldUserProfile);
        // The operation user's live profile receives the new credentials while the timestamped
        // copy keeps the old ones for the targets that were not changed.
        UserProfile oldProfile = passwordPanel.getOperationProfile();
        oldProfile.setUser(passwordPanel.buildTargetProfile().getUser());
        configuration.saveUser(oldProfile);
        GenTarget userTarget;
        for (int i=0; i<resultDS.getNumRows(); i++) {
          // Failed, canceled and unreached targets all keep a null label here.
          if (resultDS.getTableRowLabel(i) == null) {
            // This target has not been processed successfully
            userTarget = configuration.getTarget((String)resultDS.getTableDataItem(i, 0));
            userTarget.setUser(oldUserProfile);
            configuration.saveTarget(userTarget, true);
          }
        }
        for (int i=0; i<availableTargets.getNumRows(); i++) {
          userTarget = configuration.getTarget(
              (String)availableTargets.getTableDataItem(i, 0));
          userTarget.setUser(oldUserProfile);
          configuration.saveTarget(userTarget, true);
        }
        configuration.updateUser(oldProfile);
      }
    }
  }

  /**
   * This thread actually changes the user data for the selected targets.
   */
  final class ModifyThread extends Thread {
    private JCEditableVectorDataSource ds;
    /**
     * Volatile because the stop button writes it on another thread while run reads it between
     * targets.
     */
    private volatile boolean canceled = false;
    private StandardWizard resultWizard;
    /**
     * Cleared by any failed, timed-out or canceled target; show reads it after the results dialog
     * closes.
     */
    private boolean succeeded = true;

    /**
     * Creates a new modify thread with the specified datasource being
     * the result table of the last wizard.
     *
     * @param ds JCEditableVectorDataSource
     */
    public ModifyThread(JCEditableVectorDataSource ds) {
      this.ds = ds;
    }

    /**
     * Sets the wizard reference to allow UI updates.
     *
     * @param wizard StandardWizard
     */
    public final void setWizard(StandardWizard wizard) {
      resultWizard = wizard;
    }

    /**
     * Cancel the user modification
     */
    public final void cancel() {
      canceled = true;
    }

    public final void run() {
      GenTarget target;
      GenTarget modifiedTarget;
      UserProfile userProfile;
      LogAdapter log = LogFactory.getLogger("SNMP.v3.USM.User.Modification");
      int i;
      // i outlives the loop so that, after a cancel, marking starts at the first target not
      // processed.
      for (i=0; !canceled && i<selectedTargets.getNumRows(); i++) {
        ds.setTableDataItem("Processing...", i, 2);
        modifiedTarget = (GenTarget)selectedTargets.getTableRowLabel(i);
        // The copy carries the new profile, while the unchanged modifiedTarget, still holding its
        // current credentials, is the one passed to Operations.addNewUser.
        target = new GenTarget(modifiedTarget);
        // set user profile with modified password/key
        userProfile = passwordPanel.buildTargetProfile();
        target.setUser(userProfile);
        try {
          // if the engine ID is known, we do not need to get an authoritative
          // PDU
          if ((target.getEngineID() != null) && (target.getEngineID().length() != 0) ||
              (target.getTarget(snmp) != null)) {
            // use the engine ID from the panel, else the target's engine ID
            byte[] authEngineID;
            // An engine ID entered in the panel takes precedence over the target's own.
            if ((authEngineID = passwordPanel.getEngineIdBytes()) == null) {
              authEngineID = target.getEngineID().getValue();
            }
            Operations.addNewUser(snmp, modifiedTarget, authEngineID, userProfile,
                true, passwordPanel.shouldModifyOperationUser(),
                passwordPanel.isCopyVacmGroup());
            if (log.isInfoEnabled()) {
              log.info(
                  modifiedTarget.toDetailedString()+
                  "\tnewEngineID="+new OctetString(authEngineID).toHexString()+
                  ", "+userProfile.toDetailedString());
            }
            ds.setTableDataItem("Success", i, 2);
            ds.setRowLabel(i, Boolean.TRUE);
            // The target is switched to the new profile only when its current user has the same
            // name; it is saved in either case.
            if (modifiedTarget.getUser().getName().equals(
                target.getUser().getName())) {
              modifiedTarget.setUser(userProfile);
              configuration.updateUser(userProfile);
            }
            configuration.saveTarget(modifiedTarget, true);
          }
          else {
            String error = "Timeout on engine ID discovery";
            log.error(target.toString()+": "+error);
            ds.setTableDataItem(error, i, 2);
            succeeded = false;
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          log.error(modifiedTarget.toDetailedString()+":\t"+ex.getMessage());
          ds.setTableDataItem(ex.getMessage(), i, 2);
          succeeded = false;
        }
      }
      // Rows never reached are marked Canceled; a cancel after the last target leaves nothing to
      // mark.
      if (canceled) {
        while (i < selectedTargets.getNumRows()) {
          log.warn(selectedTargets.getTableRowLabel(i).toString()+": Canceled.");
          ds.setTableDataItem("Canceled", i, 2);
          i++;
          succeeded = false;
        }
      }
      // Enabling Close is the only way the user can dismiss the results dialog.
      resultWizard.setCancelButtonEnabled(true);
      progressPanel.setStopButtonEnabled(false);
    }

    public final boolean isSuccess() {
      return succeeded;
    }
  }

  /**
   * Finish is enabled only while at least one target is selected.
   */
  public void dataChanged(JCTableDataEvent evt) {
    wizards[1].setFinishButtonEnabled(selectedTargets.getNumRows() > 0);
  }
}
