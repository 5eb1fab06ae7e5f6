/*
 * Pairs a payload with the view type that a MultiTypeAdapter uses for it.
 */
package com.garvolio.infrastructure.ui.adapter;

public final class TypedItem {

    private int    itemType;
    private Object data;


    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }

    /**
     * Leaves itemType at its default of 0.
     */
    public TypedItem(Object data) {
        this.data = data;
    }

    public TypedItem(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }
}
