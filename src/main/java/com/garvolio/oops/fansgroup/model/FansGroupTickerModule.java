/*
 * Wraps a list of ticker entries as a CachedModule. The cache flag goes to the parent constructor,
 * and getModules hands back the same list it was given.
 */
package com.garvolio.oops.fansgroup.model;

import java.util.List;

public class FansGroupTickerModule extends CachedModule<FansGroupTickerInfo> {
    private List<FansGroupTickerInfo> groupTickerInfos;

    public FansGroupTickerModule(boolean isLastCache, List<FansGroupTickerInfo> groupTickerInfos) {
        super(isLastCache);
        this.groupTickerInfos = groupTickerInfos;
    }

    @Override
    public List<FansGroupTickerInfo> getModules() {
        return groupTickerInfos;
    }
}
