/*
 * Edits a list of strings as a one-column editable table with Add and Remove buttons, and stores
 * the list as an array setting under a fixed key through the PreferencesItem methods. Row 0 of the
 * data source is a placeholder that is hidden, frozen and kept out of selection, so every real
 * value sits at row 1 or later; getValues, loadProperties and updateButtons all rely on this.
 * Values reach the table through setValues, which runs later on the event thread, or through
 * loadProperties, which appends after the kept placeholder. Selection events from the table drive
 * whether the Remove button is enabled.
 */
package com.taldatec.common;

import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ListPropertyEditorPanel extends JPanel
    implements JCCellDisplayListener, JCSelectListener, PreferencesItem
{
    /**
     * Table whose cellDisplay does nothing and which refuses a popup at every position.
     */
    ExtendedListTable table = new ExtendedListTable() {
        public void cellDisplay( JCCellDisplayEvent ev )
        {
        }

        public boolean isPopupAllowed( int x, int y ) {
            return false;
        }

    };
    GridBagLayout gridBagLayout = new GridBagLayout();
    JPanel jPanelButtons = new JPanel();
    JButton jButtonAdd = new JButton();
    JButton jButtonRemove = new JButton();
    /**
     * Data source behind the table; row 0 is the hidden placeholder and rows from 1 on hold the
     * values.
     */
    protected JCEditableVectorDataSource  model;
    private TableSorter sorter;
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    Border border2;
    /**
     * Key that saveProperties writes and loadProperties reads.
     */
    private final String propertyKey;
    private final String propertyLabel;
    private final String propertyTitle;
    private final String propertyDescription;

    /**
     * init creates the model that the task queued by setValues later fills. The hidden-row and
     * frozen-row settings from init are applied again here, after jbInit has laid the table out.
     */
    public ListPropertyEditorPanel(String propertyKey, String label, String title, List<String> values, String description) {
        this.propertyKey = propertyKey;
        this.propertyTitle = title;
        this.propertyLabel = label;
        this.propertyDescription = description;
        init();
        setValues(values);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        table.setRowHidden( 0, true );
        table.setFrozenRows( 1 );
        this.table.addSelectListener( this );
    }

    /* (non-Javadoc)
     * @see com.klg.jclass.table.JCCellDisplayListener#cellDisplay(com.klg.jclass.table.JCCellDisplayEvent)
     */
    public void cellDisplay( JCCellDisplayEvent ev )
    {
    }

    /**
     * Builds a new one-column data source headed by the label and binds it and the sorter to the
     * table. It shows five rows and makes every cell in column 0 editable, using a style built
     * from that of cell (0,0). Calling it again replaces the model, so any rows are dropped.
     */
    public void init() {
        model      = new JCEditableVectorDataSource();
        model.setNumColumns( 1 );
        model.setColumnLabels( new String[] {propertyLabel});

        sorter     = new TableSorter( table, model );
        table.setDataSource( model );
        table.setRowHidden( 0, true );
        table.setFrozenRows( 1 );

        table.setPixelWidth( JCTable.ALL, JCTable.VARIABLE );
        table.setCharHeight( JCTable.ALL, 1 );
        table.setVisibleColumns( JCTable.NOVALUE );
        table.setVisibleRows( 5 );

        table.setVertSBDisplay( 1 );
        table.setRowLabelDisplay( false );
        table.setColumnLabelDisplay( true );
        table.setResizeEven( true );
        table.setSelectionPolicy( JCTable.SELECT_RANGE );
        CellStyleModel            style;
        style = new JCCellStyle(table.getCellStyle( 0, 0 ));
        style.setEditable( true );
        table.setCellStyle( JCTable.ALLCELLS, 0, style );
        this.table.setPopupMenuEnabled(true);
        // The model and the Remove button already exist at this point, because field initialisers
        // run before the constructor body.
        updateButtons();
    } // end init
    /**
     * Lets the table fill the left grid cell and stacks the Add and Remove buttons in a padded
     * column at the top right; each button forwards its click to one of the handlers below.
     */
    private void jbInit()
        throws Exception
    {
        this.border2 = BorderFactory.createEmptyBorder(5,5,5,5);
        this.setLayout( this.gridBagLayout );
        this.jButtonAdd.setText( "Add" );
        this.jButtonAdd.addActionListener( new java.awt.event.ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {
                jButtonAdd_actionPerformed(e);
            }
        } );
        this.jButtonRemove.setText( "Remove" );

        this.jButtonRemove.addActionListener( new java.awt.event.ActionListener()
        {

            public void actionPerformed( ActionEvent e )
            {
                jButtonRemove_actionPerformed(e);
            }
        } );
        this.jPanelButtons.setLayout( this.verticalFlowLayout1 );
        this.verticalFlowLayout1.setHgap( 10 );
        this.verticalFlowLayout1.setVgap( 10 );
        this.jPanelButtons.setBorder(border2);
        this.setBorder(null);
        this.add( this.table,           new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(this.jPanelButtons,    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.jPanelButtons.add(this.jButtonAdd, null);
        this.jPanelButtons.add(this.jButtonRemove, null);
    } // end jbInit

    /**
     * Adds a row holding an empty string, giving the user a blank cell to type into;
     * Integer.MAX_VALUE is the same row position that setValues and loadProperties pass for each
     * new row.
     */
    void jButtonAdd_actionPerformed(ActionEvent e)
    {
        Vector<String> v = new Vector<String>();
        v.add( "" );

        this.model.addRow(Integer.MAX_VALUE, null, v);
        updateButtons();
    }

    /**
     * Deletes every row covered by each selected range. A range from row 2 to row 4 deletes 4 - 2
     * + 1 = 3 rows, starting at row 2. Nothing changes when no cells are selected.
     */
    void jButtonRemove_actionPerformed(ActionEvent e)
    {
        Collection<?> c = this.table.getSelectedCells();
        if (c == null) {
            return;
        }
        Iterator<?> it = c.iterator();
        JCCellRange r;
        while (it.hasNext()) {
            r = (JCCellRange)it.next();
            TableUtils.setRangeAfterCopy(r);
            this.model.deleteRows(r.start_row, r.end_row-r.start_row+1);
        }
        updateButtons();
    } // end jButtonRemove_actionPerformed

    /**
     * Starts at row 1 to skip the placeholder and leaves out cells holding null, so the
     * placeholder plus three rows gives at most three strings. Blank strings are kept here;
     * saveProperties removes them.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<String>(model.getNumRows());
        for (int i=1; i<model.getNumRows(); i++) {
            String item = (String) model.getTableDataItem(i, 0);
            if (item != null)
                values.add( item );
        }
        return values;
    }

    /**
     * The rows are rebuilt later on the event thread, so a getValues call made right after this
     * still returns the old rows. The row count is set to zero, then a null row is added as the
     * placeholder, then one row per value in list order.
     */
    public void setValues(final List<String> values) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                model.setNumRows(0);
                model.addRow(Integer.MAX_VALUE,null,  null);
                for (String value : values) {
                    Vector<String> row = new Vector<String>(1);
                    row.add( value );
                    model.addRow( Integer.MAX_VALUE, null, row );
                }
            }
        });
    }

    /**
     * Cancels any selection that starts at row 0, so the hidden placeholder can never be inside a
     * range that Remove deletes.
     */
    public void beforeSelect( JCSelectEvent ev )
    {
        if (ev.getStartRow() == 0) {
            ev.setCancelled( true );
        }
    }

    public void afterSelect( JCSelectEvent ev )
    {
        updateButtons();
    }

    public void select( JCSelectEvent ev )
    {

    }

    /**
     * Remove is enabled only when some cell is selected and at least one row exists beyond the
     * placeholder.
     */
    private void updateButtons()
    {
        jButtonRemove.setEnabled( this.table.getSelectedCells() != null && this.model.getNumRows() > 1);
    }

    @Override
    public JPanel getPanel()
    {
        return this;
    }

    @Override
    public String getShortTitle()
    {
        return propertyTitle;
    }

    @Override
    public String getTitle()
    {
        // A title of "Paths" gives "Paths List".
        return propertyTitle + " List";
    }

    @Override
    public String getDescription()
    {
        return this.propertyDescription;
    }

    @Override
    public String getTooltip()
    {
        return "";
    }

    @Override
    public void saveProperties( UserConfigFile config )
    {
        List<String> values = getValues();
        values.removeIf(s -> s == null || s.trim().isEmpty());
        config.putArray(propertyKey, values);
    }

    @Override
    public boolean isOK()
    {
        // Always accepts the current contents; no check is made.
        return true;
    }

    @Override
    public void loadProperties( UserConfigFile config )
    {
        if (this.model.getNumRows() > 1) {
            this.model.setNumRows( 1 );
        }
        List<String> values = config.getArray(propertyKey);
        for (String row : values) {
            Vector<String> r = new Vector<>(1);
            r.add( row != null ? row : "" );
            this.model.addRow( Integer.MAX_VALUE, null, r );
        }
    }
} // end class ListPropertyEditorPanel
