// Stand-in for the JClass class com.klg.jclass.chart.EventTrigger, written from the project's calls.
package com.klg.jclass.chart;

/**
 * Binds a user action of the chart (e.g. zooming) to a mouse button with modifier keys.
 */
public class EventTrigger {

  private int modifiers;
  private int action;

  public EventTrigger(int modifiers, int action) {
    this.modifiers = modifiers;
    this.action = action;
  }
}
