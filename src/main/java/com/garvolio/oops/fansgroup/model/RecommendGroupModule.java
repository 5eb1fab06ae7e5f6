/*
 * Presents a list of recommended-group wrappers as a CachedModule. The cache flag goes to the
 * parent constructor, and getModules returns the list passed in, even if that list is null.
 */
package com.garvolio.oops.fansgroup.model;

import java.util.List;

public class RecommendGroupModule extends CachedModule<RecommendGroupInfoWrapper> {
    private List<RecommendGroupInfoWrapper> recommendGroupInfoWrappers;

    public RecommendGroupModule(boolean isLastCache, List<RecommendGroupInfoWrapper> recommendGroupInfoWrappers) {
        super(isLastCache);
        this.recommendGroupInfoWrappers = recommendGroupInfoWrappers;
    }

    @Override
    public List<RecommendGroupInfoWrapper> getModules() {
        return recommendGroupInfoWrappers;
    }
}
