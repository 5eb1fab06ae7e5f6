/*
 * Holds the two string values, "secret" and "pub", for a live room's privacy status.
 */
package com.garvolio.oops.liveroom.model;

public class LiveSecretStatus {

    public static final String SECRET = "secret";
    public static final String PUB = "pub";

}
