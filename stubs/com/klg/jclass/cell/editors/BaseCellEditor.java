// Stand-in for the JClass class com.klg.jclass.cell.editors.BaseCellEditor, written from the
// project's calls: a text field editing a cell's value as text. Before the table takes the edited
// value, the JCValidateListeners may check, replace or reject it.
package com.klg.jclass.cell.editors;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class BaseCellEditor extends JTextField implements JCCellEditor, KeyListener {

  protected Object initialValue;
  protected JCCellInfo cellInfo;
  private final Vector validateListeners = new Vector();

  public BaseCellEditor() {
    setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    addKeyListener(this);
  }

  public void initialize(AWTEvent event, JCCellInfo cellInfo, Object value) {
    this.cellInfo = cellInfo;
    this.initialValue = value;
    setText(toText(value));
  }

  /** The text shown for a value. */
  protected String toText(Object value) {
    return (value == null) ? "" : value.toString();
  }

  public Component getComponent() {
    return this;
  }

  public Object getCellEditorValue() {
    return getText();
  }

  public String getCellEditorText() {
    return getText();
  }

  public void setCellEditorText(String text) {
    setText(text);
  }

  public boolean isModified() {
    return !Objects.equals(initialValue, getCellEditorValue());
  }

  /** The value the validate listeners check: the parsed value, or null when it does not parse. */
  protected Object getValidateValue() {
    return getCellEditorValue();
  }

  public void addValidateListener(JCValidateListener listener) {
    if (!validateListeners.contains(listener)) {
      validateListeners.addElement(listener);
    }
  }

  public void removeValidateListener(JCValidateListener listener) {
    validateListeners.removeElement(listener);
  }

  /**
   * Asks the validate listeners about the edited value. A listener may replace a text value, which
   * is then shown in the field. Returns false, after telling the listeners, when one rejects it.
   */
  public boolean stopCellEditing() {
    Object value = getValidateValue();
    JCValidateEvent event = new JCValidateEvent(this, initialValue, value);
    for (Object l : new Vector(validateListeners)) {
      ((JCValidateListener) l).valueChangedBegin(event);
    }
    if (!event.isValid()
        || (value == null && event.getValue() == null && getText().trim().length() > 0)) {
      for (Object l : new Vector(validateListeners)) {
        ((JCValidateListener) l).stateIsInvalid(event);
      }
      if (event.isBeep()) {
        Toolkit.getDefaultToolkit().beep();
      }
      return false;
    }
    if (event.getValue() != value && event.getValue() instanceof String) {
      setText((String) event.getValue());
    }
    for (Object l : new Vector(validateListeners)) {
      ((JCValidateListener) l).valueChangedEnd(event);
    }
    return true;
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }
}
