/*
 * Response page of posts on top of Resp. The getters return the posts list and the inherited
 * dm_error as they are.
 */
package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

/**
 * A page of posts found by keyword.
 */
public class SearchPost extends Resp {

    public List<Post> posts;

    public int getDm_error() {
        return dm_error;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
