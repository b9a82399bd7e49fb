/*
 * Finds text in a text component's document and selects the match, searching forward or backward
 * from the selection start and wrapping to the other end when nothing lies that way. Case is
 * ignored by lowercasing both content and text unless matchCase is set.
 */
package com.taldatec.commons.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Finds text in a text component and selects it.
 */
public class JTextComponentFindAction extends PopupFindAction {

  public JTextComponentFindAction(boolean matchCase) {
    super(matchCase);
  }

  public boolean handles(Component component) {
    return component instanceof JTextComponent;
  }

  protected boolean find(JComponent component, String text, boolean forward,
                         boolean skipCurrent) {
    JTextComponent textComponent = (JTextComponent) component;
    Document doc = textComponent.getDocument();
    String content;
    try {
      content = doc.getText(0, doc.getLength());
    }
    catch (BadLocationException ex) {
      return false;
    }
    String what = text;
    if (!matchCase) {
      content = content.toLowerCase();
      what = what.toLowerCase();
    }
    int start = textComponent.getSelectionStart();
    int index;
    if (forward) {
      // Starting one past the selection start skips the match already selected; a failed search
      // retries from offset 0.
      index = content.indexOf(what, skipCurrent ? start + 1 : start);
      if (index < 0) {
        index = content.indexOf(what);
      }
    }
    else {
      // Starting at start - 1 keeps a match at the selection start from being found again.
      index = content.lastIndexOf(what, start - 1);
      if (index < 0) {
        index = content.lastIndexOf(what);
      }
    }
    if (index < 0) {
      return false;
    }
    // Setting then moving the caret selects index to index + length, e.g. 4 to 7 for "abc".
    textComponent.setCaretPosition(index);
    textComponent.moveCaretPosition(index + what.length());
    textComponent.getCaret().setSelectionVisible(true);
    return true;
  }
}
