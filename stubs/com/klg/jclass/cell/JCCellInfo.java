// Stand-in for the JClass interface com.klg.jclass.cell.JCCellInfo, written from the project's
// calls: what an editor or renderer learns about the cell it works on.
package com.klg.jclass.cell;

import com.klg.jclass.table.CellStyleModel;

public interface JCCellInfo {
  int getRow();

  int getColumn();

  CellStyleModel getCellStyle();
}
