/*
 * Shows a single TextView whose text starts as "Large Text" and is kept across recreation under
 * the "text" key. findViews pushes the stored text into the view. setText updates both the field
 * that gets saved and the visible view.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.oops.R;

public class FragmentB extends BaseSwipeFragment {

	private TextView textView;
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			text = "Large Text";
		} else {
			// The key must match the one written in onSaveInstanceState.
			text = savedInstanceState.getString("text");
		}
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.fragment_b, viewGroup,false);
	}

	@Override
	public final void bindViews() {

	}

	@Override
	public final void findViews() {
		textView = (TextView) findViewInFragment(R.id.textView);
		textView.setText(text);
	}

	@Override
	public final void initData() {

	}

	@Override
	public final void setListeners() {

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("text", text);
	}

	/**
	 * The view is written directly, so this needs findViews to have run; the field update is what
	 * onSaveInstanceState later saves.
	 */
	public final void setText(String text) {
		this.text = text;
		textView.setText(text);
	}
}
