// Stand-in for the JClass class com.klg.jclass.util.swing.encode.EncoderException, written from
// the project's calls: an image could not be encoded.
package com.klg.jclass.util.swing.encode;

public class EncoderException extends Exception {

  public EncoderException(String message) {
    super(message);
  }
}
