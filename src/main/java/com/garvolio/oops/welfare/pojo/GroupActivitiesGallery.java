/*
 * Wraps a node's whole content list so that it renders as a single view-type-5 row.
 */
package com.garvolio.oops.welfare.pojo;

import java.util.List;

public class GroupActivitiesGallery {
    public List<WelfareNodePageContent> pageContents;

    public GroupActivitiesGallery(List<WelfareNodePageContent> pageContents) {
        this.pageContents = pageContents;
    }
}
