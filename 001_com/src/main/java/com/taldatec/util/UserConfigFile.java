package com.taldatec.util;

public class UserConfigFile {
}
