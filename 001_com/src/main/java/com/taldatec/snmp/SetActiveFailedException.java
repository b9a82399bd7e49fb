package com.taldatec.snmp;

public class SetActiveFailedException {
}
