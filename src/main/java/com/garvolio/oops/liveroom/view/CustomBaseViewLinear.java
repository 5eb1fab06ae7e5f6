/*
 * Base LinearLayout that inflates a subclass's layout into itself, then has the subclass find and
 * wire its child views.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class CustomBaseViewLinear extends LinearLayout {

	public Context context;
	public LayoutInflater inflater;

	/**
	 * getLayoutId and initViews run inside this constructor, before any subclass field
	 * initializers run. A subclass field that has an initializer is reset after initViews returns.
	 */
	public CustomBaseViewLinear(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		inflater.inflate(getLayoutId(), this, true);
		
		initViews();
	}

	public CustomBaseViewLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		inflater.inflate(getLayoutId(), this, true);
		initViews();
	}

	/**
	 * 初始化View
	 */
	protected abstract void initViews();

	/**
	 * 获取layout布局文件
	 */
	protected abstract int getLayoutId();
}
