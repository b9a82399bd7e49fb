/*
 * Guides the user through three dialog steps (a left snapshot, a right snapshot and the comparison
 * settings), then builds a SnapshotModel from both and shows it in a dialog. init must run before
 * show, because show reads the dialogs and panels that init creates. show loops over the step
 * dialogs, checks each selection before moving on, and calls compare only when the user finishes.
 * compare reads each side from a file, the browse panel or the tree, converts it, and passes both
 * lists with the syntax and presence settings to the model.
 */
package com.taldatec.explorer.snapshots;

import com.taldatec.common.StandardDialog;
import com.taldatec.common.StandardWizard;
import com.taldatec.common.WizardStepList;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.cfg.MIBExplorerConfig;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.snmp4j.Snmp;

/**
 * The <code>SnapshotCompareWizard</code> lets the user step through the process
 * of selecting two snapshots and the comparison parameters. The snapshots are
 * finally compared by a {@link SnapshotModel} and shown as an instance tree.
 *
 */
public class SnapshotCompareWizard {

    private Snmp snmp;
    private UserConfigFile userConfig;
    /**
     * One dialog per step, indexed like stepTitles and stepDescriptions: 0 and 1 pick the
     * snapshots, and 2 holds the comparison parameters.
     */
    private StandardWizard[] wizards = new StandardWizard[3];
    /**
     * Source pickers for the left (index 0) and right (index 1) snapshot; compare reads their
     * selections after the wizard finishes.
     */
    private SnapshotSelectionPanel[] selectionPanels = new SnapshotSelectionPanel[2];
    private SnapshotComparisonPanel comparisonPanel = new SnapshotComparisonPanel();
    private MIBExplorerFrame explorerFrame;
    private MIBRepository repository;
    private GenTarget target;

    private static final String[] stepTitles = {
        "Select First Snapshot",
        "Select Second Snapshot",
        "Comparison Parameters"
    };
    /**
     * Every step's list shows all three descriptions, and the index passed to WizardStepList marks
     * the current one.
     */
    private static final String[] stepDescriptions = {
        "Choose the source of the first (left) snapshot between tree, browse panel, or file.",
        "Choose the source for the second (right) snapshot to be compared with the first between tree, browse panel, or file.",
        "Select which syntaxes to include in the comparison. Instances whose syntax is excluded from comparison will only be compared regarding their presence not by their values. In addition, please specify whether " +
        "only instances present in both snapshots should be compared."
    };

    /**
     * Creates a new comparison wizard.
     */
    public SnapshotCompareWizard(MIBExplorerFrame explorerFrame,
            MIBRepository repository,
            Snmp snmp,
            UserConfigFile userConfig,
            GenTarget target) {
        this.explorerFrame = explorerFrame;
        this.snmp = snmp;
        this.userConfig = userConfig;
        this.repository = repository;
        this.target = target;
    }

    /**
     * Creates the three step dialogs and must be called before show, which dereferences them; it
     * always returns true. Previous is enabled only from the second step on, Finish is offered on
     * the second and third steps, and only the third has Next disabled. A comparison can therefore
     * finish from step 1 with the default parameters.
     */
    public boolean init() {
        comparisonPanel.setPreferredSize(MIBExplorerConfig.getStandardDialogDimension(userConfig));
        for (int i=0; i<2; i++) {
            wizards[i] = new StandardWizard(explorerFrame, stepTitles[i], true);
            wizards[i].setPrevButtonEnabled(i > 0);
            wizards[i].setFinishButtonEnabled(i == 1);
            wizards[i].setNextButtonEnabled(true);
            wizards[i].setLeftPanel(new WizardStepList(
                    null, new Vector(Arrays.asList(stepDescriptions)), i));
            selectionPanels[i] = new SnapshotSelectionPanel();
            // Both pickers start in the directory stored under mibexplorer.snapshot.dir, or with
            // an empty string when the key is unset.
            selectionPanels[i].setSnapshotDir(userConfig.get("mibexplorer.snapshot.dir", ""));
            selectionPanels[i].setPreferredSize(new Dimension(500, 500));
            wizards[i].setCenterPanel(selectionPanels[i]);
            selectionPanels[i].addWizardListener(wizards[i]);
        }
        selectionPanels[1].setFinishEnabled(true);
        wizards[2] = new StandardWizard(explorerFrame, stepTitles[2], true);
        wizards[2].setPrevButtonEnabled(true);
        wizards[2].setFinishButtonEnabled(true);
        wizards[2].setNextButtonEnabled(false);
        wizards[2].setLeftPanel(new WizardStepList(
                null, new Vector(Arrays.asList(stepDescriptions)), 2));
        wizards[2].setCenterPanel(comparisonPanel);
        return true;
    }

