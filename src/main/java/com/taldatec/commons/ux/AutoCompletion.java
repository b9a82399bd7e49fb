/*
 * Completes the word being typed in a text field from a sorted set of keywords. A single-character
 * insertion seen by insertUpdate, or an Up or Down key, calls updateText. updateText finds the
 * letters that end at a position, looks up a keyword that starts with them and queues a
 * CompletionTask. That task runs later on the event thread, appends the missing part and selects
 * it, so more typing replaces the selection and Tab accepts it.
 */
package com.taldatec.commons.ux;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class AutoCompletion implements DocumentListener
{

  private final JTextField textField;
  private final SortedSet<String> keywords;
  private static enum Mode
  {
    INSERT, COMPLETION
  }

  private Mode mode = Mode.INSERT;

  public AutoCompletion(final JTextField textField, SortedSet<String> keywords) {
    this.textField = textField;
    this.textField.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(final KeyEvent e)
      {
        int code = e.getKeyCode();
        switch (code) {
          // Tab pressed with the caret at the start of the selection moves the caret to the
          // selection end, which collapses the selected completion and leaves the caret after the
          // whole word.
          case KeyEvent.VK_TAB:
            // Move pos cursor to end of current cell
            if (textField.getSelectionStart() == textField.getCaretPosition()) {
              textField.moveCaretPosition(textField.getSelectionEnd());
            }
            break;
          // Up and Down use the character just before the caret, and step to the previous keyword
          // or one keyword further on.
          case KeyEvent.VK_UP:
            updateText( textField.getText(), textField.getCaretPosition()-1, -1 );
            break;
          case KeyEvent.VK_DOWN:
            updateText( textField.getText(), textField.getCaretPosition()-1, 1);
            break;
        }
      }
    });
    this.keywords = keywords;
  }

  public void changedUpdate( DocumentEvent ev )
  {
  }

  public void removeUpdate( DocumentEvent ev )
  {
  }

  @Override
  public void insertUpdate(final DocumentEvent ev)
  {
    // Only single-character inserts count; the setText done by CompletionTask inserts the whole
    // text at once, so it is skipped here when longer than one character.
    if (ev.getLength() != 1) {
      return;
    }

    int pos = ev.getOffset();
    String content = null;
    try {
      // If the read fails, content stays null and updateText returns, because its word scan then
      // finds no letters.
      content = textField.getText(0, pos + 1);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    updateText( content, pos, 0);
  }

  private void updateText( final String content, int pos, int cycleOffset ) {
    // Find where the word starts
    int wordStartPos;
    // wordStartPos ends on the first non-letter or at -1. With "ob" at the start of the field and
    // pos 1, the scan stops at -1, so two letters are found and the check below passes; a single
    // letter is too few.
    for (wordStartPos=pos; content != null && wordStartPos >=0 && Character.isLetter(content.charAt(wordStartPos)); wordStartPos--);

    // Too few chars
    if (pos-wordStartPos <2) {
      return;
    }

    String searchStart = content.substring(wordStartPos + 1);
    String prefix = content.length() > pos + 1 ? content.substring(wordStartPos + 1, pos + 1) : searchStart;
    Iterator<String> iterator;
    String current;
    // Going forward, the iterator walks cycleOffset extra keywords from searchStart on. The loop
    // test decrements even when it fails, so cycleOffset is 0 afterwards only when a step found no
    // further keyword, and only then is moveForward true. From "ob" and the keyword "object", the
    // completion is "object".substring(2), which is "ject", placed at 2.
    SortedSet<String> tail = keywords.tailSet(searchStart);
    // move back
    if (cycleOffset < 0) {
      SortedSet<String> headSet = keywords.headSet(searchStart);
      if (!headSet.isEmpty() && headSet.last().startsWith(prefix)) {
        String completion = headSet.last().substring(pos - wordStartPos);
        // invokeLater is needed because a document must not be changed inside its own listener
        // notification, and Swing throws if it is.
        SwingUtilities.invokeLater(new CompletionTask(completion, pos + 1, false));
      }
    }

    // move forward
    else if (!tail.isEmpty()) {
      iterator = tail.iterator();
      current = iterator.next();
      while (cycleOffset-- > 0 && iterator.hasNext())
        current = iterator.next();
      if (current.startsWith(prefix)) {
        String completion = current.substring(pos - wordStartPos);
        SwingUtilities.invokeLater(new CompletionTask(completion, pos + 1, cycleOffset == 0));
      }
    } else {
      mode = Mode.INSERT;
    }
  }

  private class CompletionTask implements Runnable
  {
    private final String completion;

    private final int position;
    private final boolean moveForward;

    CompletionTask(String completion, int position, boolean moveForward)
    {
      this.completion = completion;
      this.position = position;
      this.moveForward = moveForward;
    }

    /**
     * Text after position is dropped before the completion is appended. The caret goes to the end
     * and moveCaretPosition then pulls it back, which selects the completion, or the completion
     * plus one character when moveForward is set.
     */
    public void run()
    {
      StringBuilder sb = new StringBuilder(textField.getText().substring(0, position));
      sb.insert(position, completion);
      textField.setText(sb.toString());
      textField.setCaretPosition(position + completion.length());
      textField.moveCaretPosition(position + (moveForward ? -1 : 0));
      mode = moveForward ? Mode.INSERT : Mode.COMPLETION;
    }
  }
}
