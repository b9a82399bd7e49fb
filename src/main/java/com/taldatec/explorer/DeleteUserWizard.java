/*
 * Runs a three-step modal wizard that removes an SNMPv3 USM user from chosen agents. Step 0 picks
 * two users, step 1 moves targets of the selected user into a "to change" list, and step 2 runs a
 * background thread that sends a RowStatus destroy set per selected target while filling a status
 * table. init must return true before show is called. Row i of the selected-target source, the
 * result table and the thread's loop all refer to the same target. After the result dialog closes,
 * successful targets are given the selected user's profile and saved, and the other user is
 * removed from the configuration only if no target failed or was canceled.
 */
package com.taldatec.explorer;

import com.taldatec.common.ProgressPanel;
import com.taldatec.common.ShufflePanel;
import com.taldatec.common.StandardWizard;
import com.taldatec.common.WizardStepList;
import com.taldatec.common.table.FlexListTable;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.Operations;
import com.taldatec.snmp.UserProfile;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class DeleteUserWizard implements JCTableDataListener {

	private Snmp					snmp;
	private TargetConfiguration     configuration;
	/**
	 * One wizard dialog per step, indexed by step number; entry 0 is built in init, entry 1 in
	 * configureStep and entry 2 in show.
	 */
	StandardWizard					dialogs[] = new StandardWizard[3];
	private JFrame					frame;
	private Select2UserPanel           userPanel;
	private JComboBox				userCombo = new JComboBox();
	private ShufflePanel			shufflePanel;
	/**
	 * Both sources are replaced each time step 1 is configured; each row's label holds its
	 * GenTarget, which show and UserUpdate read back.
	 */
	private JCVectorDataSource 		availableSource = new JCVectorDataSource();
	private JCVectorDataSource		selectedSource = new JCVectorDataSource();
	private Vector                  targets;
	/**
	 * Package-private so UserUpdate.run can disable its stop button when processing ends.
	 */
	ProgressPanel                   progressPanel;
	
  /**
   * Shown in every step's left panel, with the step index marking which text is current.
   */
  private static String[] stepTexts = new String[] {
  		"Specify the user whose security credentials should be used for the remove operation and the user to be removed. The deleted user's roles will be taken over by the user used for the operation.",
  		"Select targets to be modified.",
  		"Perform operation and show results."};

	public DeleteUserWizard(JFrame aFrame, Snmp aSnmp, TargetConfiguration config) {
		this.frame = aFrame;
		this.snmp = aSnmp;
        configuration = config;
	}
	/**
	 * Initialize dialog. The return value indicates if the operation should be
     * started or not. If <code>true</code>, call {@link #show()} next.
	 */
	public boolean init() {
		dialogs[0] = new StandardWizard(frame, "SNMPv3 Delete User", true);
		dialogs[0].setPrevButtonEnabled(false);
		dialogs[0].setFinishButtonEnabled(false);
		dialogs[0].setLeftPanel(new WizardStepList(null, new Vector(Arrays.asList(stepTexts)), 0));
        // Names whose profile is missing or unnamed are dropped, so the panel only offers users
        // that resolve to a profile.
        Vector userNames = configuration.getUserNames();
		Hashtable users = new Hashtable();
		for (int i=0; i<userNames.size(); i++) {
			UserProfile up = configuration.getUsers().get(
														userNames.get(i));
			if ((up != null) && (up.getName() != null)) {
				users.put(up.getName(), up);
			}
			else {
				// remove user name from list if user has been deleted
				userNames.removeElementAt(i);
				// Stepping i back after a removal keeps the next name, now shifted down to i, from
				// being skipped; with [a, b, c] and b missing, i goes 1 to 0 and the loop then
				// checks c at 1.
				i--;
			}
		}
		// With no usable user the wizard cannot run, so the caller must not call show.
		if (userNames.size() == 0) return false;
		Collections.sort(userNames);
		userPanel = new Select2UserPanel(users, userNames);
		userPanel.addWizardListener(dialogs[0]);
		return true;
	}

	public void show() {
        final UserUpdate thread;
    
		dialogs[0].setCenterPanel(userPanel);
		dialogs[0].setLocationRelativeTo(frame);
		userPanel.initUsers();
		int count = 0;
		int current = 0;
		// a result of 2 finishes the wizard, 0 cancels it
		do {
			current = count;
			configureStep(count);
			
			dialogs[count].setVisible(true);
			// shouldAdvance returns true for every input, so each dialog result is added to the
			// step counter and acts as a step offset.
			if (shouldAdvance(count, dialogs[count].getResult())) {
				count += dialogs[count].getResult();
			}
		} while ((dialogs[current].getResult() != StandardWizard.RESULT_FINISH) && 
		         (dialogs[current].getResult() != StandardWizard.RESULT_CANCEL));
		if (dialogs[current].getResult() == StandardWizard.RESULT_FINISH) {
            final UserProfile newConfig = userPanel.getSelectedUserProfile();
		 	// Column 2 starts as "Waiting..." and is overwritten by UserUpdate as each target is
		 	// processed.
		 	final JCEditableVectorDataSource resultSource = new JCEditableVectorDataSource();
            resultSource.setNumColumns(3);
            resultSource.setNumRows(0);
            resultSource.setColumnLabel(0, "Target");
            resultSource.setColumnLabel(1, "Address");
            resultSource.setColumnLabel(2, "Status");
                    
            JCListTable resultTable = new FlexListTable();
            resultTable.setDataSource(resultSource);
            resultTable.setVisibleRows(20);
            resultTable.setVariableEstimateCount(20);
            resultTable.setRowLabelDisplay(false);
            resultTable.getDefaultCellStyle().setEditable(false);
                
            // Target and Address columns size to their content; Status gets a fixed width of 15
            // characters.
            for (int i=0; i<2; i++) {
                resultTable.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
            }
            resultTable.setCharWidth(2, 15);

            // Result row i pairs with selected row i. UserUpdate uses the same rows.
            for (int i=0; i<selectedSource.getNumRows(); i++) {
                GenTarget target = (GenTarget)selectedSource.getTableRowLabel(i);
                Vector row = new Vector(3);
                row.addElement(target.getName());
                row.addElement(target.getAddress().toString());
                row.addElement("Waiting...");
                // Integer.MAX_VALUE appends the row; its label stays null unless UserUpdate marks
                // the row successful, which show later checks.
                resultSource.addRow(Integer.MAX_VALUE, null, row);
            }

			thread = new UserUpdate(resultSource);
			progressPanel = 
				new ProgressPanel() {
					// Cancelling only sets a flag that the thread checks between targets, so a
					// request already in progress still completes.
					public void stop() {
						thread.cancel();
						setStopButtonEnabled(false);
					}
				};
			progressPanel.setComponent(resultTable);
			
			final StandardWizard result = new StandardWizard(frame, "SNMPv3 Delete User", true);
            thread.setResultDialog(result); 
            dialogs[2] = result;
			dialogs[2].setLeftPanel(new WizardStepList(null, new Vector(Arrays.asList(stepTexts)), 2));
			result.setCenterPanel(progressPanel);
			result.setCancelButtonEnabled(false);
			result.setNextButtonEnabled(false);
			result.setPrevButtonEnabled(false);
			result.setFinishButtonEnabled(false);
			result.setCancelButtonText("Close");
			
			// Step 1's size is reused, so the result dialog matches the previous pages.
			dialogs[2].setSize(dialogs[1].getSize());
			
			thread.setResultDialog(dialogs[2]);
			result.setLocationRelativeTo(frame);
			// The thread starts before the modal dialog is shown because setVisible blocks until
			// the dialog closes, and only the thread enables Close once all rows are done.
			thread.start();
			result.setVisible(true);

            if (newConfig != null) {
                // if targets should be changed
                if (selectedSource.getNumRows() > 0) {
                    for (int i=0; i<resultSource.getNumRows(); i++) {
                    	// Only rows labelled by UserUpdate as successful are reassigned; the
                    	// target is looked up again by the name in column 0 and saved with the
                    	// selected user's profile.
                    	if (resultSource.getTableRowLabel(i) != null) {
                            GenTarget target = configuration.getTarget(
                                    (String)resultSource.getTableDataItem(i, 0));
                            target.setUser(newConfig);
                            configuration.saveTarget(target, true);
                    	}
                    }
                }
                // Any failure, timeout, exception or cancellation clears overallSuccess, keeping
                // the user in the configuration.
                if (thread.isOverallSuccess()) {
					// delete old user
					configuration.removeUser(userPanel.getNewName());
                }
            }
		}
	}

	/**
	 * Returns true for every step and result, so show applies each dialog result unchanged.
	 */
	private boolean shouldAdvance(int currentStep, int result) {
		
		boolean advance = true;
		if (result != StandardWizard.RESULT_NEXT) {
			return true;
		}
		return advance;
	}

	/**
	 * Make preparations for the next wizard step.
	 */
	private void configureStep(int aNumber) {
		switch (aNumber) {
			case 0:
				// Next stays disabled until the user panel reports a complete selection.
				dialogs[0].setNextButtonEnabled(userPanel.isReady());
				break;
			case 1:
				// Fresh sources on every visit to step 1 mean returning from step 0 with another
				// user rebuilds the lists and discards the earlier selection.
				availableSource = new JCVectorDataSource();
				selectedSource = new JCVectorDataSource();
				availableSource.setNumColumns(2);
				availableSource.setNumRows(0);
				availableSource.setColumnLabel(0, "Target");
				availableSource.setColumnLabel(1, "Address");
				// Only targets configured with the selected user are offered.
				targets = new Vector(configuration.getTargetsForUser(userPanel.getSelectedUser()));
				for (int i = 0; i<targets.size(); i++) {
					GenTarget target = (GenTarget)targets.elementAt(i);
					Vector v = new Vector(2);
					v.addElement(target.getName());
					v.addElement(target.getAddress().toString());
					availableSource.addRow(Integer.MAX_VALUE, target, v);
				}
				selectedSource.setNumColumns(2);
				selectedSource.setNumRows(0);
				selectedSource.setColumnLabel(0, "Target");
				selectedSource.setColumnLabel(1, "Address");
				shufflePanel = new ShufflePanel(availableSource, selectedSource);
				shufflePanel.setLeftTitle("Available Targets");
				shufflePanel.setRightTitle("Targets to Change");
                // The listener is attached to the newly created source, so Finish tracks the
                // current list rather than one from an earlier visit.
                selectedSource.addTableDataListener(this);
                shufflePanel.setPreferredSize(userPanel.getPreferredSize());
				dialogs[1] = new StandardWizard(frame, "Delete User", true);
				// Step 1 is the last input page, so it has no Next; Finish is enabled by
				// dataChanged.
				dialogs[1].setNextButtonEnabled(false);
				dialogs[1].setLeftPanel(new WizardStepList(null, new Vector(Arrays.asList(stepTexts)), 1));
				dialogs[1].setCenterPanel(shufflePanel);
				dialogs[1].setSize(dialogs[0].getSize());
				dialogs[1].setLocationRelativeTo(frame);
				dialogs[1].setFinishButtonEnabled(false);
				break;
		}
	}

	private void reset() {
	}
    
    public void dataChanged(JCTableDataEvent event) {
        // Finish needs at least one selected target.
        dialogs[1].setFinishButtonEnabled(selectedSource.getNumRows() > 0);
    }
    
    /**
     * Processes the selected targets one after another off the dialog's thread, writing each
     * outcome into column 2 of the result source.
     */
    class UserUpdate extends Thread {
        private JCEditableVectorDataSource source;
        /**
         * Volatile because stop sets it from the UI thread while run reads it on this thread.
         */
        private volatile boolean cancelled = false;
        private StandardWizard resultDialog;
        private boolean overallSuccess = true;
        
        public UserUpdate(JCEditableVectorDataSource source) {
            this.source = source;
        }
        
        public void setResultDialog(StandardWizard wizard) {
            this.resultDialog = wizard;
        }
			
        public void cancel() {
		    cancelled = true;
        }
		
        public void run() 
		{
			Logger log = Logger.getLogger("SNMP.v3.USM.User.Deletion");
		
			int i = 0;
			while (!cancelled && (i < selectedSource.getNumRows())) {
				source.setTableDataItem("Processing...", i, 2);
				// A new GenTarget is built from the row's target for this request, and the name to
				// delete is read fresh from the user panel.
				GenTarget t = new GenTarget((GenTarget)selectedSource.getTableRowLabel(i));
				OctetString securityName = new OctetString(userPanel.getNewSecurityName());
				try {
					Target target = t.getTarget(snmp);
					// A null target from getTarget is reported as an engine ID discovery timeout
					// and the row counts as failed.
					if (target == null) {
						String msg = "Timeout on engine ID discovery";
						source.setTableDataItem(msg, i, 2);
						log.error(t.toString()+": "+msg);
						overallSuccess = false;
					}
					else {
                        // The usmUserStatus column OID is extended with the row index derived from
                        // the target's engine ID and the security name, addressing that user's
                        // entry on the agent.
                        OID index = Operations.getRowIndex(t.getEngineID().getValue(), securityName);
  						PDU pdu = t.makePDU();
                        OID column = new OID(Operations.usmUserStatus);
                        column.append(index);
                        // RowStatus destroy(6)
                        pdu.add(new VariableBinding(column, new Integer32(6)));
						// The set call blocks until a response or timeout, so targets are handled
						// strictly in order and a null response means no answer arrived.
						PDU response = snmp.set(pdu, target).getResponse();
						if (response == null) {
							log.error(t.toDetailedString()+"\t"+
									   "Timed out");
                            source.setTableDataItem(
                                        "Timeout", i, 2);
                            overallSuccess = false;
						}	
						else {
							if (response.getErrorStatus() != PDU.noError) {
								log.error(t.toDetailedString()+"\t"+
										   "Failed deleting user '"+securityName+
										   "' due to:\t"+
										   response.getErrorStatusText());
	                            source.setTableDataItem(
	                                        response.getErrorStatusText(), i, 2);
                                overallSuccess = false;
							}
							else {
								if (log.isInfoEnabled()) {
									log.info(t.toDetailedString()+"\t"+
											  "Deleted user: "+securityName);
								}
	                            source.setTableDataItem(
	                                        "Success", i, 2);
	                            // The Boolean row label is how show later tells which targets
	                            // succeeded.
	                            source.setRowLabel(i, new Boolean(true));
							}
						}
					}
				}
				catch (Exception ex) {
					// An exception fails only the current row; the loop goes on to the next
					// target.
					log.fatal(t.toDetailedString()+"\t"+ex.getMessage());
                    source.setTableDataItem(ex.getMessage(), i, 2);
                    overallSuccess = false;
                    ex.printStackTrace();
				}
				i++;	
			}
            // Rows never reached after a stop are marked Canceled and count as failures.
            if (cancelled) {
                while (i < selectedSource.getNumRows()) {
                    log.warn(selectedSource.getTableRowLabel(i).toString() +
                             ": Canceled.");
                    source.setTableDataItem("Canceled.", i, 2);
                    overallSuccess = false;
                    i++;
                }
            }
            // Enabling Close lets the user dismiss the modal result dialog, which returns control
            // to show.
            resultDialog.setCancelButtonEnabled(true);
            progressPanel.setStopButtonEnabled(false);
		}
        
        public boolean isOverallSuccess() {
            return overallSuccess;
        }
    }
}
