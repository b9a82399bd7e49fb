/*
 * Builds a Swing form that edits a Chart3dAreaProperty: three spin fields for the X, Y and Z axis
 * scale, check boxes for the cube's display options, and four colour choosers for the mesh and
 * shaded surfaces. load copies a property's values into the controls and save writes them back.
 * The caller passes the property in on each call, and the panel keeps no reference to it. Two item
 * listeners keep the shade colour choosers and the series-colour box enabled only when they apply.
 * The choosers need shaded on and series colour off, and the series-colour box needs shaded on.
 * The constructor must finish jbInit before the validators are installed on the spin fields.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.ColorChooser;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCDoubleValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class Chart3dAreaProperties
    extends JPanel
{
  /**
   * Upper panel, holding a grid of three label and spin-field rows, one per axis.
   */
  JPanel jPanelScale = new JPanel();
  Border border1;
  /**
   * Titled "Axis Scaling"; border2 wraps it with 5 pixels of empty padding so the grid does not
   * touch the frame.
   */
  TitledBorder titledBorder1;
  Border border2;
  JLabel jLabelXScale = new JLabel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JCSpinField xScale = new JCSpinField();
  JLabel jLabelYScale = new JLabel();
  JCSpinField yScale = new JCSpinField();
  JLabel jLabelZScale = new JLabel();
  JCSpinField zScale = new JCSpinField();
  /**
   * Lower panel, titled "Cube", holding the check boxes and colour choosers.
   */
  JPanel jPanelAppearance = new JPanel();
  Border border3;
  TitledBorder titledBorder2;
  /**
   * Used by jPanelAppearance; gridBagLayout2 is the one used by jPanelScale.
   */
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JCheckBox transparent = new JCheckBox();
  JCheckBox meshed = new JCheckBox();
  JCheckBox zoned = new JCheckBox();
  ColorChooser meshTopColor = new ColorChooser();
  JLabel jLabelMeshTop = new JLabel();
  private JLabel jLabelMeshBottom = new JLabel();
  private ColorChooser meshBottomColor = new ColorChooser();
  private JCheckBox shaded = new JCheckBox();
  private JLabel jLabelShadedTop = new JLabel();
  private ColorChooser shadeTopColor = new ColorChooser();
  private JLabel jLabelShadedBottom = new JLabel();
  private ColorChooser shadeBottomColor = new ColorChooser();
  JCheckBox contoured = new JCheckBox();
  JCheckBox shadedWithSeriesColor = new JCheckBox();


  /**
   * Builds the widgets, then gives each scale field a double validator and model.
   */
  public Chart3dAreaProperties()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The validators are installed after jbInit, and still run if jbInit threw, because that
    // exception is only printed. The minimum is -Double.MAX_VALUE, so any finite
    // double passes, zero and negatives included. The model starts at 1.0, the same default scale
    // Chart3dAreaProperty uses. Read as a DecimalFormat pattern, the mask groups thousands and
    // keeps at most three decimals, so 1234.5678 shows as 1,234.568.
    this.yScale.setDataProperties(new DataProperties(new JCDoubleValidator(null,

        new Double(-Double.MAX_VALUE), new Double(Double.MAX_VALUE),
        new Double(1.0), "#,##0.###;-#,##0.###", false, false,
        false, null, new Double(1.0)),

        new MutableValueModel(Double.class, new Double("1.0")),

        new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS,
                          new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    // Same setup as yScale, with separate DataProperties, validator and model objects, so the
    // three fields never share a value.
    this.xScale.setDataProperties(new DataProperties(new JCDoubleValidator(null,

        new Double(-Double.MAX_VALUE), new Double(Double.MAX_VALUE),
        new Double(1.0), "#,##0.###;-#,##0.###", false, false,
        false, null, new Double(1.0)),

        new MutableValueModel(Double.class, new Double("1.0")),

        new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS,
                          new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    this.zScale.setDataProperties(new DataProperties(new JCDoubleValidator(null,

        new Double(-Double.MAX_VALUE), new Double(Double.MAX_VALUE),
        new Double(1.0), "#,##0.###;-#,##0.###", false, false,
        false, null, new Double(1.0)),

        new MutableValueModel(Double.class, new Double("1.0")),

        new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS,
                          new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
  }

  /**
   * Sets texts, tooltips, borders and listeners, then places every component by explicit
   * GridBagConstraints, so the add order does not decide the cell.
   */
  void jbInit() throws Exception
  {
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1, "Axis Scaling");
    border2 = BorderFactory.createCompoundBorder(titledBorder1,
        BorderFactory.createEmptyBorder(5, 5, 5, 5));
    border3 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(148, 145, 140));
    titledBorder2 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
        Color.white, new Color(148, 145, 140)), "Cube");
    // The vertical flow layout stacks the two child panels, scale above appearance, in the order
    // they are added below.
    this.setLayout(verticalFlowLayout1);
    jPanelScale.setBorder(border2);
    jPanelScale.setLayout(gridBagLayout2);
    jLabelXScale.setText("X Scale:");
    jLabelYScale.setText("Y Scale:");
    jLabelZScale.setText("Z Scale:");
    jPanelAppearance.setBorder(titledBorder2);
    jPanelAppearance.setLayout(gridBagLayout1);
    transparent.setToolTipText(
        "Sets the transparency of the 3D cube");
    // Only transparent also sets its horizontal alignment; the other boxes set just the text
    // position, so their label sits before the box.
    transparent.setHorizontalAlignment(SwingConstants.LEADING);
    transparent.setHorizontalTextPosition(SwingConstants.LEADING);
    transparent.setText("Transparent:");
    meshed.setToolTipText(
        "If selected the X-Y grid projected onto the"
        + "3D surface is displayed in a 3D view with a Z-axis");
    meshed.setHorizontalTextPosition(SwingConstants.LEADING);
    meshed.setText("Meshed:");
    zoned.setToolTipText("If selected the distribution of the "
                         + "elevation data is shown");
    zoned.setHorizontalTextPosition(SwingConstants.LEADING);
    zoned.setText("Zoned:");
    jLabelMeshTop.setText("Mesh Top Color:");
    jLabelMeshBottom.setText("Mesh Bottom Color:");
    shaded.setToolTipText(
        "If selected data will be displayed as a flat shaded surface");
    shaded.setHorizontalTextPosition(SwingConstants.LEADING);
    shaded.setText("Shaded:");
    // Toggling shaded, by the user or by setSelected in load, re-runs the enable rules for the
    // dependent controls.
    shaded.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        shaded_itemStateChanged(e);
      }
    });
    jLabelShadedTop.setText("Shaded Top Color:");
    jLabelShadedBottom.setText("Shaded Bottom Color:");
    contoured.setToolTipText(
        "Displays data distribution by drawing contour "
        + "lines demarcating each of the contour levels");
    contoured.setHorizontalTextPosition(SwingConstants.LEADING);
    contoured.setText("Contoured:");

    shadedWithSeriesColor.setHorizontalTextPosition(SwingConstants.LEADING);
    shadedWithSeriesColor.setText("Shaded With Series Color");
    // Toggling this box enables or disables the two shade colour choosers.
    shadedWithSeriesColor.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        shadedWithSeriesColor_itemStateChanged(e);
      }
    });
    this.add(jPanelScale, null);
    // Labels sit in column 0 with weightx 0. Fields sit in column 1 with weightx 1.0 and
    // HORIZONTAL fill, so all extra width goes to the spin fields. The X label alone has a zero
    // bottom inset.
    jPanelScale.add(jLabelXScale,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 0, 10), 0, 0));
    jPanelScale.add(xScale,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 5, 10, 10), 0, 0));
    jPanelScale.add(jLabelYScale,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0, 0));
    jPanelScale.add(yScale,
                    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 5, 10, 10), 0, 0));
    jPanelScale.add(jLabelZScale,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0, 0));
    jPanelScale.add(zScale,
                    new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 5, 10, 10), 0, 0));
    this.add(jPanelAppearance, null);
    // meshed sits in column 0 and spans rows 1 and 2 (gridheight 2), beside both mesh colour rows.
    jPanelAppearance.add(meshed,
                         new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    // gridwidth 2 spans columns 2 and 3, while every other chooser spans only column 2.
    jPanelAppearance.add(meshTopColor,
                         new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    // Row 0 holds transparent, zoned and contoured in columns 0, 1 and 2.
    jPanelAppearance.add(transparent,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    jPanelAppearance.add(jLabelMeshTop,
                         new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 5), 0, 0));
    jPanelAppearance.add(jLabelMeshBottom,
                         new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    jPanelAppearance.add(meshBottomColor,
                         new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    jPanelAppearance.add(shaded,
                         new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    jPanelAppearance.add(jLabelShadedTop,
                         new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    jPanelAppearance.add(shadeTopColor,
                         new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    // The shaded-bottom label and chooser span rows 4 and 5, so they sit beside
    // shadedWithSeriesColor in row 5, column 0.
    jPanelAppearance.add(jLabelShadedBottom,
                         new GridBagConstraints(1, 4, 1, 2, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    jPanelAppearance.add(shadeBottomColor,
                         new GridBagConstraints(2, 4, 1, 2, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    // zoned uses insets of 11, 6, 9 and 14 instead of the uniform 10 used by its row neighbours.
    jPanelAppearance.add(zoned,
                         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(11, 6, 9, 14), 0, 0));
    jPanelAppearance.add(contoured,
                         new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
    jPanelAppearance.add(shadedWithSeriesColor,
                         new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 10, 10, 10), 0, 0));
  }

  /**
   * JCheckBox.setSelected fires ItemEvents only when the state changes. So the shaded and
   * series-colour listeners run here only for changed values, and they run in call order.
   * shadedWithSeriesColor is set last, so its listener acts after the shaded one. The enabled
   * state of the shade controls is then set from the final values.
   */
  public void load(Chart3dAreaProperty property)
  {
    // Each scale is boxed as a Double to match the Double-typed value models set in the
    // constructor.
    xScale.setValue(new Double(property.getXScale()));
    yScale.setValue(new Double(property.getYScale()));
    zScale.setValue(new Double(property.getZScale()));
    transparent.setSelected(property.isTransparent());
    contoured.setSelected(property.isContoured());
    meshed.setSelected(property.isMeshed());
    shaded.setSelected(property.isShaded());
    zoned.setSelected(property.isZoned());
    meshBottomColor.setColor(property.getMeshBottomColor());
    meshTopColor.setColor(property.getMeshTopColor());
    shadeBottomColor.setColor(property.getShadeBottomColor());
    shadeTopColor.setColor(property.getShadeTopColor());
    shadedWithSeriesColor.setSelected(property.isShadedWithSeriesColor());
    // These lines are needed because setSelected fires no event when a box already has the loaded
    // state, so no listener would run. With shaded on and series colour on, the series box is
    // enabled and both choosers are disabled. With shaded off, all three are disabled.
    shadedWithSeriesColor.setEnabled(shaded.isSelected());
    shadeBottomColor.setEnabled(shaded.isSelected() && !shadedWithSeriesColor.isSelected());
    shadeTopColor.setEnabled(shaded.isSelected() && !shadedWithSeriesColor.isSelected());
  }

  /**
   * Copies every control back into the property, regardless of enabled state, so disabled shade
   * choosers still write their colours.
   */
  public void save(Chart3dAreaProperty property)
  {
    // getValue is cast to Number and widened with doubleValue. The constructor's models hold
    // Double values, so the cast matches them.
    property.setXScale(((Number) xScale.getValue()).doubleValue());
    property.setYScale(((Number) yScale.getValue()).doubleValue());
    property.setZScale(((Number) zScale.getValue()).doubleValue());
    property.setTransparent(transparent.isSelected());
    property.setContoured(contoured.isSelected());
    property.setMeshed(meshed.isSelected());
    property.setShaded(shaded.isSelected());
    property.setZoned(zoned.isSelected());
    property.setMeshBottomColor(meshBottomColor.getColor());
    property.setMeshTopColor(meshTopColor.getColor());
    property.setShadeBottomColor(shadeBottomColor.getColor());
    property.setShadeTopColor(shadeTopColor.getColor());
    property.setShadedWithSeriesColor(shadedWithSeriesColor.isSelected());
  }

  /**
   * Selected disables both shade choosers and deselected enables them. It does not read shaded, so
   * in load the choosers are set again afterwards from both boxes.
   */
  void shadedWithSeriesColor_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      shadeBottomColor.setEnabled(false);
      shadeTopColor.setEnabled(false);
    }
    else
    {
      shadeBottomColor.setEnabled(true);
      shadeTopColor.setEnabled(true);
    }
  }

  /**
   * Off disables both shade choosers and the series-colour option. On enables the series-colour
   * option, and the shade choosers unless series colour is selected.
   */
  void shaded_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      // If series colour is already selected, both choosers stay disabled while the series box
      // becomes enabled.
      shadeBottomColor.setEnabled(!shadedWithSeriesColor.isSelected());
      shadeTopColor.setEnabled(!shadedWithSeriesColor.isSelected());
      shadedWithSeriesColor.setEnabled(true);
    }
    else
    {
      shadeBottomColor.setEnabled(false);
      shadeTopColor.setEnabled(false);
      shadedWithSeriesColor.setEnabled(false);
    }
  }
}
