package com.taldatec.explorer.script.external;

import java.util.List;
import java.util.Vector;

/**
 * Helper functions exposed to scripts (as $utils).
 */
public interface Utils {

  Vector createVector();

  String[] toStringArray(List list);

  void sleep(int millis);

  /**
   * Stops the script.
   */
  void stop();

  /**
   * Returns a random number from 0 (inclusive) to maxValue (exclusive).
   */
  Integer rand(int maxValue);

  /**
   * Runs a command and returns its output and error output.
   */
  Vector exec(List cmdarray);

  Vector exec(List cmdarray, List envp);

  boolean sendEmail(String smtpHost, String user, String password, String from, String to,
                    String charset, String subject, String mimeType, String message);

  boolean sendEmail(String smtpHost, String from, String to, String charset, String subject,
                    String mimeType, String message);

  String getCharacter(int code);

  List asList(Object[] table);

  List asList(int[] table);

  List asList(byte[] table);

  List asList(long[] table);

  List asList(double[] table);

  List asList(short[] table);

  List asList(char[] table);

  /**
   * Clears the visible script output.
   */
  void clearOutput();

  /**
   * Saves the script output to a file.
   */
  boolean saveOutput(String filename);

  Integer asInteger(String name);

  /**
   * Returns the content of the URL as text, or <code>null</code> on failure.
   */
  String downloadString(String url);

  /**
   * Saves the content of the URL into a file.
   * @return <code>null</code> on success, otherwise the error message.
   */
  String downloadFile(String url, String fileName);

  /**
   * Returns a new loop that runs until it is stopped.
   */
  LoopCondition loopCondition();
}
