package com.taldatec.snmp;

public class ValueConverter {
}
