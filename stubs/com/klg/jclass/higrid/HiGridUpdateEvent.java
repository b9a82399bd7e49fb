// Stand-in for the JClass class com.klg.jclass.higrid.HiGridUpdateEvent, written from the project's calls.
package com.klg.jclass.higrid;

public class HiGridUpdateEvent {
}
