package com.taldatec.explorer.script.external;

import java.util.Vector;

/**
 * The user interface functions exposed to scripts (as $gui).
 */
public interface GUI {

  /**
   * Prompts the user for a string.
   * @return the string entered, or <code>null</code> if the user cancelled.
   */
  String promptString(String text);

  /**
   * Lets the user edit the value of the given variable binding.
   */
  void promptForVariable(VariableBinding value);

  /**
   * Lets the user select MIB modules.
   * @param message the text shown above the selection.
   * @param forceIncludeImports whether the modules imported by a selected module are selected
   *    too.
   * @return the names of the selected modules.
   */
  Vector selectModules(String message, boolean forceIncludeImports);

  void showErrorMessage(String message, String caption);

  void showWarningMessage(String message, String caption);
}
