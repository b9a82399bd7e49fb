/*
 * A panel for choosing a PDU type from a combo box, with two sliders for the GETBULK non-repeaters
 * and maximum repetitions values. The sliders are enabled only while GETBULK is selected. The
 * constructor chooses between the full PDU type list and the non-trap list, then lays the controls
 * out in a three-row grid. Callers read the selection and the slider values through the getters.
 */
package com.taldatec.explorer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.snmp4j.PDU;

public class PDUTypePanel extends JPanel {
  private Border etchedBorder;
  private TitledBorder titledBorder;
  /**
   * The initializer fills the combo with the full PDU_TYPES list. The constructor replaces it with
   * the non-trap list unless it is building a trap panel.
   */
  private JComboBox pduTypeCombo = new JComboBox(MultiPDUDialog.PDU_TYPES);
  private Border compoundEtchedBorder;
  private TitledBorder compoundTitledBorder;
  private GridBagLayout gridBagLayout = new GridBagLayout();
  private JLabel jLabel1 = new JLabel();
  /**
   * The non-repeaters slider runs from 0 to 10 until setMaxVbs changes its maximum.
   */
  JSlider nrsSlider = new JSlider();
  private JLabel jLabel2 = new JLabel();
  private JLabel jLabel3 = new JLabel();
  JSlider maxRepSlider = new JSlider();

  public PDUTypePanel() {
    this(false);
  }

  /**
   * The initial selection is made before the item listener is attached. Both sliders therefore
   * start disabled whatever type is first selected.
   */
  public PDUTypePanel(boolean isTrap) {
    if (!isTrap) {
      pduTypeCombo =
          new JComboBox(MultiPDUDialog.NON_TRAP_PDU_TYPES);
      pduTypeCombo.setSelectedIndex(0);
    } else {
      // A trap panel keeps the full list and selects the entry at the position equal to the
      // non-trap list's length. For example, if that list has four entries, index 4 is selected.
      pduTypeCombo.setSelectedIndex(MultiPDUDialog.NON_TRAP_PDU_TYPES.length);
    }
    try {
      this.setBorder(compoundTitledBorder);
      etchedBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new
                                      Color(148, 145, 140));
      titledBorder = new TitledBorder(etchedBorder, "PDU Type");
      BorderFactory.createCompoundBorder(titledBorder,
                                         BorderFactory.createEmptyBorder(10, 10, 10, 10));
      compoundEtchedBorder =
          new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
      compoundTitledBorder =
          new TitledBorder(compoundEtchedBorder, "PDU Type");
      this.setLayout(gridBagLayout);
      jLabel1.setText("PDU Type:");
      jLabel2.setText("Non repeaters:");
      // Non-repeaters ranges from 0 to the maximum in steps of 1 and starts at 0.
      nrsSlider.setMajorTickSpacing(1);
      nrsSlider.setPaintLabels(true);
      nrsSlider.setValue(0);
      nrsSlider.setPaintTicks(true);
      nrsSlider.setMaximum(10);
      nrsSlider.setSnapToTicks(true);
      nrsSlider.setEnabled(false);
      nrsSlider.setToolTipText("The number of non repeater variable bindings in a GETBULK PDU");

      jLabel3.setText("Maximum repetitions:");
      // Maximum repetitions ranges from 0 to 50, starts at 25, shows labels every 10 and snaps to
      // steps of 1.
      maxRepSlider.setMinorTickSpacing(1);
      maxRepSlider.setMajorTickSpacing(10);
      maxRepSlider.setPaintLabels(true);
      maxRepSlider.setValue(25);
      maxRepSlider.setPaintTicks(true);
      maxRepSlider.setMaximum(50);
      maxRepSlider.setSnapToTicks(true);
      maxRepSlider.setEnabled(false);
      // Only SELECTED events act. A selection whose string equals the GETBULK label from
      // getPDUString enables both sliders, and any other selection disables them.
      pduTypeCombo.addItemListener(new ItemListener() {
        public final void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getItem().equals(MultiPDUDialog.getPDUString(PDU.GETBULK))) {
              maxRepSlider.setEnabled(true);
              nrsSlider.setEnabled(true);
            } else {
              maxRepSlider.setEnabled(false);
              nrsSlider.setEnabled(false);
            }
          }
        }
      });
      // Column 0 holds the labels and column 1 the controls. Row 0 is the type, row 1 the
      // non-repeaters and row 2 the maximum repetitions. Only the combo and the max-repetitions
      // slider get horizontal weight.
      this.add(pduTypeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
          , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 10, 10), 0, 0));
      this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
          , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
          new Insets(10, 10, 0, 10), 0, 0));
      this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
          , GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 10, 0, 10), 0, 0));
      this.add(nrsSlider, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
          , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 10, 10), 0, 0));
      this.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
          , GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 10, 10, 10), 0, 0));
      this.add(maxRepSlider, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
          , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 10, 10), 0, 0));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Caps non-repeaters at the number of variable bindings. For example, 3 gives a range of 0 to 3,
   * and the slider's model pulls a higher current value down to the new maximum.
   */
  public void setMaxVbs(int vbcount) {
      nrsSlider.setMaximum(vbcount);
  }

  /**
   * The index refers to whichever list the constructor chose, so the same index can name different
   * types in a trap panel and a non-trap panel.
   */
  public int getSelectedIndex() {
    return pduTypeCombo.getSelectedIndex();
  }

  public String getSelectedType() {
    return (String)pduTypeCombo.getSelectedItem();
  }

  public int getMaxRepetitions() {
    return maxRepSlider.getValue();
  }

  public int getNonRepeaters() {
    return nrsSlider.getValue();
  }

  public void setSelectedIndex(int i) {
    pduTypeCombo.setSelectedIndex(i);
  }

  /**
   * The item must equal one of the combo's entries to change the selection, and a change fires the
   * listener that enables or disables the sliders.
   */
  public void setSelectedItem(Object item) {
    pduTypeCombo.setSelectedItem(item);
  }
}
