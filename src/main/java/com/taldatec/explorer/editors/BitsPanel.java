/*
 * Edits an SNMP BITS value through a ShufflePanel whose left list holds the bits not set (0) and
 * whose right list holds the bits set (1). setValue reads the enumerations from the converter's
 * effective syntax, so setValueConverter has to be called before it.
 */
package com.taldatec.explorer.editors;

import com.taldatec.common.ShufflePanel;
import com.taldatec.snmp.ValueConverter;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

import org.snmp4j.smi.OctetString;

public class BitsPanel extends JPanel
{
	private BorderLayout layout = new BorderLayout();
	private ShufflePanel shufflePanel = new ShufflePanel();

    private ValueConverter valueConverter;

    public BitsPanel()
	{
		// Any exception during layout setup is printed and swallowed, so the constructor always
		// returns a panel, possibly only partly built.
		try {
			setLayout(layout);
			shufflePanel.setToolTipText(
					"Select BITS to set by adding the corresponding " +
					"labels to the right side");
			shufflePanel.setLeftTitle("Not Set (0)");
			shufflePanel.setRightTitle("Set (1)");
			add(shufflePanel, BorderLayout.CENTER);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    }

    public void setValueConverter(ValueConverter valueConverter) {
	  this.valueConverter = valueConverter;
	}

    public void setValue(OctetString value)
    {
      ValueConverter.toBinaryString(value);
      // A null converter makes this line throw, which is why the converter must be set first.
      Vector enums = valueConverter.getEffectiveSyntax().getEnumsVector();
      for (int i=0; i<enums.size(); i++) {

       }
    }

    public OctetString getValue()
    {
      return null;
    }
}
