// Stand-in for the JClass class com.klg.jclass.page.JCTextStyle, written from the project's calls.
package com.klg.jclass.page;

/**
 * The style of printed text.
 */
public class JCTextStyle {
}
