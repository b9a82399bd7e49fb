package com.taldatec.snmp;

public class Operations {
}
