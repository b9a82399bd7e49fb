// Stand-in for the JClass class com.klg.jclass.higrid.HeaderFormat, written from the project's calls.
package com.klg.jclass.higrid;

/**
 * The format of the header row above the rows of a table: one cell with the label of each
 * column.
 */
public class HeaderFormat extends RowFormat {
}
