package com.taldatec.util;

public class ExampleFileFilter {
}
