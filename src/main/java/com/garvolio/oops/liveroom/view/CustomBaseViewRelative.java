/*
 * Base RelativeLayout that inflates a subclass's layout into itself, then lets the subclass look
 * up its child views.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {

	public Context context;
	public LayoutInflater inflater;

	/**
	 * Both abstract methods run during super construction, so they must not rely on subclass
	 * constructor state. Initialized subclass fields are overwritten after initViews.
	 */
	public CustomBaseViewRelative(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		inflater.inflate(getLayoutId(), this, true);
		
		initViews();
	}

	public CustomBaseViewRelative(Context context, AttributeSet attrs) {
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
