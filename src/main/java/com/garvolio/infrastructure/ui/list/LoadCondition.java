/*
 * Lets callers decide whether LoadMoreHelper's scroll listener may request another page.
 */
package com.garvolio.infrastructure.ui.list;

/**
 * @see LoadMoreHelper#setLoadCondition(LoadCondition)
 */
public interface LoadCondition {
    boolean canLoadMore();
}
