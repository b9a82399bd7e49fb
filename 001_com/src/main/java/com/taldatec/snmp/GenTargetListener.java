package com.taldatec.snmp;

public interface GenTargetListener {
}
