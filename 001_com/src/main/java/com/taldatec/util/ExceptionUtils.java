package com.taldatec.util;

public class ExceptionUtils {
}
