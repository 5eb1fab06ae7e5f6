/*
 * Inflates fragmentlayout4 without attaching it to container, since the fragment manager adds it;
 * the fragment has no state or listeners.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.oops.R;

public class Fragment4 extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentlayout4,container,false);
	}

}
