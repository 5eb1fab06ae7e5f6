/*
 * Response holder for a star search page that bundles the star, a page of posts and groups, and
 * their totals. Plain getters and setters expose each field; dm_error and error_msg are not
 * declared here and come from the Resp superclass.
 */
package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

/**
 * 搜索明星页面帖子和小组对象
 */
public class SearchStarAll extends Resp {
    private Star star;
    /**
     * total_posts and total_groups are counts kept apart from the posts and groups lists, so
     * nothing here ties them to those lists' sizes.
     */
    private int total_posts;
    private List<Post> posts;
    private List<BasicGroupInfo> groups;
    private int total_groups;

    public int getTotal_groups() {
        return total_groups;
    }

    public void setTotal_groups(int total_groups) {
        this.total_groups = total_groups;
    }
    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public List<BasicGroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<BasicGroupInfo> groups) {
        this.groups = groups;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public int getDm_error() {
        return dm_error;
    }

    public void setDm_error(int dm_error) {
        this.dm_error = dm_error;
    }

    public int getTotal_posts() {
        return total_posts;
    }

    public void setTotal_posts(int total_posts) {
        this.total_posts = total_posts;
    }

    public Star getStar() {
        return star;
    }

    public void setStar(Star star) {
        this.star = star;
    }
}
