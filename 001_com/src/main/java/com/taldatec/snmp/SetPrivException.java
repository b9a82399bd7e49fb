package com.taldatec.snmp;

public class SetPrivException {
}
