package com.taldatec.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The program's settings file: a properties file, by default in the user's home directory (e.g.
 * <code>mxp4.cf</code>), or the file given on the command line. Arrays are stored as one entry per
 * element under the key followed by the element's index (<code>key0</code>, <code>key1</code>,
 * ...); tables as one such array per column.
 */
public class UserConfigFile {

  private static final Logger logger = Logger.getLogger(UserConfigFile.class);

  public Properties properties = new Properties();
  private File configFile;
  private boolean allowZeroLengthValues;
  private byte[] masterKey;

  /**
   * Creates a config file in which an empty value counts as no value.
   */
  public UserConfigFile() {
    this(false);
  }

  /**
   * @param allowZeroLengthValues
   *    whether an empty value is kept as a value; otherwise it counts as no value.
   */
  public UserConfigFile(boolean allowZeroLengthValues) {
    this.allowZeroLengthValues = allowZeroLengthValues;
  }

  /**
   * Uses the file of the given name in the user's home directory.
   */
  public void setConfigName(String name) {
    configFile = new File(System.getProperty("user.home"), name);
  }

  /**
   * Uses the file at the given path.
   */
  public void setConfigFile(String path) {
    configFile = new File(path);
  }

  public File getConfigFile() {
    return configFile;
  }

  public byte[] getMasterKey() {
    return masterKey;
  }

  /**
   * Sets the master key with which values (and, in an encrypted file, the whole file) are
   * encrypted; null for none.
   */
  public void setMasterKey(byte[] masterKey) {
    this.masterKey = masterKey;
  }

  /**
   * Reads the file, replacing the current values.
   *
   * @param verbose
   *    whether the file read (or the failure) is reported on the console.
   * @return
   *    whether the file could be read.
   */
  public boolean read(boolean verbose) {
    if ((configFile == null) || !configFile.canRead()) {
      if (verbose) {
        System.out.println("Config file " + configFile + " not found");
      }
      return false;
    }
    try (InputStream is = new BufferedInputStream(new FileInputStream(configFile))) {
      properties.clear();
      load(is);
      if (verbose) {
        System.out.println("Config file " + configFile + " read");
      }
      return true;
    }
    catch (IOException | RuntimeException ex) {
      logger.error("Cannot read config file " + configFile + ": " + ex.getMessage());
      if (verbose) {
        System.out.println("Cannot read config file " + configFile + ": " + ex.getMessage());
      }
      return false;
    }
  }

  protected void load(InputStream is) throws IOException {
    properties.load(is);
  }

  /**
   * Writes the values to the file.
   */
  public void write() {
    if (configFile == null) {
      logger.error("No config file set, settings not saved");
      return;
    }
    saveAs(configFile);
  }

  protected void saveAs(File f) {
    try (OutputStream os = new FileOutputStream(f)) {
      properties.store(os, "Config File of: " + System.getProperty("user.name"));
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the value of the key, or the default when there is none.
   */
  public String get(String key, String defaultValue) {
    String value = properties.getProperty(key);
    if ((value == null) || ((value.length() == 0) && !allowZeroLengthValues)) {
      return defaultValue;
    }
    return value;
  }

  /**
   * Sets the value of the key; null removes it.
   */
  public void put(String key, String value) {
    if ((value == null) || ((value.length() == 0) && !allowZeroLengthValues)) {
      properties.remove(key);
    }
    else {
      properties.setProperty(key, value);
    }
  }

  public void remove(String key) {
    properties.remove(key);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = get(key, null);
    if (value == null) {
      return defaultValue;
    }
    return Boolean.valueOf(value.trim()).booleanValue();
  }

  public void putBoolean(String key, boolean value) {
    put(key, Boolean.toString(value));
  }

  public int getInteger(String key, int defaultValue) {
    String value = get(key, null);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException ex) {
      logger.warn("Config value " + key + "=" + value + " is not an integer, using " + defaultValue);
      return defaultValue;
    }
  }

  public void putInteger(String key, int value) {
    put(key, Integer.toString(value));
  }

  /**
   * Returns the elements of the array up to the first missing one.
   */
  public Vector<String> getArray(String key) {
    Vector<String> result = new Vector<>();
    String value;
    for (int i = 0; (value = properties.getProperty(key + i)) != null; i++) {
      result.add(value);
    }
    return result;
  }

  /**
   * Returns the first <code>size</code> elements of the array, null for those missing.
   */
  public Vector<String> getArray(String key, int size) {
    Vector<String> result = new Vector<>(size);
    for (int i = 0; i < size; i++) {
      result.add(properties.getProperty(key + i));
    }
    return result;
  }

  /**
   * Replaces the array with the given elements (as strings; null elements are stored empty).
   */
  public void putArray(String key, List<?> values) {
    removeAll(key);
    for (int i = 0; i < values.size(); i++) {
      Object value = values.get(i);
      properties.setProperty(key + i, (value == null) ? "" : value.toString());
    }
  }

  public void putArray(String key, String[] values) {
    putArray(key, Arrays.asList(values));
  }

  /**
   * Removes every element of the array.
   */
  public void removeAll(String key) {
    for (String k : new ArrayList<>(properties.stringPropertyNames())) {
      if (k.startsWith(key) && (k.length() > key.length()) &&
          isDigits(k.substring(key.length()))) {
        properties.remove(k);
      }
    }
  }

  private static boolean isDigits(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isDigit(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the rows of the table whose columns are stored as arrays under the given keys. A row
   * exists while any of its columns has a value; missing values are null.
   */
  public List<String[]> getTable(String[] columns) {
    List<String[]> rows = new ArrayList<>();
    for (int r = 0; ; r++) {
      String[] row = new String[columns.length];
      boolean found = false;
      for (int c = 0; c < columns.length; c++) {
        row[c] = properties.getProperty(columns[c] + r);
        found |= (row[c] != null);
      }
      if (!found) {
        return rows;
      }
      rows.add(row);
    }
  }

  /**
   * Replaces the table whose columns are stored as arrays under the given keys.
   */
  public void putTable(String[] columns, List<String[]> rows) {
    for (int c = 0; c < columns.length; c++) {
      removeAll(columns[c]);
    }
    for (int r = 0; r < rows.size(); r++) {
      String[] row = rows.get(r);
      for (int c = 0; (c < columns.length) && (c < row.length); c++) {
        if (row[c] != null) {
          properties.setProperty(columns[c] + r, row[c]);
        }
      }
    }
  }
}
