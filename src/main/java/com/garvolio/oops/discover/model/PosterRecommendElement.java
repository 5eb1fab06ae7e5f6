/*
 * Recommend element with a PosterElement payload and a forceUpdate flag that stays false unless
 * set through the second constructor or directly.
 */
package com.garvolio.oops.discover.model;

public class PosterRecommendElement extends RecommendElement<PosterElement> {
    public boolean forceUpdate = false;

    public PosterRecommendElement() {
    }

    public PosterRecommendElement(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

}
