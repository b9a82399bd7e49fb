package com.taldatec.snmp;

public class ReportException {
}
