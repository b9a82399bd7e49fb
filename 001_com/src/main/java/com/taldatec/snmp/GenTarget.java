package com.taldatec.snmp;

public class GenTarget {
}
