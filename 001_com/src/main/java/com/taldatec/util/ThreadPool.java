package com.taldatec.util;

public class ThreadPool {
}
