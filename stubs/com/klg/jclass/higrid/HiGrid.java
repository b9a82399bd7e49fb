// Stand-in for the JClass class com.klg.jclass.higrid.HiGrid, written from the project's calls.
package com.klg.jclass.higrid;

public class HiGrid {
}
