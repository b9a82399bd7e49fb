/*
 * Cell editor for a JClass table that offers keyword completion while a cell is being edited. It
 * uses the same word scan and keyword lookup as AutoCompletion, but one letter is enough. Each
 * time initialize runs, the editor registers itself on its own document; insertUpdate and
 * keyPressed then feed updateText, which queues a CompletionTask on the event thread. The mode set
 * by that task decides whether a later Up or Down stays in this editor for cycling or is passed to
 * the superclass.
 */
package com.taldatec.commons.ux;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCStringCellEditor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class AutoCompletionJCStringCellEditor extends JCStringCellEditor implements DocumentListener
{
  private final SortedSet<String> keywords;
  private static enum Mode
  {
    INSERT, COMPLETION
  }

  private Mode mode = Mode.INSERT;

  public AutoCompletionJCStringCellEditor( SortedSet<String> keywords) {
    super();
    this.keywords = keywords;
  }

  /**
   * mode is checked right after updateText, but the task that updateText queues has not run yet.
   * The decision therefore uses the mode left by the previous completion, or INSERT if updateText
   * just found no keyword at or after the word. In COMPLETION mode the key is consumed, its code
   * is cleared and super.keyPressed is skipped; other keys, and arrows in INSERT mode, go to
   * super.keyPressed.
   */
  public void keyPressed( final KeyEvent keyEvent )
  {
    int code = keyEvent.getKeyCode();
    switch (code) {
      case KeyEvent.VK_UP:
          updateText( getText(), getCaretPosition()-1, -1 );
        if (mode == Mode.COMPLETION) {
          keyEvent.consume();
          keyEvent.setKeyCode(KeyEvent.VK_UNDEFINED);
          return;
        }
        break;
      case KeyEvent.VK_DOWN:
          updateText( getText(), getCaretPosition()-1, 1);
        if (mode == Mode.COMPLETION) {
          keyEvent.consume();
          keyEvent.setKeyCode(KeyEvent.VK_UNDEFINED);
          return;
        }
        break;
    }
    super.keyPressed( keyEvent );
  }

  /**
   * content holds the text up to and including the inserted character, so prefix equals
   * searchStart. A failed read leaves content null, and updateText then returns at once.
   */
  public void insertUpdate( final DocumentEvent ev) {
    if (ev.getLength() != 1) {
      return;
    }

    int pos = ev.getOffset();
    String content = null;
    try {
      content = getText(0, pos + 1);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    updateText( content, pos, 0);
  }

  public void removeUpdate( final DocumentEvent e )
  {
    // skip it
  }

  public void changedUpdate( final DocumentEvent e )
  {
    // skip it
  }

  /**
   * Removing before adding keeps a single registration when initialize runs again for another
   * cell; removing a listener that is not registered does nothing.
   */
  public void initialize( final AWTEvent awtEvent, final JCCellInfo jcCellInfo, final Object o )
  {
    getDocument().removeDocumentListener( this );
    getDocument().addDocumentListener( this );
    super.initialize( awtEvent, jcCellInfo, o );
  }

  private void updateText( final String content, int pos, int cycleOffset ) {
    // Find where the word starts
    int wordStartPos;
    for (wordStartPos=pos; content != null && wordStartPos >=0 && Character.isLetter(content.charAt(wordStartPos)); wordStartPos--);

    // Too few chars
    if (pos-wordStartPos <1) {
      return;
    }

    String searchStart = content.substring(wordStartPos + 1);
    // The prefix ends just after pos, so it always includes the letter at pos.
    String prefix = content.length() > pos + 1 ? content.substring(wordStartPos + 1, pos + 1) : searchStart;
    Iterator<String> iterator;
    String current;
    SortedSet<String> tail = keywords.tailSet(searchStart);
    // move back
    if (cycleOffset < 0) {
      SortedSet<String> headSet = keywords.headSet(searchStart);
      if (!headSet.isEmpty() && headSet.last().startsWith(prefix)) {
        String completion = headSet.last().substring(pos - wordStartPos);
        SwingUtilities.invokeLater(new CompletionTask(completion, pos + 1, false));
      }
    }

    // move forward
    else if (!tail.isEmpty()) {
      iterator = tail.iterator();
      current = iterator.next();
      // The loop test decrements even when it fails, so cycleOffset ends at -1 after a full step
      // and at 0 only when Down found no further keyword; only then is moveForward true.
      while (cycleOffset-- > 0 && iterator.hasNext())
        current = iterator.next();
      if (current.startsWith(prefix)) {
        String completion = current.substring(pos - wordStartPos);
        SwingUtilities.invokeLater(new CompletionTask(completion, pos + 1, cycleOffset == 0));
      }
    } else {
      mode = Mode.INSERT;
    }
  } // end updateText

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

    public void run()
    {
      // setText is skipped when the text already matches, which avoids removing and inserting the
      // same content.
      StringBuilder sb = new StringBuilder(getText().substring(0, position));
      sb.insert(position, completion);
      if (!sb.toString().equals(getText())) {
        setText(sb.toString());
      }
      setCaretPosition(position + completion.length());
      // Selects the completion so typing replaces it; mode then records whether cycling is active
      // for the next arrow key.
      moveCaretPosition(position + (moveForward ? -1 : 0));
      mode = moveForward ? Mode.INSERT : Mode.COMPLETION;
    }
  } // end CompletionTask
}
