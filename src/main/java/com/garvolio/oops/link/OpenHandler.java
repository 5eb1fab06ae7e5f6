package com.garvolio.oops.link;

import android.content.Context;
import android.content.Intent;

/**
 * LinkType.createHandler makes one for each link. getParams decides how LinkRouter fills the
 * intent before open is called.
 */
public interface OpenHandler {

    /**
     * Return parameters to open specific oops screen
     */
    abstract LinkParams getParams();


    /**
     * Open result screen
     */
    abstract void open(Context context, Intent intent);

}
