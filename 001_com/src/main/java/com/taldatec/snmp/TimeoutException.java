package com.taldatec.snmp;

public class TimeoutException {
}
