/*
 * Counts clicks on one button and reports each new count to the hosting activity through
 * SettingCallback, while a second button writes fixed text into a TextView. The count survives
 * recreation: onSaveInstanceState stores it under "counter" and onCreate reads it back.
 * setListeners uses the buttons that findViews looks up, so findViews must run first.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.TestSetting.callback.SettingCallback;

public class FragmentA extends BaseSwipeFragment implements View.OnClickListener
{

	private Button firstButton;
	private Button secondButton;
	TextView messageText;
	private SettingCallback host;
	private int clickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			clickCount = 0;
		}
		else
		{
			// This key must match the one written in onSaveInstanceState, or the count restarts at
			// the Bundle default of 0.
			clickCount = savedInstanceState.getInt("counter");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The host activity must implement SettingCallback, or this cast throws
		// ClassCastException.
		host = (SettingCallback) getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup)
	{
		return layoutInflater.inflate(R.layout.fragment_a, viewGroup, false);
	}

	@Override
	public final void bindViews()
	{

	}

	@Override
	public final void findViews()
	{
		firstButton = (Button) findViewInFragment(R.id.button);
		secondButton = (Button) findViewInFragment(R.id.button1);
		messageText = (TextView) findViewInFragment(R.id.textviewwo);
	}

	@Override
	public final void initData()
	{

	}

	@Override
	public final void setListeners()
	{
		firstButton.setOnClickListener(new DelegatingClickListener(this));
		secondButton.setOnClickListener(new DelegatingClickListener(this));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("counter", clickCount);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button:
			// The count is raised before it is reported, so the third click sends "the button be
			// clicked 3 timer".
			clickCount += 1;
			host.onSettingChanged("the button be clicked "+clickCount +" timer");
			break;
		case R.id.button1:
			// Any id other than the two buttons falls through the switch without effect.
			messageText.setText("xiaoluo");
			break;
		}
	}

}
