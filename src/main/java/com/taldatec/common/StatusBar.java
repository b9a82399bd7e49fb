package com.taldatec.common;

/**
 * Something that shows one line of status.
 */
public interface StatusBar {

  void setMessage(String message);

  String getMessage();
}
