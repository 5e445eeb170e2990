/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvotra.mode;

public class DevVer {

}
