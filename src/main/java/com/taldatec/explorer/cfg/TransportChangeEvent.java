/*
 * Event describing a change to a transport address: the address, an address type string, one of
 * the four kind constants, and a connection timeout, all fixed at construction. The accepted flag
 * is the one mutable field: it starts true, a receiver can change it with setAccepted, and whoever
 * holds the event can read it back with isAccepted.
 */
package com.taldatec.explorer.cfg;

import java.util.EventObject;

import org.snmp4j.smi.Address;

public class TransportChangeEvent extends EventObject {

    /**
     * Values for the eventType constructor argument, returned by getEventType.
     */
    public static final int ADDRESS_CHANGED = 0;
    public static final int ADDRESS_ADDED   = 1;
    public static final int ADDRESS_REMOVED = 2;
    public static final int VALIDATE_ADDRESS = 3;

    private Address          address;
    private String           addressType;
    private int              eventType;
    private int              connectionTimeout;
    private boolean          accepted = true;

    public TransportChangeEvent(Object source,
                                Address transportAddress,
                                String addressType,
                                int eventType,
                                int connectionTimeout) {
        super(source);
        this.address = transportAddress;
        this.addressType = addressType;
        this.eventType = eventType;
        this.connectionTimeout = connectionTimeout;
    }

    public Address getAddress() {
        return address;
    }


    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getAddressType() {
        return addressType;
    }

    public int getEventType() {
        return eventType;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
