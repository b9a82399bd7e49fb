/*
 * Routes each action event it receives to the open-history handler of the TrapTabbedPanel given at
 * construction.
 */
package com.taldatec.explorer.traps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrapTabbedPanel_openTrapHistory_actionAdapter
    implements ActionListener
{
  /**
   * Set once by the constructor; a null panel only fails when an event arrives.
   */
  private TrapTabbedPanel adaptee;
  TrapTabbedPanel_openTrapHistory_actionAdapter(TrapTabbedPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.openTrapHistory_actionPerformed(e);
  }
}
