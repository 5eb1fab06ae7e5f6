/*
 * Declares an empty listener type with no methods to implement.
 */
package com.evrorel.widget;

public interface TabSelectedListener {
}
