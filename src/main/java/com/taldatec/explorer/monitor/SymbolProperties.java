/*
 * Panel for editing a SymbolProperty's color, shape and size. load copies a property's values into
 * the color chooser, shape combo box and size spin field, and save writes the controls back.
 * Shapes are converted between combo box positions and stored ids through the two parallel arrays
 * below.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.ColorChooser;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SymbolProperties extends JPanel {
  /**
   * Display names in combo box order. Entry i pairs with SHAPE_STYLE_IDS[i], so the two arrays
   * must keep the same length and order.
   */
  public static final String[] SHAPE_STYLES = {"None", "Dot", "Box", "Triangle", "Diamond", "Star",
        "Vertical Line", "Horizontal Line", "Cross", "Circle", "Square"};

  public static final int[] SHAPE_STYLE_IDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel jLabelColor = new JLabel();
  private ColorChooser color = new ColorChooser();
  private JLabel jLabelShape = new JLabel();
  private JComboBox shape = new JComboBox();
  private JLabel jLabelSize = new JLabel();
  private JCSpinField size = new JCSpinField();

  public SymbolProperties() {
    for (int i=0; i < SHAPE_STYLES.length; i++) {
      shape.addItem(SHAPE_STYLES[i]);
    }
    // Starts on index 1, "Dot", until load sets a stored shape.
    shape.setSelectedIndex(1);
    try {
      jbInit();
    }
    catch(Exception e) {
      // A failure while building the layout is only printed, and the panel is still constructed.
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    jLabelColor.setToolTipText("");
    jLabelColor.setText("Color:");
    jLabelShape.setText("Shape:");
    jLabelSize.setText("Size:");
    // The value model holds Integer values, which save relies on when it reads the spin field as a
    // Number.
    size.setDataProperties(
        new DataProperties(
            new JCIntegerValidator(
                null,
                new Integer(1),
                new Integer(100),
                null,
                false,
                null,
                new Integer(1),
                "#,##0.###;-#,##0.###",
                false,
                false,
                false,
                null,
                new Integer(6)
            ),
            new MutableValueModel(Integer.class, null),
            new JCInvalidInfo(true,
                              JCInvalidInfo.RESTORE_PREVIOUS,
                              new Color(0,
                                        0,
                                        0,
                                        255),
                              new Color(255,
                                        255,
                                        255,
                                        255))));
    // Labels sit in grid column 0 and editors in column 1, on rows 1 to 3. The size row has
    // weighty 1.0 and a NORTHWEST anchor, so spare height collects below it and the rows stay at
    // the top.
    this.add(jLabelColor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(color, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jLabelShape, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
    this.add(shape, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jLabelSize, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(size, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
  }

  /**
   * Linear search from a stored id to a combo index. An id not in the table falls back to index 0,
   * "None".
   */
  private int getShapeIndex(int id) {
    for (int i=0; i < SHAPE_STYLE_IDS.length; i++) {
      if (SHAPE_STYLE_IDS[i] == id) {
        return i;
      }
    }
    return 0;
  }

  public void save(SymbolProperty p) {
    p.setColor(color.getColor());
    p.setSize(((Number)size.getValue()).intValue());
    // The selected position is turned into the stored id through the parallel array.
    p.setShape(SHAPE_STYLE_IDS[shape.getSelectedIndex()]);
  }

  public void load(SymbolProperty p) {
    color.setColor(p.getColor());
    size.setValue(new Integer(p.getSize()));
    shape.setSelectedIndex(getShapeIndex(p.getShape()));
  }

  /**
   * Passes the state on to each editor, since disabling a Swing container does not disable its
   * children.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    color.setEnabled(enabled);
    size.setEnabled(enabled);
    shape.setEnabled(enabled);
  }
}
