/*
 * Contract for tool panels that take one or all targets and answer onExit.
 */
package com.taldatec.explorer;

import com.taldatec.snmp.GenTarget;

import java.util.Map;

public interface ToolPanelPlugin {
  public void setTarget(GenTarget target);
  public void setTargets(Map<String, GenTarget> targets);
  public boolean onExit();
}
