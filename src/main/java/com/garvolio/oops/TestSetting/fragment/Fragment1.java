/*
 * Shows one inflated layout whose button opens GalleryActivity. Each onCreateView call builds a
 * fresh view, after first detaching any earlier cached view from its parent. It then finds the
 * button and wires it to clickListener through a DelegatingClickListener.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.TestSetting.activity.GalleryActivity;

/**
 * Plain support Fragment whose single button opens GalleryActivity. The view is held in an
 * instance field, so each instance of this class keeps its own view.
 */
public class Fragment1 extends Fragment
{
	private View cachedView;
	private Button triggerButton;

	/**
	 * The listener is created when the fragment is constructed, so it already exists when
	 * onCreateView hands it on. It uses getActivity() as the Intent context, so the fragment must
	 * be attached when the click arrives.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public final void onClick(View view)
		{
			Intent intent = new Intent(getActivity(),GalleryActivity.class);
			Fragment1.this.startActivity(intent);

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The earlier view is taken out of its old container before the field is overwritten, so
		// that container does not keep holding it.
		if (cachedView != null)
		{
			final ViewGroup container1 = (ViewGroup) cachedView.getParent();
			if (container1 != null)
			{
				container1.removeView(cachedView);
			}
		}
		// With attachToRoot set to false, inflate only uses container for layout parameters, and
		// the fragment manager adds the returned view.
		cachedView = inflater.inflate(R.layout.fragmentlayout1, container,
				false);
		triggerButton = (Button) cachedView.findViewById(R.id.btn_f1);
		triggerButton.setOnClickListener(new DelegatingClickListener(clickListener));
		return cachedView;
	}

}
