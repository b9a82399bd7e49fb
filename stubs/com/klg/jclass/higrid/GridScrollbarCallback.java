// Stand-in for the JClass interface com.klg.jclass.higrid.GridScrollbarCallback, written from the project's calls.
package com.klg.jclass.higrid;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;

/**
 * Gives the text of the tip shown while the grid is scrolled, and places it.
 */
public interface GridScrollbarCallback {

  String setRowtipText(RowNode rowNode, int value, Adjustable adjustable);

  void positionRowtip(Container container, Component rowtip);
}
