/*
 * End-of-live panel that shows a star's name and details, a watcher count and a title. It forwards
 * back and detail button clicks to a LiveFinishListener. The star details come from a search
 * request started in the constructor: the panel shows only the name at first and binds the fetched
 * Star when the request succeeds.
 */
package com.garvolio.oops.liveroom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.model.UserModel;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.search.pojo.SearchStarAll;
import com.garvolio.oops.search.pojo.Star;

@SuppressLint("ClickableViewAccessibility")
public class LiveFinishView extends CustomBaseViewLinear implements View.OnClickListener {

	private View finishContainer;
	private TextView titleText;
	private StarInfoView starInfoView;
	private Button btnViewDetail;
	private Button btnFinish;
	private TextView usersNumText;
	private UserModel starUser;
	private LiveFinishListener finishListener;
	
	public LiveFinishView(Context context,UserModel starUser) {
		super(context);
		// This must run after super(context), which has inflated the layout and found starInfoView
		// in initViews. starUser must not be null.
		setStarInfo(starUser);
	}
	
	public interface LiveFinishListener {
		public void onBackClick();
		public void onDetailClick();
	}
	
	public void setOnFinishClickListener(LiveFinishListener listener) {
		finishListener = listener;
	}
	
	/**
	 * Renders the count in red followed by a white suffix through Html.fromHtml; e.g. 120 shows a
	 * red "120".
	 */
	public void setUserCount(int nums) {
		String usernum = String.valueOf(nums);
		String str = "<font color='red'>" + usernum + "</font><font color='white'> 人看过</font>";
		usersNumText.setText(Html.fromHtml(str));
	}
	
	private void setStarInfo(UserModel starInfo) {
		starUser = starInfo;
		starInfoView.setStarName(starInfo.nickName);
		// The lookup is keyed by the star's id and nickname. isNullResult tells the handler that a
		// null result counts as empty, and onOk binds the returned Star into starInfoView.
		SearchApi.fetchStarAll(starInfo.id, starInfo.nickName, new JsonHttpHandler<SearchStarAll>() {
			@Override
			public boolean isNullResult(SearchStarAll result) {
				return result==null;
			}
			@Override
			public void onOk(SearchStarAll result) {
				Star star = result.getStar();
				starInfoView.bindStar(star);
			} 
		});
	} 
	

	@Override
	protected int getLayoutId() {
		return R.layout.live_finish;
	}

	@Override
	protected final void initViews() {
		finishContainer = findViewById(R.id.live_finish_container);
		// Returning true consumes every touch on the container, so no touch passes through the
		// panel to views beneath it.
		finishContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		titleText = (TextView) findViewById(R.id.txt_title);
		usersNumText = (TextView) findViewById(R.id.txt_users_num);
		starInfoView = (StarInfoView) findViewById(R.id.star_info_view);
		btnViewDetail = (Button) findViewById(R.id.viewDetail);
		btnViewDetail.setOnClickListener(new DelegatingClickListener(this));
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new DelegatingClickListener(this));
	}
	
	public void setTitleText(String title) {
		titleText.setText(title);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			Log.d("LiveFinishView", "回到大厅");
			if (finishListener != null) {
				finishListener.onBackClick();
			}
			break;

		case R.id.viewDetail:
			Log.d("LiveFinishView","view detail of star");
			// The listener may be null; the click is then only logged.
			if (finishListener != null) {
				finishListener.onDetailClick();
			}
			break;
		default:
			break;
		}
	}

}
