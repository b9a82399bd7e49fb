package com.taldatec.explorer.traps;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;

/**
 * Used to forward traps to a destination, associated with a source address.
 */
public class TrapSelector implements CommandResponder {

  private String sourceAddress;
  private CommandResponder destination;

  /**
   * Creates a new TrapSelector associated with the given source that forwards
   * traps to the given destination command responder.
   * @param sourceAddress String
   * @param destination CommandResponder
   */
  public TrapSelector(String sourceAddress,
                      CommandResponder destination) {
    this.sourceAddress = sourceAddress;
    this.destination = destination;
  }

  /**
   * Wraps the event with this selector as its source, so the destination can tell which selector
   * forwarded it. Every PDU is forwarded; sourceAddress is not compared here.
   */
  public void processPdu(CommandResponderEvent e) {
    CommandResponderEvent event = new CommandResponderEvent(this, e);
    destination.processPdu(event);
  }

  public void setSourceAddress(String sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  public String getSourceAddress() {
    return sourceAddress;
  }

  public void setDestination(CommandResponder destination) {
    this.destination = destination;
  }

  public CommandResponder getDestination() {
    return destination;
  }
}
