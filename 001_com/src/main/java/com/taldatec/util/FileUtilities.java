package com.taldatec.util;

public class FileUtilities {
}
