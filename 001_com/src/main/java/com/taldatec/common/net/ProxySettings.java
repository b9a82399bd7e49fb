package com.taldatec.common.net;

public class ProxySettings {
}
