/*
 * Defines how an editor holds one MIB instance and exposes its Swing component.
 */
package com.taldatec.explorer.editors;

import com.taldatec.explorer.MIBInstance;

import javax.swing.JComponent;

public interface InstanceEditor
{
  public void setInstance(MIBInstance inst);
  public MIBInstance getInstance();
  public JComponent getEditorComponent();
}
