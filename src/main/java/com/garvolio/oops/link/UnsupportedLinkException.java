/*
 * Thrown by LinkRouter.route for unrecognised or unsupported links; toString gives fixed text.
 */
package com.garvolio.oops.link;

public final class UnsupportedLinkException extends Exception {

    @Override
    public final String toString() {
        return "The oops link is not support,Please check the class OpenAction";
    }
}
