package com.taldatec.explorer.snapshots;

import com.taldatec.common.ShufflePanel;
import com.taldatec.smiparser.SMI;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The <code>SnapshotComparisonPanel</code> lets the user select the SMI
 * syntaxes that are compared, using shuffle panels.
 */
public class SnapshotComparisonPanel extends JPanel {

    private static final String[] syntaxColumn = { "Syntax" };

    private GridBagLayout layout = new GridBagLayout();
    private ShufflePanel shufflePanel = new ShufflePanel();
    private JCheckBox presentOnlyCheckBox = new JCheckBox();

    private JCVectorDataSource excludedData =
        new JCVectorDataSource();
    private JCVectorDataSource includedData =
        new JCVectorDataSource();


    public SnapshotComparisonPanel() {
        BorderFactory.createEmptyBorder();
        initDataSources();
        try {
            shufflePanel.setPreferredSize(new Dimension(1024, 768));
            this.setLayout(layout);
            shufflePanel.setLeftTitle("Exclude");
            shufflePanel.setRightTitle("Include");
            presentOnlyCheckBox.setText("Compare only instances present in both snapshots");
            this.add(shufflePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 10), 0, 0));
            this.add(presentOnlyCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 10), 0, 0));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initDataSources() {
        includedData.setNumRows(0);
        includedData.setNumColumns(syntaxColumn.length);
        includedData.setColumnLabels(syntaxColumn);
        for (int i=0; i<SMI.SMI_SYNTAX.length; i++) {
            includedData.addRow(Integer.MAX_VALUE, null,
                    new Vector(Arrays.asList(SMI.SMI_SYNTAX[i])));
        }
        excludedData.setNumRows(0);
        excludedData.setNumColumns(syntaxColumn.length);
        excludedData.setColumnLabels(syntaxColumn);
        shufflePanel.setLeftData(excludedData);
        shufflePanel.setRightData(includedData);
    }

    /**
     * Gets the selected smi syntaxes (included types).
     *
     * @return
     *    an integer array containing the selected smi syntax integer constants.
     * @see SMI#smiSyntax(java.lang.String)
     */
    public int[] getSelectedSyntaxes() {
        int[] result = new int[includedData.getNumRows()];
        for (int i=0; i<includedData.getNumRows(); i++) {
            result[i] =
                    SMI.smiSyntax((String)includedData.getTableDataItem(i, 0));
        }
        return result;
    }

    /**
     * Gets the selection of the 'comparison mode'.
     * @return
     *    true in case that not all instances of the snapshots should
     *    be compared, or false if all instances should be compared.
     */
    public boolean isCompareOnlyPresent() {
        return presentOnlyCheckBox.isSelected();
    }
}
