/*
 * Response holding content, a floor number, display time, a User, picture strings, a list of
 * Gengen objects and an Audio object.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.User;

import java.util.List;

public class FPost extends Resp {

    public String  content ;

    public int     floor ;

    public String  display_time ;

    public int     fid ;

    public User    user ;

    public List<String> pic ;

    public List<Gengen> gengen ;

    public Audio audio_dict;

}
