/*
 * Checks the port spin field of a new trap address panel. The field is found among the panel's
 * children, text is typed into its formatted editor and committed, and the port is read back from
 * the panel. A rejected commit throws ParseException and keeps the previous value.
 */
package com.taldatec.explorer.traps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.klg.jclass.field.JCSpinField;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.Test;

/**
 * The port of a new trap listen address is typed into the panel's spin field, which takes only
 * ports from 0 to 65535.
 */
public class NewAddressPanelPortTest {

  /**
   * Returns the first JCSpinField child and fails the test when the panel has none.
   */
  private static JCSpinField portField(NewAddressPanel panel) {
    for (Component c : panel.getComponents()) {
      if (c instanceof JCSpinField) {
        return (JCSpinField)c;
      }
    }
    throw new AssertionError("no port field");
  }

  private static void type(JCSpinField field, String text) throws ParseException {
    JFormattedTextField editor = ((JSpinner.DefaultEditor)field.getEditor()).getTextField();
    editor.setText(text);
    // commitEdit parses the text and throws ParseException on input the formatter rejects, so the
    // value changes only when parsing succeeds.
    editor.commitEdit();
  }

  @Test
  public void typedPortIsTaken() throws Exception {
    NewAddressPanel panel = new NewAddressPanel();
    assertEquals(162, panel.getPort());
    // The grouping comma is accepted, so "1,024" becomes port 1024.
    type(portField(panel), "1,024");
    assertEquals(1024, panel.getPort());
  }

  @Test
  public void portOutOfRangeIsRejectedAndTheLastPortKept() throws Exception {
    NewAddressPanel panel = new NewAddressPanel();
    JCSpinField field = portField(panel);
    for (String text : new String[] {"65536", "-1", "port"}) {
      try {
        type(field, text);
        throw new AssertionError(text + " was taken");
      }
      catch (ParseException expected) {
        // rejected
      }
    }
    assertEquals(162, panel.getPort());
    field.setValue(65535);
    // At the upper bound 65535 there is no next value, so the spinner cannot step past the range.
    assertNull(field.getNextValue());
  }
}
