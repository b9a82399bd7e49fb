package com.taldatec.util.license;

public class Validate {
}
