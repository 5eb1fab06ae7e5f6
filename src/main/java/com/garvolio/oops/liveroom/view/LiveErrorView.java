/*
 * Error panel with refresh and finish buttons and a settable title. It forwards button clicks to a
 * LiveErrorListener.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;

public class LiveErrorView extends CustomBaseViewLinear implements View.OnClickListener {
	
	private View finishContainer;
	private Button btnRefresh;
	private Button btnFinish;
	private TextView titleText;
	/**
	 * May stay null; button clicks are then ignored.
	 */
	private LiveErrorListener errorListener;
	
	public LiveErrorView(Context context) {
		super(context);
	}
	
	public interface LiveErrorListener {
		public void onRefreshClick();
		public void onFinishClick();
	}
	
	public void setOnLiveErrorClick(LiveErrorListener listener) {
		errorListener = listener;
	}
	
	@Override
	protected int getLayoutId() {
		// The layout must contain live_finish_container, btn_refresh and btn_finish, or initViews
		// throws on a null view. txt_title is needed before setTitle is called.
		return R.layout.live_error;
	}

	@Override
	protected final void initViews() {
		finishContainer = findViewById(R.id.live_finish_container);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		titleText = (TextView) findViewById(R.id.txt_title);
		
		// Each click target gets its own DelegatingClickListener wrapping this view as the
		// OnClickListener.
		btnRefresh.setOnClickListener(new DelegatingClickListener(this));
		// Giving the container a click listener makes it clickable, so it consumes taps that would
		// otherwise reach views behind it. Its id has no case in onClick, so those taps do
		// nothing.
		finishContainer.setOnClickListener(new DelegatingClickListener(this));
		btnFinish.setOnClickListener(new DelegatingClickListener(this));
	}
	
	public void setTitle(String title) {
		titleText.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			if (errorListener != null) {
				errorListener.onRefreshClick();
			}
			break;
			
		case R.id.btn_finish:
			if (errorListener != null) {
				errorListener.onFinishClick();
			}
			break;

		default:
			break;
		}
	}

}
