/*
 * Offers the given modules for deletion in a selection panel and, on OK, deletes the chosen ones
 * through the repository manager after the user confirms. Before asking, it finds the modules left
 * in place that import any chosen module and names them in the warning. Only modules whose
 * deletion the manager reports as done are recorded, and the status bar gets that count.
 */
package com.taldatec.common;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;

/**
 * A dialog to delete MIB modules from the repository: the modules moved to
 * the right are deleted on OK, after a confirmation that names the remaining
 * modules importing them. {@link #getModules()} returns the names of the
 * deleted modules, or <code>null</code> when nothing was deleted.
 */
public class MIBDeletionDialog extends StandardDialog {

  private StatusBar statusBar;
  private DefaultRepositoryManager repositoryManager;
  private ModuleInfo[] modules;
  private ModulesSelectionPanel panel;
  private List<String> deleted;

  public MIBDeletionDialog(Frame owner, StatusBar statusBar, ModuleInfo[] modules,
                           DefaultRepositoryManager repositoryManager, Frame parent,
                           String title) {
    // The owner is used when given; otherwise parent becomes the dialog's owner.
    super((owner != null) ? owner : parent, title, true);
    this.statusBar = statusBar;
    this.modules = modules;
    this.repositoryManager = repositoryManager;
    panel = new ModulesSelectionPanel(modules, new Hashtable());
    panel.setModuleTitle("MIB Modules to Delete");
    setCenterPanel(panel);
    setOKButtonText("Delete");
  }

  public ExtendedListTable getLeftTable() {
    return panel.getLeftTable();
  }

  public boolean ok() {
    Vector names = panel.getModules();
    // With nothing chosen, OK returns at once without asking or deleting, and deleted is not set
    // here.
    if (names.isEmpty()) {
      return true;
    }
    List<String> users = new ArrayList<String>();
    for (ModuleInfo info : modules) {
      // Only modules staying in the repository count as users. The break names a module importing
      // several chosen modules just once.
      if (!names.contains(info.getModuleName())) {
        for (String imported : info.getImportSources()) {
          if (names.contains(imported)) {
            users.add(info.getModuleName());
            break;
          }
        }
      }
    }
    String[] message = users.isEmpty()
        ? new String[] { "Delete " + names.size() + " MIB module(s) from the repository?" }
        : new String[] { "Delete " + names.size() + " MIB module(s) from the repository?",
                         "They are imported by: " + String.join(", ", users) };
    if (JOptionPane.showConfirmDialog(this, message, "Delete MIB Modules",
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
      // Cancelling returns false before any module is deleted.
      return false;
    }
    deleted = new ArrayList<String>();
    for (Object name : names) {
      if (repositoryManager.deleteModule(name.toString())) {
        deleted.add(name.toString());
      }
    }
    if (statusBar != null) {
      statusBar.setMessage("Deleted " + deleted.size() + " of " + names.size() +
                           " MIB modules from the repository");
    }
    return true;
  }

  public List getModules() {
    // Null unless the dialog ended with OK after a deletion pass ran; the list may still be empty
    // if every delete failed.
    return ((getResult() == BUTTON_OK) && (deleted != null)) ? deleted : null;
  }
}
