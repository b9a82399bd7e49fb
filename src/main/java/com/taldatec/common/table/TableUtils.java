package com.taldatec.common.table;

import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.TableDataView;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.JFileChooser;

/**
 * Utilities providing common functionality for JCTable
 * instances.
 */
public class TableUtils {
    public static final String NEWLINE = "\n";
    public static final String NULL = "null";
    public static final String TAB = "\t";
    public static final char NEW_LINE_DELIM = '\n';
    public static final char TAB_DELIM = '\t';

    /**
     * Set the range after copy action with a valid value.
     *
     * @param range a {@link JCCellRange} object.
     */
    public static void setRangeAfterCopy(JCCellRange range) {
        // Normalises the range in place so every caller can loop from start to end. A start of -1
        // becomes 0, and a range dragged upward or leftward is swapped, e.g. rows 7..3 become
        // 3..7.
        if (range.start_row == -1) {
            range.start_row = 0;
        }
        if (range.start_column == -1) {
            range.start_column = 0;
        }

        // Swapping runs after the -1 replacement, so a range with start -1 and end 0 ends up as
        // 0..0.
        if (range.start_row > range.end_row) {
            int temp_row = range.start_row;
            range.start_row = range.end_row;
            range.end_row = temp_row;
        }

        if (range.start_column > range.end_column) {
            int temp_col = range.start_column;
            range.start_column = range.end_column;
            range.end_column = temp_col;
        }
    }

    /**
     * Returns the first selected row, or the current row if no row is selected.
     *
     * @param table a {@link JCTable} object.
     * @return a int object.
     */
    public static int getFirstMarkedRow(JCTable table) {
        // Falls back to the current row whenever getFirstSelectedRow reports a negative value.
        int row = getFirstSelectedRow(table);
        if (row < 0) {
            row = table.getCurrentRow();
        }
        return row;
    }

