package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the New Target button to SNMPConfig.
 */
class SNMPConfig_addTarget_actionAdapter implements ActionListener
{
  private SNMPConfig config;

  SNMPConfig_addTarget_actionAdapter(SNMPConfig target)
  {
    this.config = target;
  }

  public void actionPerformed(ActionEvent e)
  {
		config.addTarget_actionPerformed(e);
	}
}
