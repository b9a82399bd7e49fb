// Stand-in for the JClass interface com.klg.jclass.datasource.TreeIterator, written from the project's calls.
package com.klg.jclass.datasource;

import java.util.Enumeration;

/**
 * Walks over nodes: get gives the current one, nextElement moves on.
 */
public interface TreeIterator extends Enumeration {

  Object get();
}
