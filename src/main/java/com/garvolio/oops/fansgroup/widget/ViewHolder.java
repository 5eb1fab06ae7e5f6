/*
 * Base slot for PageLayout: item view, bind callback, animation flag and bound marker.
 */
package com.garvolio.oops.fansgroup.widget;

import android.view.View;

public abstract class ViewHolder<T> {

    public boolean widthAnimation;

    protected boolean bound;

    public abstract View getItemView();

    public abstract void bindData(T data, int postion);

}
