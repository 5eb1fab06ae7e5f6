package com.garvolio.oops.fansgroup.model;

import java.util.List;

/**
 * A row of the fans-group list that holds several entries (tickers, recommended groups or
 * stars). isLastCache tells whether the entries come from the last loaded reply.
 */
public abstract class CachedModule<T> {
    public final boolean isLastCache;

    public CachedModule(boolean isLastCache) {
        this.isLastCache = isLastCache;
    }

    public abstract List<T> getModules();
}
