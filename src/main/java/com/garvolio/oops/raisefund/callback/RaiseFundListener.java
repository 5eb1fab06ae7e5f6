/*
 * Declares an empty interface in the fundraising callback package.
 */
package com.garvolio.oops.raisefund.callback;

public interface RaiseFundListener {
}
