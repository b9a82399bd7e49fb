// Stand-in for the JClass class com.klg.jclass.higrid.Controller, written from the project's calls.
package com.klg.jclass.higrid;

public class Controller {
}
