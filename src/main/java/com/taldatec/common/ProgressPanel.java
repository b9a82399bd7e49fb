package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Shows the progress of an operation in a component (a result table) with a
 * Stop button below it. Pressing Stop calls {@link #stop()}, which subclasses
 * implement to cancel the operation.
 */
public class ProgressPanel extends JPanel {

  protected JButton jButtonStop = new JButton("Stop");
  private Component component;

  public ProgressPanel() {
    super(new BorderLayout(5, 5));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(jButtonStop);
    add(buttons, BorderLayout.SOUTH);
    jButtonStop.addActionListener(e -> stop());
  }

  /**
   * Shows the given component above the Stop button.
   */
  public void setComponent(Component component) {
    if (this.component != null) {
      remove(this.component);
    }
    this.component = component;
    add(this.component, BorderLayout.CENTER);
    revalidate();
  }

  public void setStopButtonEnabled(boolean enabled) {
    jButtonStop.setEnabled(enabled);
  }

  /**
   * Called when Stop is pressed; does nothing here.
   */
  public void stop() {
  }
}
