/*
 * Presents a list of recommended stars as a CachedModule. The cache flag goes to the parent, and
 * getModules returns the supplied list.
 */
package com.garvolio.oops.fansgroup.model;

import java.util.List;

public class RecommendStarModule extends CachedModule<RecommendStarInfo> {
    private List<RecommendStarInfo> recommendStarInfos;

    public RecommendStarModule(boolean isLastCache, List<RecommendStarInfo> recommendStarInfos) {
        super(isLastCache);
        this.recommendStarInfos = recommendStarInfos;
    }

    @Override
    public List<RecommendStarInfo> getModules() {
        return recommendStarInfos;
    }
}
