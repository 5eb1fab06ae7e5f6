/*
 * Runs a group's home page: a collapsible header shows the group's logo, colour, counts and join
 * or check-in button above a two-tab ViewPager of post and activity pages, all inside a
 * pull-to-refresh frame. loadGroupFace requests the group face data, and groupFaceCallback fills
 * groupInfo, caches permissions in GroupPowerCache and redraws the header through refreshGroupUi.
 * It also hands the post data to the pages through a shared RequestFragment, which
 * GroupPagerAdapter binds each time it instantiates a page. Touches from TouchCallbackLayout go to
 * DragHelper, which calls back onDragged and onReleased to slide header and pager together and
 * settle them with showHeader or hideHeader; pull-to-refresh is switched on only while the header
 * is shown. EventBus receivers registered in setupViews reload the whole page, refetch only the
 * header, or patch groupInfo in place, and onDestroy unregisters them.
 */
package com.garvolio.oops.group.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.ColorUtils;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.PromoGate;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.dynamic.TranslucentGradientDrawable;
import com.garvolio.oops.fansgroup.model.Mark;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.GroupFaceBundle;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.BasicGroupContainer;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.GroupCheckIn;
import com.garvolio.oops.group.pojo.GroupFace;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.GroupPower;
import com.garvolio.oops.group.pojo.GroupStat;
import com.garvolio.oops.group.pojo.MemberStat;
import com.garvolio.oops.group.pojo.ModifyGroupInfo;
import com.garvolio.oops.group.post.GroupMedalFragment;
import com.garvolio.oops.group.scroll.DragHelper;
import com.garvolio.oops.group.scroll.GroupFragmentHost;
import com.garvolio.oops.group.scroll.GroupPageCallback;
import com.garvolio.oops.group.widget.NavigationTagTab;
import com.garvolio.oops.group.widget.TouchCallbackLayout;
import com.garvolio.oops.plaza.pojo.RankGroupInfo;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.MenuType;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GroupFragment extends BaseFragment implements JsonHttpHandler.ExceptionUiHost, GroupFragmentHost, com.garvolio.oops.group.page.GroupFragmentHost, com.garvolio.oops.group.callback.GroupFragmentHost, com.garvolio.oops.group.callback.GroupParentCallback, DragHelper.ScrollCallback, TouchCallbackLayout.TouchEventListener {

	/**
	 * Preference key whose true value records that the manager guide overlay was dismissed; the
	 * face callbacks read it before showing guideView and the guide's click handler writes it.
	 */
	private final String guideKey = "manager_group_guide";
	/**
	 * Taken from the "group_id" extra in bindViews; the default of -1 makes bindViews show the
	 * not-found error and send no request at all.
	 */
	int groupId;
	private String groupName;
	/**
	 * groupAction and inviteCode both come from request extras and are acted on only together, by
	 * autoJoinFromInvite, which needs both non-blank and the action equal to "join".
	 */
	private String groupAction;
	private String inviteCode;
	/**
	 * Set from GroupPowerCache.canManageTools after every face or header response; showHeader and
	 * hideHeader check it to swap the settings icon between its light and dark drawables.
	 */
	private boolean hasSettings;
	/**
	 * Reassigned from groupInfo.group_color in refreshGroupUi and then reused for the gradient,
	 * tab indicator, tab titles, publish tint and the group_color extra handed to the pages.
	 */
	private int groupColor;
	private PtrFrameLayout refreshLayout;
	private DragHelper dragHelper;
	private GroupPagerAdapter pagerAdapter;
	private LoadingAndNoneView layLoadingAndNone;
	/**
	 * The header collapses by viewPagerHeaderHeight minus titleBarHeight; some release checks also
	 * subtract statusBarHeight from that distance.
	 */
	private int viewPagerHeaderHeight;
	private int titleBarHeight;
	private TouchCallbackLayout mLayout;
	private View headerView;
	/**
	 * Minimum vertical finger travel, from ViewConfiguration, that onReleased counts as a
	 * deliberate up or down gesture.
	 */
	private int touchSlop;
	private int tabsHeight;
	private View tickerLayout;
	private View gradientView;
	private View chameleonView;
	private ImageView tippetView;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private NavigationTagTab postTab;
	private NavigationTagTab activityTab;
	private View statusView;
	private View headTopLayout;
	private View groupNameLayout;
	private View groupHeadLayout;
	private int viewPagerMarginTop;
	TextView joinButton;
	private View guideView;
	ImageView publishButton;
	private TitleBar mTopBar;
	/**
	 * Stays 0 when DeviceUtils.isSdkAtLeast19 returns false, because only the other branch of
	 * setupViews assigns it.
	 */
	private int statusBarHeight;
	/**
	 * Null until a face or header response carries group_info; the settings, rank, publish and
	 * modify handlers read it.
	 */
	BasicGroupInfo groupInfo;
	/**
	 * Chooses what a tap on joinButton does for a member: false requests a check-in, true opens
	 * the check-in record.
	 */
	boolean signedIn;
	private ImageView liveStatusIcon;
	private SimpleDraweeView groupIcon;
	private SimpleDraweeView levelBadge;
	private TextView memberCountView;
	private TextView fundCountView;
	private TextView postCountView;
	private ImageView auditStatusIcon;
	private TextView rankButton;
	/**
	 * Maps a page index to the callback that page registered through addPageCallback;
	 * isViewBeingDragged asks the entry for the current page whether a touch is at the top of its
	 * list.
	 */
	private SparseArrayCompat<GroupPageCallback> scrollablePages = new SparseArrayCompat<GroupPageCallback>();
	private GroupPower groupPower;
	protected SpringSystem springSystem;
	/**
	 * Rebuilt on each successful face response and handed to both pages in
	 * GroupPagerAdapter.instantiateItem; it is null until the first success.
	 */
	private RequestFragment mRequestFragment;
	/**
	 * Shared by showHeader and hideHeader so header motion slows down toward its end.
	 */
	private Interpolator scrollInterpolator = new DecelerateInterpolator();

	public GroupFragment() {
		super();
	}

	@Override
	public final void onPreCreate() {
		setTrackPageView(true);
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_group_main, container, false);
		return contentView;
	}

	@Override
	public final void findViews() {
		mTopBar = (TitleBar) findViewInFragment(R.id.groupTitleBar);
		mTopBar.setTitleBold(true);
		mTopBar.setLeftImage(R.drawable.global_back_arrow_b, null);
		mTopBar.setTitleTextColor(getResources().getColor(R.color.oops_6));
		mLayout = (TouchCallbackLayout) findViewInFragment(R.id.layout);
		viewPager = (ViewPager) findViewInFragment(R.id.viewpagerContainer);
		tabLayout = (TabLayout) findViewInFragment(R.id.tabs);
		headerView = findViewInFragment(R.id.header);
		statusView = findViewInFragment(R.id.statusView);
		headTopLayout = findViewInFragment(R.id.layHeadTop);
		groupHeadLayout = findViewInFragment(R.id.group_head1);
		groupNameLayout = findViewInFragment(R.id.group_name_layout);
		groupIcon = (SimpleDraweeView) findViewInFragment(R.id.imgGroupIcon);
		levelBadge = (SimpleDraweeView) findViewInFragment(R.id.group_tmp);
		postCountView = (TextView) findViewInFragment(R.id.postCount);
		fundCountView = (TextView) findViewInFragment(R.id.fundCount);
		memberCountView = (TextView) findViewInFragment(R.id.groupCount);
		joinButton = (TextView) findViewInFragment(R.id.txtJoinIn);
		tickerLayout = findViewInFragment(R.id.headerTickerLayout);
		tippetView = (ImageView) findViewInFragment(R.id.tippet);
		liveStatusIcon = (ImageView) findViewInFragment(R.id.groupLiveStatus);
		auditStatusIcon = (ImageView) findViewInFragment(R.id.groupAuditStatus);
		rankButton = (TextView) findViewInFragment(R.id.hitRanklist);
		// The placeholder ticker image is dimmed to alpha 40 out of 255, the same alpha
		// refreshGroupUi later gives the loaded ticker bitmap.
		Drawable tippetDrawable = tippetView.getDrawable();
		if (tippetDrawable != null) {
			tippetDrawable.setAlpha(40);
		}
		chameleonView = findViewInFragment(R.id.chameleon);
		gradientView = findViewInFragment(R.id.gradient);
		gradientView.setBackgroundDrawable(new TranslucentGradientDrawable(new int[] { Color.TRANSPARENT, groupColor }).translucent());
		refreshLayout = (PtrFrameLayout) findViewInFragment(R.id.fragment_home_ptr_frame);
		layLoadingAndNone = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
		guideView = findViewInFragment(R.id.guideView);
		publishButton = (ImageView) findViewInFragment(R.id.publishPost);
	}

	@Override
	public final void setupViews() {
		// The rank button label is chosen once, at setup time, from PromoGate.isPromoPeriod.
		rankButton.setText(PromoGate.isPromoPeriod() ? "成绩单" : "打榜");
		// A single SpringSystem serves the scale and rotation springs created each time the
		// publish dialog hides.
		springSystem = SpringSystem.create();
		groupColor = getResources().getColor(R.color.oops_2);
		touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		tabsHeight = getResources().getDimensionPixelSize(R.dimen.group_tabs_height);
		viewPagerHeaderHeight = getResources().getDimensionPixelSize(R.dimen.group_viewpager_header_height);
		titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

		// In this branch content stays below the status bar, so only the name block is pushed
		// under the title bar; in the other branch content draws beneath the status bar, so every
		// offset and header height adds statusBarHeight. For example, with a 48px title bar, a
		// 24px status bar and 14dp converting to 42px, the name block's topMargin is 90 here and
		// 114 in the else branch.
		if (!DeviceUtils.isSdkAtLeast19()) {
			RelativeLayout.LayoutParams headTopLayoutParam = (RelativeLayout.LayoutParams) groupNameLayout.getLayoutParams();
			headTopLayoutParam.topMargin = titleBarHeight + ScreenUtil.dpToPx(getContext(), 14.0F);
			groupNameLayout.setLayoutParams(headTopLayoutParam);
		} else {
			// 全局设置状态栏
			if (DeviceUtils.isSdkAtLeast21()) {
				((BaseActivity) getActivity()).setStatusBarTint(R.color.transparent_color);
			}
			// The pager's top margin becomes viewPagerMarginTop plus statusBarHeight a few lines
			// below, so it starts under the status bar.
			viewPagerMarginTop = getResources().getDimensionPixelSize(R.dimen.group_main_viewpager_margin_top);
			statusBarHeight = getStatusBarHeight();
			new StringBuilder("statusBarHeight --").append(statusBarHeight);
			LogHub.uprootAll();
			statusView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
			statusParams.height = statusBarHeight;
			layLoadingAndNone.setPadding(0, statusBarHeight, 0, 0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = viewPagerMarginTop + statusBarHeight;
			viewPager.setLayoutParams(params);
			RelativeLayout.LayoutParams headTopLayoutParam = (RelativeLayout.LayoutParams) groupNameLayout.getLayoutParams();
			headTopLayoutParam.topMargin = titleBarHeight + statusBarHeight + ScreenUtil.dpToPx(getContext(), 14.0F);
			groupNameLayout.setLayoutParams(headTopLayoutParam);
			RelativeLayout.LayoutParams groupHeadLayoutParams = (RelativeLayout.LayoutParams) groupHeadLayout.getLayoutParams();
			// The header block and the ticker background both grow by the status bar height so
			// they extend up behind it.
			groupHeadLayoutParams.height = viewPagerHeaderHeight + statusBarHeight;
			ViewGroup.LayoutParams tickerLayoutParams = tickerLayout.getLayoutParams();
			tickerLayoutParams.height = viewPagerHeaderHeight + statusBarHeight;
		}
		// Starts the pager shifted down by the expanded-header distance, the same position
		// showHeader animates to, so the page opens with the header fully shown.
		ViewCompat.setTranslationY(viewPager, (float) (viewPagerHeaderHeight - titleBarHeight));
		// DragHelper gets this fragment as its ScrollCallback, so drag gestures come back through
		// isViewBeingDragged, onDragged and onReleased.
		dragHelper = new DragHelper(getActivity(), this);
		// Every receiver registered here has a matching unregister call in onDestroy, and any new
		// registration needs one there as well.
		EventBus.getInstance().register(30003, groupCreatedListener);
		EventBus.getInstance().register(30007, refreshMessageListener);
		EventBus.getInstance().register(30008, refreshMessageListener);
		EventBus.getInstance().register(30016, refreshMessageListener);
		EventBus.getInstance().register(30010, groupEditListener);
		EventBus.getInstance().register(30012, refreshListener);
		EventBus.getInstance().register(30018, groupModifyListener);
		EventBus.getInstance().register(300023, gotoRefreshListener);
		EventBus.getInstance().register(300023, secondRefreshListener);
		// The adapter uses the child fragment manager, so the two page fragments are owned by this
		// fragment rather than by the activity.
		pagerAdapter = new GroupPagerAdapter(getChildFragmentManager());
		postTab = new NavigationTagTab(getContext(), (byte) 0);
		postTab.setTitle("动态");
		activityTab = new NavigationTagTab(getContext(), (byte) 0);
		activityTab.setTitle("活动");
		// Only the activity tab shows the left divider line, and it is also the only tab that
		// later receives the mark tag.
		activityTab.setLeftLineViewVisibility(View.VISIBLE);
		tabLayout.addTab(tabLayout.newTab().setCustomView(postTab));
		tabLayout.addTab(tabLayout.newTab().setCustomView(activityTab));
		viewPager.setAdapter(pagerAdapter);
		// These two listeners keep the TabLayout selection and the ViewPager page in step in both
		// directions.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
		// Horizontal moves do not start a pull, so page swipes in the ViewPager are left to the
		// pager.
		refreshLayout.disableWhenHorizontalMove(true);
		final FansPullRequestHeaderView header = new FansPullRequestHeaderView(this.getContext());
		refreshLayout.setDurationToCloseHeader(2000);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrame, View view, View ptrHeader) {
				// Refresh is allowed only when the default library check finds the content can be
				// pulled down.
				return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(ptrFrame, view, ptrHeader);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Each pull reloads the full face data and closes the header after 1500 ms
				// whatever the request's outcome; the 2000 ms set above is how long the header
				// takes to close.
				loadGroupFace();
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						frame.refreshComplete();
					}
				}, 1500L);
			}
		});
		android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
		// Runs the child fragment manager's queued transactions right away instead of on a later
		// main-thread pass.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Besides the receivers registered in setupViews, this also removes joinResultListener,
		// which autoJoinFromInvite registers while it waits for a login.
		EventBus.getInstance().unregister(groupCreatedListener);
		EventBus.getInstance().unregister(refreshMessageListener);
		EventBus.getInstance().unregister(refreshListener);
		EventBus.getInstance().unregister(groupEditListener);
		EventBus.getInstance().unregister(groupModifyListener);
		EventBus.getInstance().unregister(gotoRefreshListener);
		EventBus.getInstance().unregister(secondRefreshListener);
		EventBus.getInstance().unregister(joinResultListener);
	}

	// reads the system status bar height through the internal dimen resource
	private int getStatusBarHeight() {
		// The internal dimen id is looked up by reflection; any exception, such as a missing class
		// or field, leaves the result at 0, so setupViews then adds no status bar offset.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The static field holds the resource id as a boxed Integer, and parsing its string
			// form turns it back into an int for getDimensionPixelSize.
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public final void bindViews() {
		// The invite action and code may be absent; only the group id has a default, and that
		// default marks the request as invalid.
		groupId = delegate.getRequest().getExtras().getInt("group_id", -1);
		groupAction = delegate.getRequest().getExtras().getString("group_action");
		inviteCode = delegate.getRequest().getExtras().getString("group_invite_code");
		(new Object[1])[0] = groupId;
		LogHub.clearTrees();
		if (groupId < 0) {
			layLoadingAndNone.showError(LoadingAndNoneView.ErrorType.NO_DATA, AppRuntime.getResString(R.string.common_group_not_exit), null);
		} else {
			loadGroupFace();
		}
	}

	final void loadGroupFace() {
		CommonParams params = new CommonParams();
		// Always asks for the first page: 30 posts, last_time 0 and list_type 0. Retries,
		// pull-to-refresh and the event-driven reloads all reuse these same values.
		params.put("gid", groupId);
		params.put("count", 30);
		params.put("last_time", 0L);
		params.put("list_type", 0);
		SignedHttpClient.getInstance().request("api/fans/group/face", params, groupFaceCallback);
	}

	/**
	 * Every failure path paints the chameleon background black, restores the dark back arrow and
	 * shows an error view whose retry button calls loadGroupFace again.
	 */
	JsonHttpHandler groupFaceCallback = new JsonHttpHandler<GroupFace>() {
		@Override
		public void onFailedByServerResponse(int dm_error, String error_msg, GroupFace resultObject) {
			super.onFailedByServerResponse(dm_error, error_msg, resultObject);
			chameleonView.setBackgroundColor(Color.BLACK);
			mTopBar.setLeftImage(R.drawable.global_back_arrow_b, null);
			layLoadingAndNone.showError(LoadingAndNoneView.ErrorType.NO_DATA, "请求异常,请稍后重试", retryClickListener);
		}

		@Override
		public void onOk(GroupFace result) {
			if (result.dm_error == 0) {
				// A response with none of the four sections is treated as a missing group;
				// returning here skips hideAll, so the error view stays on screen.
				if (result.group_info == null && result.top_post == null && result.post_list == null && result.fund_raise == null) {
					layLoadingAndNone.showError(LoadingAndNoneView.ErrorType.NO_DATA, AppRuntime.getResString(R.string.common_group_not_result), retryClickListener);
					return;
				}
				// refreshLayout is enabled only while the header is expanded, when the title bar
				// is transparent over the coloured header, which is why the light arrow is used
				// then.
				if (refreshLayout != null && refreshLayout.isEnabled()) {
					mTopBar.setLeftImage(R.drawable.global_backarrow_white, null);
				} else {
					mTopBar.setLeftImage(R.drawable.global_back_arrow_b, null);
				}
				// A response without group_power leaves any earlier cached entry for this group in
				// place, so the check below uses the newest permissions received.
				if (result.group_power != null) {
					groupPower = result.group_power;
					GroupPowerCache.getInstance().put(groupId, groupPower);
				}
				if (GroupPowerCache.getInstance().canManageTools(groupId)) {
					hasSettings = true;
					mTopBar.setRightImageIfSet(R.drawable.global_setting_w, settingsClickListener);
					// The guide appears only for users with tool access, and only until its
					// dismissal flag has been saved.
					boolean visibleGuide = PreferenceWrapper.getInstance().getBoolean(guideKey, false);
					if (!visibleGuide) {
						guideView.setVisibility(View.VISIBLE);
					}
				} else {
					hasSettings = false;
					mTopBar.setRightImgVisible(View.GONE);
					guideView.setVisibility(View.GONE);
				}
				BasicGroupContainer groupBasicContainer = result.group_info;
				if (groupBasicContainer != null) {
					groupInfo = groupBasicContainer.group_basic;
					refreshGroupUi();
				}
				GroupStat groupStat = result.group_stat;
				if (groupStat != null) {
					updateJoinState(groupStat);
					// An invite auto-join is attempted only when the server reports the user is
					// not yet a member.
					if (groupStat.is_join == 0) {
						autoJoinFromInvite();
					}
				}
				// 星播直播状态
				if (groupInfo != null && result.starLive != null) {
					// The live icon shows only when starLive has live content; an icon id of -1
					// keeps whatever image the view already had.
					liveStatusIcon.setVisibility(result.starLive.haveLiveContent() ? View.VISIBLE : View.INVISIBLE);
					int iconId = result.starLive.getLiveStatusIconResId();
					if (iconId != -1) {
						liveStatusIcon.setImageResource(iconId);
					}
				} else {
					liveStatusIcon.setVisibility(View.INVISIBLE);
				}
				// 活动tab 标签
				Mark mark = result.mark;
				if (mark != null && mark.haveMark()) {
					activityTab.setTagVisibility(View.VISIBLE);
					// The tag background is the shared tag drawable recoloured with the mark's
					// colour; on SDK 21 and above the tab's state list animator is cleared first.
					int markColor = getContext().getResources().getColor(mark.getMarkColorResId());
					GradientDrawable markDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.bg_fansgroup_rv_item_tag_group_activity);
					markDrawable.setColor(markColor);
					if (DeviceUtils.isSdkAtLeast21()) {
						activityTab.setStateListAnimator(null);
					}
					activityTab.setTagBackground(markDrawable);
					activityTab.setTagText(mark.getMarkName());
				} else {
					activityTab.setTagVisibility(View.INVISIBLE);
				}
				// 勋章
				if (result.medal != null) {
					// The medal is stamped with this group's id before its dialog is shown.
					result.medal.gid = groupId;
					GroupMedalFragment.newInstance(result.medal).showDialog(getActivity());
				}
				// 包装置顶贴信息为Bundle.传给子Fragment
				RequestFragment f = new RequestFragment();
				// Packs the fund-raise, top-post and post-list sections into a fresh
				// RequestFragment together with the group id and colour. notifyDataSetChanged then
				// makes the adapter instantiate both pages again, which binds this new request to
				// them.
				GroupFaceBundle b = new GroupFaceBundle();
				b.fund_raise = result.fund_raise;
				b.top_post = result.top_post;
				b.post_list = result.post_list;
				f.putParcelableData(b);
				f.putIntExtra("group_id", groupId);
				f.putIntExtra("group_color", groupColor);
				mRequestFragment = f;
				if (pagerAdapter != null) {
					pagerAdapter.notifyDataSetChanged();
				}
			}
			// Reached after any onOk that passes the empty check, including one with a non-zero
			// dm_error, which shows no error of its own.
			layLoadingAndNone.hideAll();
		}

		@Override
		protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
			return GroupFragment.this;
		}

		@Override
		public void onFailedByNoValidNetwork() {
			super.onFailedByNoValidNetwork();
			chameleonView.setBackgroundColor(Color.BLACK);
			mTopBar.setLeftImage(R.drawable.global_back_arrow_b, null);
			layLoadingAndNone.showError(LoadingAndNoneView.ErrorType.NET_INVALID, "网络不给力,请稍后重试", retryClickListener);
		}

		@Override
		public void onFailedByServerIO() {
			super.onFailedByServerIO();
			chameleonView.setBackgroundColor(Color.BLACK);
			mTopBar.setLeftImage(R.drawable.global_back_arrow_b, null);
			layLoadingAndNone.showError(LoadingAndNoneView.ErrorType.NET_INVALID, "服务不可用,请稍后重试", retryClickListener);
		}

	};

	@Override
	public final void setListeners() {
		LogHub.uprootAll();
		mLayout.setTouchEventListener(this);
		// A non-member either logs in first or sends a join request; a member either requests
		// today's check-in or opens the check-in record, depending on signedIn.
		joinButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				if (!GroupPowerCache.getInstance().isJoined(groupId)) {// 还没有加入
					if (!AccountManager.getInstance().isLoggedIn()) {
						// loginResultListener is registered for event 20003 just before the login
						// screen opens; when that event arrives it reloads the page once and
						// unregisters itself.
						EventBus.getInstance().register(20003, loginResultListener);
						AppNavigator.openLogin(getActivity());
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("团id", "1000-9000");
						EventReporter.reportEvent("加团按钮点击", "团主页加团按钮", map);
						// 加团
						GroupApi.joinGroup(groupId, null, joinCallback);
					}
				} else {// 已经加入，请求签到
					EventReporter.reportEvent("签到按钮点击", "团主页签到");
					if (!signedIn) {
						GroupApi.getGroupCheckIn(groupId, checkInCallback);
						EventReporter.reportEvent("签到入口统计2.0", "团主页签到按钮");
					} else {
						AppNavigator.openSignInRecord(getActivity(), AccountManager.getInstance().getUid(), groupId);
					}
				}
			}
		});
		groupNameLayout.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.reportEvent("TZY-TTX");
				// Tapping the name block opens the group intro as a child of this fragment.
				AppNavigator.addGroupIntroFragment(GroupFragment.this, groupId);
			}
		}));
		memberCountView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen is opened only while the fragment is attached to an
				// activity; groupInfo is passed along even if it is still null.
				if (getActivity() != null) {
					AppNavigator.openBasicGroupSettings(getActivity(), groupId, groupInfo);
				}
			}
		}));
		guideView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismissal is saved before the guide is hidden, so the face callbacks never
				// show it again.
				PreferenceWrapper.getInstance().putBoolean(guideKey, true);
				PreferenceWrapper.getInstance().commit();
				guideView.setVisibility(View.GONE);
			}
		}));
		liveStatusIcon.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.reportEvent("直播通知入口点击", "团主页入口");
				AppNavigator.openLive(getActivity());
			}
		}));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Indexes 0 and 1 match the adapter's post and activity pages; each selection is
				// reported once.
				switch (i) {
				case 0:
					EventReporter.reportEvent("团主页tab点击统计2.0", "动态tab");
					break;
				case 1:
					EventReporter.reportEvent("团主页tab点击统计2.0", "活动tab");
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				(new Object[1])[0] = state;
				LogHub.clearTrees();
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the activity's swipe gesture is
				// enabled only on the first page and never while the user is dragging the pager.
				if (viewPager.getCurrentItem() == 0 && state != 1) {
					if (getActivity() instanceof BaseSwipeActivity) {
						((BaseSwipeActivity) getActivity()).setGestureEnabled(true);
					}
				} else {
					if (getActivity() instanceof BaseSwipeActivity) {
						((BaseSwipeActivity) getActivity()).setGestureEnabled(false);
					}
				}

			}
		});
		publishButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog opens only for a logged-in member once groupInfo has been loaded;
				// otherwise the user is sent to login or shown a toast.
				if (!AccountManager.getInstance().isLoggedIn()) {
					EventBus.getInstance().register(20003, loginResultListener);
					AppNavigator.openLogin(getActivity());
				} else if (!GroupPowerCache.getInstance().isJoined(groupId)) {
					ToastBuilder.with(getActivity()).setText("您还未加入此团，没有权限操作!").show();
				} else if (groupInfo != null) {
					// The dialog's origin is the button's left and top plus half its width on both
					// axes; a 120px button at left 900, top 1600 gives the point (960, 1660).
					final int offset = v.getMeasuredWidth() / 2;
					// A blank member_count counts as 0; otherwise it must be a decimal integer
					// string here.
					GroupTransferModel transferModel = new GroupTransferModel(groupId, groupInfo.group_logo, groupInfo.level, groupName, groupInfo.active_count, StringUtils.isNotBlank(groupInfo.member_count) ? Integer.parseInt(groupInfo.member_count) : 0, groupInfo.is_verify);
					final GroupPublishDialog dialog = GroupPublishDialog.newInstance(transferModel, groupId, v.getLeft() + offset, v.getTop() + offset);
					dialog.setVisibilityListener(new GroupPublishDialog.VisibilityListener() {
						@Override
						public void onShow() {
							// While the dialog is showing, the button fades from opaque to
							// invisible over 100 ms.
							final ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(new float[] { 1, 0 });
							alphaAnimator.setDuration(100);
							alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(final ValueAnimator animation) {
									publishButton.setAlpha((Float) alphaAnimator.getAnimatedValue());
								}
							});
							alphaAnimator.start();
						}

						@Override
						public void onHide() {
							// The scale spring uses tension 12 and friction 8, and clampValue with
							// limit 1 keeps any overshoot within 0 to 1 so the button never grows
							// past full size.
							final Spring scaleSpring = springSystem.createSpring().setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(12, 8))
									.addListener(new SimpleSpringListener() {
										@Override
										public void onSpringUpdate(final Spring spring) {
											float val = clampValue((float) spring.getCurrentValue(), 1);
											publishButton.setScaleX(val);
											publishButton.setScaleY(val);
										}
									});
							// Both pivots use half the measured width, so scaling and rotation
							// happen around the centre of a square button.
							publishButton.setPivotX(publishButton.getMeasuredWidth() / 2);
							publishButton.setPivotY(publishButton.getMeasuredWidth() / 2);
							final Spring spindleSpring = springSystem.createSpring().setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(8, 10))
									.addListener(new SimpleSpringListener() {
										@Override
										public void onSpringUpdate(final Spring spring) {
											// clampValue with limit -180 bounds the rotation to
											// the range from -180 to 0 degrees.
											float val = clampValue((float) spring.getCurrentValue(), -180);
											publishButton.setRotation(val);
										}
									});
							// The fade back to opaque runs alongside the scale spring, which heads
							// toward 1 right after.
							final ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(new float[] { 0, 1 });
							alphaAnimator.setDuration(100);
							alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(final ValueAnimator animation) {
									publishButton.setAlpha((Float) alphaAnimator.getAnimatedValue());
								}
							});
							alphaAnimator.start();
							scaleSpring.setEndValue(1);
							// This 0-to-0 animator does no visible work; its 100 ms start delay
							// just postpones onAnimationStart, where the rotation target is set,
							// so rotation begins after scale and fade are under way.
							final ValueAnimator spindleSpringDelay = ObjectAnimator.ofFloat(new float[] { 0, 0 });
							spindleSpringDelay.setStartDelay(100);
							spindleSpringDelay.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(final Animator animation) {
									super.onAnimationStart(animation);
									spindleSpring.setEndValue(-180);
								}
							});
							spindleSpringDelay.start();
						}
					});
					dialog.showDialog(getActivity());
				}
			}
		}));
		rankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is offered only once groupInfo has loaded.
				if (groupInfo != null) {
					final RankGroupInfo r = new RankGroupInfo();
					r.gid = groupInfo.gid;
					r.group_logo = groupInfo.group_logo;
					r.group_name = groupInfo.group_name;
					// The share payload carries groupRanklist minus one.
					r.ranklistNumber = groupInfo.groupRanklist - 1;
					ShareDialog shareDialog = new ShareDialog();
					shareDialog.setTitleTarget("分享给好友，完成打榜", r, MenuType.ACTION_GROUP, new ShareCallback() {
						@Override
						public void onSelected(int pos) {
							switch (pos) {
							// Only the option at position 6 is handled here: it copies the group's
							// link, built from its gid, to the clipboard.
							case 6:
								String link = CommonUtils.buildGroupUrl(r.gid);
								CommonUtils.copyToClipboard(getActivity(), link);
								break;
							default:
								break;
							}
						}
					});
					shareDialog.showDialog(getActivity());
				}
			}
		});
	}

	protected static float clampValue(float val, float limit) {
		// Clamps between 0 and the limit in whichever order they fall: a limit of 1 gives the
		// range 0 to 1, so 1.08 becomes 1, and a limit of -180 gives -180 to 0, so -190 becomes
		// -180.
		return (float) com.facebook.rebound.SpringUtil.clamp(val, Math.min(0.0, limit), Math.max(0.0, limit));
	}

	private void refreshGroupUi() {
		// Requires a non-null groupInfo; it is called from both face callbacks and from
		// groupModifyListener after fields have been patched.
		if (StringUtils.isNotBlank(groupInfo.group_name)) {
			groupName = groupInfo.group_name;
			mTopBar.setTitleText(groupName);
			int size = ScreenUtil.dpToPx(getContext(), 17.0F);
			// The group type badge is drawn 17dp square next to the title.
			mTopBar.setTitleDrawable(CommonUtils.getBadgeIcon(groupInfo.group_type), size, size);
		} else {
			mTopBar.setTitleText("");
		}
		// The title bar turns transparent only while pull-to-refresh is enabled, that is, while
		// the header is expanded.
		if (refreshLayout.isEnabled()) {
			mTopBar.setTitleBarBgColor(getResources().getColor(R.color.transparent_color));
			mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent_color));
			mTopBar.setLineVisible(View.GONE);
		}
		ImageLoader.displayFileAuto(groupIcon, groupInfo.group_logo);
		groupColor = ColorUtils.parseColor(groupInfo.group_color);
		chameleonView.setBackgroundColor(groupColor);
		// The gradient fades from transparent into the group colour, so it is rebuilt each time
		// that colour changes.
		gradientView.setBackgroundDrawable(new TranslucentGradientDrawable(new int[] { Color.TRANSPARENT, groupColor }).translucent());
		if (StringUtils.isNotBlank(groupInfo.group_ticker)) {
			// The ticker image loads asynchronously and is set through tippetView.post at alpha
			// 40; a blank ticker starts no load and leaves the previous image.
			DisplayRequest tippetDisplayRequest = new DisplayRequest(groupInfo.group_ticker);
			tippetDisplayRequest.listener = new BitmapLoadListener() {
				@Override
				public void onBitmapLoaded(final Bitmap bitmap, String s) {
					tippetView.post(new Runnable() {
						@Override
						public void run() {
							BitmapDrawable d = new BitmapDrawable(bitmap);
							d.setAlpha(40);
							tippetView.setImageDrawable(d);
						}
					});
				}
			};
			ImageDisplayHelper.preload(tippetDisplayRequest);
		}
		levelBadge.setBackgroundResource(CommonUtils.getGroupLevelDrawable(groupInfo.level));
		// A blank count shows 0; otherwise the string goes through Integer.parseInt, which throws
		// NumberFormatException on a non-numeric value, and then CountFormatter. The fund value is
		// shown as received.
		postCountView.setText("帖子: " + (StringUtils.isNotBlank(groupInfo.post_count) ? CountFormatter.formatCount(Integer.parseInt(groupInfo.post_count)) : 0));
		fundCountView.setText("基金: " + groupInfo.group_fund);
		memberCountView.setText("关注: " + (StringUtils.isNotBlank(groupInfo.member_count) ? CountFormatter.formatCount(Integer.parseInt(groupInfo.member_count)) : 0));
		// An is_check of 2 shows the failed icon, 0 shows the pending-audit icon, and any other
		// value hides the icon.
		if (groupInfo.is_check == 2) {
			auditStatusIcon.setImageResource(R.drawable.group_fail);
			auditStatusIcon.setVisibility(View.VISIBLE);
		} else if (groupInfo.is_check == 0) {
			auditStatusIcon.setImageResource(R.drawable.group_audit);
			auditStatusIcon.setVisibility(View.VISIBLE);
		} else {
			auditStatusIcon.setVisibility(View.INVISIBLE);
		}
		tabLayout.setSelectedTabIndicatorColor(groupColor);
		// ColorStateList uses the first state set that matches, so selected tabs take the group
		// colour and all others take oops_5.
		int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, // selected
				new int[] { -android.R.attr.state_selected }, // not selected
		};
		int[] colors = new int[] { groupColor, getResources().getColor(R.color.oops_5) };
		ColorStateList tabTextColor = new ColorStateList(states, colors);
		postTab.setTitleColor(tabTextColor);
		activityTab.setTitleColor(tabTextColor);
		// The publish icon is tinted with the group colour, colors[0].
		publishButton.setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
	}

	/*
	 * 根据groupStat更新view所显示的状态
	 */
	private void updateJoinState(GroupStat groupStat) {
		// An is_join other than 0 or 1, a value of 1 without member_stat, or an is_sign outside 0
		// and 1 leaves both the button text and signedIn unchanged.
		if (groupStat.is_join == 0) { // 尚未加入
			joinButton.setText("加入此团");
		} else if (groupStat.is_join == 1 && groupStat.member_stat != null) {
			MemberStat ms = groupStat.member_stat;
			if (ms.is_sign == 0) {
				joinButton.setText("守护");
				signedIn = false;
			} else if (ms.is_sign == 1) {
				joinButton.setText("守护成就");
				signedIn = true;
			}
		}
	}

	JsonHttpHandler<GroupCheckIn> checkInCallback = new JsonHttpHandler<GroupCheckIn>() {
		@Override
		public void onOk(GroupCheckIn result) {
			// Non-zero dm_error responses do nothing here, so the button keeps its previous state.
			if (result.dm_error == 0) {
				String logo = "";
				String groupName = "";
				if (groupInfo != null) {
					logo = groupInfo.group_logo;
					groupName = groupInfo.group_name;
				}
				SignInInfoDialogFragment.SignInInfo signInInfo = SignInInfoDialogFragment.buildInfo(groupId, groupName, logo, result);
				// Any existing "SignInInfo" dialog is removed in the same transaction before the
				// new one is shown, so repeated check-ins never stack two dialogs; adding to the
				// back stack lets Back dismiss it.
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				android.app.Fragment fragment = fragmentManager.findFragmentByTag("SignInInfo");
				if (fragment != null) {
					ft.remove(fragment);
				}
				ft.addToBackStack(null);
				SignInInfoDialogFragment.newInstance(signInInfo).show(ft, "SignInInfo");
				final GroupStat groupStat = result.group_stat;
				if (groupStat != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateJoinState(groupStat);
						}
					});
					// Posts event 30017 with this group's id and the new member_stat so other
					// receivers can update their own state.
					Map<String, Object> eventInfo = new HashMap<String, Object>();
					eventInfo.put("groupId", groupId);
					eventInfo.put("data", groupStat.member_stat);
					EventBus.getInstance().post(30017, eventInfo);
				} else {
					// Without group_stat, a successful check-in is taken to mean the user is now
					// signed in.
					joinButton.setText("守护成就");
					signedIn = true;
				}
				EventBus.getInstance().post(20005, null);
			}
		}
	};

	JsonHttpHandler<GroupJoin> joinCallback = new JsonHttpHandler<GroupJoin>() {
		@Override
		public void onOk(GroupJoin auth) {
			if (auth.dm_error == 0) {
				// The join dialog gets whatever groupInfo is loaded at this moment.
				JoinGroupDialog.show(getActivity(), groupInfo, false);
				CommonParams headerParams = new CommonParams();
				headerParams.put("gid", groupId);
				// Only the header data is refetched, so join state, permissions and the button
				// update without rebuilding the pages.
				SignedHttpClient.getInstance().request("api/fans/group/face/header", headerParams, groupFaceHeaderCallback);
				EventBus.getInstance().post(20005, null);
				// The joined group's id is saved under "last_join_group" and committed right away.
				PreferenceWrapper.getInstance().putInt("last_join_group", groupId);
				PreferenceWrapper.getInstance().commit();
				EventBus.getInstance().post(51078, null);
				// Event 999 is posted from a background thread about one second later; an
				// interrupt only prints its trace and cuts the wait short.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						EventBus.getInstance().post(999, null);
					}
				}).start();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			new StringBuilder("joinStr -- ").append(this.getResponseStr());
			LogHub.uprootAll();
		}
	};

	JsonHttpHandler<GroupFace> groupFaceHeaderCallback = new JsonHttpHandler<GroupFace>() {

		@Override
		public void onOk(GroupFace result) {
			// Mirrors the header handling of groupFaceCallback.onOk, but only when group_info is
			// present, with no dm_error check and without rebuilding the page data.
			if (result.group_info != null) {
				if (result.group_power != null) {
					groupPower = result.group_power;
					GroupPowerCache.getInstance().put(groupId, groupPower);
				}
				if (GroupPowerCache.getInstance().canManageTools(groupId)) {
					hasSettings = true;
					mTopBar.setRightImageIfSet(R.drawable.global_setting_w, settingsClickListener);
					boolean visibleGuide = PreferenceWrapper.getInstance().getBoolean(guideKey, false);
					if (!visibleGuide) {
						guideView.setVisibility(View.VISIBLE);
					}
				} else {
					hasSettings = false;
					mTopBar.setRightImgVisible(View.GONE);
					guideView.setVisibility(View.GONE);
				}
				BasicGroupContainer groupBasicContainer = result.group_info;
				if (groupBasicContainer != null) {
					groupInfo = groupBasicContainer.group_basic;
					refreshGroupUi();
				}
				GroupStat groupStat = result.group_stat;
				if (groupStat != null) {
					updateJoinState(groupStat);
					if (groupStat.is_join == 0) {
						autoJoinFromInvite();
					}
				}
				// 星播直播状态
				if (groupInfo != null && result.starLive != null) {
					liveStatusIcon.setVisibility(result.starLive.haveLiveContent() ? View.VISIBLE : View.INVISIBLE);
					int iconId = result.starLive.getLiveStatusIconResId();
					if (iconId != -1) {
						liveStatusIcon.setImageResource(iconId);
					}
				} else {
					liveStatusIcon.setVisibility(View.INVISIBLE);
				}
				// 活动tab 标签
				Mark mark = result.mark;
				if (mark != null && mark.haveMark()) {
					activityTab.setTagVisibility(View.VISIBLE);
					int markColor = getContext().getResources().getColor(mark.getMarkColorResId());
					GradientDrawable markDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.bg_fansgroup_rv_item_tag_group_activity);
					markDrawable.setColor(markColor);
					if (DeviceUtils.isSdkAtLeast21()) {
						activityTab.setStateListAnimator(null);
					}
					activityTab.setTagBackground(markDrawable);
					activityTab.setTagText(mark.getMarkName());
				} else {
					activityTab.setTagVisibility(View.INVISIBLE);
				}
				// 勋章
				if (result.medal != null) {
					result.medal.gid = groupId;
					GroupMedalFragment.newInstance(result.medal).showDialog(getActivity());
				}
			}
		}
	};

	private void autoJoinFromInvite() {
		// Both the action and the invite code must be present; only the "join" action triggers
		// anything.
		if (StringUtils.isBlank(groupAction) || StringUtils.isBlank(inviteCode)) {
			return;
		}
		if ("join".equals(groupAction)) {
			if (!AccountManager.getInstance().isLoggedIn()) {
				// Logs in first; joinResultListener then calls this method again on event 20003,
				// and that call takes the logged-in branch.
				EventBus.getInstance().register(20003, joinResultListener);
				AppNavigator.openLogin(getActivity());
			} else {
				// Once logged in, the receiver that may have led here is removed, so a later 20003
				// event does not repeat the join.
				EventBus.getInstance().unregister(joinResultListener);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("团id", "1000-9000");
				EventReporter.reportEvent("加团按钮点击", "团主页加团按钮", map);
				// 加团
				GroupApi.joinGroup(groupId, inviteCode, joinCallback);
			}
		}
	}

	View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			loadGroupFace();
		}

	};

	View.OnClickListener settingsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A blank member_count counts as 0; otherwise it must be a decimal integer string.
			int memberCount = StringUtils.isNotBlank(groupInfo.member_count) ? Integer.parseInt(groupInfo.member_count) : 0;
			GroupTransferModel transferModel = new GroupTransferModel(groupId, groupInfo.group_logo, groupInfo.level, groupName, groupInfo.active_count, memberCount, groupInfo.is_verify);
			AppNavigator.openManagerGroupFromActivity(getActivity(), transferModel);
		}
	};

	EventReceiver groupEditListener = new EventReceiver() {

		@Override
		public int onEvent(int event, Object param) {
			// Event 30010 triggers a full reload of the face data.
			if (event == 30010) {
				LogHub.clearTrees();
				loadGroupFace();
			}
			return 0;
		}
	};

	EventReceiver groupCreatedListener = new EventReceiver() {

		@Override
		public int onEvent(int event, Object param) {
			if (event == 30003) {
				LogHub.uprootAll();
				// Event 30020 is posted with the group id before the toast and reload, which run
				// on the UI thread only while an activity is attached.
				EventBus.getInstance().post(30020, groupId);
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogHub.clearTrees();
							ToastBuilder.with(getActivity()).setText("主贴创建成功").show();
							loadGroupFace();
						}
					});
				}
			}
			return 0;
		}
	};

	EventReceiver loginResultListener = new EventReceiver() {
		@Override
		public int onEvent(int event, Object param) {
			if (event == 20003) {
				// Unregisters on the first 20003 event, so each registration reloads the page at
				// most once.
				EventBus.getInstance().unregister(loginResultListener);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadGroupFace();
					}
				});
			}
			return 0;
		}
	};
	EventReceiver joinResultListener = new EventReceiver() {
		@Override
		public int onEvent(int event, Object param) {
			if (event == 20003) {
				// Does not unregister itself; autoJoinFromInvite removes it once the user is
				// logged in.
				autoJoinFromInvite();
			}
			return 0;
		}
	};

	EventReceiver refreshListener = new EventReceiver() {
		@Override
		public int onEvent(int i, Object o) {
			// Event 30012 triggers a full reload of the face data.
			if (i == 30012) {
				loadGroupFace();
			}
			return 0;
		}
	};
	EventReceiver refreshMessageListener = new EventReceiver() {
		@Override
		public int onEvent(int event, Object o) {
			switch (event) {
			// Event 30016 marks the group as pending audit locally with no request; 30007 and
			// 30008 refetch only the header on the UI thread.
			case 30016:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						auditStatusIcon.setImageResource(R.drawable.group_audit);
						auditStatusIcon.setVisibility(View.VISIBLE);

					}
				});
				break;
			case 30007:
			case 30008:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonParams headerParams = new CommonParams();
						headerParams.put("gid", groupId);
						SignedHttpClient.getInstance().request("api/fans/group/face/header", headerParams, groupFaceHeaderCallback);
					}
				});
				break;
			default:
				break;
			}
			return 0;
		}
	};

	EventReceiver gotoRefreshListener = new EventReceiver() {
		@Override
		public int onEvent(int event, Object param) {
			switch (event) {
			// Event 300023 triggers a full reload of the face data.
			case 300023:
				loadGroupFace();
				break;

			default:
				break;
			}
			return 0;
		}
	};
	EventReceiver groupModifyListener = new EventReceiver() {
		@Override
		public int onEvent(int event, Object param) {
			// Acts only on a ModifyGroupInfo payload while an activity is attached.
			if (event == 30018 && param != null && param instanceof ModifyGroupInfo) {
				if (getActivity() == null) {
					return 0;
				}
				// 更新界面
				final ModifyGroupInfo info = (ModifyGroupInfo) param;
				// Changes for other groups are ignored; the edited fields are copied into
				// groupInfo before the UI-thread refresh, so refreshGroupUi sees them.
				if (groupId == info.gid) {
					groupInfo.group_color = info.groupColor;
					groupInfo.group_ticker = info.groupTicker;
					groupInfo.group_desc = info.groupDesc;
					groupInfo.group_name = info.groupName;
					groupInfo.group_logo = info.groupLogo;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshGroupUi();
							// Posted after refreshGroupUi so event 30019 carries the newly parsed
							// group colour.
							EventBus.getInstance().post(30019, groupColor);
						}
					});
				}
			}
			return 0;
		}
	};

	EventReceiver secondRefreshListener = new EventReceiver() {
		@Override
		public int onEvent(int event, Object param) {
			switch (event) {
			case 300023:
				loadGroupFace();
				break;

			default:
				break;
			}
			return 0;
		}
	};

	private class GroupPagerAdapter extends FragmentPagerAdapter {

		public GroupPagerAdapter(android.support.v4.app.FragmentManager fragmentManager) {
			super(fragmentManager);
			// FragmentPagerAdapter has no setRetainInstance, so this call resolves to the
			// enclosing GroupFragment.
			setRetainInstance(false);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state of its own.
			return null;
		}

		@Override
		public int getCount() {
			// The count is fixed at two, so getItem is asked only for indexes 0 and 1.
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so every page counts as changed on
			// notifyDataSetChanged; the pager removes and instantiates both again, and
			// instantiateItem below binds the latest request.
			return -2;
		}

		@Override
		public Fragment getItem(int i) {
			BaseFragment fragment = null;
			switch (i) {
			case 0:
				// Index 0 is the post page and index 1 the activity page; both get the page index
				// and the group id.
				fragment = GroupPostFragment.newInstance(i, groupId);
				break;
			case 1:
				fragment = GroupActivityFragment.newInstance(i, groupId);
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment it finds by tag and calls getItem only when
			// none exists; the binding below runs in both cases.
			Object object = super.instantiateItem(container, position);
			if (object instanceof BaseFragment) {
				(new Object[1])[0] = position;
				LogHub.clearTrees();
				if (mRequestFragment != null) {
					// The current group colour is written into the shared request before binding,
					// so rebound pages see colour changes; before the first response
					// mRequestFragment is null and is bound as null.
					mRequestFragment.putIntExtra("group_color", groupColor);
				}
				((BaseFragment) object).bindFragment(mRequestFragment);
			}
			return object;
		}
	}

	@Override
	public boolean isViewBeingDragged(MotionEvent event) {
		new StringBuilder("GroupFragment isViewBeingDragged mViewPager.getCurrentItem() =").append(viewPager.getCurrentItem()).append(";valueAt = ").append(scrollablePages.valueAt(viewPager.getCurrentItem()));
		LogHub.uprootAll();
		// Depends on the current page having registered a callback through addPageCallback.
		return scrollablePages.get(viewPager.getCurrentItem()).isTouchAtListTop(event);
	}

	@Override
	public void onDragged(float x, float dragY) {
		// headerView与XViewpager相对位置永远不变
		float headerCurY = ViewCompat.getTranslationY(headerView);
		// The new header offset is its current translation plus this drag step; reaching 0 or the
		// full collapse distance snaps straight to the shown or hidden state.
		float headerTranslationY = headerCurY + dragY;
		Object[] objects = { headerTranslationY, dragY, x };
		LogHub.clearTrees();
		if (headerTranslationY >= 0) {
			showHeader(0);
		} else if (headerTranslationY <= -(viewPagerHeaderHeight - titleBarHeight)) {
			hideHeader(0);
		} else {
			ViewCompat.animate(headerView).translationY(headerTranslationY).setDuration(0L).start();
			// Keeps the pager collapse-distance below the header's offset; with a 600px header, a
			// 150px title bar and the header at -200, the pager sits at 250.
			ViewCompat.animate(viewPager).translationY(viewPagerHeaderHeight + headerTranslationY - titleBarHeight).setDuration(0L).start();
			if (headerView != null && mTopBar != null) {
				// The title bar fades in as the header rises: an offset of -101 gives (int) -101 /
				// 2 = -50 and an alpha of 50, and the checks keep it within 0 to 255.
				int alpha = Math.abs((int) headerTranslationY / 2);
				if (alpha < 0) {
					alpha = 0;
				}
				if (alpha > 255) {
					alpha = 255;
				}
				new StringBuilder("GroupFragment alpha = ").append(alpha).append(";(int)headerTranslationY = ").append((int) headerTranslationY);
				LogHub.uprootAll();
				mTopBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
				mTopBar.setTitleTextColor(Color.argb(alpha, 0, 0, 0));
				statusView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
			}
		}
	}

	@Override
	public void onReleased(boolean fling, float yVelocity) {
		float headerTranslationY = ViewCompat.getTranslationY(headerView);
		Object[] objects = new Object[] { dragHelper.isHeaderShown(), fling };
		LogHub.clearTrees();
		// A header already resting at either end needs no animation, only the refresh check.
		if (headerTranslationY == 0 || headerTranslationY == -(viewPagerHeaderHeight - titleBarHeight - statusBarHeight)) {
			LogHub.clearTrees();
			enableRefreshIfReady();
			return;
		} else if (dragHelper.getStartY() - dragHelper.getEndY() < -touchSlop) {
			// startY minus endY below -touchSlop means the finger moved down by more than the
			// slop, so the header opens.
			showHeader(computeScrollDuration(true, headerTranslationY, fling, yVelocity));
		} else if (!(dragHelper.getStartY() - dragHelper.getEndY() > touchSlop)
				&& headerTranslationY > -(viewPagerHeaderHeight - titleBarHeight - statusBarHeight) / 2f) {
			// Reached when the finger did not move up past the slop and the header is less than
			// half hidden; with a 400px range and the header at -150, -150 is above -200, so it
			// opens.
			showHeader(computeScrollDuration(true, headerTranslationY, fling, yVelocity));
		} else {
			hideHeader(computeScrollDuration(false, headerTranslationY, fling, yVelocity));
		}
		LogHub.clearTrees();
		// Turns refresh back on only when the release left the header shown; hideHeader already
		// turned it off.
		enableRefreshIfReady();
	}

	private void enableRefreshIfReady() {
		// The dragHelper null check covers a call made before setupViews has created it.
		if (dragHelper != null && dragHelper.isHeaderShown()) {
			refreshLayout.setEnabled(true);
		}
	}

	private long computeScrollDuration(boolean isShow, float headerTranslationY, boolean fling, float yVelocity) {
		long duration;
		if (!fling) {
			// A release without a fling always takes 400 ms.
			duration = 400;
		} else {
			float distanceY;
			if (isShow) {
				distanceY = Math.abs(headerTranslationY);
			} else {
				// When hiding, the distance is what remains of the collapse range; when showing,
				// it is the header's current offset.
				distanceY = Math.abs(viewPagerHeaderHeight - titleBarHeight - statusBarHeight) - Math.abs(headerTranslationY);
			}
			float velocityY = Math.abs(yVelocity);
			// Velocity is converted to pixels per millisecond: 300px at 2000px/s gives 300 / 2 *
			// 1.5 = 225 ms. Zero velocity gives an infinite quotient that the 400 ms cap catches,
			// and zero distance as well gives NaN, which casts to 0.
			duration = (long) (distanceY / (velocityY / 1000) * 1.5f);
			if (duration > 400) {
				duration = 400;
			}
			if (duration < 0) {
				duration = 0;
			}
		}
		return duration;
	}

	/**
	 * The shown state has a transparent title bar with light text, arrow and settings icon, and it
	 * marks the header as shown on dragHelper.
	 */
	private void showHeader(long duration) {
		ViewCompat.animate(headerView).translationY(0.0F).setDuration(duration).setInterpolator(scrollInterpolator).start();
		ViewCompat.animate(viewPager).translationY(viewPagerHeaderHeight - titleBarHeight).setDuration(duration).setInterpolator(scrollInterpolator).start();
		mTopBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
		mTopBar.setTitleTextColor(Color.argb(255, 255, 255, 255));
		statusView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		mTopBar.setLeftImage(R.drawable.global_backarrow_white, null);
		if (hasSettings) {
			mTopBar.setRightImage(R.drawable.global_setting_w, settingsClickListener);
		}
		dragHelper.setHeaderShown(true);
	}

	/**
	 * The hidden state has an opaque white title bar with dark text and icons, and it disables
	 * pull-to-refresh until a later release leaves the header shown.
	 */
	private void hideHeader(long duration) {
		ViewCompat.animate(headerView).translationY(-(viewPagerHeaderHeight - titleBarHeight)).setDuration(duration).setInterpolator(scrollInterpolator).start();
		ViewCompat.animate(viewPager).translationY(0.0F).setDuration(duration).setInterpolator(scrollInterpolator).start();
		mTopBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
		mTopBar.setTitleTextColor(Color.argb(255, 0, 0, 0));
		statusView.setBackgroundColor(Color.argb(255, 0, 0, 0));
		mTopBar.setLeftImage(R.drawable.global_back_arrow_b, null);
		if (hasSettings) {
			mTopBar.setRightImageIfSet(R.drawable.global_setting_b, settingsClickListener);
		}
		dragHelper.setHeaderShown(false);
		refreshLayout.setEnabled(false);
	}

	@Override
	public boolean onInterceptTouch(MotionEvent ev) {
		LogHub.uprootAll();
		// The summed tab and header heights are passed to DragHelper along with the event, and
		// DragHelper decides whether to intercept it.
		return dragHelper.onInterceptTouchEvent(ev, tabsHeight + viewPagerHeaderHeight);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		LogHub.uprootAll();
		return dragHelper.onTouchEvent(event);
	}

	@Override
	public void addPageCallback(GroupPageCallback scrollCallback, int page) {
		LogHub.uprootAll();
		// A later registration for the same page index replaces the earlier callback.
		scrollablePages.put(page, scrollCallback);
	}

	@Override
	public void removePageCallback(int page) {
		LogHub.uprootAll();
		scrollablePages.remove(page);

	}

	@Override
	public LoadingAndNoneView getLoadingView() {
		// Both pages share this fragment's loading and empty view.
		return layLoadingAndNone;
	}
}
