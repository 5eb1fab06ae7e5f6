package com.garvolio.oops.raisefund.c;

/**
 * Marker interface with no methods, so implementing it adds no obligations.
 */
public interface RaiseFundListener {
}
