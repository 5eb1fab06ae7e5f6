/*
 * Callback interface that delivers one result as three integers: an index, a data value and an
 * error code.
 */
package com.garvolio.oops.raisefund.callback;

public interface ResultCallback {

    void onResult(int index, int data,int errorCode);

}
