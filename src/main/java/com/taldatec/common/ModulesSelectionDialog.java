package com.taldatec.common;

import java.awt.Frame;
import java.util.Map;
import java.util.Vector;

import com.taldatec.smiparser.ModuleInfo;

/**
 * A dialog to choose MIB modules of the repository. After OK,
 * {@link #getModules()} returns the chosen ones and
 * {@link #getObsoleteModules()} the ones chosen at first but no longer;
 * when cancelled, both return <code>null</code>.
 */
public class ModulesSelectionDialog extends StandardDialog {

  private ModulesSelectionPanel panel;
  private Map selected;

  /**
   * @param modules the modules of the repository.
   * @param selected the names of the modules chosen at first, as keys.
   */
  public ModulesSelectionDialog(ModuleInfo[] modules, Map selected, Frame owner,
                                String title, boolean modal) {
    super(owner, title, modal);
    this.selected = selected;
    panel = new ModulesSelectionPanel(modules, selected);
    setCenterPanel(panel);
  }

  public ShufflePanel getShufflePanel() {
    return panel;
  }

  public void setModuleTitle(String title) {
    panel.setModuleTitle(title);
  }

  public Vector getModules() {
    return (getResult() == BUTTON_OK) ? panel.getModules() : null;
  }

  public Vector getObsoleteModules() {
    if (getResult() != BUTTON_OK) {
      return null;
    }
    Vector chosen = panel.getModules();
    Vector obsolete = new Vector();
    for (Object name : selected.keySet()) {
      if (!chosen.contains(name)) {
        obsolete.addElement(name);
      }
    }
    return obsolete;
  }
}
