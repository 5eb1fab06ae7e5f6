/*
 * Runs the itinerary slot of the post composer, toggling between an add button and a card with
 * day, year-month, theme, place, type and time. bindViews shows postParam's top-level itinerary_*
 * fields when location and title are both non-blank, and event 40001 reruns it. Event 40007 calls
 * refresh, which in edit mode shows postParam.itinerary instead. Adding and editing start
 * PostDispatchActivity with extra 104 under request code 102. Adding is refused when an activity
 * or vote was already added, and editing or deleting is refused in edit mode. Deleting clears the
 * itinerary fields and mAddRouteSucceed.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.postandnews.activity.PostDispatchActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 创建贴子--》内容组件--》行程
 */
public class CreatePostSubRouteFragment extends BaseFragment implements View.OnClickListener{

    /**添加行程*/
    private View addRouteView;

    /**行程展示的内容布局*/
    private View routeContentLayout;

    /**删除图标*/
    private ImageView deleteRouteButton;

    /**日期*/
    private TextView dateText;

    /**年份*/
    private TextView yearsText;

    /**主题*/
    private TextView themeText;

    /**地点*/
    private TextView placeText;

    /**类型*/
    private TextView typeText;

    /**时间*/
    private TextView timeText;

    /**行程布局*/
    private View routeLayoutView;

