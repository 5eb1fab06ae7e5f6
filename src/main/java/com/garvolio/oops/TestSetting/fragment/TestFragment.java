/*
 * A test menu page that shows a greeting, the app version, and a remotely loaded image with
 * rounded corners, plus seven buttons that each start one activity. findViews tints the status
 * bar, looks up every view and starts the image load. initData fills the two texts, reading the
 * version from PackageManager. setListeners gives each button its own anonymous listener wrapped
 * in DelegatingClickListener. initData and setListeners use views from findViews, so findViews
 * must run first.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.TestSetting.activity.CustomWigetActivity;
import com.garvolio.oops.TestSetting.activity.GalleryActivity;
import com.garvolio.oops.TestSetting.activity.MothedActivity;
import com.garvolio.oops.TestSetting.activity.RecyclerActivity;
import com.garvolio.oops.TestSetting.activity.SettingActivity;
import com.garvolio.oops.TestSetting.activity.SlideMainActivity;
import com.garvolio.oops.TestSetting.activity.ToolBarActivity;

public class TestFragment extends BaseSwipeFragment
{
	private TextView helloText;
	private TextView largeText;
	private ImageView imageView;

	private Button settingButton;
	private Button methodButton;
	private Button galleryButton;
	private Button recyclerButton;
	private Button customWidgetButton;
	private Button toolbarButton;
	private Button slideButton;
	native public String getHelloStringFromNative();

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup)
	{
		return layoutInflater.inflate(R.layout.fragment_test_layout, viewGroup,
				false);
	}

	@Override
	public final void bindViews()
	{

	}

	@Override
	public final void findViews()
	{
		((BaseActivity) getActivity()).setStatusBarTint(R.color.oops_9);
		helloText = (TextView) findViewInFragment(R.id.txtHello);
		largeText = (TextView) findViewInFragment(R.id.largeTxt);
		imageView = (ImageView) findViewInFragment(R.id.imgTest);
		settingButton = (Button) findViewInFragment(R.id.btn);
		methodButton = (Button) findViewInFragment(R.id.btn2);
		galleryButton = (Button) findViewInFragment(R.id.btn3);
		recyclerButton = (Button) findViewInFragment(R.id.btn4);
		customWidgetButton = (Button) findViewInFragment(R.id.btn5);
		toolbarButton = (Button) findViewInFragment(R.id.btn6);
		slideButton = (Button) findViewInFragment(R.id.btn7);
		
		// The corner radius and listener are set on the request before display is called, so they
		// are in place when ImageDisplayHelper receives it.
		DisplayRequest displayReq =new DisplayRequest("http://pic.dofay.com/2015/03/15m04.jpg",1,256);
		displayReq.cornerRadius = 30;
		// imageListener is set when the fragment is constructed, so it is non-null here.
		displayReq.listener = imageListener;
		ImageDisplayHelper.display(displayReq, imageView);
	}

	@Override
	public final void initData()
	{
		helloText.setText("你好");

		// These defaults are read only when pi is non-null; otherwise the else branch shows fixed
		// text.
		int versionCode = 0;
		String versionName = null;
		PackageInfo pi = null;
		try
		{
			// Flags 0 asks only for the basic PackageInfo. If the package lookup fails, the
			// exception is logged and pi stays null.
			pi = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("error", "exception:", e);
		}
		if (pi != null)
		{
			versionCode = pi.versionCode;
			versionName = pi.versionName;
			// For versionName "1.2" and versionCode 5, the text becomes "1.2 versioncode:5".
			largeText.setText(versionName
					.concat(" versioncode:").concat(String.valueOf(versionCode)));
		}
		else
		{
			largeText.setText("null pkg");
		}

	}

	@Override
	public final void setListeners()
	{
		// Every listener uses getActivity() as the Intent context, so the fragment must be
		// attached when a button is clicked.
		settingButton.setOnClickListener(new DelegatingClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(getActivity(),
								SettingActivity.class);
						startActivity(intent);
					}
				}));

		methodButton.setOnClickListener(new DelegatingClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(getActivity(),
								MothedActivity.class);
						startActivity(intent);
					}
				}));
		
		galleryButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getActivity(),
						GalleryActivity.class);
				startActivity(intent); 
			}
		}));
		recyclerButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getActivity(),
						RecyclerActivity.class);
				startActivity(intent); 
			}
		}));
		
		customWidgetButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getActivity(),
						CustomWigetActivity.class);
				startActivity(intent); 
			}
		}));
		
		toolbarButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						ToolBarActivity.class);
				startActivity(intent); 
				
			}
		}));
		
		slideButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						SlideMainActivity.class);
				startActivity(intent); 
			}
		}));
	}
	/**
	 * Each loaded bitmap triggers LogHub.uprootAll(); the bitmap and url arguments are not used.
	 */
	private BitmapLoadListener imageListener = new BitmapLoadListener()
	{

		@Override
		public final void onBitmapLoaded(Bitmap bitmap, String url)
		{
			LogHub.uprootAll();
		}

	};
}
