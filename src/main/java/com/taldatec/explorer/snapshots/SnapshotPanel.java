/*
 * Shows a SnapshotModel as a tree table, with toolbars to refresh, save and restore its values
 * against an SNMP target. The left toolbar acts on column 0; in comparison mode a second toolbar
 * drives the right-hand side, column 1. Refresh and restore each build a ProgressMonitor sized by
 * the model's row count and run a RefreshTask or RestoreTask on a new thread, handing it a
 * Runnable that shows a completion message. setModel must be called before any button is used,
 * because every handler reads the model. Save serializes an instance list to a .sf file the user
 * chooses.
 */
package com.taldatec.explorer.snapshots;

import com.taldatec.util.ExampleFileFilter;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.swing.JCTreeTable;
import com.klg.jclass.util.swing.JCTableColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.Snmp;

public class SnapshotPanel extends JPanel
    implements TableModelListener
{

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private JScrollPane scrollPane = new JScrollPane();
  private BorderLayout centerLayout = new BorderLayout();
  private JCTreeTable treeTable = new JCTreeTable();

  /**
   * Row 0 holds the seven widths used in comparison mode, row 1 the four used otherwise; setModel
   * indexes a row by column position, so the model may have no more columns than the chosen row
   * has entries.
   */
  private static final int[][] columnWidths =
      { { /* comparison */ 270, 120, 140, 25, 120, 140, 100 },
      { /* not comparison */ 270, 120, 140, 120 } };

  private JPanel toolPanel = new JPanel();
  private JToolBar leftToolBar = new JToolBar();
  private JButton restoreButton = new JButton();
  private FlowLayout toolLayout = new FlowLayout();
  private Snmp snmp;
  private GenTarget target;
  private SnapshotModel model;
  private UserConfigFile config;
  /**
   * Fixed at construction; it decides whether the right toolbar is shown, which row of
   * columnWidths is used, and whether the "only differences" restore option is enabled.
   */
  private boolean comparison = false;

  private JButton refreshButton = new JButton();
  private JButton saveButton = new JButton();
  private JToolBar rightToolBar = new JToolBar();
  private JButton refreshRightButton = new JButton();
  private JButton saveRightButton = new JButton();
  private JButton restoreRightButton = new JButton();
  /**
   * Starts at 10 and is replaced by the "mibexplorer.MaxVBS" config value when a config is given;
   * refresh tasks use this field, while restore tasks read the config key directly.
   */
  private int maxVBsPerPDU = 10;

  public SnapshotPanel(Snmp session, GenTarget target,
                       UserConfigFile config, boolean showComparison)
  {
    this.snmp = session;
    this.target = target;
    this.config = config;
    this.comparison = showComparison;
    // The no-argument constructor passes a null config, in which case the default of 10 stays.
    if (config != null)
    {
      maxVBsPerPDU = config.getInteger("mibexplorer.MaxVBS", 10);
    }
    // Any exception from building the UI is printed and swallowed, so construction still returns a
    // panel, possibly only partly built.
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public SnapshotPanel()
  {
    // Comparison mode with no session, target or config.
    this(null, null, null, true);
  }

  /**
   * Each handler hands the current target to its task when the task is created, so a new target
   * affects only tasks started afterwards.
   */
  public void setTarget(GenTarget target)
  {
    this.target = target;
  }

  private JLabel leftLabel = new JLabel();
  private JLabel rightLabel = new JLabel();

  /**
   * Builds both toolbars, wires every button to its listener class and configures the tree table.
   */
  private void jbInit() throws Exception
  {
    this.setLayout(mainLayout);
    centerPanel.setLayout(centerLayout);
    restoreButton.setToolTipText("Restore snapshot (diff) to current target using SET requests");
    restoreButton.setText("Restore...");
    restoreButton.setIcon(MIBExplorerFrame.imageEdit16);
    restoreButton.addActionListener(new RestoreListener(this));
    toolPanel.setLayout(toolLayout);
    toolLayout.setAlignment(FlowLayout.LEFT);
    refreshButton.setToolTipText("Refresh snapshot contents from current target");
    refreshButton.setText("Refresh");
    refreshButton.setIcon(MIBExplorerFrame.imageRefresh16);
    refreshButton.addActionListener(new RefreshListener(this));
    saveButton.setToolTipText("Save snapshot to a file");
    saveButton.setIcon(MIBExplorerFrame.imageSaveAs16);
    saveButton.setText("Save...");
    refreshRightButton.setToolTipText(
        "Refresh right hand side instances from the current target");
    refreshRightButton.setText("Refresh");
    refreshRightButton.setIcon(MIBExplorerFrame.imageRefresh16);
    refreshRightButton.addActionListener(new
        RefreshRightListener(this));
    saveRightButton.setToolTipText("Save right snapshot as a file");
    saveRightButton.setText("Save...");
    saveRightButton.setIcon(MIBExplorerFrame.imageSaveAs16);
    restoreRightButton.setToolTipText("Restore right hand side values to the current target");
    restoreRightButton.setText("Restore...");
    restoreRightButton.setIcon(MIBExplorerFrame.imageEdit16);
    restoreRightButton.addActionListener(new RestoreRightListener(this));
    leftLabel.setText("Left:");
    rightLabel.setText("Right:");
    saveButton.addActionListener(new SaveListener(this));
    saveRightButton.addActionListener(new SaveRightListener(this));
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    this.add(toolPanel, BorderLayout.NORTH);
    scrollPane.getViewport().add(treeTable, null);
    toolPanel.add(leftToolBar, null);

    // The right toolbar and the "Left:" label appear only in comparison mode; the right-hand
    // buttons are still created and wired below, just never added to the panel otherwise.
    if (comparison)
    {
      toolPanel.add(rightToolBar);
      leftToolBar.add(leftLabel);
      leftToolBar.addSeparator();
    }

    rightToolBar.add(rightLabel);
    rightToolBar.addSeparator();
    rightToolBar.add(refreshRightButton);
    rightToolBar.addSeparator();
    rightToolBar.add(saveRightButton);
    rightToolBar.addSeparator();
    rightToolBar.add(restoreRightButton);

    leftToolBar.add(refreshButton);
    leftToolBar.addSeparator();
    leftToolBar.add(saveButton);
    leftToolBar.addSeparator();
    leftToolBar.add(restoreButton, null);

    treeTable.setRootVisible(false);
    // Auto-resize is off so the preferred widths from columnWidths are kept and wide tables scroll
    // horizontally.
    treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    treeTable.setShowNodeLines(3);
    treeTable.setShowGrid(true);
    treeTable.setExpandInTreeColumnOnly(true);
    treeTable.setShowHorizontalLines(true);
    treeTable.setScrollsOnExpand(true);
    treeTable.setIntercellSpacing(new Dimension(1, 1));
  }

  /**
   * Moves this panel's listener from the old model to the new one, so only the shown model
   * triggers repaints, then sets column widths and expands the rows worth seeing.
   */
  public void setModel(SnapshotModel model)
  {
    if (this.model != null)
    {
      // Without this the old model would keep repainting this table after being replaced.
      this.model.removeTableModelListener(this);
    }
    this.model = model;
    model.addTableModelListener(this);
    treeTable.setTreeTableModel(model);

    Enumeration enc = treeTable.getColumnModel().getColumns();
    // i advances for every column, so the width index always matches the column position; e.g.
    // outside comparison mode the third column gets 140.
    int i = 0;
    while (enc.hasMoreElements())
    {
      Object o = enc.nextElement();
      if ((o != null) || (o instanceof JCTableColumn))
      {
        JCTableColumn col = (JCTableColumn) o;

        col.setPreferredWidth(columnWidths[comparison ? 0 : 1][i]);
      }
      i++;
    }

    // depthFirstEnumeration visits children before their parent, so all leaf rows under one parent
    // come before that parent is reached.
    Enumeration enumeration = ((DefaultMutableTreeNode) treeTable.getTreeTableModel().
                        getRoot()).depthFirstEnumeration();
    DefaultMutableTreeNode expandedParent = null;
    while (enumeration.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
          enumeration.nextElement();
      // Once one leaf of a parent has been expanded, the parent's remaining children are skipped;
      // e.g. for leaves A, B, C where only B qualifies, A is passed over, B is expanded and C is
      // skipped.
      if (expandedParent != null && expandedParent.equals(node.getParent()))
      {
        continue;
      }
      SnapshotModel.ObjectNode ln = (SnapshotModel.ObjectNode)
                      node.getUserObject();
      // Outside comparison mode every leaf with a user object qualifies; in comparison mode only
      // leaves whose column 3 value is non-null and not the equalsIcon instance (compared by
      // reference) are revealed.
      if (ln != null && node.isLeaf() && (!model.isComparison() ||
          (((ln.getColumnValue(3) != null) &&
            (ln.getColumnValue(3) != SnapshotModel.equalsIcon)))))
      {
        // Expanding the path to a leaf expands all of its ancestors, which makes the leaf's row
        // visible.
        treeTable.expandPath(new TreePath(node.getPath()));

        // skip siblings. they are already expanded.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)
            node.getParent();
        expandedParent = parent;
      }
    }
  }

  /**
   * Read by refresh tasks started after this call; restore tasks take their limit from the config
   * instead.
   */
  public void setMaxVBsPerPDU(int maxVBsPerPDU)
  {
    this.maxVBsPerPDU = maxVBsPerPDU;
  }

  public SnapshotModel getModel()
  {
    return model;
  }

  public int getMaxVBsPerPDU()
  {
    return maxVBsPerPDU;
  }

  /**
   * Shows the restore options with every option set to true and "only differences" selectable only
   * in comparison mode, then starts a RestoreTask on column 0 if the user confirms.
   */
  final void restoreLeftValues()
  {
    RestoreConfigPanel config = new RestoreConfigPanel();
    config.setUpdateOnlyDifferences(true);
    config.setUpdateWritableOnly(true);
    config.setUseNotInServiceState(true);
    config.setUpdateOnlyDifferencesEnabled(comparison);
    String[] buttonTexts =
        new String[] { "Restore Values",
        "Cancel"
    };
    // With custom options the dialog returns the chosen index, so "Restore Values" at index 0
    // equals OK_OPTION (0); Cancel returns 1 and closing the dialog returns CLOSED_OPTION, and
    // both leave the method without restoring.
    if (JOptionPane.showOptionDialog(this, config,
                                     "Select Restore Options",
                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                                     null, buttonTexts, buttonTexts[0]) == JOptionPane.OK_OPTION)
    {

      // The monitor's maximum is the model's row count, so progress is measured in rows.
      ProgressMonitor pmon =
          new ProgressMonitor(this, "Restoring...",
                              "initializing",
                              0, getModel().getRowCount());
      Runnable finishTask = new Runnable()
      {
        public final void run()
        {
          JOptionPane.showMessageDialog(SnapshotPanel.this,
                                        new String[]
                                        {
                                        "Restore task finished! Please inspect",
                                        "the Status column for details."
          },
              "Restore Finished",
              JOptionPane.INFORMATION_MESSAGE);

        }
      };

      RestoreTask task = new RestoreTask(snmp, target, getModel(),
                                       pmon, finishTask);
      task.setColumn2Restore(0);
      // Reads "mibexplorer.MaxVBS" again at each restore, defaulting to 10 with no config, so
      // setMaxVBsPerPDU has no effect here.
      task.setMaxVBsPerPDU(this.config != null ?
                         this.config.getInteger("mibexplorer.MaxVBS", 10) : 10);
      task.setSetDifferencesOnly(config.isUpdateOnlyDifferences());
      task.setSetWritableOnly(config.isUpdateWritableOnly());
      task.setUseNotInServiceState(config.isUseNotInServiceState());
      // The task runs on its own thread so the Swing event thread stays free to paint the progress
      // monitor and table updates.
      Thread t = new Thread(task);
      t.start();
    }
  }

  /**
   * Starts a RefreshTask that refreshes column 0; the completion message mentions "on the left"
   * only in comparison mode.
   */
  public void jButtonRefresh_actionPerformed(ActionEvent e)
  {
    ProgressMonitor pmon =
        new ProgressMonitor(this, "Refreshing...",
                            "initializing",
                            0, getModel().getRowCount());
    Runnable finishTask = new Runnable()
    {
      public final void run()
      {
        JOptionPane.showMessageDialog(SnapshotPanel.this,
                                      new String[]
                                      {
                                      "The values " +
            (comparison ? "on the left " : "") + " have been refreshed. ",
                                      "Please inspect the Status column for details."
        },
            "Refresh Finished",
            JOptionPane.INFORMATION_MESSAGE);

      }
    };
    // A new task and thread are created on each click.
    RefreshTask task = new RefreshTask(snmp, target, getModel(), pmon, finishTask);
    task.setColumn2Update(0);
    task.setMaxVBsPerPDU(maxVBsPerPDU);
    Thread t = new Thread(task);
    t.start();

  }

  /**
   * Same as the left refresh, except that the task updates column 1.
   */
  public void jButtonRefreshRight_actionPerformed(ActionEvent e)
  {
    ProgressMonitor pmon =
        new ProgressMonitor(this, "Refreshing...",
                            "initializing",
                            0, getModel().getRowCount());
    Runnable finishTask = new Runnable()
    {
      public final void run()
      {
        JOptionPane.showMessageDialog(SnapshotPanel.this,
                                      new String[]
                                      {
                                      "The values on the right have been refreshed. ",
                                      "Please inspect the Status column for details."
        },
            "Refresh Finished",
            JOptionPane.INFORMATION_MESSAGE);

      }
    };
    RefreshTask task = new RefreshTask(snmp, target, getModel(), pmon, finishTask);
    task.setColumn2Update(1);
    task.setMaxVBsPerPDU(maxVBsPerPDU);
    Thread t = new Thread(task);
    t.start();
  }

  /**
   * Same flow as restoreLeftValues, except that the RestoreTask restores column 1.
   */
  public void jButtonRestoreRight_actionPerformed(ActionEvent e)
  {
    RestoreConfigPanel config = new RestoreConfigPanel();
    config.setUpdateOnlyDifferences(true);
    config.setUpdateWritableOnly(true);
    config.setUseNotInServiceState(true);
    config.setUpdateOnlyDifferencesEnabled(comparison);
    String[] buttonTexts =
        new String[] { "Restore Values",
        "Cancel"
    };
    if (JOptionPane.showOptionDialog(this, config,
                                     "Select Restore Options",
                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                                     null, buttonTexts, buttonTexts[0]) == JOptionPane.OK_OPTION)
    {

      ProgressMonitor pmon =
          new ProgressMonitor(this, "Restoring...",
                              "initializing",
                              0, getModel().getRowCount());
      Runnable finishTask = new Runnable()
      {
        public final void run()
        {
          JOptionPane.showMessageDialog(SnapshotPanel.this,
                                        new String[]
                                        {
                                        "Restore task finished! Please inspect",
                                        "the Status column for details."
        },
            "Restore Finished",
            JOptionPane.INFORMATION_MESSAGE);

        }
      };
      RestoreTask task = new RestoreTask(snmp, target, getModel(),
                                       pmon, finishTask);
      task.setColumn2Restore(1);
      task.setMaxVBsPerPDU(this.config != null ?
                         this.config.getInteger("mibexplorer.MaxVBS", 10) : 10);
      task.setSetDifferencesOnly(config.isUpdateOnlyDifferences());
      task.setSetWritableOnly(config.isUpdateWritableOnly());
      task.setUseNotInServiceState(config.isUseNotInServiceState());
      Thread t = new Thread(task);
      t.start();
    }
  }

  /**
   * Saves the model's main instance list.
   */
  public void jButtonSave_actionPerformed(ActionEvent e)
  {
    List instances = model.getInstances();
    saveSnapshot(instances, config, this);
  }

  /**
   * Saves the model's second list, the instances used for comparison.
   */
  public void jButtonSaveRight_actionPerformed(ActionEvent e)
  {
    List instances = model.getInstances2Compare();
    saveSnapshot(instances, config, this);
  }

  /**
   * Static so it can be called with any instance list and parent. The list is converted to
   * serializable instances before the chooser opens. The method returns the written file, or null
   * when the user cancels, declines to overwrite, or a write fails after an error dialog.
   */
  public static File saveSnapshot(List instances, UserConfigFile config,
                                  Component parent)
  {
    instances = MIBExplorerFrame.convertToSerializableInstances(instances);
    // Starts in the directory remembered under "mibexplorer.snapshot.dir".
    JFileChooser fileChooser =
        new JFileChooser(config.get("mibexplorer.snapshot.dir", ""));
    fileChooser.setDialogTitle("Save Snapshot to File");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setFileFilter(new ExampleFileFilter("sf",
        "Snapshot Files"));
    int result = fileChooser.showSaveDialog(parent);
    if (result == JFileChooser.APPROVE_OPTION)
    {
      // The directory is stored as soon as a file is approved, so it is remembered even if the
      // overwrite is declined or the write fails.
      config.put("mibexplorer.snapshot.dir", fileChooser.getSelectedFile().
                 getParent());
      try
      {
        File f = fileChooser.getSelectedFile();
        // The suffix test ignores case: "net.SF" is kept as it is, while "net" becomes "net.sf".
        if (!f.getName().toUpperCase().endsWith(".SF"))
        {
          f = new File(f.getParentFile(), f.getName() + ".sf");
        }
        // The existence check uses the name after the suffix has been added, so it can catch a
        // file the chooser did not show.
        if (f.exists())
        {
          int overwrite =
              JOptionPane.showConfirmDialog(
              parent, "File '" +
              f.getPath() +
              "' already exists! Overwrite it?",
              "Confirm Overwrite",
              JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (overwrite != JOptionPane.OK_OPTION)
          {
            return null;
          }
        }
        FileOutputStream fos = new FileOutputStream(f);
        try
        {
          ObjectOutputStream oos = new ObjectOutputStream(fos);
          oos.writeObject(instances);
          oos.flush();
          oos.close();
        }
        finally
        {
          // Runs even if creating or writing the object stream throws, so the file handle is
          // released; closing a FileOutputStream that oos.close already closed has no further
          // effect.
          fos.close();
        }
        return f;
      }
      catch (IOException ex)
      {
        JOptionPane.showMessageDialog(parent,
                                      new String[]
                                      {
                                      "An error occurred while trying to write snapshot file: ",
                                      ex.getMessage()
        },
            "Snapshot not Saved",
            JOptionPane.ERROR_MESSAGE);
        return null;
      }
    }
    return null;
  }

  /**
   * Any model change, such as status updates from running tasks, repaints the whole table.
   */
  public void tableChanged(TableModelEvent e)
  {
    treeTable.repaint();
  }

}
