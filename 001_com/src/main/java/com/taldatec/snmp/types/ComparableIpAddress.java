package com.taldatec.snmp.types;

public class ComparableIpAddress {
}
