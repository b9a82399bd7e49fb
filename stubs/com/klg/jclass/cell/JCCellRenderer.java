// Stand-in for the JClass interface com.klg.jclass.cell.JCCellRenderer, written from the
// project's calls: the common type of the two kinds of cell renderer.
package com.klg.jclass.cell;

public interface JCCellRenderer {
}