    /**
     * Both formatters are rebuilt on every bindItinerary call, so no formatting state carries over
     * between binds.
     */
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat timeFormat;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_post_sub_route, container, false);
    }

    @Override
    public final void bindViews() {
        // Both location and title must be non-blank to show the card; time and type are copied
        // even when empty or zero. Clearing them in the delete handler makes later 40001 events
        // skip this block.
        if (StringUtils.isNotBlank(CreatePostFragment.postParam.itinerary_location) && StringUtils.isNotBlank(CreatePostFragment.postParam.itinerary_title)) {
            Itinerary itinerary = new Itinerary();
            itinerary.setItinerary_location(CreatePostFragment.postParam.itinerary_location);
            itinerary.setItinerary_time(CreatePostFragment.postParam.itinerary_time);
            itinerary.setItinerary_title(CreatePostFragment.postParam.itinerary_title);
            itinerary.setItinerary_type(CreatePostFragment.postParam.itinerary_type);
            bindItinerary(itinerary);
        }
    }

    @Override
    public final void findViews() {
        addRouteView = findViewInFragment(R.id.route_add);
        routeContentLayout = findViewInFragment(R.id.routeLayout);
        deleteRouteButton = (ImageView) findViewInFragment(R.id.imgRoutedelete);
        dateText = (TextView) findViewInFragment(R.id.txtRouteDate);
        yearsText = (TextView) findViewInFragment(R.id.txtRouteYears);
        themeText = (TextView) findViewInFragment(R.id.txtRouteTheme);
        placeText = (TextView) findViewInFragment(R.id.txtRoutePlace);
        typeText = (TextView) findViewInFragment(R.id.txtRouteType);
        timeText = (TextView) findViewInFragment(R.id.txtRouteTime);
        routeLayoutView = findViewInFragment(R.id.route_layout);
    }

    @Override
    public final void initData() {
        // Both listeners are unregistered in onDestroyView, so events stop once the view is torn
        // down.
        EventBus.getInstance().register(40001, refreshListener);
        EventBus.getInstance().register(40007, publishListener);
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(refreshListener);
        EventBus.getInstance().unregister(publishListener);
        super.onDestroyView();
    }

    @Override
    public final void setListeners() {
        addRouteView.setOnClickListener(new DelegatingClickListener(this));
        deleteRouteButton.setOnClickListener(new DelegatingClickListener(this));
        routeLayoutView.setOnClickListener(new DelegatingClickListener(this));
    }

    private void bindItinerary(Itinerary itinerary) {
        // Reveals the card, the same as toggleEmptyView(false).
        if (routeContentLayout.getVisibility() == View.GONE) {
            routeContentLayout.setVisibility(View.VISIBLE);
            addRouteView.setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(itinerary.getItinerary_time());
        // Fixed patterns and locale; SimpleDateFormat uses the device's default time zone.
        dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

        // The itinerary time is a long in milliseconds, which SimpleDateFormat.format accepts as a
        // Number.
        String date = dayFormat.format(itinerary.getItinerary_time());
        if (StringUtils.isNotBlank(date)) {
            // Splits at the last dash: for a yyyy-MM-dd string, the day part goes to dateText and
            // the yyyy-MM part to yearsText.
            dateText.setText(date.substring(date.lastIndexOf("-") + 1)); // day
            yearsText.setText(date.substring(0, date.lastIndexOf("-")));
        }

        // Each line is left blank when its field is blank; otherwise a fixed label is put before
        // the value.
        themeText.setText(StringUtils.isBlank(itinerary.getItinerary_title()) ? "" : "主题：" + itinerary.getItinerary_title());
        placeText.setText(StringUtils.isBlank(itinerary.getItinerary_location()) ? "" : "地点：" + itinerary.getItinerary_location());
        typeText.setText(StringUtils.isBlank(itinerary.getItinerary_type()) ? "" : "类型：" + itinerary.getItinerary_type());
        // A 24-hour HH:mm time taken from the same millisecond value as the date.
        timeText.setText(timeFormat.format(itinerary.getItinerary_time())); // time
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_add:
            	// Route, activity and vote are mutually exclusive here: an added activity or vote
            	// blocks adding a route.
            	if (CreatePostFragment.postParam.mAddActivitySucceed) {
            		ToastBuilder.with(getActivity()).setText("已添加活动，不能再同时添加行程").show();
            	} else if (CreatePostFragment.postParam.mAddVoteSucceed) {
            		ToastBuilder.with(getActivity()).setText("已添加投票，不能再同时添加行程").show();
            	} else {
	                Intent intent = new Intent(getActivity(), PostDispatchActivity.class);
	                // Extra 104 selects the route element; request code 102 is used for both
	                // adding and editing.
	                intent.putExtra("add_element_to_post", 104);
	                startActivityForResult(intent, 102);
            	}
                break;
            case R.id.route_layout:
            	// In edit mode the route is read-only, so both tapping the card and deleting only
            	// show a toast.
            	if ((CreatePostFragment.postParam != null) && CreatePostFragment.postParam.isEdit) {
            		ToastBuilder.with(getActivity()).setText("不可对行程进行编辑~").show();
            	} else {
	                Intent intentEdit = new Intent(getActivity(), PostDispatchActivity.class);
	                intentEdit.putExtra("add_element_to_post", 104);
	                // The isEdit extra makes the dispatch screen open in edit mode instead of
	                // adding a new route.
	                intentEdit.putExtra("isEdit", true);
	                startActivityForResult(intentEdit, 102);
            	}
                break;
            case R.id.imgRoutedelete:
            	if ((CreatePostFragment.postParam != null) && CreatePostFragment.postParam.isEdit) {
            		ToastBuilder.with(getActivity()).setText("不可对行程进行编辑~").show();
            	} else {
                toggleEmptyView(true);
                // Clearing title and location makes the non-blank check in bindViews fail, so
                // later 40001 events won't bring the card back.
                CreatePostFragment.postParam.itinerary_title = null;
                CreatePostFragment.postParam.itinerary_location = null;
                CreatePostFragment.postParam.itinerary_type = null;
                CreatePostFragment.postParam.itinerary_time = 0L;
                // Also clears the flag that refresh sets when a route is shown.
                CreatePostFragment.postParam.mAddRouteSucceed = false;
            	}
                break;
        }
    }

	/**
     * 收到事件后按帖子参数显示行程
     */
    EventReceiver refreshListener = new EventReceiver() {

		@Override
		public int onEvent(int what, Object arg1) {
			switch (what) {
			case 40001:
				CreatePostSubRouteFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reruns bindViews so the card reflects the current top-level postParam
						// fields.
						bindViews();
					}
				});
				break;
			}
			// Returns 0 for every event code.
			return 0;
		}
	};
	
	EventReceiver publishListener = new EventReceiver() {

		@Override
		public int onEvent(int what, Object arg1) {
			if (what == 40007) {
				CreatePostSubRouteFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
			return 0;
		}
	};
	
	public final void refresh() {
        if (CreatePostFragment.postParam != null) {
            if (CreatePostFragment.postParam.isEdit) {
            	// Only a nested itinerary with an id above 0 counts as present. Its fields,
            	// including minute and date, are copied into a new Itinerary before binding.
            	if ((CreatePostFragment.postParam.itinerary != null) && (CreatePostFragment.postParam.itinerary.getItinerary_id() > 0)) {
    	            toggleEmptyView(false);
    	            Itinerary itinerary = new Itinerary();
    	            itinerary.setItinerary_title(CreatePostFragment.postParam.itinerary.getItinerary_title());
    	            itinerary.setItinerary_location(CreatePostFragment.postParam.itinerary.getItinerary_location());
    	            itinerary.setItinerary_time(CreatePostFragment.postParam.itinerary.getItinerary_time());
    	            itinerary.setItinerary_type(CreatePostFragment.postParam.itinerary.getItinerary_type());
    	            itinerary.setItinerary_minute(CreatePostFragment.postParam.itinerary.getItinerary_minute());
    	            itinerary.setItinerary_date(CreatePostFragment.postParam.itinerary.getItinerary_date());
    	            bindItinerary(itinerary);
    	            // Marks the route as added, the flag the delete handler resets to false.
    	            CreatePostFragment.postParam.mAddRouteSucceed = true;
           }
            } else {
            	toggleEmptyView(true);
            }
        } else {
        	toggleEmptyView(true);
        }
	}
    
    /**
     * 状态切换
     */
    private void toggleEmptyView(boolean isEmpty) {
        // Only routeContentLayout's visibility is checked, so repeated calls for the same state
        // change nothing.
        if (isEmpty) {
            if (routeContentLayout.getVisibility() == View.VISIBLE) {
                routeContentLayout.setVisibility(View.GONE);
                addRouteView.setVisibility(View.VISIBLE);
            }
        } else {
            if (routeContentLayout.getVisibility() == View.GONE) {
                routeContentLayout.setVisibility(View.VISIBLE);
                addRouteView.setVisibility(View.GONE);
            }
        }
    }

}
