/*
 * Lets the user move SNMP targets between an Available list and a Selected Seeds list inside a
 * ShufflePanel. Callers set the map of available targets and a vector of selected target names,
 * then call init, which splits the targets into the two lists by name. getSelectedTargets later
 * rebuilds the vector of names from the right-hand list.
 */
package com.taldatec.explorer.topology;

import com.taldatec.common.ShufflePanel;
import com.taldatec.snmp.GenTarget;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Title: Seed Selection
 */
public class SeedsPanel extends JPanel
{
    private final static String[] columnTitles=
        { "Target", "SNMP Version" };
    private BorderLayout borderLayout= new BorderLayout();
    private ShufflePanel shufflePanel= new ShufflePanel();

    private JCVectorDataSource selectedSource;
    private JCVectorDataSource availableSource;
    /**
     * Holds target names, not GenTarget objects; init sets it to null so that getSelectedTargets
     * reads the names back from the panel.
     */
    private Vector selectedTargets= new Vector();
    private Map<String, GenTarget> availableTargets= new Hashtable<String, GenTarget>();

    public SeedsPanel()
    {
        super();
        try
        {
            this.setLayout(borderLayout);
            shufflePanel.setLeftTitle("Available");
            shufflePanel.setRightTitle("Selected Seeds");
            this.add(shufflePanel, BorderLayout.CENTER);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void init()
    {
        selectedSource= new JCVectorDataSource();
        availableSource= new JCVectorDataSource();

        selectedSource.setColumnLabels(columnTitles);
        availableSource.setColumnLabels(columnTitles);
        selectedSource.setNumColumns(columnTitles.length);
        availableSource.setNumColumns(columnTitles.length);
        selectedSource.setNumRows(0);
        availableSource.setNumRows(0);

        // A target goes to the right-hand list when its name is in selectedTargets, and to the
        // left-hand list otherwise.
        for (GenTarget target : availableTargets.values())
        {
            Vector data= new Vector(columnTitles.length + 1);
            // Column 0 holds the GenTarget itself, which getSelectedTargets casts back to read the
            // name; column 1 holds the readable SNMP version.
            data.add(target);
            data.add(GenTarget.getVersionString(target.getVersion()));

            if (selectedTargets.contains(target.getName()))
            {
                selectedSource.addRow(Integer.MAX_VALUE, target, data);
            }
            else
            {
                availableSource.addRow(Integer.MAX_VALUE, target, data);
            }
        }
        shufflePanel.setRightData(selectedSource);
        shufflePanel.setLeftData(availableSource);
        // After this point selectedTargets no longer holds the caller's names and is rebuilt on
        // demand from the right-hand data.
        selectedTargets= null;
    }

    public void setSelectedTargets(Vector v)
    {
        selectedTargets= v;
    }

    public void setAvailableTargets(Map<String, GenTarget> v)
    {
        availableTargets= v;
    }

    public Vector getSelectedTargets()
    {
        // The names are collected from column 0 of the right-hand list only when the field is
        // null, and later calls return the vector built by the first one.
        if (selectedTargets == null)
        {
            selectedTargets= new Vector(selectedSource.getNumRows() + 1);
            JCVectorDataSource selVector= shufflePanel.getRightData();
            for (int i= 0; i < selVector.getNumRows(); i++)
            {
                GenTarget target= (GenTarget)selVector.getTableDataItem(i, 0);
                selectedTargets.add(target.getName());
            }
        }
        return selectedTargets;
    }
}
