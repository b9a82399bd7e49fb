package com.taldatec.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the Delete Target button to SNMPConfig.
 */
class SNMPConfig_deleteTarget_actionAdapter implements ActionListener
{
  private SNMPConfig config;

  SNMPConfig_deleteTarget_actionAdapter(SNMPConfig target)
  {
    this.config = target;
  }

  public void actionPerformed(ActionEvent e)
  {
		config.deleteTarget_actionPerformed(e);
	}
}
