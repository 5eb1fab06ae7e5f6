/*
 * Declares a numeric response code together with its message.
 */
package com.garvolio.infrastructure.errors;

public interface ResponseStatus {
    int responseCode();
    String responseMessage();
}
