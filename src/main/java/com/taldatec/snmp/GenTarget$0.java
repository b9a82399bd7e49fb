/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.taldatec.snmp;

class GenTarget$0
{
}
