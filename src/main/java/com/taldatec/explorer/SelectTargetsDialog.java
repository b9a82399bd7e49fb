package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;
import com.taldatec.snmp.GenTarget;

import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick some of the given targets with a {@link SelectTargetsPanel}. The result is
 * {@link #BUTTON_OK} when the selection has been confirmed.
 */
public class SelectTargetsDialog extends StandardDialog {

  private SelectTargetsPanel panel;

  public SelectTargetsDialog(Frame owner, String title, boolean modal,
                             List<GenTarget> targets) {
    super(owner, title, modal);
    Map<String, GenTarget> map = new LinkedHashMap<String, GenTarget>();
    for (GenTarget t : targets) {
      map.put(t.getName(), t);
    }
    panel = new SelectTargetsPanel(map);
    setCenterPanel(panel);
  }

  /**
   * Shows the dialog; a modal dialog returns when it has been closed.
   */
  public void showIt() {
    pack();
    setVisible(true);
  }

  public List<GenTarget> getSelectedTargets() {
    return panel.getSelectedTargets();
  }
}
