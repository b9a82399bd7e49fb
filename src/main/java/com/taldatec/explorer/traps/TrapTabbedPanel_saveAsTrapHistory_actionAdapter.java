/*
 * Routes each action event it receives to the panel's save-as history handler, passing the event
 * unchanged.
 */
package com.taldatec.explorer.traps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrapTabbedPanel_saveAsTrapHistory_actionAdapter
    implements ActionListener
{
  /**
   * Assigned only in the constructor, so every event reaches the same panel.
   */
  private TrapTabbedPanel adaptee;
  TrapTabbedPanel_saveAsTrapHistory_actionAdapter(TrapTabbedPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.saveAsTrapHistory_actionPerformed(e);
  }
}
