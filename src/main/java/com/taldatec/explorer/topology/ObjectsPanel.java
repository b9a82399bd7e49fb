/*
 * Edits a table of object instance IDs, each paired with a column title, and keeps them in the
 * user configuration under two parallel arrays. Row 0 of the data source is hidden and treated as
 * a placeholder: load resets the table to that single row, and save reads rows from 1 upward. Rows
 * are added or removed through the buttons below the table or through the table popup menu, which
 * both end in addEmptyRow and removeSelectedRows. While rows are drawn, the cell display listener
 * replaces each object ID in column 0 with the name found in the MIB repository.
 */
package com.taldatec.explorer.topology;

import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.editors.cell.LogLevelCellEditor;
import com.taldatec.explorer.editors.cell.ObjectIDCellEditor;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ObjectsPanel extends JPanel implements JCCellDisplayListener, ActionListener
{
    private static final String[] columnTitles=
    { "Instance OID", "Column Title" };

    /**
     * Passed to setCharWidth, so the widths count characters rather than pixels.
     */
    private static final int[] columnWidths=
    { 40, 40 };

    private BorderLayout borderLayout= new BorderLayout();
    private MIBRepository repository;
    private UserConfigFile config;

    private ExtendedListTable table;
    private JCEditableVectorDataSource dataSource= new JCEditableVectorDataSource();
    private JCCellStyle editableStyle;
    private JCCellStyle logLevelStyle;
    private TableSorter sorter;

    private JPanel buttonPanel= new JPanel();
    private JButton addButton= new JButton();
    private JButton removeButton= new JButton();

    public ObjectsPanel()
    {
        this(null, null);
    }

    public ObjectsPanel(UserConfigFile config, MIBRepository repository)
    {
        super();
        this.repository= repository;
        this.config= config;
        table= new ExtendedListTable()
        {
            // The popup always opens; its item at index 1 is Remove, the second item added, and it
            // is enabled only when a row is selected.
            public final boolean isPopupAllowed(int x, int y)
            {
                int selected= TableUtils.getFirstSelectedRow(table);
                TablePopupMenu menu= super.getPopupMenu();
                if (selected >= 0)
                {
                    menu.getComponent(1).setEnabled(true);
                }
                else
                {
                    menu.getComponent(1).setEnabled(false);
                }
                return true;
            }

            // Shows the full text of the cell under the mouse as its tooltip, or no tooltip for an
            // empty cell or a position outside the data cells.
            public final String getToolTipText(MouseEvent event)
            {
                JCCellPosition p= XYToCell(event.getX(), event.getY());
                if ((p.column >= 0) && (p.row >= 0))
                {
                    // Get current row
                    int row= p.row;
                    // Get current column
                    int col= p.column;
                    Object obj= getDataView().getTableDataItem(row, col);
                    if (obj == null)
                    {
                        return null;
                    }
                    return obj.toString();
                }
                return null;
            }
        };
        // The table starts with 10 empty rows, and row 0 is hidden because load and save treat it
        // as a placeholder.
        dataSource.setNumRows(10);
        dataSource.setNumColumns(columnTitles.length);
        dataSource.setColumnLabels(columnTitles);
        table.setDataSource(dataSource);
        table.setRowHidden(0, true);
        table.setRowLabelDisplay(false);
        table.setPopupMenuEnabled(true);
        // The sorter orders rows by column 0, the instance OID column.
        sorter= new TableSorter(table, dataSource, false);
        sorter.addSortColumn(0);
        TablePopupMenu popup= table.getPopupMenu();
        // Both popup items use this panel as their listener, and actionPerformed tells them apart
        // by their Add and Remove command strings.
        popup.addItem("Add", this);
        popup.addItem("Remove", this);

        try
        {
            this.setLayout(borderLayout);
            addButton.setToolTipText("Add a new row");
            addButton.setText("Add");
            addButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    addEmptyRow();
                }
            });
            removeButton.setToolTipText("Remove selected rows");
            removeButton.setText("Remove");
            removeButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    removeSelectedRows();
                }
            });
            this.add(table, BorderLayout.CENTER);
            this.add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.add(addButton, null);
            buttonPanel.add(removeButton, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        configureTable();

        table.addCellDisplayListener(this);
    }

    public void actionPerformed(ActionEvent evt)
    {
        TableUtils.getFirstSelectedRow(table);
        if (evt.getActionCommand().equals("Add"))
        {
            addEmptyRow();
        }
        else if (evt.getActionCommand().equals("Remove"))
        {
            removeSelectedRows();
        }
    }

    /**
     * Only the displayed text changes: a column 0 ObjectID is shown by its repository name, or by
     * its path suffix when no name is found, while the stored cell data stays an ObjectID; this
     * needs a non-null repository.
     */
    public void cellDisplay(JCCellDisplayEvent event)
    {
        if ((event.getRow() == JCTable.LABEL) || (event.getDisplayData() == null))
            return;
        switch (event.getColumn())
        {
            case 0:
                if (event.getCellData() instanceof ObjectID)
                {
                    ObjectID oid= (ObjectID)event.getCellData();
                    String name= repository.getObjectName(oid);
                    if (name == null)
                        name= repository.getPathSuffix(oid);
                    if (name != null)
                        event.setDisplayData(name);
                }
                break;
            default:
                break;
        }
    }

    private void configureTable()
    {
        editableStyle= new JCCellStyle(table.getDefaultCellStyle());
        editableStyle.setEditable(true);
        editableStyle.setBackground(Color.blue);
        editableStyle.setForeground(Color.white);

        logLevelStyle= new JCCellStyle(editableStyle);
        logLevelStyle.setCellEditor(new LogLevelCellEditor());

        for (int i= 0; i < columnWidths.length; i++)
        {
            table.setCharWidth(i, columnWidths[i]);
        }
        // Cells holding an ObjectID are edited with an editor built on the same repository.
        table.setCellEditor(ObjectID.class, new ObjectIDCellEditor(repository));
    }

    public void setConfig(UserConfigFile config)
    {
        this.config= config;
    }

    public UserConfigFile getConfig()
    {
        return config;
    }

    /**
     * The new row holds an empty ObjectID and an empty title and is appended at the end through
     * the Integer.MAX_VALUE position.
     */
    final void addEmptyRow()
    {
        Vector vec= new Vector(columnTitles.length);
        vec.add(new ObjectID());
        vec.add("");
        dataSource.addRow(Integer.MAX_VALUE, null, vec);
    }

    final void removeSelectedRows()
    {
        TableUtils.removeSelectedRows(table, dataSource);
    }

    public void load()
    {
        // Setting the row count to 1 keeps only the hidden placeholder row before the stored
        // entries are appended.
        dataSource.setNumRows(1); // remove all previous rows
        Vector instances= config.getArray("mibexplorer.topo.instance");
        // The titles array is read with the instance count as a size, so names.get(i) below can be
        // indexed in step with the instances.
        Vector names= config.getArray("mibexplorer.topo.instance.title", instances.size());
        for (int i= 0; i < instances.size(); i++)
        {
            Vector data= new Vector(columnTitles.length);
            // Each instance is rebuilt from the string form that save stored.
            data.add(new ObjectID(instances.elementAt(i).toString()));
            data.add(names.get(i));
            dataSource.addRow(Integer.MAX_VALUE, null, data);
        }
        sorter.sort();
    }

    public void save()
    {
        // Sorting first makes the saved order follow column 0.
        sorter.sort();
        Vector instances= new Vector(dataSource.getNumRows() - 1);
        Vector names= new Vector(dataSource.getNumRows() - 1);
        // Row 0 is skipped; with 4 rows in the data source, rows 1 to 3 give three entries at the
        // same index in both arrays, which keeps each OID aligned with its title.
        for (int i= 1; i < dataSource.getNumRows(); i++)
        {
            instances.add(table.getDataView().getTableDataItem(i, 0).toString());
            names.add(table.getDataView().getTableDataItem(i, 1));
        }
        config.putArray("mibexplorer.topo.instance", instances);
        config.putArray("mibexplorer.topo.instance.title", names);
    }
}
