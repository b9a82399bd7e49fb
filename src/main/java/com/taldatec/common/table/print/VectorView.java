/*
 * Builds a sample printable report from an in-memory grid of strings and offers Swing panels to
 * view and resize it. The grid and its header labels live in static fields, so every instance and
 * its inner panels read and rebuild the same data. createVectorData fills them from numRows and
 * numColumns, and createPageTable copies them into a JCPageTable cell by cell. VectorOptionsPanel
 * edits the two sizes and calls resetModel, so a page table created afterwards reflects the new
 * size.
 */
package com.taldatec.common.table.print;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class VectorView implements PageTableView {
    /**
     * Shared grid size read by createVectorData and createVectorTable; the options panel only ever
     * stores values of 1 or more here.
     */
    protected static int numRows = 25;
    protected static int numColumns = 5;
    private JCTextStyle cellStyle;
    private JCTextStyle headerStyle;

    /**
     * Rows of the grid, each a Vector of numColumns strings; createVectorData replaces both
     * vectors wholesale rather than editing them in place.
     */
    protected static Vector vectorData;
    protected static Vector columnLabels;


    /**
     * Fills the shared vectors at construction, so createPageTable can be called at once; any
     * vectors built by an earlier instance are replaced with fresh ones for the current size.
     */
    protected VectorView() {
        createVectorData();
    }

    public javax.swing.JComponent createView() {
        return new TablePanel();
    }

    public JCPageTable createPageTable(JCDocument doc) {
        return createVectorTable(doc);
    }

    /**
     * Example method: Create a table based on the Vector values.
     */
    public JCPageTable createVectorTable(JCDocument doc) {
        JCPageTable table = new JCPageTable(doc, numColumns);

// Load the headers rows
        JCPageTable header  = table.createHeaders();
        // Header labels go into row 0 of the header section, one column per label in Vector order.
        Enumeration e_col   = columnLabels.elements();
        int column          = 0;
        while (e_col.hasMoreElements()) {
            header.printToCell(0, column, (String) e_col.nextElement());
            column++;
        }

// Load values into the table.
        Enumeration e_row   = vectorData.elements();
        int row = 0;
        // Each element of vectorData is itself a Vector holding one row, printed left to right, so
        // row 2, column 3 receives "2.3".
        while (e_row.hasMoreElements()) {
            column = 0;
            Vector row_vector   = (Vector) e_row.nextElement();
            e_col               = row_vector.elements();
            while (e_col.hasMoreElements()) {
                table.printToCell(row, column,
                    (String) e_col.nextElement());
                column++;
            }
            row++;
        }

        return table;
    }

    public void resetModel(boolean use_vector) {
        createVectorData();
    }

    public JPanel getOptionsPanel() {
        return getVectorOptionsPanel();
    }

    public JPanel getVectorOptionsPanel() {
        return new VectorOptionsPanel();
    }

    /**
     * Create the Vector of data and column labels.
     */
    public void createVectorData() {
// Create the column Vector.
        columnLabels        = new Vector();
        int i;
        for (i=0; i < numColumns; i++) {
            // Labels are one-based while data indices are zero-based: with 5 columns the labels
            // run from Column 1 to Column 5.
            columnLabels.addElement("Column " + (i+1));
        }

// Create data Vector.
        vectorData          = new Vector(numRows);
        Vector row;
        for (i=0; i < numRows; i++) {
            row = new Vector(numColumns);
            for (int j=0; j<numColumns; j++) {
                // Each cell holds its zero-based row and column joined by a dot; for example, row
                // 0, column 4 gives 0.4.
                row.addElement(i + "." + j);
            }
            vectorData.addElement(row);
        }
    }

    /**
     * Two text fields and two buttons; both buttons share this panel as listener and are told
     * apart by their action command, which for a JButton defaults to its label text.
     */
    public class VectorOptionsPanel extends JPanel implements ActionListener {
        JTextField          rowsField;
        JTextField          columnsField;
        JButton             button;

        public VectorOptionsPanel() {
            setBorder(new TitledBorder("Vector options"));
            setLayout(new BorderLayout());

            JPanel top      = new JPanel();
            top.setLayout(new GridLayout(2,2));
            top.add(new JLabel("Rows"));
            top.add(rowsField = new JTextField("" + numRows));
            top.add(new JLabel("Columns"));
            top.add(columnsField = new JTextField("" + numColumns));
            add(top, BorderLayout.NORTH);

            JPanel bottom   = new JPanel();
            bottom.add(button = new JButton(" Set Table Size "));
            button.addActionListener(this);
            // The button field is reused here, so afterwards it refers to the Reset button; the
            // two buttons are distinguished only by their label.
            bottom.add(button = new JButton("Reset"));
            button.addActionListener(this);
            add(bottom, BorderLayout.SOUTH);
        }

        public void actionPerformed(ActionEvent event) {
            String command  = event.getActionCommand();
            if (command.equals(" Set Table Size ")) {
                // Keep the old size so a bad entry can be undone: unparseable text leaves numRows
                // untouched, and a parsed value below 1, such as 0 or -3, is put back to the
                // previous value. Entering 10 rows and x columns therefore changes only the row
                // count.
                int temp    = numRows;
                try {
                    numRows     = Integer.parseInt(
                        rowsField.getText());
                }
                catch (NumberFormatException e) {
                }
                if (numRows < 1) {
                    numRows = temp;
                }

                temp        = numColumns;
                try {
                    numColumns  = Integer.parseInt(
                        columnsField.getText());
                }
                catch (NumberFormatException e) {
                }
                if (numColumns < 1) {
                    numColumns = temp;
                }

                // Rebuilds the shared vectors from the accepted sizes; nothing on screen is
                // refreshed here, and the new size shows up in the next page table created.
                resetModel(true);

            } // end if command.equals(" Set Table Size ")
            else if (command.equals("Reset")) {
                // The Reset button only logs to standard output and leaves sizes and data
                // unchanged.
                System.out.println("Reset");
            }
        }
    }


    /**
     * Informational view returned by createView: a scroll pane whose viewport holds a
     * single-column grid of labels, with blank labels as spacers.
     */
    class TablePanel extends JScrollPane {
        TablePanel() {
            setBorder(new TitledBorder("Vector Data"));
            setPreferredSize(new Dimension(300, 200));

            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(0,1,5,0));
            panel.add(new JLabel(" "));
            JLabel label = new JLabel("JClass PageLayout can create a report");
            Font lFont = null;
            label.setFont(lFont = new Font("TimesRoman", Font.BOLD, 14));
            panel.add(label);
            label = new JLabel("directly from a Vecor or Array.");
            label.setFont(lFont);
            panel.add(label);
            panel.add(new JLabel(" "));
            label = new JLabel("Please click on the 'Preview' or 'Print' buttons.");
            label.setFont(lFont);
            panel.add(label);

            getViewport().add(panel);

        }
        /**
         * Draws text straight onto the component before the normal painting runs, so whatever the
         * scroll pane and its labels paint is laid over it.
         */
        public void paint(Graphics g) {
            g.setFont(new Font("TimesRoman", Font.BOLD, 14));
            g.drawString("JClass PageLayout can create a report", 20, 60);
            g.drawString("directly from a Vector or Array.", 20, 80);
            g.drawString("Please click the Print button", 20, 120);
            super.paint(g);
        }
    }

    public void setCellStyle(JCTextStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    public JCTextStyle getCellStyle() {
        return cellStyle;
    }

    public void setHeaderStyle(JCTextStyle headerStyle) {
        this.headerStyle = headerStyle;
    }

    public JCTextStyle getHeaderStyle() {
        return headerStyle;
    }
}