    /**
     * Shows the comparison wizard.
     */
    public void show() {
        // step is the step to show next, and currentStep keeps the step whose dialog was just
        // shown. This matters because step may already have moved by the time the loop condition
        // and the final finish check read that dialog's result.
        int step = 0;
        int currentStep;
        wizards[0].setCenterPanel(selectionPanels[0]);
        do {
            currentStep = step;
            // selection 3 denotes a snapshot file as source
            boolean unreadableFile = false;
            // Before a selection step is shown, a file source that points to a missing or
            // unreadable file disables Next and Finish. Otherwise Next is re-enabled on steps 0
            // and 1 and Finish on step 1, undoing any earlier disabling.
            if (step == 0 || step == 1) {
                if (selectionPanels[step].getSelection() == SnapshotSelectionPanel.SNAPSHOT_FILE) {
                    File f = selectionPanels[step].getSnapshotFile();
                    if ((!f.exists()) || (!f.canRead())) {
                        unreadableFile = true;
                    }
                }
            }
            if (unreadableFile) {
                wizards[step].setFinishButtonEnabled(false);
                wizards[step].setNextButtonEnabled(false);
            }
            else {
                if (step < 2) {
                    wizards[step].setNextButtonEnabled(true);
                }
                if (step == 1) {
                    wizards[step].setFinishButtonEnabled(true);
                }
            }
            wizards[step].setLocationRelativeTo(explorerFrame);
            wizards[step].setVisible(true);
            // user next or prev?
            boolean validSelection = true;
            // Only Next is checked here. An unreadable file on a selection step, or an empty
            // include list on the parameter step, shows a message and leaves step unchanged, so
            // the same dialog opens again.
            if (wizards[step].getResult() == StandardWizard.RESULT_NEXT) {
                if ((step == 0) || (step == 1)) {
                    if (selectionPanels[step].getSelection() == SnapshotSelectionPanel.SNAPSHOT_FILE) {
                        File f = selectionPanels[step].getSnapshotFile();
                        if ((!f.exists()) || (!f.canRead())) {
                            String[] s = {
                                "The snapshot file '"+f.getPath()+"' cannot be read or does not exists.",
                                "Please choose a different file or snapshot source!"
                            };
                            JOptionPane.showMessageDialog(explorerFrame, s,
                                    "Snapshot File Error", JOptionPane.OK_OPTION);
                            validSelection = false;
                        }
                    }
                }
                else if (step == 2) {
                    if (comparisonPanel.getSelectedSyntaxes().length == 0) {
                        String[] s = {
                            "Please select at least one SMI base syntax to be compared!",
                            "Otherwise a comparison does not make any sense, since an",
                            "empty comparison tree would have to be displayed."
                        };
                        JOptionPane.showMessageDialog(explorerFrame, s,
                                "Invalid Comparison", JOptionPane.OK_OPTION);
                        validSelection = false;
                    }
                }
            }
            if (validSelection) {
                // The dialog's result code is added to step directly, so the next and previous
                // codes serve as step offsets.
                step += wizards[step].getResult();
            }
        } while ((wizards[currentStep].getResult() != StandardWizard.RESULT_FINISH) &&
                 (wizards[currentStep].getResult() != StandardWizard.RESULT_CANCEL));
        // Cancel ends the loop without comparing, and only Finish triggers compare.
        if (wizards[currentStep].getResult() == StandardWizard.RESULT_FINISH) {
            compare();
        }
    }

