package com.taldatec.commons.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Finds text in a component through a small search field that pops up over
 * it (on Ctrl+F, or on typing with a {@link PopupSearchKeyListener}). While
 * the user types, the first match from the current position is shown; Enter
 * or Down shows the next one, Up the previous one, Escape closes the field.
 * Subclasses find in one kind of component.
 */
public abstract class PopupFindAction extends AbstractAction {

  public static final KeyStroke FIND_KEY =
      KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);

  private static final Color NOT_FOUND = new Color(255, 200, 200);

  protected boolean matchCase;

  /**
   * @param matchCase whether the case of the letters must match.
   */
  public PopupFindAction(boolean matchCase) {
    super("Find...");
    this.matchCase = matchCase;
    putValue(ACCELERATOR_KEY, FIND_KEY);
  }

  /**
   * Binds Ctrl+F of the component to the first of the actions that can find
   * in it.
   */
  public static void installActions(JComponent component, Action[] actions) {
    for (Action action : actions) {
      if ((action instanceof PopupFindAction)
          && !((PopupFindAction) action).handles(component)) {
        continue;
      }
      component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
          .put(FIND_KEY, "popupFind");
      component.getActionMap().put("popupFind", action);
      return;
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() instanceof JComponent) {
      showPopup((JComponent) e.getSource(), "");
    }
  }

  /**
   * Whether this action finds in the given component.
   */
  public abstract boolean handles(Component component);

  /**
   * Shows the next match of the text in the component.
   *
   * @param forward whether to search forward (else backward).
   * @param skipCurrent whether the current match is passed over.
   * @return whether a match was found.
   */
  protected abstract boolean find(JComponent component, String text, boolean forward,
                                  boolean skipCurrent);

  /**
   * Whether the text of an item contains the text searched for.
   */
  protected boolean matches(Object item, String text) {
    if (item == null) {
      return false;
    }
    String s = item.toString();
    return matchCase ? s.contains(text) : s.toLowerCase().contains(text.toLowerCase());
  }

  /**
   * Pops the search field up over the component, with the given text in it.
   */
  public void showPopup(final JComponent component, String text) {
    if (!handles(component) || !component.isShowing()) {
      return;
    }
    Window owner = SwingUtilities.getWindowAncestor(component);
    final JWindow window = new JWindow(owner);
    final JTextField field = new JTextField(15);
    JPanel panel = new JPanel(new BorderLayout(3, 0));
    panel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    panel.add(new JLabel("Find:"), BorderLayout.WEST);
    panel.add(field, BorderLayout.CENTER);
    window.getContentPane().add(panel);
    window.pack();
    Point p = component.getLocationOnScreen();
    window.setLocation(p.x, Math.max(0, p.y - window.getHeight()));
    field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        search(false);
      }

      public void removeUpdate(DocumentEvent e) {
        search(false);
      }

      public void changedUpdate(DocumentEvent e) {
      }

      private void search(boolean skip) {
        boolean found = (field.getText().length() == 0)
            || find(component, field.getText(), true, skip);
        field.setBackground(found ? UIManager.getColor("TextField.background") : NOT_FOUND);
      }
    });
    field.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
          case KeyEvent.VK_ESCAPE:
            window.dispose();
            component.requestFocusInWindow();
            break;
          case KeyEvent.VK_ENTER:
          case KeyEvent.VK_DOWN:
          case KeyEvent.VK_UP:
            boolean found = find(component, field.getText(), e.getKeyCode() != KeyEvent.VK_UP,
                                 true);
            field.setBackground(found ? UIManager.getColor("TextField.background") : NOT_FOUND);
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              window.dispose();
              component.requestFocusInWindow();
            }
            break;
          default:
        }
      }
    });
    field.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        window.dispose();
      }
    });
    window.setVisible(true);
    field.requestFocus();
    field.setText(text);
  }
}
