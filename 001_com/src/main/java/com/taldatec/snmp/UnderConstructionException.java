package com.taldatec.snmp;

public class UnderConstructionException {
}
