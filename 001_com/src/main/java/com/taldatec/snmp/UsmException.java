package com.taldatec.snmp;

public class UsmException {
}
