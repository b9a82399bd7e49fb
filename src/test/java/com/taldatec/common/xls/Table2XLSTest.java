package com.taldatec.common.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A table logged to an XLS file as the table panel does it: one new exporter per refresh, each
 * adding a sheet named by the time of the refresh.
 */
public class Table2XLSTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static void export(JCListTable table, String time, File xls, boolean append)
      throws Exception {
    Table2XLS export = new Table2XLS();
    export.setSheedTitle(time);
    export.setTable(table);
    if (append) {
      export.appendXLSFile(xls);
    }
    else {
      export.writeXLSFile(xls);
    }
  }

  @Test
  public void failedAppendKeepsTheSheetsWritten() throws Exception {
    JCVectorDataSource data = new JCVectorDataSource();
    data.setNumColumns(1);
    data.setColumnLabel(0, "ifDescr");
    data.addRow(Integer.MAX_VALUE, null, new Vector(Arrays.asList("lo")));
    JCListTable table = new JCListTable();
    table.setDataSource(data);
    File xls = new File(folder.getRoot(), "log.xls");
    export(table, "2026-01-01 101010", xls, false);
    export(table, "2026-01-01 101011", xls, true);
    // a second refresh within the same second: the file has a sheet of that name already
    try {
      export(table, "2026-01-01 101011", xls, true);
      fail();
    }
    catch (IllegalArgumentException expected) {
    }
    try (FileInputStream in = new FileInputStream(xls)) {
      HSSFWorkbook wb = new HSSFWorkbook(in);
      assertEquals(2, wb.getNumberOfSheets());
      assertEquals("lo", wb.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
    }
  }
}
