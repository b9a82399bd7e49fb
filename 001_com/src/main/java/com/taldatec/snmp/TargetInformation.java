package com.taldatec.snmp;

public class TargetInformation {
}
