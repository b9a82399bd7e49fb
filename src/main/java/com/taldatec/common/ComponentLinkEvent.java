package com.taldatec.common;

import java.awt.Component;
import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * Asks a {@link ComponentLinkListener} to link (attach), unlink (detach or
 * close) or save a component. A listener refuses an unlink by
 * {@link #setAccepted setAccepted(false)}. The user object carries a value
 * in and a result out (for a save: the file in, the exception out).
 */
public class ComponentLinkEvent extends EventObject {

  /**
   * A value handed to the listener and back.
   */
  public Object userObject;

  private Component component;
  private String name;
  private boolean accepted = true;
  private Logger logger;

  public ComponentLinkEvent(Object source, Component component, String name) {
    super(source);
    this.component = component;
    this.name = name;
  }

  public Component getComponent() {
    return component;
  }

  public String getName() {
    return name;
  }

  public boolean isAccepted() {
    return accepted;
  }

  public void setAccepted(boolean accepted) {
    this.accepted = accepted;
  }

  public Logger getLogger() {
    return logger;
  }

  public void setLogger(Logger logger) {
    this.logger = logger;
  }
}
