package com.taldatec.common.xls;

import com.klg.jclass.table.CellStyleModel;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * The <code>Table2XLS</code> class creates an XLS file
 * from a <code>JCTable</code> instance. The background colors of the
 * table's cell styles are used as font colors. Blue and black are
 * kept, white becomes black, any other color becomes the automatic
 * color.
 *
 */
public class Table2XLS {
    private String sheetTitle = "untitled";
    private JCTable table;
    private HSSFWorkbook wb;
    private TableDataModel dataModel;

    /**
     * White maps to the white index here, but createCellStyle turns a white background into black
     * before calling this.
     */
    private static short getColorIndex(Color c) {
        if (c.equals(Color.blue)) {
            return HSSFColor.BLUE.index;
        } else if (c.equals(Color.black)) {
            return HSSFColor.BLACK.index;
        } else if (c.equals(Color.white)) {
            return HSSFColor.WHITE.index;
        }
        return HSSFColor.AUTOMATIC.index;
    }

    /**
     * The table cell's background colour becomes the font colour. Every data cell is right aligned
     * at 10 points.
     */
    private HSSFCellStyle createCellStyle(CellStyleModel style) {
        HSSFCellStyle cs = wb.createCellStyle();
        HSSFFont font = wb.createFont();
        if (style.getBackground().equals(Color.white))
            font.setColor(HSSFColor.BLACK.index);
        else
            font.setColor(getColorIndex(style.getBackground()));
        short h = 10;
        font.setFontHeightInPoints(h);
        cs.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        cs.setFont(font);
        return cs;
    }

    /**
     * Appends a sheet to the XLS file. The table if present and the data
     * model is converted and appended.
     *
     * @param f
     *            the XLS file.
     * @throws IOException
     *             if the XLS file cannot be read or written.
     */
    public void appendXLSFile(File f) throws IOException {
        // The whole workbook is read and the input closed before the output stream is opened,
        // because opening a FileOutputStream truncates the same file.
        FileInputStream fis = new FileInputStream(f);
        try {
            POIFSFileSystem fs = new POIFSFileSystem(fis);
            wb = new HSSFWorkbook(fs);
            fis.close();
        } catch (IOException iox) {
            fis.close();
            throw new IOException(iox.getMessage());
        }

        // The new sheet is added to the workbook read above before the file is truncated, so the
        // existing sheets are written back together with it.
        buildSheet();
        FileOutputStream fos = new FileOutputStream(f);
        try {
            wb.write(fos);
        } catch (IOException iox) {
            throw new IOException(iox.getMessage());
        } finally {
            fos.close();
        }
    }

    /**
     * Row 0 holds the column labels; model row i goes to sheet row i+1.
     */
    private HSSFSheet buildSheet() {
        short rowNum = 0;
        HSSFSheet ws = wb.createSheet(sheetTitle);
        // create a new font for the header section
        HSSFFont headerFont = wb.createFont();
        headerFont.setColor(HSSFColor.AUTOMATIC.index);
        headerFont.setFontHeightInPoints((short) 10);
        headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        HSSFCellStyle headerStyle = wb.createCellStyle();
        headerStyle.setFont(headerFont);
        headerStyle.setLocked(true);

        // create and cache all required cell styles
        Hashtable styles = new Hashtable();
        if (table != null) {
            Iterator it = table.getCellStyles().iterator();
            while (it.hasNext()) {
                CellStyleModel m = (CellStyleModel) it.next();
                styles.put(m, createCellStyle(m));
            }
        }

        // Without a model set, the table's data view is used. It stays as the model for later
        // calls, even if another table is set afterwards.
        if (dataModel == null) {
            dataModel = table.getDataView();
        }
        HSSFRow row = ws.createRow(rowNum++);
        for (int i = 0; i < dataModel.getNumColumns(); i++) {
            HSSFCell c = row.createCell((short) i);
            c.setCellStyle(headerStyle);
            c.setCellValue(dataModel.getTableColumnLabel(i).toString());
        }
        if (table != null) {
            for (int i = 0; i < dataModel.getNumColumns(); i++) {
                // Sheet widths are in 1/256 of a character, so a table width of 12 characters
                // gives 3072.
                ws.setColumnWidth((short) i, (short) (table.getCharWidth(i) *
                                                      256));
            }
        }

        ws.setFitToPage(true);
        // Write the data
        for (int i = 0; i < dataModel.getNumRows(); i++) {
            // Hidden rows are left out, but the following rows keep their i+1 position, so each
            // hidden row leaves an empty sheet row.
            if (table != null && table.isRowHidden(i)) {
                continue;
            }
            row = ws.createRow((short) (i+1));
            for (int j = 0; j < dataModel.getNumColumns(); j++) {
                HSSFCell c = row.createCell((short) j);
                if (table != null) {
                    c.setCellStyle((HSSFCellStyle) styles.get(table.
                            getCellStyle(i, j)));
                }
                Object o = dataModel.getTableDataItem(i, j);
                // Numbers are written as numeric cells and anything else as text; a null value
                // leaves the text cell empty.
                if (o instanceof Number) {
                    c.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                    c.setCellValue(((Number) o).doubleValue());
                } else {
                    c.setCellType(HSSFCell.CELL_TYPE_STRING);
                    if (o != null) {
                        c.setCellValue(o.toString());
                    }
                }
            }
        }
        return ws;
    }


    /**
     * Writes this workbook into an output stream.
     * @param os the stream to be written to.
     * @throws IOException if the stream cannot be written.
     */
    public void writeXLS(OutputStream os) throws IOException {
        // Create a table sheet.
        wb = new HSSFWorkbook();
        // The stream is left open; the caller closes it.
        buildSheet();
        wb.write(os);
    }

    /**
     * Writes this workbook into an XLS file.
     * @param f the XLS file to be written.
     * @throws IOException if the file cannot be written.
     */
    public void writeXLSFile(File f) throws IOException {
        FileOutputStream fos = new FileOutputStream(f);
        try {
            // Create a table sheet.
            wb = new HSSFWorkbook();
            buildSheet();
            wb.write(fos);
            fos.close();
        } catch (IOException iox) {
            fos.close();
            throw new IOException(iox.getMessage());
        }
    }

    /**
     * Sets the sheet title of the table page. The default sheet title is
     * <code>untitled</code>
     *
     * @param sheedTitle
     *            the sheet title.
     */
    public void setSheedTitle(String sheedTitle) {
        this.sheetTitle = sheedTitle;
    }

    public String getSheedTitle() {
        return sheetTitle;
    }

    public void setTable(JCTable table) {
        this.table = table;
    }

    public JCTable getTable() {
        return table;
    }

    public void setModel(TableDataModel model) {
        this.dataModel = model;
    }

    public TableDataModel getModel() {
        return dataModel;
    }
}
