package com.taldatec.explorer.editors.cell;

import com.klg.jclass.cell.editors.JCComboBoxCellEditor;

import org.snmp4j.log.LogLevel;

/**
 * Edits a severity cell that holds a numeric log level: the level is chosen by its name, and the
 * cell gets the level number back.
 */
public class LogLevelCellEditor
    extends JCComboBoxCellEditor {

  private static final LogLevel[] LEVELS = {
      LogLevel.OFF, LogLevel.TRACE, LogLevel.DEBUG, LogLevel.INFO,
      LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL
  };

  public LogLevelCellEditor() {
    super(names(), levels());
  }

  private static String[] names() {
    String[] names = new String[LEVELS.length];
    for (int i = 0; i < LEVELS.length; i++) {
      names[i] = LEVELS[i].toString();
    }
    return names;
  }

  private static int[] levels() {
    int[] levels = new int[LEVELS.length];
    for (int i = 0; i < LEVELS.length; i++) {
      levels[i] = LEVELS[i].getLevel();
    }
    return levels;
  }
}
