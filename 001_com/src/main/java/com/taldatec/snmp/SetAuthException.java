package com.taldatec.snmp;

public class SetAuthException {
}
