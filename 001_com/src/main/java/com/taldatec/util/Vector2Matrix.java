package com.taldatec.util;

public class Vector2Matrix {
}
