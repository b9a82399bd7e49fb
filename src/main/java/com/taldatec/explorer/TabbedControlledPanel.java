/*
 * Abstract contract for panels shown as tabs. Callers get and set a panel's data and register
 * action, MIB object and component-link listeners. They also pass it one target or the whole
 * name-keyed map, set its title and message, reset its change tracking and stop its timer. Finally
 * they can ask whether it has changed or is running, and which file it is bound to.
 */
package com.taldatec.explorer;

import com.taldatec.common.ComponentLinkListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.snmp.GenTarget;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.JPanel;

public abstract class TabbedControlledPanel extends JPanel {
  public abstract Object getData();
  public abstract void setData(Object data);
  public abstract void removeActionListener(ActionListener listener);
  public abstract void addActionListener(ActionListener listener);
  public abstract void removeMIBObjectListener(MIBObjectListener listener);
  public abstract void addMIBObjectListener(MIBObjectListener listener);
  public abstract void removeComponentLinkListener(ComponentLinkListener listener);
  public abstract void addComponentLinkListener(ComponentLinkListener listener);
  public abstract void setTitle(String title);
  public abstract String getTitle();
  public abstract void setMessage(String message);
  public abstract void resetChangeManager();
  public abstract void setTarget(GenTarget target);
  public abstract void setTargets(Map<String, GenTarget> targets);
  public abstract void stopTimer();
  public abstract boolean isChanged();
  public abstract boolean isRunning();
  public abstract void setFile(File f);
  public abstract File getFile();
}