    /**
     * Returns the first selected row of the table.
     *
     * @param table a {@link JCTable} object.
     * @return the first selected row
     */
    public static int getFirstSelectedRow(JCTable table) {
        Collection c = table.getSelectedCells();
        if (c == null || c.isEmpty()) {
            return -1;
        }
        JCCellRange[] r = new JCCellRange[c.size()];
        c.toArray(r);
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < r.length; i++) {
            setRangeAfterCopy(r[i]);
            if (r[i].start_row < min) {
                min = r[i].start_row;
            }
            if (r[i].end_row < min) {
                min = r[i].end_row;
            }
        }
        // On a sortable view the minimum is a view row, so it is translated to the underlying data
        // row and the result indexes the data source.
        if (table.getDataView() instanceof SortableDataViewModel) {
            return ((SortableDataViewModel) table.getDataView()).getDataRow(min);
        }
        return min;
    }

    /**
     * Returns the first selected column of the table.
     *
     * @param table a {@link JCTable} object.
     * @return the first selected column
     */
    public static int getFirstSelectedColumn(JCTable table) {
        // Same rules as getFirstSelectedRow, applied to columns. On sortable views the result is
        // mapped through getDataColumn.
        Collection c = table.getSelectedCells();
        if (c == null) {
            return -1;
        }
        JCCellRange[] r = new JCCellRange[c.size()];
        c.toArray(r);
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < r.length; i++) {
            setRangeAfterCopy(r[i]);
            if (r[i].start_column < min) {
                min = r[i].start_column;
            }
            if (r[i].end_column < min) {
                min = r[i].end_column;
            }
        }
        if (table.getDataView() instanceof SortableDataViewModel) {
            return ((SortableDataViewModel) table.getDataView()).getDataColumn(min);
        }
        return min;
    }

    /**
     * Returns the last selected row of the table.
     *
     * @param table a {@link JCTable} object.
     * @return the last selected row
     */
    public static int getLastSelectedRow(JCTable table) {
        Collection c = table.getSelectedCells();
        if (c == null) {
            return -1;
        }
        JCCellRange[] r = new JCCellRange[c.size()];
        c.toArray(r);
        // Because max starts at -1, an empty selection leaves it at -1.
        int max = -1;
        for (int i = 0; i < r.length; i++) {
            setRangeAfterCopy(r[i]);
            if (r[i].start_row > max) {
                max = r[i].start_row;
            }
            if (r[i].end_row > max) {
                max = r[i].end_row;
            }
        }
        if (table.getDataView() instanceof SortableDataViewModel) {
            return ((SortableDataViewModel) table.getDataView()).getDataRow(max);
        }
        return max;
    }

    /**
     * Gets the selected rows given as a list of cell ranges.
     *
     * @param c a {@link Collection} object.
     */
    public static int[] getSelectedRows(Collection c) {
        if (c == null) {
            return new int[0];
        }
        // The vector grows by 100 elements at a time. Rows are listed in range order, not sorted,
        // and a row covered by two ranges appears twice.
        Vector v = new Vector(10, 100);
        JCCellRange[] r = new JCCellRange[c.size()];
        c.toArray(r);
        for (int i = 0; i < r.length; i++) {
            setRangeAfterCopy(r[i]);
            for (int j = r[i].start_row; j <= r[i].end_row; j++) {
                v.add(j);
            }
        }
        int[] s = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            s[i] = (Integer) v.elementAt(i);
        }
        return s;
    }

    /**
     * Method getSelectedRows
     *
     * @param numrows a int object.
     * @param c       a {@link Collection} object.
     */
    public static int[] getSelectedRows(int numrows, Collection c) {
        if (c == null) {
            return new int[0];
        }
        // cell ranges are clamped to the number of rows
        Vector v = new Vector(10, 100);
        JCCellRange[] r = new JCCellRange[c.size()];
        c.toArray(r);
        for (int i = 0; i < r.length; i++) {
            setRangeAfterCopy(r[i]);
            // With numrows 5, a range 3..9 yields 3 and 4. With numrows 0 the end becomes -1 and
            // the range adds nothing. The clamped end is written back into the range object.
            if (r[i].end_row >= numrows) {
                r[i].end_row = numrows - 1;
            }
            for (int j = r[i].start_row; j <= r[i].end_row; j++) {
                v.add(j);
            }
        }
        int[] s = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            s[i] = (Integer) v.elementAt(i);
        }
        return s;
    }

    /**
     * Returns all rows currently selected by the user.
     *
     * @param table a {@link JCTable} object.
     * @return an array of row indices. The indices are from the data
     * source.
     */
    public static int[] getSelectedRows(JCTable table) {
        // Rows are clamped to the view's row count before view rows are mapped to data rows.
        return getDataRows(table, getSelectedRows(table.getNumRows(),
                table.getSelectedCells()));
    }

    /**
     * Returns rows currently marked, i.e. in a multiple selection.
     *
     * @param table a {@link JCTable} object.
     * @return an array of row indices. The indices are from the data
     * source.
     */
    public static int[] getMarkedRows(JCTable table) {
        int[] rows = getDataRows(table, getSelectedRows(table.getNumRows(),
                table.getSelectedCells()));

        // With no selection the result is a one-element array holding the first marked row. If
        // that is negative too, the empty array is returned.
        if (rows == null || rows.length == 0) {
            int[] markedRow = new int[1];
            markedRow[0] = getFirstMarkedRow(table);
            if (markedRow[0] < 0) {
                return rows;
            } else {
                return markedRow;
            }
        }
        return rows;
    }

    /**
     * <p>getDataRows.</p>
     *
     * @param table a {@link JCTable} object.
     * @param rows  an array of {@link int} objects.
     * @return an array of {@link int} objects.
     */
    public static int[] getDataRows(JCTable table, int[] rows) {
        // Each view row index is replaced by its data row. For other views the same array object
        // is returned, not a copy.
        if (table.getDataView() instanceof SortableDataViewModel) {
            int[] map = new int[rows.length];
            SortableDataViewModel sv = (SortableDataViewModel) table.getDataView();
            for (int i = 0; i < rows.length; i++) {
                map[i] = sv.getDataRow(rows[i]);
            }
            return map;
        } else {
            return rows;
        }
    }

    /**
     * <p>removeRows.</p>
     *
     * @param data  a {@link JCVectorDataSource} object.
     * @param rows  an array of {@link int} objects.
     */
    public static void removeRows(JCVectorDataSource data, int[] rows) {
        // Deleting a row shifts every row below it up by one, so each remaining index past the
        // deleted row is decremented after a delete: {2, 5} deletes row 2, then row 4, which was
        // row 5, and {5, 2} deletes row 5, then row 2. The caller's array is modified.
        for (int i = 0; i < rows.length; i++) {
            data.deleteRows(rows[i], 1);
            for (int j = i + 1; j < rows.length; j++) {
                if (rows[j] > rows[i]) {
                    rows[j]--;
                }
            }
        }
    }

    /**
     * <p>moveRow.</p>
     *
     * @param data  a {@link JCVectorDataSource} object.
     * @param row   a int.
     * @param delta a int.
     * @return a boolean.
     */
    public static boolean moveRow(JCVectorDataSource data,
                                  int row, int delta) {
        // For row 3, delta +1 gives moveRows(3, 1, 5) and delta -1 gives moveRows(3, 1, 2). The
        // result is whatever moveRows reports.
        return data.moveRows(row, 1, row + (delta > 0 ? 1 : 0) + delta);

    }

    /**
     * <p>moveSelectedRow.</p>
     *
     * @param table a {@link JCTable} object.
     * @param data  a {@link JCVectorDataSource} object.
     * @param delta a int.
     * @return a boolean.
     */
    public static boolean moveSelectedRow(JCTable table, JCVectorDataSource data,
                                          int delta) {
        // Only the first selected row is moved. When the move succeeds, the current cell and the
        // selection shift by delta to follow it.
        int row = getFirstSelectedRow(table);
        boolean ok = moveRow(data, row, delta);
        if (ok) {
            table.clearSelection();
            table.setCurrentCell(table.getCurrentRow() + delta, table.getCurrentColumn());
            // List tables get a row selection. Other tables select every column of the target row.
            if (table instanceof JCListTable) {
                table.setRowSelection(row + delta, row + delta);
            } else {
                table.setSelection(row + delta, 0, row + delta,
                        table.getDataSource().getNumColumns() - 1);
            }
        }
        return ok;
    }

    /**
     * <p>removeSelectedRows.</p>
     *
     * @param table a {@link JCTable} object.
     * @param data  a {@link JCVectorDataSource} object.
     */
    public static void removeSelectedRows(JCTable table,
                                          JCVectorDataSource data) {
        // Selected view rows are translated to data rows before deletion. Their order is the
        // selection order; removeRows adjusts the later indices for any order.
        int[] rows = TableUtils.getSelectedRows(table.getSelectedCells());
        rows = TableUtils.getDataRows(table, rows);
        removeRows(data, rows);
    }

    /**
     * <p>sortVectorByView.</p>
     *
     * @param table       a {@link JCTable} object.
     * @param inputVector a {@link Vector} object.
     * @return a {@link Vector} object.
     */
    public static Vector sortVectorByView(JCTable table,
                                          Vector inputVector) {
        // Reordering needs one entry per view row. Otherwise the input vector itself is returned
        // unchanged.
        if (table.getDataView().getNumRows() != inputVector.size()) {
            return inputVector;
        }
        Vector v = new Vector(inputVector.size() + 1);
        TableDataView tdv = (TableDataView) table.getDataView();
        // Element i of the result is the input entry for the data row shown at view row i. For
        // example, a view showing data rows 2, 0, 1 yields in[2], in[0], in[1].
        for (int i = 0; i < tdv.getNumRows(); i++) {
            v.addElement(inputVector.elementAt(tdv.getDataRow(i)));
        }
        return v;
    }

    /**
     * Copy a table selection as a tab delimited string to the clipboard.
     *
     * @param table      a {@link JCTable} object.
     * @param startCol   a int.
     * @param endCol     a int.
     * @param tableCopy  a boolean.
     * @param rowMapper  a {@link Function} object.
     * @return a {@link String} object.
     */
    public static String copySelectionToClipBoard(JCTable table, int startCol, int endCol,
                                                  boolean tableCopy,
                                                  Function<String, String> rowMapper) {
        String text = selectionAsString(table, startCol, endCol,
                tableCopy, rowMapper);

        // Null means building the text failed. The user hears a beep and the clipboard keeps its
        // previous content.
        if (text != null) {
            StringSelection string_selection = new StringSelection(text);
            Clipboard clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection object is also passed as the clipboard owner.
            clip_board.setContents(string_selection, string_selection);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
        return text;
    }

    /**
     * Return a table the selection as a tab delimited string.
     *
     * @param table                  a {@link JCTable} object.
     * @param startCol               a int.
     * @param endCol                 a int.
     * @param delimitColumnsWithTab  a boolean.
     * @param rowMapper              a {@link Function} object.
     * @return a {@link String} object.
     */
    public static String selectionAsString(JCTable table, int startCol, int endCol,
                                           boolean delimitColumnsWithTab,
                                           Function<String, String> rowMapper) {
        JCCellRange range = null;
        String copy_value = null;
        String writeString = null;

        // Each selected range is written row by row. Ranges are not merged, so overlapping ranges
        // repeat rows.
        StringBuilder buffer = new StringBuilder();
        try {
            for (Object o : table.getSelectedCells()) {
                range = (JCCellRange) o;
                TableUtils.setRangeAfterCopy(range);

                // Columns are limited to the overlap of the range with startCol..endCol. With no
                // overlap, minCol exceeds maxCol and the rows of this range add nothing.
                int maxCol = Math.min(range.end_column, endCol);
                int minCol = Math.max(range.start_column, startCol);

                for (int row = range.start_row; row <= range.end_row; row++) {
                    StringBuilder rowBuilder = new StringBuilder();
                    for (int column = minCol; column <= maxCol; column++) {

                        // Cells are read through the data view using view row and column indices.
                        Object cell = table.getDataView().getObject(row, column);
                        if (cell != null) {
                            copy_value = cell.toString();
                            if (delimitColumnsWithTab) {
                                // A tab inside a cell would split it into two columns, so it
                                // becomes a space.
                                copy_value = copy_value.replace(TableUtils.TAB_DELIM, ' ');
                            }
                            if (rowMapper == null) {
                                // each cell on a single line
                                copy_value = copy_value.replace(TableUtils.NEW_LINE_DELIM, ' ');
                            }
                        } else {
                            copy_value = "";
                        }

                        // A cell whose text is exactly "null" adds nothing to the row, not even a
                        // tab.
                        if (!TableUtils.NULL.equals(copy_value)) {
                            rowBuilder.append(copy_value);
                            // Tabs go only between columns, never after the last one.
                            if (delimitColumnsWithTab && column < maxCol) {
                                rowBuilder.append(TableUtils.TAB);
                            }
                        }
                        if (column == maxCol) {
                            // Without a mapper every row ends with "\n". A mapper receives the
                            // row text without a line ending, and its result is appended as
                            // is, so the mapper supplies any separator.
                            if (rowMapper == null) {
                                buffer.append(rowBuilder).append(TableUtils.NEWLINE);
                            } else {
                                buffer.append(rowMapper.apply(rowBuilder.toString()));
                            }
                        }
                    }
                }
            }
            // Any NullPointerException while building, for example from a null selection, leaves
            // writeString null.
            writeString = buffer.toString();
        } catch (NullPointerException ignored) {

        }
        return writeString;
    }

    /**
     * <p>exportDataAsTextFile.</p>
     *
     * @param parentComponent a {@link Component} object.
     * @param table a {@link JCTable} object.
     * @param startCol a int.
     * @param endCol a int.
     * @param tableCopy a boolean.
     * @param defaultDirectory a {@link String} object.
     * @param rowMapper a {@link Function} object.
     * @return a {@link String} object.
     */
    public static String exportDataAsTextFile(final Component parentComponent,
                                                       JCTable table, int startCol, int endCol,
                                                       boolean tableCopy,
                                                       final String defaultDirectory,
                                                       Function<String, String> rowMapper) {
        String text = selectionAsString(table, startCol, endCol, tableCopy, rowMapper);
        // Null text means nothing is written and the method returns null.
        if (text != null) {
            JFileChooser fileChooser = new JFileChooser(defaultDirectory);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

            if (fileChooser.showSaveDialog(parentComponent) == JFileChooser.APPROVE_OPTION) {
                try {
                    // The writer opens in append mode, so choosing an existing file adds the text
                    // at its end rather than replacing it.
                    try (FileWriter fileWriter = new FileWriter(fileChooser.getSelectedFile(), true)) {
                        fileWriter.write(text);
                        fileWriter.flush();
                        fileWriter.close();
                    }
                    // The path is returned only after a successful write. Cancelling the dialog or
                    // an IOException returns null.
                    return fileChooser.getSelectedFile().getPath();
                } catch (IOException e) {
                    // write failed, report by returning null
                }
            }
        }
        return null;
    }

}
