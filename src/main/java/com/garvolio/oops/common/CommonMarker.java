/*
 * Declares an empty interface with no methods or constants.
 */
package com.garvolio.oops.common;

public interface CommonMarker {


}
