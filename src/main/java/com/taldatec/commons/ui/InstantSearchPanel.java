/*
 * Wires an editable combo box's text editor to an InstantSearchListener. Each insertion or removal
 * in the text calls listener.search from the top. Enter, Shift+Enter and the two arrow buttons
 * call listener.searchAgain and also push the text onto the combo's history list. Every method
 * that sets the text itself raises the shared updating flag, so those changes do not start a
 * search.
 */
package com.taldatec.commons.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A search field that searches while the user types: each change of the text
 * asks the listener to search from the start, Enter or the arrow buttons ask
 * for the next (previous) match. The field turns red while nothing is found.
 * The expressions searched for are kept in a history.
 */
public class InstantSearchPanel {

  private static final int MAX_HISTORY = 20;
  private static final Color NOT_FOUND = new Color(255, 200, 200);

  private InstantSearchListener listener;
  private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
  private JComboBox history = new JComboBox();
  private JTextField field;
  private JButton downButton = new JButton("\u25bc");
  private JButton upButton = new JButton("\u25b2");
  private JCheckBox matchCase = new JCheckBox("Match case");
  /**
   * True while this class changes the text or history itself; textChanged ignores document events
   * while it is set.
   */
  private boolean updating;

  public InstantSearchPanel(InstantSearchListener listener, int columns) {
    this.listener = listener;
    history.setEditable(true);
    // The editor's own text field is used, so picking a history entry also changes the searched
    // text and starts a search.
    field = (JTextField) history.getEditor().getEditorComponent();
    field.setColumns(columns);
    history.setToolTipText("Search (regular expression); Enter finds the next match");
    downButton.setToolTipText("Find next");
    upButton.setToolTipText("Find previous");
    downButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
    upButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
    panel.add(new JLabel("Find:"));
    panel.add(history);
    panel.add(downButton);
    panel.add(upButton);
    panel.add(matchCase);
    field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        textChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        textChanged();
      }

      // Attribute changes leave the text as it is, so they start no search.
      public void changedUpdate(DocumentEvent e) {
      }
    });
    field.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          // Shift+Enter searches up and plain Enter searches down.
          searchAgain(e.isShiftDown() ? InstantSearchListener.Direction.up
                      : InstantSearchListener.Direction.down);
          e.consume();
        }
      }
    });
    downButton.addActionListener(e -> searchAgain(InstantSearchListener.Direction.down));
    upButton.addActionListener(e -> searchAgain(InstantSearchListener.Direction.up));
  }

  private void textChanged() {
    if (updating) {
      return;
    }
    String text = field.getText();
    // An empty text searches nothing and clears the not-found colour.
    if (text.length() == 0) {
      showFound(true);
      return;
    }
    // A changed text always restarts downward; only searchAgain follows the chosen direction.
    showFound(listener.search(text, InstantSearchListener.Direction.down, matchCase.isSelected()));
  }

  private void searchAgain(InstantSearchListener.Direction direction) {
    String text = field.getText();
    if (text.length() == 0) {
      return;
    }
    // Text is recorded only on an explicit next or previous search, not on every keystroke.
    addToHistory(text);
    showFound(listener.searchAgain(text, direction, matchCase.isSelected()));
  }

  private void showFound(boolean found) {
    // The look and feel's default field colour restores the normal look.
    field.setBackground(found ? UIManager.getColor("TextField.background") : NOT_FOUND);
  }

  private void addToHistory(String text) {
    updating = true;
    try {
      // Scans from the end so that removing an item does not shift the items still to be checked.
      for (int i = history.getItemCount() - 1; i >= 0; i--) {
        if (text.equals(history.getItemAt(i))) {
          history.removeItemAt(i);
        }
      }
      history.insertItemAt(text, 0);
      // Trims from the bottom: with 20 entries, adding a new 21st one drops the oldest.
      while (history.getItemCount() > MAX_HISTORY) {
        history.removeItemAt(history.getItemCount() - 1);
      }
      // Puts the text back in case changing the items altered the editor; the updating flag keeps
      // this from starting a search.
      field.setText(text);
    }
    finally {
      updating = false;
    }
  }

  /**
   * Returns the component to add to a tool bar or panel.
   */
  public JPanel getPanel() {
    return panel;
  }

  /**
   * Sets the search text without searching.
   */
  public void setText(String text) {
    updating = true;
    try {
      field.setText(text);
      showFound(true);
    }
    finally {
      updating = false;
    }
  }

  public void setMatchCase(boolean match) {
    matchCase.setSelected(match);
  }

  public String[] getSearchHistory() {
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < history.getItemCount(); i++) {
      list.add(history.getItemAt(i).toString());
    }
    return list.toArray(new String[0]);
  }

  public void setSearchHistory(List<String> expressions) {
    updating = true;
    try {
      history.removeAllItems();
      if (expressions != null) {
        for (String s : expressions) {
          // Null or empty expressions are skipped, and at most MAX_HISTORY entries are kept, in
          // list order.
          if ((s != null) && (s.length() > 0) && (history.getItemCount() < MAX_HISTORY)) {
            history.addItem(s);
          }
        }
      }
      // Clears the field without searching, because the updating flag is still set.
      field.setText("");
    }
    finally {
      updating = false;
    }
  }
}
