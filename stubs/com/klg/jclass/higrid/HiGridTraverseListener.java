// Stand-in for the JClass interface com.klg.jclass.higrid.HiGridTraverseListener, written from the project's calls.
package com.klg.jclass.higrid;

public interface HiGridTraverseListener {
}
