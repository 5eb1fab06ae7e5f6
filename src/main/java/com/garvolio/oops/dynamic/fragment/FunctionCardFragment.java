/*
 * Function-card screen with two sections built from a FunctionCard parcel passed in the arguments.
 * The first is a vertically paged rank section whose items are split three per page, and the
 * second is a post-rank list. loadData walks the card's node pages and fills whichever section
 * each node type matches, writing into views that bindViews must already have found. An
 * AutoScrollHandler is sent message 1 five seconds after each resume, and that message is removed
 * on pause. flipToNextPage advances the pager by one page. A receiver for event 70007 is
 * registered in initData and unregistered in onDestroyView.
 */
package com.garvolio.oops.dynamic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.VerticalViewPager;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.dynamic.adapter.FunctionCardPagerAdapter;
import com.garvolio.oops.dynamic.adapter.PostRankAdapter;
import com.garvolio.oops.dynamic.pojo.FunctionCard;
import com.garvolio.oops.dynamic.pojo.FunctionCardNodePage;
import com.garvolio.oops.dynamic.pojo.FunctionCardNodePageInOne;

import java.util.ArrayList;
import java.util.List;

public class FunctionCardFragment extends BaseFragment implements OnItemClickListener {

	/**
	 * Both values go into the fragment's Bundle. quickJoinAction is read in bindViews to show or
	 * hide the quick-join button, and functioncard is unpacked in loadData.
	 */
	public static FunctionCardFragment newInstance(RequestFragment requestFragment, boolean showQuickJoinAction) {
		FunctionCardFragment fragment = new FunctionCardFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("quickJoinAction", showQuickJoinAction);
		bundle.putParcelable("functioncard", requestFragment);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Does nothing until loadData has built an adapter with at least one page. Otherwise it asks
	 * the pager for the page after the current one, for example from page 2 to page 3.
	 */
	static void flipToNextPage(FunctionCardFragment fragment) {
		if (fragment.pagerAdapter != null && fragment.pagerAdapter.getPageCount() != 0) {
			fragment.flipView.flipToPage(fragment.flipView.getCurrentItem() + 1);
		}
	}

	/**
	 * Posts a UiRefreshTask for this fragment to the UI thread. The fragment must be attached,
	 * since getActivity() is dereferenced directly.
	 */
	static void refreshOnUiThread(FunctionCardFragment fragment) {
		fragment.getActivity().runOnUiThread(new UiRefreshTask(fragment));
	}

	private ListView	postListView;
	private TextView groupTitleText;
	private TextView titleText;
	private TextView groupMoreButton;
	private TextView postMoreButton;
	private ImageView backButton;
	private View groupMoreView;
	private View postMoreView;
	private View quickJoinView;

	/**
	 * Rank items regrouped into pages of up to three, rebuilt for every group_rank or welfare_rank
	 * node.
	 */
	private ArrayList<ArrayList<FunctionCardNodePageInOne>> groupRows;

	/**
	 * Pager, adapter and handler are package-visible so the static helpers here and the helper
	 * classes built with this fragment can reach them.
	 */
	FunctionCardPagerAdapter pagerAdapter;
	VerticalViewPager flipView;
	Handler                 autoScrollHandler;
	se.emilsjolander.flipview.b_2 flipListener = new CardFlipListener(this);
	se.emilsjolander.flipview.c_2 overFlipListener = new CardOverFlipListener(this);

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_function_card, container, false);
		}

	@Override
	public final void bindViews() {
		flipView = (VerticalViewPager) findViewInFragment(R.id.viewFlipper);
		postListView = (ListView) findViewInFragment(R.id.listForPoster);
		groupTitleText = (TextView) findViewInFragment(R.id.titleForGroup);
		titleText = (TextView) findViewInFragment(R.id.titleForPoster);
		groupMoreButton = (TextView) findViewInFragment(R.id.moreForGroup);
		postMoreButton = (TextView) findViewInFragment(R.id.moreForPoster);
		backButton = (ImageView) findViewInFragment(R.id.backForFunctionCard);
		groupMoreView = findViewInFragment(R.id.viewMoreForGroup);
		postMoreView = findViewInFragment(R.id.viewMoreForPoster);
		quickJoinView = findViewInFragment(R.id.quick_join_btn);
		
		// A missing argument counts as false. That hides the button with GONE, so it takes no
		// layout space.
		if (getArguments().getBoolean("quickJoinAction", false)) {
			quickJoinView.setVisibility(View.VISIBLE);
		} else {
			quickJoinView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void initData() {
		// The handler is created here and, if still null, again in onResume.
		autoScrollHandler = new AutoScrollHandler(this);
		EventBus.getInstance().register(70007, refreshListener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Creates the handler if initData has not run yet, so the delayed message below never goes
		// to a null handler.
		if (autoScrollHandler == null) {
			autoScrollHandler = new AutoScrollHandler(this);
		}
		// Schedules one message, 5000 ms out, on each resume. onPause removes it if it is still
		// pending, so nothing fires while the page is paused.
		autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	public final void onPause() {
		super.onPause();
		autoScrollHandler.removeMessages(1);
	}

	@Override
	public void onDestroyView() {
		EventBus.getInstance().unregister(refreshListener);
		super.onDestroyView();
	}

	@Override
	public final void loadData() {
		// The card is unparceled with FunctionCard's class loader. A null card returns early and
		// leaves both sections empty.
		RequestFragment requestFragment = getArguments().getParcelable("functioncard");
		FunctionCard functionCard = (FunctionCard) requestFragment.getParcelableData(FunctionCard.class.getClassLoader());
		(new Object[1])[0] = functionCard;
		LogHub.debug();
		if (functionCard == null) {
			return;
		}
		// Each node page is matched by type, and types other than the three handled here are
		// skipped. A later rank node replaces the title, listener, rows and adapter set by an
		// earlier one.
		for (FunctionCardNodePage functionCardNodePage : functionCard.getNode_page()) {
			if ("group_rank".equals(functionCardNodePage.getNode_type())
					|| "welfare_rank".equals(functionCardNodePage.getNode_type())) {
				groupTitleText.setText(functionCardNodePage.getNode_name());
				if ("group_rank".equals(functionCardNodePage.getNode_type())) {
					groupMoreButton.setOnClickListener(new GroupRankMoreClickListener(this));
					} else {
					// Only welfare_rank resizes the pager, to 95 dp converted to pixels for this
					// screen.
					flipView.getLayoutParams().height = ScreenUtil.dpToPx(getActivity(), 95);
					groupMoreButton.setOnClickListener(new WelfareRankMoreClickListener(this));
				}
				// 这里分3个一组 一屏展示
				groupRows = new ArrayList<ArrayList<FunctionCardNodePageInOne>>();
				ArrayList<FunctionCardNodePageInOne> contents = functionCardNodePage.getNode_page();
				int size = contents.size();
				// Splits items into pages of three. With 7 items, i takes the values 0, 3 and 6,
				// giving pages of 3, 3 and 1 items. With no items, no pages are made.
				for (int i = 0; i < size; i = i + 3) {
					ArrayList<FunctionCardNodePageInOne> oneGroup = new ArrayList<FunctionCardNodePageInOne>();
					for (int j = i; j < size && j < i + 3; j++) {
						oneGroup.add(contents.get(j));
					}
					groupRows.add(oneGroup);
				}
				// Built with the child fragment manager, so its page fragments are nested inside
				// this fragment.
				pagerAdapter = new FunctionCardPagerAdapter(getChildFragmentManager(), groupRows);
				// adapter 设置到flipView中去.  
				if (flipView != null) {
				    new StringBuilder("flipView >>").append(flipView);
				    LogHub.info();
					// The 10 dp page margin and the page transformer are applied before the
					// adapter is attached.
					flipView.setPageMargin(ScreenUtil.dpToPx(getActivity(), 10));
					flipView.setPageTransformer(new CardPageTransformer(this));
					flipView.setAdapter(pagerAdapter);
				}
			
				continue;

			} else if ("post_rank".equals(functionCardNodePage.getNode_type())) {
				// postItems must be set before refreshPostList, which builds the list adapter from
				// it.
				postItems = functionCardNodePage.getNode_page();
				titleText.setText(functionCardNodePage.getNode_name());
				postMoreButton.setOnClickListener(new PostRankMoreClickListener(this));
				refreshPostList();
				postListView.setOnItemClickListener(new PostItemClickListener(this));
			}

		}
	}

	public final void refreshPostList() {
		// The adapter is built once, from the postItems present on the first call, and later calls
		// reuse it.
		if (postAdapter == null) {
			postAdapter = new PostRankAdapter(getActivity(), postItems);

		}
		// The first call attaches the adapter to the list. Later calls only notify it, so the list
		// redraws in place.
		if( postListView.getAdapter( ) == null ){
		    postListView.setAdapter( postAdapter );
		}else {
		    postAdapter.notifyDataSetChanged( );
		}
			

	}

	@Override
	public final void bindListeners() {
		backButton.setOnClickListener(new BackClickListener(this));
		groupMoreView.setOnClickListener(new GroupMoreViewClickListener(this));
		postMoreView.setOnClickListener(new PostMoreViewClickListener(this));
	}

	List<FunctionCardNodePageInOne> postItems;
	PostRankAdapter postAdapter;
    /**
     * Created together with the fragment, so the very same receiver object is both registered and
     * unregistered on the EventBus.
     */
    EventReceiver refreshListener = new RefreshEventListener(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
