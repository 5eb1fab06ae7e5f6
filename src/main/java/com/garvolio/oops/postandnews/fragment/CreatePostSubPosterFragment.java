/*
 * Runs the single-poster slot of the post composer, switching between an add button and a card
 * that shows the chosen poster. Choosing starts PostDispatchActivity with extra 103 under request
 * code 104. A returned PersonalPoster is shown by bindPoster, its id and title are copied into
 * CreatePostFragment.postParam, and event 40008 is posted. Event 40007 triggers refresh, which
 * rebuilds the card from postParam.poster in edit mode. The listener is registered in initData and
 * unregistered in onDestroyView.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.activity.PostDispatchActivity;
import com.garvolio.oops.poster.model.PersonalPoster;
import com.garvolio.oops.poster.model.PopularExhibitPoster;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 创建贴子--》内容组件--》展览
 */
public class CreatePostSubPosterFragment extends BaseFragment implements View.OnClickListener{

    /**添加海报*/
    private View addPosterView;

    /**海报展示的内容布局*/
    private View contentLayout;

    /**删除图标*/
    private ImageView deletePosterButton;

    /**观看展览的人数*/
    private TextView viewCountText;

    /**展览时间*/
    private TextView dateText;

    /**海报布局，点击预览*/
    private View posterLayoutView;

    /**海报标题*/
    private TextView titleText;

    /**海报封面图片*/
    private SimpleDraweeView posterImage;
    
    /**
     * Holds the id, url and title of the last bound poster for the preview screen. Until a bind
     * happens it is a default instance created in initData.
     */
    private PopularExhibitPoster posterModel;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_post_sub_poster, container, false);
    }

	@Override
	public final void bindViews() {

	}

    @Override
    public final void findViews() {
        addPosterView = findViewInFragment(R.id.poster_add);
        contentLayout = findViewInFragment(R.id.posterLayout);
        deletePosterButton = (ImageView) findViewInFragment(R.id.imgPosterDelete);
        viewCountText = (TextView) findViewInFragment(R.id.txtPosterEyeCount);
        dateText = (TextView) findViewInFragment(R.id.txtPosterDate);
        titleText = (TextView) findViewInFragment(R.id.txtPosterTitle);
        posterImage = (SimpleDraweeView) findViewInFragment(R.id.imgPosterIcon);
        posterLayoutView = findViewInFragment(R.id.poster_layout);
    }

    @Override
    public final void initData() {
    	posterModel = new PopularExhibitPoster();

        EventBus.getInstance().register(40007, refreshListener);
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(refreshListener);
        super.onDestroyView();
    }

    @Override
    public final void setListeners() {
        addPosterView.setOnClickListener(new DelegatingClickListener(this));
        deletePosterButton.setOnClickListener(new DelegatingClickListener(this));
        posterLayoutView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poster_add:
                Intent intent = new Intent(getActivity(), PostDispatchActivity.class);
                // Extra value 103 selects the element type the dispatch screen adds; the result
                // returns under request code 104, which onActivityResult matches.
                intent.putExtra("add_element_to_post", 103);
                startActivityForResult(intent, 104);
                break;
            case R.id.poster_layout:
				AppNavigator.openPosterPreview(getActivity(), "create_post_poster", posterModel);
                break;

            case R.id.imgPosterDelete:
                toggleEmptyView(true);
                // An id of 0 means no poster, which matches refresh treating only ids above 0 as
                // present.
                CreatePostFragment.postParam.poster_id = 0;	//置为无海报
                CreatePostFragment.postParam.poster_title = "";
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Object[] logArgs = {requestCode, resultCode};
		LogHub.uprootAll();
		if (requestCode == 104) {
			if (resultCode == Activity.RESULT_OK) {
		        if (data != null) {
		        	// A missing extra or any Parcelable other than PersonalPoster is ignored,
		        	// leaving the slot unchanged.
		        	Parcelable posterData = data.getParcelableExtra("post_element_data");
			        if (posterData instanceof PersonalPoster) {
			        	PersonalPoster poster = (PersonalPoster)posterData;
			            toggleEmptyView(false);
			            bindPoster(poster);
			            savePosterToElement(poster);
			            // Posted with no payload, after postParam already holds the new poster.
			            EventBus.getInstance().post(40008, null);
				    }
		        }
			}
		}
	}

    /**
     * 按帖子参数刷新海报
     */
    EventReceiver refreshListener = new EventReceiver() {

		@Override
		public int onEvent(int what, Object arg1) {
			if (what == 40007) {
				// refresh touches views, so it is run on the activity's UI thread.
				CreatePostSubPosterFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
			return 0;
		}
	};
	
	private void bindPoster(PersonalPoster poster) {
		// Only these three fields are kept for the preview; the date, views and thumb go straight
		// into the views below.
		posterModel.id = poster.id;
		posterModel.url = poster.url;
		posterModel.title = poster.title;
		
		titleText.setText(poster.title);
		dateText.setText(poster.createTime);
		// Views is converted with String.valueOf so the number is shown as text.
		viewCountText.setText(String.valueOf(poster.views));
        
        ImageLoader.displayFileAuto(posterImage, poster.thumb);
	}
	
	/**
	 * Reads the nested postParam.poster object but writes the top-level poster_id and poster_title
	 * through savePosterToElement. The card is shown only in edit mode with a poster id above 0;
	 * every other case shows the empty add view.
	 */
	public final void refresh() {
        if (CreatePostFragment.postParam != null) {
            if (CreatePostFragment.postParam.isEdit) {
            	if ((CreatePostFragment.postParam.poster != null) && (CreatePostFragment.postParam.poster.poster_id > 0)) {
    	            toggleEmptyView(false);
    	            // The nested poster's fields are copied into a PersonalPoster so the same bind
    	            // and save path as a fresh pick can be reused.
    	            PersonalPoster poster = new PersonalPoster();
    	            poster.id = CreatePostFragment.postParam.poster.poster_id;
    	            poster.title = CreatePostFragment.postParam.poster.poster_title;
    	            poster.createTime = CreatePostFragment.postParam.poster.poster_time;
    	            poster.views = CreatePostFragment.postParam.poster.poster_view_num;
    	            poster.thumb = CreatePostFragment.postParam.poster.poster_thumb;
    	            poster.url = CreatePostFragment.postParam.poster.poster_url;
    	            bindPoster(poster);
    	            savePosterToElement(poster);
           } else {
            	toggleEmptyView(true);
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
        // Only contentLayout's visibility is checked, so asking for the current state again
        // changes nothing.
        if (isEmpty) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.GONE);
                addPosterView.setVisibility(View.VISIBLE);
            }
        } else {
            if (contentLayout.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.VISIBLE);
                addPosterView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Static because it touches only the shared static postParam; it writes only id and title, the
     * fields the delete handler resets.
     */
    private static void savePosterToElement(PersonalPoster poster) {
    	CreatePostFragment.postParam.poster_id = poster.id;
        CreatePostFragment.postParam.poster_title = poster.title;
    }

}
