// Stand-in for the JClass interface com.klg.jclass.higrid.HiGridFormatNodeListener, written from the project's calls.
package com.klg.jclass.higrid;

public interface HiGridFormatNodeListener {
}
