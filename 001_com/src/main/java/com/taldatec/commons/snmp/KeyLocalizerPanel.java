package com.taldatec.commons.snmp;

public class KeyLocalizerPanel {
}
