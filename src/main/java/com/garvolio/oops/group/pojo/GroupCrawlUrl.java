package com.garvolio.oops.group.pojo;

/**
 * One photo-crawl source of a group (crawl_urls of the crawl/get reply).
 */
public class GroupCrawlUrl {

    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
