package com.taldatec.snmp;

public class GenTargetEvent {
}
