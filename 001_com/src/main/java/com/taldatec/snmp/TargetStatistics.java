package com.taldatec.snmp;

public class TargetStatistics {
}
