package com.taldatec.common;

import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.taldatec.mib.MIBModule;

/**
 * Shows the MIB modules in a table's cells by their names, SMIv1 modules
 * marked as such.
 */
public class ModuleCellDisplayListener implements JCCellDisplayListener {

  public void cellDisplay(JCCellDisplayEvent event) {
    Object data = event.getCellData();
    if (data instanceof MIBModule) {
      MIBModule module = (MIBModule) data;
      event.setDisplayData((module.getSMIVersion() == 1)
                           ? module.getModuleName() + " (SMIv1)" : module.getModuleName());
    }
  }
}
