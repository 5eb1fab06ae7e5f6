/*
 * Keeps its status fields and a list of crawl URLs in private fields that are reached only through
 * getters and setters.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupCrawl extends Resp{

    private int dm_error;
    private String error_msg;
    private List<GroupCrawlUrl> crawl_urls;

    public void setDm_error(int dm_error) {
        this.dm_error = dm_error;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getCrawl_urls.
     */
    public void setCrawl_urls(List<GroupCrawlUrl> crawl_urls) {
        this.crawl_urls = crawl_urls;
    }

    public int getDm_error() {
        return dm_error;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<GroupCrawlUrl> getCrawl_urls() {
        return crawl_urls;
    }
}
