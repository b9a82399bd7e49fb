/*
 * Panel with two labelled combo boxes for table display preferences: whether OIDs appear
 * numerically or as last name plus instance ID, and whether a cell tooltip shows the object type
 * or its value. The getters and setters map these settings straight to combo indexes, so the order
 * of the elements added in the constructor defines the stored values.
 */
package com.taldatec.explorer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MIBTablePreferences extends JPanel
{
  private GridBagLayout layout = new GridBagLayout();
  private JLabel tooltipLabel = new JLabel();
  private JLabel oidLabel = new JLabel();
  private JComboBox oidDisplayCombo = new JComboBox();
  private JComboBox tooltipCombo = new JComboBox();
  private DefaultComboBoxModel tooltipModel = new DefaultComboBoxModel();
  private DefaultComboBoxModel oidModel = new DefaultComboBoxModel();

  public MIBTablePreferences()
  {
    try
    {
      this.setLayout(layout);
      tooltipModel.addElement("Object Type");
      tooltipModel.addElement("Object Value");
      oidModel.addElement("Numeric OID");
      oidModel.addElement("Lastname & Instance ID");
      oidDisplayCombo.setModel(oidModel);
      tooltipCombo.setModel(tooltipModel);
      tooltipLabel.setText("Cell tooltip display:");
      oidLabel.setText("OID Display:");
      // The OID row goes at grid row 0 and the tooltip row at grid row 1, so the OID choice shows
      // first despite the order of the add calls.
      this.add(tooltipLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
      this.add(oidLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
      this.add(oidDisplayCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
      this.add(tooltipCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setDisplayOID(boolean displayOID)
  {
    // true selects "Numeric OID" at index 0, false selects "Lastname & Instance ID" at index 1.
    oidDisplayCombo.setSelectedIndex(displayOID ? 0 : 1);
  }

  public void setTooltipDisplay(int display)
  {
    // The value is used as the index, 0 for Object Type and 1 for Object Value; JComboBox throws
    // IllegalArgumentException for values below -1 or past the last index.
    tooltipCombo.setSelectedIndex(display);
  }

  public boolean isDisplayOID()
  {
    // Any index but 0, including -1 when nothing is selected, counts as not showing numeric OIDs.
    if (oidDisplayCombo.getSelectedIndex() == 0)
    {
       return true;
    }
    return false;
  }

  public int getTooltipDisplay()
  {
    return tooltipCombo.getSelectedIndex();
  }

}
