/*
 * Shows a home screen of swipeable cards in a ViewPager, with a hot area that slides down from
 * above the screen, and keeps both in step with network data, a JSON cache in preferences and
 * app-wide events. loadData first fills cardList from the cached JSON and then fetches fresh data.
 * Both network callbacks rebuild cardList from the response, sort it by order, put a more-card
 * last, recompute cardColors and write the list back to the cache. cardList is the same list
 * object the CardPagerAdapter reads, and cardColors runs parallel to it so the page listener can
 * blend background colors while swiping. Vertical drags reported by the touch layout move either
 * the pager or the hot area, and each drag settles on release; EventBus receivers registered in
 * initData and unregistered in onDestroyView either reload the cards or patch group cards in
 * place.
 */
package com.garvolio.oops.dynamic.fragment;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.list.ListPopupHelper;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.indicator.CirclePageIndicator;
import com.garvolio.infrastructure.util.ColorUtil;
import com.garvolio.infrastructure.util.ColorUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.DeviceUtil;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.barcode.BarcodeHandler;
import com.garvolio.oops.barcode.CaptureActivity;
import com.garvolio.oops.common.FragmentNavigator;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.dynamic.DynamicCardModel;
import com.garvolio.oops.dynamic.DynamicRequests;
import com.garvolio.oops.dynamic.pojo.FunctionCard;
import com.garvolio.oops.dynamic.pojo.GroupCard;
import com.garvolio.oops.dynamic.pojo.GroupCardMore;
import com.garvolio.oops.dynamic.pojo.MorePicCard;
import com.garvolio.oops.dynamic.pojo.News;
import com.garvolio.oops.dynamic.pojo.OnePicCard;
import com.garvolio.oops.dynamic.pojo.RecommendStar;
import com.garvolio.oops.dynamic.slide.DynamicSlideController;
import com.garvolio.oops.dynamic.slide.DynamicSlideController.DynamicSlideListener;
import com.garvolio.oops.dynamic.widght.DynamicHotLinearLayout;
import com.garvolio.oops.group.pojo.MemberStat;
import com.garvolio.oops.group.widget.TouchCallbackLayout;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.messagecenter.activity.MessageCenterActivity;
import com.garvolio.oops.search.SearchActivity;
import com.garvolio.oops.stat.EventReporter;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click handler for the title bar, the guide images and the group buttons, as the
 * listener for the slide controller, and as the touch listener for the content layout, so all
 * three kinds of callback end up in this one object's shared state.
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener, DynamicSlideListener,
        TouchCallbackLayout.TouchEventListener {
    /**
     * 热门区域滚动的总距离
     */
    private int scrollDistance;
    /**
     * 卡片轮播容器
     */
    private ViewPager cardPager;
    /**
     * 热门推荐容器
     */
    private RelativeLayout scrollerLayout;
    /**
     * 卡片翻页指示器
     */
    private CirclePageIndicator pageIndicator;
    /**
     * 滑动控制器
     */
    private DynamicSlideController slideController;
    /**
     * 页面默认背景颜色
     */
    private int defaultColor;
    /**
     * 卡片颜色
     */
    private List<Integer> cardColors = new ArrayList<Integer>();
    /**
     * 七彩拐点背景View
     */
    private View chameleonView;
    /**
     * 七彩拐点前景View
     */
    private View foregroundView;
    /**
     * 标题栏背景view
     */
    private View titleBar;
    /**
     * 消息按钮
     */
    private ImageView msgImage;
    /**
     * 未读消息数目
     */
    private TextView msgCountText;
    /**
     * 更多按钮
     */
    private ImageView moreImage;
    /**
     * 搜索按钮
     */
    private ImageView searchImage;
    /**
     * 帮助提示_1
     */
    private ImageView hintAllImage;
    /**
     * 帮助提示_2
     */
    private ImageView hintOperationImage;
    /**
     * 帮助提示_3
     */
    private ImageView hintMessageImage;

    /**
     * 卡片数据列表
     */
    private List<DynamicCardModel> cardList;
    /**
     * 卡片适配器
     */
    private CardPagerAdapter cardAdapter;
    /**
     * 请求句柄
     */
    private RequestHandle requestHandle;

    /**
     * 分发触摸事件到底层的容器
     */
    private TouchCallbackLayout touchLayout;

    /**
     * 推荐明星数据
     */
    private List<RecommendStar> recommendStars;
    /**
     * 热门团
     */
    private DynamicHotLinearLayout hotGroupLayout;

    /**
     * 热门星
     */
    private DynamicHotLinearLayout hotStarLayout;
    /**
     * 创建一个团
     */
    private Button createGroupButton;
    /**
     * 加入一个团
     */
    private Button addGroupButton;
    /**
     * 刷新热门团
     */
    private ImageView refreshGroupImage;
    /**
     * 刷新推荐明星
     */
    private ImageView refreshStarImage;
    /**
     * 卡片中功能卡位置
     */
    private int functionCardPosition = -1;
    /**
     * Kept in a field so the item click handler created with the menu can dismiss the popup that
     * is showing before it acts on the chosen row.
     */
    private ListPopupHelper moreMenu;
    //记录上次刷新时间
    private long lastRefreshTime;

    /**
     * Reloads through reloadCallback rather than initialLoadCallback, so the adapter is rebuilt
     * and the current page is kept. Each fetch overwrites requestHandle, so onDestroy can only
     * cancel the most recent request.
     */
    @Override
    public final void requestRefresh() {
        requestHandle = DynamicRequests.fetchNews(reloadCallback);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the returned view is handed back to the fragment
        // machinery, which adds it to the container itself.
        return inflater.inflate(R.layout.fragment_main_dynamic_layout, container, false);
    }

    @Override
    public final void initViews() {

        // Must run before initData, loadData and bindListeners, since all three dereference the
        // views looked up here without null checks.
        hintAllImage = (ImageView) findViewInFragment(R.id.hint_all);
        hintOperationImage = (ImageView) findViewInFragment(R.id.hint_operation);
        hintMessageImage = (ImageView) findViewInFragment(R.id.hint_message);

        cardPager = (ViewPager) findViewInFragment(R.id.jazzyPager);
        pageIndicator = (CirclePageIndicator) findViewInFragment(R.id.indicator);

        chameleonView = findViewInFragment(R.id.chameleon);
        foregroundView = findViewInFragment(R.id.foregroundColor);
        titleBar = findViewInFragment(R.id.titleBar);
        msgImage = (ImageView) findViewInFragment(R.id.imgMsg);
        moreImage = (ImageView) findViewInFragment(R.id.imgMore);
        searchImage = (ImageView) findViewInFragment(R.id.imgSearch);
        msgCountText = (TextView) findViewInFragment(R.id.txtMsgCount);

        touchLayout = (TouchCallbackLayout) findViewInFragment(R.id.layContentMain);
        scrollerLayout = (RelativeLayout) findViewInFragment(R.id.scroller_layout);

        hotStarLayout = (DynamicHotLinearLayout) findViewInFragment(R.id.hot_star);
        hotGroupLayout = (DynamicHotLinearLayout) findViewInFragment(R.id.hot_group);
        addGroupButton = (Button) findViewInFragment(R.id.btn_add_group);
        createGroupButton = (Button) findViewInFragment(R.id.btn_create_group);
        refreshStarImage = (ImageView) findViewInFragment(R.id.img_refresh_star);
        refreshGroupImage = (ImageView) findViewInFragment(R.id.img_refresh_group);
    }

    @Override
    public final void initData() {
        // Reads the fallback background color that updateCardColors gives to every card that is
        // not a group card, so it has to be set before any color list is built.
        defaultColor = getActivity().getResources().getColor(R.color.oops_2);
        BaseActivity activity = (BaseActivity) this.getActivity();
        activity.setStatusBarColor(Color.BLACK);
        // The flag is false until one of the guide images is tapped, so the three-step guide
        // appears only on launches before that first tap.
        boolean state = PreferenceWrapper.getInstance().getBoolean("dynamic_guide_image", false);
        if (!state) {
            BitmapUtils.setImageFromResource(hintMessageImage, getResources(), R.drawable.starup_3);
            BitmapUtils.setImageFromResource(hintOperationImage, getResources(), R.drawable.starup_2);
            BitmapUtils.setImageFromResource(hintAllImage, getResources(), R.drawable.starup_1);
            // Only the first guide image is made visible; onClick then steps from hint_message to
            // hint_operation to hint_all, hiding one and showing the next.
            hintMessageImage.setVisibility(View.VISIBLE);
        }
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        // Gives the overlay 30 percent opacity, so white is laid over the blended card color that
        // chameleonView paints underneath.
        foregroundView.setBackgroundColor(ColorUtil.applyAlpha(Color.WHITE, 0.3f));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardPager.getLayoutParams();
        // LayoutParams margins are in pixels, so 14 and 10 are raw pixel values on every density,
        // unlike the page margin below, which is converted from dp.
        if (DeviceUtil.needsPagerMargin()) {
            params.bottomMargin = 14;
            params.topMargin = 10;
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // 8 dp between pages; on a device with density 3.0 this works out to 24 px.
        cardPager.setPageMargin(ScreenUtil.dpToPx(getActivity(), 8.0f));
        // 计算热门区域的滚动距离
        scrollDistance = ScreenUtil.getScreenHeight();
        recommendStars = new ArrayList<RecommendStar>();
        // 隐藏热门区域
        com.nineoldandroids.view.ViewHelper.setTranslationY(scrollerLayout, -scrollDistance);
        // 滑动控制器
        slideController = new DynamicSlideController(getActivity(), this);
        MessageManager.refreshAllUnread();

        // 注册消息数目变更监听器
        EventBus.getInstance().register(80003, messageCountListener);
        // The three message codes share one receiver, and that receiver's switch handles exactly
        // these three codes.
        EventBus.getInstance().register(80005, messageCountListener);
        EventBus.getInstance().register(80006, messageCountListener);
        // 注册团状态变更监听器
        EventBus.getInstance().register(997, groupStatListener);
        // 注册退出登录广播监听器
        EventBus.getInstance().register(998, logoutRefreshListener);
        // 注册登录成功广播监听器
        EventBus.getInstance().register(20003, loginRefreshListener);
        // 注册团成员状态变更监听器
        EventBus.getInstance().register(30017, groupMemberStatListener);
        // 注册卡片顺序变更刷新监听器
        EventBus.getInstance().register(30008, cardRefreshListener);
        // 手动刷新
        EventBus.getInstance().register(999, dynamicRefreshListener);
        // 刷新请求广播
        EventBus.getInstance().register(30018, refreshRequestListener);
        // 动态自动刷新
        EventBus.getInstance().register(995, autoRefreshListener);
        // GCARD刷新监听
        EventBus.getInstance().register(30020, groupCardRefreshListener);

    }

    @Override
    public final void loadData() {

        // The list is created only if it does not exist yet, so the same object can later be
        // passed to the adapter and cleared in place by the callbacks.
        if (this.cardList == null) {
            this.cardList = new ArrayList<DynamicCardModel>();
        }
        // 显示缓存的数据
        String data = PreferenceWrapper.getInstance().getString("dynamic_cache_key", null);
        // A missing or empty cache skips parsing and leaves the list as it is. A cache that fails
        // partway through parsing still yields the cards read before the failure.
        if (StringUtils.isNotEmpty(data)) {
            this.cardList.clear();
            this.cardList.addAll(parseCardsFromJson(data));

        }
        // 更新卡片颜色
        updateCardColors();
        // 设置适配器
        refreshAdapter();
        new StringBuilder("pat after a cardList.size --> ").append(cardList.size()).append(";Adapter.getCount =")
                .append(cardAdapter.getCount());
        LogHub.verbose();
        // 指示器
        pageIndicator.setViewPager(cardPager);
        // 进行动态初始化请求
        requestHandle = DynamicRequests.fetchNews(initialLoadCallback);
    }

    @Override
    public final void bindListeners() {
        // Each listener forwards to onClick, which tells the views apart by id, so a new clickable
        // view also needs a case in that switch.
        this.msgImage.setOnClickListener(new DelegatingClickListener(this));
        this.searchImage.setOnClickListener(new DelegatingClickListener(this));
        this.moreImage.setOnClickListener(new DelegatingClickListener(this));
        this.hintMessageImage.setOnClickListener(new DelegatingClickListener(this));
        this.hintOperationImage.setOnClickListener(new DelegatingClickListener(this));
        this.hintAllImage.setOnClickListener(new DelegatingClickListener(this));
        // 设置滑动事件监听
        touchLayout.setTouchEventListener(this);
        // 卡片轮播事件监听
        CardPageChangeListener pl = new CardPageChangeListener();
        // This listener tints chameleonView while the user swipes and reports the selected card
        // type, using cardColors and cardList, which both callbacks refresh.
        this.cardPager.addOnPageChangeListener(pl);
        this.addGroupButton.setOnClickListener(new DelegatingClickListener(this));
        this.createGroupButton.setOnClickListener(new DelegatingClickListener(this));
        this.refreshStarImage.setOnClickListener(new DelegatingClickListener(this));
        this.refreshGroupImage.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * 卡片初始化请求完成回调，生成卡片数据。缓存转为String保存在本地
     */
    JsonHttpHandler<News> initialLoadCallback = new JsonHttpHandler<News>() {
        // Rebuilds cardList from the first network response. After the try block it recomputes the
        // colors, calls refreshAdapter, which only notifies the existing adapter, and caches the
        // list as JSON; these steps also run if parsing throws halfway, so a partly built list is
        // shown and cached.
        @Override
        public final void onOk(News data) {
            News news = data;
            try {
                // The list is cleared in place, not replaced, because CardPagerAdapter holds this
                // same object. A new list would leave the adapter reading the old one.
                if (cardList == null) {
                    cardList = new ArrayList<DynamicCardModel>();
                } else if (cardList.size() > 0) {
                    cardList.clear();
                }
                // 功能卡片数据
                List<FunctionCard> fcards = news.getFunction_cards();
                // Each of the four source lists is appended in turn, and a null or empty list is
                // skipped. Their relative order only matters until the sort below reorders
                // everything by getOrder.
                if (fcards != null && fcards.size() > 0) {
                    for (FunctionCard f : fcards) {
                        DynamicCardModel dmc = new DynamicCardModel(f.getOrder(),
                                "function_card", f);
                        cardList.add(dmc);
                    }
                }
                // 组卡片数据
                List<GroupCard> gcards = news.getGroup_cards();
                if (gcards != null && gcards.size() > 0) {
                    for (GroupCard g : gcards) {
                        DynamicCardModel dmc = new DynamicCardModel(g.getOrder(), "group_card", g);
                        cardList.add(dmc);
                    }
                }
                // 单图广告
                List<OnePicCard> opcList = news.getOne_pic_cards();
                if (opcList != null && opcList.size() > 0) {
                    for (OnePicCard opc : opcList) {
                        DynamicCardModel dmc = new DynamicCardModel(opc.getOrder(),
                                "one_pic_card",
                                opc);
                        cardList.add(dmc);
                    }
                }
                // 多图广告
                List<MorePicCard> mpcList = news.getMore_pic_cards();
                if (mpcList != null && mpcList.size() > 0) {
                    for (MorePicCard mpc : mpcList) {
                        DynamicCardModel dmc = new DynamicCardModel(mpc.getOrder(),
                                "more_pic_card", mpc);
                        cardList.add(dmc);
                    }
                }
                // 按卡片顺序排序
                Collections.sort(cardList);
                // 更多卡片列表
                if (news.getGroup_card_more() != null
                        && news.getGroup_card_more().content != null
                        && news.getGroup_card_more().content.size() > 0) {
                    // The more-card is added after sorting, with its order equal to the current
                    // size. For example, with four sorted cards it gets order 4 at index 4, so it
                    // is always last.
                    DynamicCardModel moreCardModel = new DynamicCardModel(cardList.size(),
                            "more_card",
                            news.getGroup_card_more());
                    cardList.add(moreCardModel);
                }
                // 显示功能卡位置
                for (int i = 0; i < cardList.size(); i++) {
                    // Records the index of the first function card after sorting. If there is
                    // none, functionCardPosition keeps whatever value it had before this response.
                    DynamicCardModel dmc = cardList.get(i);
                    if (dmc.getData() instanceof FunctionCard) {
                        functionCardPosition = i;
                        break;
                    }
                }

            } catch (Throwable t) {
                (new Object[1])[0] = t.getMessage();
                LogHub.error();
            }
            // 搜集卡片颜色信息的任务放后面
            updateCardColors();
            // 更新适配器
            refreshAdapter();
            // 缓存动态数据-String格式
            PreferenceWrapper.getInstance().putString("dynamic_cache_key", JSON.toJSONString(cardList));

        }
    };

    /**
     * 卡片数据刷新回调
     */
    JsonHttpHandler<News> reloadCallback = new JsonHttpHandler<News>() {
        @Override
        public final void onStart() {
            super.onStart();
        }

        @Override
        public final void onFinish() {
            super.onFinish();
        }

        @Override
        public final void onOk(News data) {
            // Differs from the initial callback in two ways: it saves the indicator's page before
            // rebuilding, and it installs a fresh adapter afterward instead of notifying the old
            // one, so the user stays on the same card when possible.
            News news = data;
            // 刷新前的卡片位置
            int currentPosition = pageIndicator.getCurrentPage();
            try {
                // Cleared in place like the initial path, although the adapter is replaced below
                // and gets this same list object again.
                if (cardList == null) {
                    cardList = new ArrayList<DynamicCardModel>();
                } else if (cardList.size() > 0) {
                    cardList.clear();
                }
                // 功能卡片数据
                List<FunctionCard> fcards = news.getFunction_cards();
                if (fcards != null && fcards.size() > 0) {
                    for (FunctionCard f : fcards) {
                        DynamicCardModel dmc = new DynamicCardModel(f.getOrder(),
                                "function_card", f);
                        cardList.add(dmc);
                    }
                }
                // 组卡片数据
                List<GroupCard> gcards = news.getGroup_cards();
                if (gcards != null && gcards.size() > 0) {
                    for (GroupCard g : gcards) {
                        DynamicCardModel dmc = new DynamicCardModel(g.getOrder(), "group_card",
                                g);
                        cardList.add(dmc);
                    }
                }
                // 单图广告
                List<OnePicCard> opcList = news.getOne_pic_cards();
                if (opcList != null && opcList.size() > 0) {
                    for (OnePicCard opc : opcList) {
                        DynamicCardModel dmc = new DynamicCardModel(opc.getOrder(),
                                "one_pic_card", opc);
                        cardList.add(dmc);
                    }
                }
                // 多图广告
                List<MorePicCard> mpcList = news.getMore_pic_cards();
                if (mpcList != null && mpcList.size() > 0) {
                    for (MorePicCard mpc : mpcList) {
                        DynamicCardModel dmc = new DynamicCardModel(mpc.getOrder(),
                                "more_pic_card", mpc);
                        cardList.add(dmc);
                    }
                }
                // 按卡片顺序排序
                Collections.sort(cardList);
                // 更多卡片列表
                if (news.getGroup_card_more() != null
                        && news.getGroup_card_more().content != null
                        && news.getGroup_card_more().content.size() > 0) {
                    // Same rule as the initial path: appended after the sort with order equal to
                    // the size, so the more-card stays last.
                    DynamicCardModel moreCardModel = new DynamicCardModel(cardList.size(),
                            "more_card",
                            news.getGroup_card_more());
                    cardList.add(moreCardModel);
                }
                // 显示功能卡位置
                for (int i = 0; i < cardList.size(); i++) {
                    DynamicCardModel dmc = cardList.get(i);
                    if (dmc.getData() instanceof FunctionCard) {
                        functionCardPosition = i;
                        break;
                    }
                }

            } catch (Throwable t) {
                (new Object[1])[0] = t.getMessage();
                LogHub.error();
            }

            // 刷新卡片适配器
            cardAdapter = new CardPagerAdapter(getChildFragmentManager(), cardList);
            cardPager.setAdapter(cardAdapter);
            // The indicator is bound to the pager again so it picks up the count from the newly
            // set adapter.
            pageIndicator.setViewPager(cardPager);
            // 更新卡片颜色
            updateCardColors();

            // 设置卡片选中的位置
            if (cardList != null && cardList.size() > 0 && currentPosition >= 0
                    && currentPosition < cardList.size()) {
                // Restores the page if it still exists. For example, page 3 with five new cards
                // stays on 3; if the list shrank to two cards, the else branch only resets the
                // indicator to 0.
                cardPager.setCurrentItem(currentPosition);
            } else {
                pageIndicator.setCurrentItem(0);
            }
            // 缓存动态数据-String格式
            PreferenceWrapper.getInstance().putString("dynamic_cache_key", JSON.toJSONString(cardList));
        }
    };

    /**
     * 从字符串中解析卡片数据
     */
    private static List<DynamicCardModel> parseCardsFromJson(String data) {
        // Turns the cached JSON array back into models by reading each entry's type, order and
        // data keys, and maps data to the POJO class that matches the type string.
        List<DynamicCardModel> cards = new ArrayList<DynamicCardModel>();
        try {
            JSONArray ja = JSON.parseArray(data);
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jobj = ja.getJSONObject(i);
                String type = jobj.getString("type");
                DynamicCardModel dyci = new DynamicCardModel();
                dyci.setOrder(jobj.getIntValue("order"));
                // An entry with an empty or unknown type still becomes a model with its order set,
                // but with no type and no data.
                if (StringUtils.isNotEmpty(type)) {
                    if (type.equals("group_card")) {
                        dyci.setType("group_card");
                        dyci.setData(jobj.getObject("data", GroupCard.class));
                    } else if (type.equals("function_card")) {
                        dyci.setType("function_card");
                        dyci.setData(jobj.getObject("data", FunctionCard.class));
                    } else if (type.equals("more_card")) {
                        dyci.setType("more_card");
                        dyci.setData(jobj.getObject("data", GroupCardMore.class));
                    } else if (type.equals("one_pic_card")) {
                        dyci.setType("one_pic_card");
                        dyci.setData(jobj.getObject("data", OnePicCard.class));
                    } else if (type.equals("more_pic_card")) {
                        dyci.setType("more_pic_card");
                        dyci.setData(jobj.getObject("data", MorePicCard.class));
                    } else if (type.equals("recommend_card")) {
                        dyci.setType("recommend_card");
                        // 没有任何数据
                    }
                }
                cards.add(dyci);
            }
        } catch (Throwable e) {
            e.getMessage();
            LogHub.warn();
        }
        return cards;
    }

    /**
     * 更新卡片适配器
     */
    private void refreshAdapter() {

        // The adapter is created once and shares cardList. After that a change to the list only
        // needs notifyDataSetChanged, unless the pager has no adapter yet.
        if (cardAdapter == null) {
            cardAdapter = new CardPagerAdapter(getChildFragmentManager(), cardList);
        }
        if (cardPager.getAdapter() == null) {
            cardPager.setAdapter(cardAdapter);
        } else {
            cardAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 搜集卡片颜色
     */
    private void updateCardColors() {
        // Builds one color per card at the same index as cardList, which onPageScrolled depends
        // on. An empty or null list leaves the previous colors untouched.
        if (cardList != null && cardList.size() > 0) {
            if (cardColors.size() > 0) {
                cardColors.clear();
            }
            for (int i = 0; i < cardList.size(); i++) {
                DynamicCardModel dyci = cardList.get(i);
                if ("group_card".equals(dyci.getType())) {
                    GroupCard group = (GroupCard) dyci.getData();
                    // Each group card supplies its own color string; every other card type falls
                    // back to defaultColor.
                    cardColors.add(ColorUtils.parseColor(group.getColor()));
                } else {
                    cardColors.add(defaultColor);
                }
            }
        }
    }

    /**
     * 滚回卡片区域，所有动画时长400ms
     */
    private void scrollBackToCards() {
        // Moves the hot area back above the screen and the pager and indicator back to rest, all
        // over a fixed 400 ms, then marks the hot area hidden on the controller.
        ViewCompat.animate(scrollerLayout).translationY((float) -scrollDistance).setDuration(400L).setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(cardPager).translationY(0.0f).setDuration(400L).setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(pageIndicator).translationY(0.0f).setDuration(400L).setInterpolator(scrollInterpolator).start();
        slideController.setHotAreaShown(false);
    }

    /**
     * 滚动到热门明星
     */
    private void expandHotArea(long duration) {
        // The hot area slides in over the given duration, while the pager and indicator always
        // slide off the bottom in 200 ms. With duration 0, as in the drag clamps, the hot area
        // snaps into place.
        ViewCompat.animate(scrollerLayout).translationY(0)
                .setDuration(duration).setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(cardPager).translationY(scrollDistance).setDuration(200)
                .setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(pageIndicator).translationY(scrollDistance)
                .setDuration(200).setInterpolator(scrollInterpolator).start();
        slideController.setHotAreaShown(true);
    }

    /**
     * 滚动到卡片
     */
    private void expandCardArea(long duration) {
        // Mirror of expandHotArea: the hot area always leaves in 200 ms, while the pager and
        // indicator return over the given duration. The controller is told the hot area is hidden.
        ViewCompat.animate(scrollerLayout).translationY(-scrollDistance)
                .setDuration(200).setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(cardPager).translationY(0).setDuration(duration)
                .setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(pageIndicator).translationY(0).setDuration(duration)
                .setInterpolator(scrollInterpolator).start();
        slideController.setHotAreaShown(false);
    }

    /**
     * 定制滚动动画持续时间
     */
    private long calculateScrollDuration(boolean expand, float y,
                                         boolean flingFlag,
                                         float velocityY) {
        // Without a fling the animation always takes 400 ms. With a fling, ty is the distance
        // still to travel: for expand it is |y|, and for collapse it is scrollDistance minus |y|.
        long duration;
        if (flingFlag) {
            float distance = Math.abs(scrollDistance);
            float absY = Math.abs(y);
            float ty;
            if (!expand) {
                ty = distance - absY;
            } else {
                ty = absY;
            }
            // The velocity is divided by 1000 to give px/ms, and the travel time is stretched by
            // 1.5 and kept between 0 and 400. For example, a screen of 1920, expand with y = -600
            // and velocity 3000 gives 600 / 3 * 1.5 = 300 ms; collapse with the same y gives 1320
            // / 3 * 1.5 = 660, which is capped to 400.
            duration = (long) (ty / (Math.abs(velocityY) / 1000.0f) * 1.5f);
            if (duration > 400) {
                duration = 400;
            }
            if (duration < 0) {
                duration = 0;
            }
        } else {
            duration = 400;
        }
        return duration;
    }

    /**
     * Shared by every slide animation, so all of them ease out the same way.
     */
    private Interpolator scrollInterpolator = new DecelerateInterpolator();

    @Override
    public final boolean onInterceptTouch(MotionEvent ev) {
        // Hands intercept decisions to the slide controller, passing the full travel distance so
        // it can work within the same range the animations use.
        return slideController.interceptTouch(ev, scrollDistance);
    }

    @Override
    public final boolean onTouch(MotionEvent ev) {
        return slideController.processTouch(ev);
    }

    @Override
    public final boolean isAtFirstPage() {
        // Answers the DynamicSlideListener query with true only while the first card is showing.
        return this.cardPager.getCurrentItem() == 0;
    }

    @Override
    public final void onVerticalDrag(float lastY, float offsetY) {
        // Adds the drag offset to the pager's current offset. Only the pager and indicator move
        // here; the hot area stays hidden at -scrollDistance until a clamp or release moves it.
        float ty = ViewCompat.getTranslationY(cardPager) + offsetY;
        Object[] logArgs = {ty, offsetY, lastY};
        LogHub.debug();
        // Clamps to the two end states: reaching the full screen height snaps the hot area open,
        // and going to 0 or above it snaps back to the cards, both with zero duration.
        if (ty >= scrollDistance) {
            // 到达最大位置
            expandHotArea(0);
        } else if (ty <= 0) {
            expandCardArea(0);
        } else {
            // 拖动，联动卡片和指示器
            ViewCompat.animate(cardPager).translationY(ty).setDuration(0)
                    .start();
            ViewCompat.animate(pageIndicator).translationY(ty).setDuration(0)
                    .start();
        }
    }

    @Override
    public final void onScrollerDrag(float lastY, float offsetY) {
        // The hot area's offset runs from -scrollDistance when hidden to 0 when fully shown; an
        // offset past either end snaps to the matching end state.
        float ty = ViewCompat.getTranslationY(scrollerLayout) + offsetY;
        Object[] logArgs = {ty, offsetY, lastY};
        LogHub.debug();
        if (ty >= 0) {
            // 到达最大位置
            expandHotArea(0);
        } else if (ty <= -scrollDistance) {
            expandCardArea(0);
        } else {
            ViewCompat.animate(scrollerLayout).translationY(ty).setDuration(0)
                    .start();
        }
    }

    @Override
    public final void onDragRelease(boolean flingFlag, float velocityY) {
        Object[] logArgs = {slideController.isHotAreaShown(), flingFlag};
        LogHub.debug();
        // Which view is measured depends on the hot area's current state. One third of
        // scrollDistance is the threshold for committing. For example, with 1920 a pager dragged
        // down 700 px opens the hot area, while 600 px returns to the cards.
        if (!slideController.isHotAreaShown()) {
            float y = ViewCompat.getTranslationY(cardPager);
            Object[] pagerArgs = {y, scrollDistance};
            LogHub.debug();
            if (y > scrollDistance / 3.0f) {
                // y minus scrollDistance is negative while the pager is partly down. For example,
                // y = 1000 of 1920 gives -920, and expand mode takes |y| = 920 as the distance
                // left to travel.
                expandHotArea(calculateScrollDuration(true, y - scrollDistance, flingFlag, velocityY));
            } else {
                expandCardArea(calculateScrollDuration(false, y - scrollDistance, flingFlag, velocityY));
            }
        } else {
            float y = ViewCompat.getTranslationY(scrollerLayout);
            Object[] scrollerArgs = {y, scrollDistance};
            LogHub.debug();
            // The hot area offset y is used as it is. For example, y = -1000 of 1920 is below
            // -640, so it collapses with 1920 - 1000 = 920 px left to travel.
            if (y < -scrollDistance / 3.0f) {
                expandCardArea(calculateScrollDuration(false, y, flingFlag, velocityY));
            } else {
                expandHotArea(calculateScrollDuration(true, y, flingFlag, velocityY));
            }

        }
    }

    /**
     * 卡片布局PagerAdapter
     */
    public final class CardPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * This is the fragment's cardList object itself, not a copy, so clearing and refilling
         * that list changes what this adapter reports.
         */
        private List<DynamicCardModel> cards;

        public CardPagerAdapter(FragmentManager fm, List<DynamicCardModel> cards) {
            super(fm);
            this.cards = cards;
        }

        @Override
        public final Fragment getItem(int position) {
            // Each page gets a RequestFragment carrying its index under "position" and the card's
            // data as a parcelable, then a fragment class is picked by the card's type string.
            Fragment fragment = null;
            DynamicCardModel dyci = cards.get(position);
            Object[] logArgs = {dyci.getData(), dyci.getOrder()};
            LogHub.debug();
            RequestFragment args = new RequestFragment();
            args.putIntExtra("position", position);
            args.putParcelableData(dyci.getData());
            // Function cards produce no fragment.
            if ("function_card".equals(dyci.getType())) {
                // 动态默认卡片
                return null;

            } else if ("more_card".equals(dyci.getType())) {
                // 更多团卡片列表
                fragment = MoreGroupCardFragment.newInstance(args);
            } else if ("group_card".equals(dyci.getType())) {
                // 团卡片
                fragment = GroupCardFragment.newInstance(args);
            } else if ("more_pic_card".equals(dyci.getType())) {
                // 更多图片广告
                fragment = MorePicCardFragment.newInstance(args);
            } else if ("one_pic_card".equals(dyci.getType())) {
                // 单图广告
                fragment = OnePicCardFragment.newInstance(args);
            } else if ("recommend_card".equals(dyci.getType())) {
                // 推荐星卡片
                fragment = RecommendCardFragment.newInstance(args);
            }
            // A model whose type matches none of the branches, such as one parsed with an unknown
            // type, also returns null here.
            return fragment;
        }

        @Override
        public final int getCount() {
            // Reads the shared list's size, so it changes as soon as cardList is cleared or
            // refilled.
            return cards.size();
        }

        @Override
        public final Parcelable saveState() {
            // Returning null means the adapter passes no saved page state back to the ViewPager.
            return null;
        }
    }

    /**
     * 首页卡片滑动事件监听器
     */
    private final class CardPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Interpolates between two ARGB colors component by component; it is reused on every
         * scroll callback.
         */
        ArgbEvaluator evaluator = new ArgbEvaluator();

        public CardPageChangeListener() {
        }

        @Override
        public final void onPageSelected(int position) {
            super.onPageSelected(position);
            if (cardList != null && cardList.size() > 0) {
                DynamicCardModel dmc;
                // A position at or past the last index of either the adapter or the list uses the
                // last card. For example, with five cards position 4 or higher reads index 4.
                if (position >= cardAdapter.getCount() - 1
                        || position >= cardList.size() - 1) {
                    dmc = cardList.get(cardList.size() - 1);
                } else {
                    dmc = cardList.get(position);
                }

                // The page indicator is hidden while a recommend card is selected and shown for
                // every other type.
                if (dmc.getType().equals("recommend_card")) {
                    DynamicFragment.this.pageIndicator.setVisibility(View.INVISIBLE);
                } else {
                    DynamicFragment.this.pageIndicator.setVisibility(View.VISIBLE);
                }
                Map<String, Object> events = new HashMap<>();
                String dynamicCardType;
                // Maps the card type to the analytics label. Types not listed, including recommend
                // cards, report the same label as function cards.
                switch (dmc.getType()) {
                    case "function_card":
                        dynamicCardType = "动态卡片";
                        break;
                    case "group_card":
                        dynamicCardType = "团卡片";
                        break;
                    case "more_pic_card":
                    case "one_pic_card":
                        dynamicCardType = "广告卡片";
                        break;
                    case "more_card":
                        dynamicCardType = "团列表";
                        break;
                    default:
                        dynamicCardType = "动态卡片";
                        break;
                }
                events.put("卡片类型", dynamicCardType);
                // The reported page number is 1-based, so position 0 is reported as screen 1.
                String page = "滑动到第" + (position + 1) + "屏";
                EventReporter.reportEvent("动态卡片滑动", page, events);
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset,
                                         int positionOffsetPixels) {

            // While a swipe is in progress the background blends from the current card's color
            // toward the next card's color.
            if (cardColors.size() > 0 && cardAdapter != null && cardAdapter.getCount() >= 0) {
                // At the last card there is nothing to blend toward, so the last color is used
                // solid.
                if (position >= cardAdapter.getCount() - 1
                        || position >= cardColors.size() - 1) {
                    // 最后一张卡片
                    chameleonView.setBackgroundColor(cardColors.get(cardColors.size() - 1));
                } else { // 过渡卡片
                    int colorFrom;
                    int colorTo;
                    colorFrom = cardColors.get(position);
                    colorTo = cardColors.get(position + 1);
                    // positionOffset runs from 0 to 1 across the swipe. For example, 0.25 gives a
                    // color a quarter of the way from colorFrom to colorTo.
                    int color = (Integer) evaluator.evaluate(positionOffset, colorFrom,
                            colorTo);
                    chameleonView.setBackgroundColor(color);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for every listener set in bindListeners. The message and more
        // buttons send a logged-out user to login first.
        switch (v.getId()) {
            case R.id.imgMsg:
                EventReporter.reportEvent("消息入口点击", "动态页topbar消息入口");
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    EventReporter.reportEvent("DT-XX");
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                }
                break;
            case R.id.imgMore:
                EventReporter.reportEvent("动态页topbar更多按钮点击");
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    // The menu rows are, in order, card management, create group and scan. The
                    // position switch below depends on this array order.
                    moreMenu = ListPopupHelper.create(getActivity(), v, new String[]{"卡片管理", "创建团", "扫一扫"})
                            .setOnItemClickListener(
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            if (moreMenu != null) {
                                                moreMenu.dismiss();
                                            }
                                            switch (position) {
                                                case 0:
                                                    EventReporter.reportEvent("DT-KPGL");
                                                    EventReporter.reportEvent("动态页topbar更多菜单点击", "卡片管理");
                                                    RequestFragment requestFragment = new RequestFragment(
                                                            CardOrderManagerFragment.class);
                                                    FragmentNavigator.create(((BaseActivity) getActivity()),
                                                            DynamicFragment.this)
                                                            .withRequest(
                                                                    requestFragment).go();
                                                    break;
                                                case 1:
                                                    EventReporter.reportEvent("DT-CJT");
                                                    EventReporter.reportEvent("建团按钮点击", "topbar更多菜单建团");
                                                    EventReporter.reportEvent("动态页topbar更多菜单点击", "创建团");
                                                    // 创建一个团
                                                    RequestFragment args = new RequestFragment(
                                                            CreateGroupFragment.class);
                                                    FragmentNavigator.create(((BaseActivity) getActivity()),
                                                            DynamicFragment.this)
                                                            .withRequest(args).go();
                                                    break;
                                                case 2:
                                                    EventReporter.reportEvent("动态页topbar更多菜单点击", "扫一扫");
                                                    // 扫一扫
                                                    Intent intent = new Intent();
                                                    intent.setClass(getActivity(), CaptureActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    // Request code 1 is the value onActivityResult
                                                    // checks to pass the scan result to BarcodeHandler.
                                                    DynamicFragment.this.startActivityForResult(intent, 1);
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    })
                            .show(ScreenUtil.dpToPx(getActivity(), 3.0f), 1, Gravity.RIGHT);
                }
                break;
            case R.id.imgSearch:
                EventReporter.reportEvent("进入明星墙的入口", "动态搜索按钮");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btn_add_group:
                EventReporter.reportEvent("DT_SS");
                EventReporter.reportEvent("快捷卡片快捷按钮点击", "快速加团");
                // Quick join opens the search screen without a login check, unlike quick create
                // below.
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btn_create_group:
                // Creating a group requires login here, which matches the menu path, where the
                // whole menu is only shown to logged-in users.
                if (AccountManager.getInstance().isLoggedIn()) {
                    EventReporter.reportEvent("DT-CJT");
                    EventReporter.reportEvent("快捷卡片快捷按钮点击", "快速建团");
                    RequestFragment args = new RequestFragment(CreateGroupFragment.class);
                    FragmentNavigator.create(((BaseActivity) getActivity()), DynamicFragment.this).withRequest(args)
                            .go();
                } else {
                    AppNavigator.openLogin(getActivity());
                }
                break;
            // Last step of the guide. Each of the three steps writes the shown flag and commits
            // it, so leaving partway through still keeps the guide from showing again.
            case R.id.hint_all:
                hintAllImage.setVisibility(View.GONE);
                PreferenceWrapper.getInstance().putBoolean("dynamic_guide_image", true);
                PreferenceWrapper.getInstance().commit();
                Map<String, Object> events = new HashMap<>();
                events.put("完成时间", "10~20秒");
                EventReporter.reportEvent("动态卡片引导层完成用时", "从进入引导到完成引导时间", events);
                break;
            case R.id.hint_operation:
                hintOperationImage.setVisibility(View.GONE);
                hintAllImage.setVisibility(View.VISIBLE);
                PreferenceWrapper.getInstance().putBoolean("dynamic_guide_image", true);
                PreferenceWrapper.getInstance().commit();
                break;
            case R.id.hint_message:
                hintMessageImage.setVisibility(View.GONE);
                hintOperationImage.setVisibility(View.VISIBLE);
                PreferenceWrapper.getInstance().putBoolean("dynamic_guide_image", true);
                PreferenceWrapper.getInstance().commit();
                break;
            default:
                break;
        }
    }

    /**
     * 更新未读消息条数
     */
    public final void updateMessageCount() {
        // Reads the total unread count and shows the badge only when it is above zero; zero or a
        // negative count hides it.
        LogHub.debug();
        // 加载未读消息数目
        long count = MessageManager.getTotalUnreadCount();
        if (count > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(String.valueOf(count));
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    /**
     * 消息数目变更监听器
     */
    private EventReceiver messageCountListener = new EventReceiver() {

        @Override
        public int onEvent(int eventCode, Object data) {
            // The update is posted with runOnUiThread because it changes the badge views, which
            // must only be touched on the UI thread.
            switch (eventCode) {
                case 80003:
                case 80005:
                case 80006:
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateMessageCount();
                        }
                    });
                    break;

                default:
                    break;
            }
            return 0;
        }
    };

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 1, started from the scan menu item, is handled; any result that is not
        // RESULT_OK has already returned above.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Requires a "result" extra holding a non-empty string; otherwise the scan is
                    // ignored.
                    if (data.hasExtra("result")) {
                        Bundle bundle = data.getExtras();
                        String result = bundle.getString("result");
                        if (StringUtils.isNotEmpty(result)) {
                            // 处理二维码内容
                            BarcodeHandler.handle(getActivity(), result);

                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the badge from MessageManager on every resume, in addition to the event-driven
        // updates.
        this.updateMessageCount();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels only the request whose handle was stored last, since each fetch overwrites
        // requestHandle.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Each of the ten receivers registered in initData is passed to unregister here.
        EventBus.getInstance().unregister(messageCountListener);
        EventBus.getInstance().unregister(groupStatListener);
        EventBus.getInstance().unregister(loginRefreshListener);
        EventBus.getInstance().unregister(cardRefreshListener);
        EventBus.getInstance().unregister(dynamicRefreshListener);
        EventBus.getInstance().unregister(logoutRefreshListener);
        EventBus.getInstance().unregister(groupMemberStatListener);
        EventBus.getInstance().unregister(refreshRequestListener);
        EventBus.getInstance().unregister(autoRefreshListener);
        EventBus.getInstance().unregister(groupCardRefreshListener);
    }

    /**
     * 团状态变更监听器
     */
    private EventReceiver groupStatListener = new EventReceiver() {

        @Override
        public int onEvent(int eventCode, Object data) {
            // Expects a Map with an Integer under "groupId" and a MemberStat under "data".
            // Matching group cards are updated in place and re-cached without refreshing the
            // adapter.
            if (data instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) data;
                // Unboxing a missing or null "groupId" entry throws a NullPointerException.
                int groupId = (Integer) map.get("groupId");
                MemberStat state = (MemberStat) map.get("data");
                if (state != null) {
                    for (DynamicCardModel dmodel : cardList) {
                        if ("group_card".equals(dmodel.getType())) {
                            GroupCard card = (GroupCard) dmodel.getData();
                            if (card.getId() == groupId) {
                                card.setMember_stat(state);
                            }
                        }
                    }
                    // 缓存动态数据-String格式
                    PreferenceWrapper.getInstance().putString("dynamic_cache_key", JSON.toJSONString(cardList));
                }
            }
            return 0;
        }
    };

    /**
     * 注销成功刷新卡片列表
     */
    private EventReceiver logoutRefreshListener = new EventReceiver() {

        // Logout triggers a full reload, so the pager is rebuilt with the cards for the new
        // account state.
        @Override
        public int onEvent(int eventCode, Object data) {
            // 重新请求
            requestHandle = DynamicRequests.fetchNews(reloadCallback);
            return 0;
        }
    };

    /**
     * 登录成功刷新卡片列表
     */
    private EventReceiver loginRefreshListener = new EventReceiver() {

        // Same full reload as logout, using reloadCallback so the current page is kept when it
        // still exists.
        @Override
        public int onEvent(int eventCode, Object data) {
            // 重新请求
            requestHandle = DynamicRequests.fetchNews(reloadCallback);
            return 0;
        }
    };

    /**
     * 团成员状态变更监听器
     */
    private EventReceiver groupMemberStatListener = new EventReceiver() {

        @Override
        public int onEvent(int eventCode, Object data) {
            if (data instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) data;
                int groupId = (Integer) map.get("groupId");
                MemberStat state = (MemberStat) map.get("data");
                if (state != null) {
                    for (DynamicCardModel dmodel : cardList) {
                        if ("group_card".equals(dmodel.getType())) {
                            GroupCard card = (GroupCard) dmodel.getData();
                            if (card.getId() == groupId) {
                                card.setMember_stat(state);
                            }
                        }
                    }
                    // 缓存动态数据-String格式,不重新刷新List
                    PreferenceWrapper.getInstance().putString("dynamic_cache_key", JSON.toJSONString(cardList));
                }
            }
            return 0;
        }
    };

    /**
     * 卡片顺序变更后刷新监听器
     */
    private EventReceiver cardRefreshListener = new EventReceiver() {

        // Reloads after a card order change, so the server's new order values decide the sorted
        // position of each card.
        @Override
        public int onEvent(int eventCode, Object data) {
            // 重新请求
            requestHandle = DynamicRequests.fetchNews(reloadCallback);
            return 0;
        }
    };

    /**
     * 动态手动刷新监听器
     */
    private EventReceiver dynamicRefreshListener = new EventReceiver() {

        // Manual refresh uses the same reload path with no rate limit, unlike the auto refresh
        // below.
        @Override
        public int onEvent(int eventCode, Object data) {
            // 重新请求
            requestHandle = DynamicRequests.fetchNews(reloadCallback);
            return 0;
        }
    };
    private int pendingScrollA = 0;
    private int pendingScrollB = 0;

    /**
     * 卡片刷新请求监听器
     */
    EventReceiver refreshRequestListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object data) {
            // The code check means this receiver fetches only for 30018, the one code it is
            // registered under in initData.
            if (eventCode == 30018) {
                // 重新请求
                requestHandle = DynamicRequests.fetchNews(reloadCallback);
            }
            return 0;
        }
    };


    /**
     * 自动刷新监听
     */

    EventReceiver autoRefreshListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object data) {
            // The work is posted to the UI thread because it animates views and reads the pager's
            // current item.
            if (eventCode == 995) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first card, the hot area is closed and a fetch is made only if
                        // more than 10 s have passed since the last one. The first event only
                        // records the time. For example, events at 0 s, 5 s and 12 s fetch only at
                        // 12 s.
                        if (cardPager.getCurrentItem() == 0) {
                            scrollBackToCards();
                            // 距上次刷新超过10秒才重新请求
                            if (lastRefreshTime == 0L) {
                                lastRefreshTime = SystemClock.elapsedRealtime();
                            } else if (SystemClock.elapsedRealtime() - lastRefreshTime > 10000L) {
                                requestHandle = DynamicRequests.fetchNews(reloadCallback);
                                lastRefreshTime = SystemClock.elapsedRealtime();
                            }
                        } else {
                            // Away from the first card, the event only animates back to card 0; a
                            // later event then handles the refresh.
                            cardPager.setCurrentItem(0, true);
                        }
                    }
                });
            }
            return 0;
        }
    };
    /**
     * gcard刷新监听
     */
    EventReceiver groupCardRefreshListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object data) {
            // Reloads only when the Integer id matches a group card currently in cardList; other
            // ids and other data types are ignored.
            if (eventCode == 30020 && data instanceof Integer) {
                int refreshId = (Integer) data;
                for (DynamicCardModel dmodel : cardList) {
                    if ("group_card".equals(dmodel.getType())) {
                        GroupCard card = (GroupCard) dmodel.getData();
                        if (card.getId() == refreshId) {
                            // Stops at the first match, so one event starts at most one fetch.
                            requestHandle = DynamicRequests.fetchNews(reloadCallback);
                            break;
                        }
                    }
                }
            }
            return 0;
        }
    };

}
