package com.garvolio.oops.raisefund.c;

/**
 * Single callback carrying an index, an integer payload and an error code.
 */
public interface ResultCallback {

    void onResult(int index, int data,int errorCode);

}
