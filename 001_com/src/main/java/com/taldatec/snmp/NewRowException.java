package com.taldatec.snmp;

public class NewRowException {
}