    /**
     * Loads the left and right instance lists from each picker's chosen source into one
     * SnapshotModel and applies the parameter step's settings. It then builds the tree and shows
     * it in a 900 by 600 dialog titled with the target. Any file error shows a message and returns
     * before the model is built, so no dialog opens.
     */
    protected void compare() {
        SnapshotPanel snapshotPanel =
                new SnapshotPanel(snmp, target, this.userConfig, true);
        SnapshotModel model = new SnapshotModel();
        List instances;
        for (int i=0; i<2; i++) {
            switch (selectionPanels[i].getSelection()) {
                case SnapshotSelectionPanel.SNAPSHOT_FILE: {
                    File f = selectionPanels[i].getSnapshotFile();
                    try {
                        FileInputStream is = new FileInputStream(f);
                        try {
                        // A file snapshot is one serialized List object. Any failure while reading
                        // or casting it reports a format error, and the finally block closes the
                        // file stream on every path.
                        ObjectInputStream os = new ObjectInputStream(is);
                        try {
                            instances = (List)os.readObject();
                        }
                        catch (Exception ex) {
                            String[] s = {"The file '"+f.getPath()+"' is not a valid snapshot file!"};
                            JOptionPane.showMessageDialog(explorerFrame, s,
                                    "File Format Error", JOptionPane.OK_OPTION);
                            return;
                        }
                        }
                        finally {
                            is.close();
                        }
                    }
                    catch (IOException iex) {
                        // Reached when opening the file, setting up the object stream or closing
                        // the file fails; the exception message is shown as a second line.
                        String[] s = {
                            "The file '"+f.getPath()+"' cannot be read: ",
                            iex.getMessage()};
                        JOptionPane.showMessageDialog(explorerFrame, s,
                                "File Format Error", JOptionPane.OK_OPTION);
                        return;
                    }
                    // Data read from a file is converted from its serializable form before it
                    // reaches the model.
                    instances = MIBExplorerFrame.convertFromSerializableInstances(
                            instances);
                    break;
                }
                case SnapshotSelectionPanel.SNAPSHOT_BROWSE: {
                    instances = explorerFrame.getBrowseSnapshot();
                    // Live browse data goes through convertToSerializableInstances and back. This
                    // is the same final conversion that file data receives after reading, so every
                    // source reaches the model after the same step.
                    instances = MIBExplorerFrame.convertFromSerializableInstances(
                            MIBExplorerFrame.convertToSerializableInstances(instances));
                    break;
                }
                case SnapshotSelectionPanel.SNAPSHOT_TREE: {
                    instances = explorerFrame.getTreeSnapshot();
                    instances = MIBExplorerFrame.convertFromSerializableInstances(
                            MIBExplorerFrame.convertToSerializableInstances(
                            instances));
                    break;
                }
                default:
                    // An unrecognized selection passes null to the model for that side.
                    instances = null;
            }
            // Index 0 fills the left side, and index 1 fills the side compared against it.
            if (i==0) {
                model.setInstances(instances);
            }
            else {
                model.setInstances2Compare(instances);
            }
        }
        // The checkbox limits the comparison to instances found in both snapshots, and the
        // included syntaxes are the rows in the panel's Include list.
        model.setCompareTuplesOnly(comparisonPanel.isCompareOnlyPresent());
        model.setSyntaxes2Compare(comparisonPanel.getSelectedSyntaxes());
        model.setRepository(repository);
        // The tree is built once here, after both lists and all settings have been passed in.
        model.buildTree();
        snapshotPanel.setModel(model);
        StandardDialog dialog = new StandardDialog(explorerFrame,
                "Snapshot Comparison Browser - "+target.toString(),
                false, false);
        dialog.setCenterPanel(snapshotPanel);
        dialog.setSize(900, 600);
        dialog.setLocationRelativeTo(explorerFrame);
        dialog.setVisible(true);
    }
}
