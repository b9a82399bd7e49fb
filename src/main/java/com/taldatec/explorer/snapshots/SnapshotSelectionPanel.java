/*
 * Lets a wizard user choose where a snapshot comes from: the MIB tree, the browse panel, or a
 * file. The three radio buttons share one group, so one is selected at a time, and the file option
 * starts selected. Selecting or deselecting the file option enables or disables the path field and
 * choose button, and that change, like each use of the chooser, sends registered WizardListeners a
 * readiness flag and a finish flag. Ready means a source other than file, or a file that exists
 * and is readable; finish additionally requires finishEnabled. Callers read getSelection and
 * getSnapshotFile to act on the choice.
 */
package com.taldatec.explorer.snapshots;

import com.taldatec.common.WizardEvent;
import com.taldatec.common.WizardListener;
import com.taldatec.util.ExampleFileFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SnapshotSelectionPanel extends JPanel
{
  /**
   * Holds WizardListener instances; add and remove are synchronized on the panel.
   */
  private transient Vector listeners = new Vector(1);

  public synchronized void addWizardListener(WizardListener l)
  {
    listeners.add(l);
  }

  public synchronized void removeWizardListener(WizardListener l)
  {
    listeners.remove(l);
  }

  protected void fireUpdateWizardState(WizardEvent e)
  {
    // Because the field is transient it would be null after deserialization, which this check
    // tolerates.
    if (listeners != null)
    {
      Vector targets;
      int i, n;
      targets = listeners;
      // The size is read once before the loop, and each listener receives the same event in
      // registration order.
      n = targets.size();

      for (i = 0; i < n; i++)
      {
        WizardListener target = (WizardListener) targets.elementAt(i);
        target.updateWizardState(e);
      }
    }
  }

  /**
   * Asks each registered listener to pack, in registration order.
   */
  protected void firePack()
  {
    if (listeners != null)
    {
      Vector targets;
      int i, n;
      targets = listeners;
      n = targets.size();

      for (i = 0; i < n; i++)
      {
        WizardListener target = (WizardListener) targets.elementAt(i);
        target.pack();
      }
    }
  }

  public static final int SNAPSHOT_CANCEL = 0;
  /**
   * getSelection returns one of TREE, BROWSE or FILE.
   */
  public static final int SNAPSHOT_TREE = 1;
  public static final int SNAPSHOT_BROWSE = 2;
  public static final int SNAPSHOT_FILE = 3;

  private GridBagLayout layout = new GridBagLayout();
  private JRadioButton treeRadioButton = new JRadioButton();
  private JRadioButton browseRadioButton = new JRadioButton();
  private JRadioButton fileRadioButton = new JRadioButton();
  private JTextField fileField = new JTextField();
  private JButton chooseButton = new JButton();
  private ButtonGroup sourceGroup = new ButtonGroup();

  /**
   * Start directory of the chooser, replaced by the parent of each chosen file; the getter and
   * setter let a caller carry it between uses.
   */
  private String snapshotDir = "";
  /**
   * Set by the caller and combined with isReady to form the finish flag of each WizardEvent.
   */
  private boolean finishEnabled;

  public SnapshotSelectionPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Lays out three full-width radio rows above a row with the path field, which takes the spare
   * width, and the choose button beside it.
   */
  private void jbInit() throws Exception
  {
    treeRadioButton.setHorizontalAlignment(SwingConstants.LEADING);
    treeRadioButton.setText(
        "Take Snapshot from MIB Tree");
    this.setLayout(layout);
    browseRadioButton.setHorizontalAlignment(SwingConstants.LEFT);
    browseRadioButton.setText(
        "Take Snapshot from Browse Panel");
    fileRadioButton.setText(
        "Load Snapshot from File:");
    // Only the file button has an item listener; selecting either other button deselects it
    // through the group, which fires DESELECTED and disables the file controls.
    fileRadioButton.addItemListener(new SelectionChangeListener(this));
    fileField.setText("");
    chooseButton.setText("Choose...");
    chooseButton.addActionListener(new
        ChooseFileListener(this));
    this.add(treeRadioButton,
             new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    this.add(browseRadioButton,
             new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    this.add(fileRadioButton,
             new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    this.add(fileField,
             new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 0), 0, 0));
    this.add(chooseButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));

    sourceGroup.add(treeRadioButton);
    sourceGroup.add(browseRadioButton);
    sourceGroup.add(fileRadioButton);

    // Selecting after the listener is attached fires SELECTED, which enables the file controls; no
    // wizard listener can be registered yet, so nobody is notified.
    fileRadioButton.setSelected(true);
  }

  final void onSourceChanged(ItemEvent e)
  {
    // Only SELECTED enables the path field and button; a DESELECTED event disables both.
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      fileField.setEnabled(true);
      chooseButton.setEnabled(true);
    }
    else
    {
      fileField.setEnabled(false);
      chooseButton.setEnabled(false);
    }

    // The finish flag is true only when both finishEnabled and isReady hold.
    fireUpdateWizardState(new WizardEvent(this, isReady(), isFinishEnabled() &&
                                          isReady()));
  }

  /**
   * Returns false only for the file source when the named file is missing or unreadable; e.g. a
   * path to a deleted file gives false.
   */
  public boolean isReady()
  {
    if ((getSelection() == SNAPSHOT_FILE))
    {
      File f = getSnapshotFile();
      if (!f.exists() || !f.canRead())
      {
        return (false);
      }
    }
    return (true);
  }

  /**
   * Falls through to SNAPSHOT_FILE whenever neither the tree nor the browse button is selected.
   */
  public int getSelection()
  {
    if (treeRadioButton.isSelected())
    {
      return (SNAPSHOT_TREE);
    }
    else if (browseRadioButton.isSelected())
    {
      return (SNAPSHOT_BROWSE);
    }
    else
    {
      return (SNAPSHOT_FILE);
    }
  }

  /**
   * Cancelling the chooser leaves the path and directory unchanged but still re-sends the wizard
   * state.
   */
  final void chooseSnapshotFile()
  {
    // choose a snapshot file
    JFileChooser fileChooser = new JFileChooser(snapshotDir);
    fileChooser.setDialogTitle("Load Snapshot from File");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setFileFilter(new ExampleFileFilter("sf",
        "Snapshot Files"));
    int result = fileChooser.showOpenDialog(this);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      fileField.setText(fileChooser.getSelectedFile().getPath());
      snapshotDir = fileChooser.getSelectedFile().getParent();
    }

    fireUpdateWizardState(new WizardEvent(this, isReady(), isFinishEnabled() &&
                                          isReady()));
  }

  /**
   * Builds a new File from the current field text on every call, so a typed path is used as well
   * as one picked in the chooser.
   */
  public File getSnapshotFile()
  {
    return new File(fileField.getText());
  }

  public String getSnapshotDir()
  {
    return snapshotDir;
  }

  public boolean isFinishEnabled()
  {
    return finishEnabled;
  }

  public void setSnapshotDir(String snapshotDir)
  {
    this.snapshotDir = snapshotDir;
  }

  public void setFinishEnabled(boolean finishEnabled)
  {
    this.finishEnabled = finishEnabled;
  }

}
