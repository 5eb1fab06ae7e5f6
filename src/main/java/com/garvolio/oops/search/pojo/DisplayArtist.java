/*
 * Plain response holder for an error code, an error message and a list of stars.
 */
package com.garvolio.oops.search.pojo;

import java.util.List;

public class DisplayArtist {
    public int dm_error;
    public String error_msg;
    public List<Star> stars;
}
