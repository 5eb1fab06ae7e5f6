/*
 * Empty interface; ObservableScrollView takes an instance of it through setListener.
 */
package com.garvolio.oops.postandnews.widget;

public interface ScrollListener {

}
