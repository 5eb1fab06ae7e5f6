/*
 * Shows the results of a keyword search in one RecyclerView list, either as a star page with a
 * header and background image or as a plain list of groups. bindViews reads the SearchActionModel
 * from the request and sends one of two requests. Each callback passes a star, a group list and a
 * group total to showResultList, which restyles the title bar and window and appends typed items
 * that SearchResultAdapter turns into holders by type. The list and adapter are built in
 * onLoadingShow, which also registers eventListener on the EventBus, and onDestroyView unregisters
 * it. Events carrying an integer rewrite master state inside the items and refresh the list on the
 * UI thread.
 */
package com.garvolio.oops.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.springscroller.SpringScrollView;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.helper.GroupStateHelper;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.search.SearchGetMoreActivity;
import com.garvolio.oops.search.holder.GroupViewHolder;
import com.garvolio.oops.search.holder.StarViewHolder;
import com.garvolio.oops.search.holder.TitleViewHolder;
import com.garvolio.oops.search.model.SearchActionModel;
import com.garvolio.oops.search.model.SearchGetMoreTypeModel;
import com.garvolio.oops.search.pojo.SearchAll;
import com.garvolio.oops.search.pojo.SearchStarAll;
import com.garvolio.oops.search.pojo.Star;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.MenuType;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so the fragment itself can be handed to the title bar as its
 * right-image listener, handled in onClick.
 */
public class SearchResultFragment extends BaseSwipeFragment implements OnClickListener {
    /**
     * Event ids subscribed to on the EventBus; eventListener treats the first as setting master
     * state to 1 and the second as setting it to 0.
     */
    private static final int EVENT_ADD_MASTER = 300018;
    private static final int EVENT_DELETE_MASTER = 300019;

    /**
     * View types carried by each TypedItem and switched on in createItemViewHolder; showResultList
     * adds rows in the order star header, title, groups, then get-more or none, then add-star.
     */
    private static final int TYPE_STAR_ALL = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_GROUP = 3;
    private static final int TYPE_ADD_STAR = 4;
    private static final int TYPE_GETMORE = 9;
    private static final int TYPE_NONE = 10;

    private TitleBar titleBar;
    private SimpleDraweeView backgroundImage;
    private RecyclerView recyclerView;
    /**
     * Built in onLoadingShow; showResultList only appends to it, so it must exist before a search
     * callback arrives, and eventListener does nothing while it is null.
     */
    private List<TypedItem> items = null;
    private SearchResultAdapter adapter = null;
    private LoadingAndNoneView loadingView;
    private ImageView liveStatusView;
    private SearchActionModel actionModel;
    private Star star;
    private SpringScrollView scrollView;
    /**
     * Copied from the action model in bindViews and passed on to the get-more model; stays empty
     * if the request carries no model.
     */
    private String keyword = "";

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        return view;
    }

    @Override
    public final void onLoadingStart() {
        // The bar starts with an empty title, background colour -1 and no divider line;
        // showResultList later makes it transparent over a star background or restores the line
        // for a plain list.
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("");
        titleBar.setTitleBarBgColor(-1);
        titleBar.setLineVisible(View.GONE);
        backgroundImage = (SimpleDraweeView) findViewInFragment(R.id.backgroundImage);
        recyclerView = (RecyclerView) findViewInFragment(R.id.recResult);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        liveStatusView = (ImageView) findViewInFragment(R.id.groupLiveStatus);
        scrollView = (SpringScrollView) findViewInFragment(R.id.springScrollView);
        // From API 21 the status bar starts transparent, and showResultList keeps it so for a star
        // or tints it white otherwise.
        if (DeviceUtils.isSdkAtLeast21()) {
            ((BaseActivity) getActivity()).setStatusBarTint(R.color.transparent_color);
        }
    }

    @Override
    public final void onLoadingShow() {
        // The adapter is only attached to the RecyclerView at the end of showResultList, so the
        // list shows nothing until a result arrives.
        items = new ArrayList<>();
        adapter = new SearchResultAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Both ids go to the same receiver, which tells them apart by its what argument.
        EventBus.getInstance().register(EVENT_ADD_MASTER, eventListener);
        EventBus.getInstance().register(EVENT_DELETE_MASTER, eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the two register calls in onLoadingShow so events stop touching items after
        // the views are gone.
        EventBus.getInstance().unregister(eventListener);
    }

    /**
     * Handles the general keyword search; the loading view is hidden both in onOk and in onFinish,
     * so it goes away even when onOk is not reached.
     */
    JsonHttpHandler<SearchAll> searchAllCallback = new JsonHttpHandler<SearchAll>() {
        @Override
        public void onOk(SearchAll r) {
            loadingView.hideAll();
            // A null body leaves the list empty and the adapter unattached.
            if (r == null) {
                return;
            }
            // Only the first star of the result is shown; with no stars the page falls back to the
            // plain group layout.
            star = null;
            if (r.stars != null && r.stars.size() > 0) {
                star = r.stars.get(0);
            }
            showResultList(star, r.groups, r.total_groups);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingView.hideAll();
        }
    };

    /**
     * Handles the search scoped to one star, used by bindViews when the action type is 2 and the
     * star id is positive.
     */
    JsonHttpHandler<SearchStarAll> starSearchCallback = new JsonHttpHandler<SearchStarAll>() {
        @Override
        public void onOk(SearchStarAll r) {
            loadingView.hideAll();
            if (r == null) {
                return;
            }
            // The star may still be null here, in which case showResultList draws the plain layout
            // just as for the general search.
            star = r.getStar();
            showResultList(star, r.getGroups(), r.getTotal_groups());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingView.hideAll();
        }
    };

    /**
     * Appends rows to items and then attaches the adapter. For example, a star with 3 groups and a
     * total of 5 gives 7 rows: star header, title, 3 groups, get-more and add-star; no star and no
     * groups gives a single none row.
     */
    private void showResultList(Star star, List<BasicGroupInfo> groups, int totalGroups) {
        if (star != null) {
            // 内容延伸到状态栏下
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            titleBar.setTitleBarBgColor(0);
            titleBar.setRightImage(R.drawable.global_morearrow_black, this);
            // The title bar is pushed down by the status bar height so it sits below the status
            // bar while the background fills the area behind it; a height of 0 leaves it at the
            // very top.
            int statusBarHeight = getStatusBarHeight();
            ((RelativeLayout.LayoutParams) titleBar.getLayoutParams()).topMargin = statusBarHeight;
            // The literal 1 equals TYPE_STAR_ALL, so this becomes the star header row.
            items.add(new TypedItem(1, star));
            // 背景
            ImageLoader.displayFileWithSize(backgroundImage, 480, 480, star.getPicture());
            // With live data the icon is visible only when there is live content, otherwise
            // invisible but still taking space, and its image changes only when the resource id is
            // not -1; without live data it is removed from layout.
            if (star.starLive != null) {
                liveStatusView.setVisibility(star.starLive.haveLiveContent() ? View.VISIBLE : View.INVISIBLE);
                int resId = star.starLive.getLiveStatusIconResId();
                if (resId != -1) {
                    liveStatusView.setImageResource(resId);
                }
            } else {
                liveStatusView.setVisibility(View.GONE);
            }
        } else {
            // Without a star the list loses its padding, the background shows only the placeholder
            // colour because a null file is loaded, and the scroll view moves below the title bar
            // instead of behind it.
            titleBar.setTitleText("");
            titleBar.setLineVisible(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, 0);
            backgroundImage.getHierarchy().setPlaceholderImage(R.color.fans_13);
            ImageLoader.displayFileAuto(backgroundImage, null);
            ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.titleBar);
            if (DeviceUtils.isSdkAtLeast21()) {
                ((BaseActivity) getActivity()).setStatusBarTint(R.color.white);
            }
        }
        if (groups != null && groups.size() > 0) {
            // The title row separates the star header from the groups, so it is added only when a
            // header exists.
            if (star != null) {
                items.add(new TypedItem(TYPE_TITLE, ""));
            }
            for (int index = 0, size = groups.size(); index < size; index++) {
                BasicGroupInfo group = groups.get(index);
                // Null entries are skipped, so fewer rows than groups.size() may be added.
                if (null != group) {
                    items.add(new TypedItem(TYPE_GROUP, group));
                }
            }
            // Get-more appears only when the server reports more groups than were returned; it
            // carries the action type, star id, the value 2 and the keyword to
            // SearchGetMoreActivity, and relies on actionModel, which bindViews sets before any
            // request is sent.
            if (totalGroups > groups.size()) {
                items.add(new TypedItem(TYPE_GETMORE, new SearchGetMoreTypeModel(actionModel.actionType,
                        actionModel.starId, 2, keyword)));
            }
        } else {
            // With no groups a none row is shown, even when a star header is present.
            items.add(new TypedItem(TYPE_NONE, "group"));
        }
        if (star != null) {
            items.add(new TypedItem(TYPE_ADD_STAR, star));
        }
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Finds the platform's internal status_bar_height resource id by reflection on
     * com.android.internal.R$dimen and converts it to pixels with getDimensionPixelSize; any
     * failure along the way is printed and the method returns 0.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    public final void onLoadingHide() {
        // Tapping the live icon reports an event and opens the live page through AppNavigator.
        liveStatusView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent("", "");
                AppNavigator.openLive(getContext());
            }
        }));
    }

    @Override
    public final void bindViews() {
        // When the request fragment or its parcelable data is missing, no request is sent and the
        // list stays empty.
        RequestFragment f = delegate.getRequest();
        if (f != null && f.getParcelableData(SearchActionModel.class.getClassLoader()) != null) {
            actionModel = (SearchActionModel) f.getParcelableData(SearchActionModel.class.getClassLoader());
            keyword = actionModel.keyword;
            // Action type 2 with a positive star id uses the star-scoped API; every other case,
            // including type 2 with a star id of 0, sends the keyword to the general search
            // endpoint.
            if (actionModel.actionType == 2 && actionModel.starId > 0L) {
                SearchApi.fetchStarAll(actionModel.starId, keyword, starSearchCallback);
            } else {
                CommonParams params = new CommonParams();
                params.put("keyword", keyword);
                SignedHttpClient.getInstance().request("api/fans/search/all", params, searchAllCallback);
            }
        }
    }

    /**
     * Acts only on Integer payloads, and only while the fragment has an activity and the list
     * exists; the value goes to GroupStateHelper with 1 for the add event and 0 for the delete
     * event.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public int onEvent(int what, Object obj) {
            if (obj instanceof Integer && getActivity() != null && items != null) {
                if (what == EVENT_ADD_MASTER) {
                    // The items change on the thread that delivered the event, and only the
                    // refresh is posted to the UI thread.
                    GroupStateHelper.updateMasterState(items, Integer.parseInt(String.valueOf(obj)), 1);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else if (what == EVENT_DELETE_MASTER) {
                    GroupStateHelper.updateMasterState(items, Integer.parseInt(String.valueOf(obj)), 0);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            // Returns 0 for every event, handled or not.
            return 0;
        }
    };

    /**
     * Maps view types to holders; StarViewHolder, TitleViewHolder and GroupViewHolder come from
     * the search holder package, while the add-star, get-more and none holders are inner classes
     * here.
     */
    private final class SearchResultAdapter extends MultiTypeAdapter {
        public SearchResultAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case TYPE_STAR_ALL:// 明星顶部栏
                    View viewStarAll = inflater.inflate(R.layout.search_result_artist_holder, parent, false);
                    holder = new StarViewHolder(viewStarAll);
                    break;
                case TYPE_TITLE:// 标题
                    View view = inflater.inflate(R.layout.search_result_title_holder, parent, false);
                    holder = new TitleViewHolder(view);
                    break;
                case TYPE_GROUP:// 群item
                    View viewGroupAll = inflater.inflate(R.layout.search_result_group_holder, parent, false);
                    holder = new GroupViewHolder(viewGroupAll);
                    break;
                case TYPE_ADD_STAR:// + 明星底部栏
                    View viewStarAdd = inflater.inflate(R.layout.search_result_group_add_holder, parent, false);
                    holder = new StarHolder(viewStarAdd);
                    break;
                case TYPE_NONE:// 无结果
                    View viewNothing = inflater.inflate(R.layout.search_result_no_holder, parent, false);
                    holder = new NoResultHolder(viewNothing);
                    break;
                case TYPE_GETMORE:
                    View getmoreView = inflater.inflate(R.layout.search_result_getmore, parent, false);
                    holder = new GetMoreHolder(getmoreView);
                    break;
            }
            return holder;
        }

        /**
         * Footer row for the star; its own star field is filled in bindData and shadows the
         * fragment's field.
         */
        private final class StarHolder extends BaseViewHolder {
            private Star star;

            public StarHolder(View view) {
                super(view);
                itemView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportEvent("", "");
                        // Opens the dynamic menu for the bound star, or the default menu when no
                        // Star was bound, with one report call before and one after.
                        if (star != null) {
                            AppNavigator.openDynamicMenu(getActivity(), star.getStar_Id(), star.getName(), star.getPicture());
                        } else {
                            AppNavigator.openDynamicMenuDefault(getActivity());
                        }
                        EventReporter.reportEvent("", "");
                    }
                }));
            }

            @Override
            public void bindData(Object data, int position) {
                // Data that is not a Star leaves the earlier value in place, so a recycled holder
                // keeps its previous star.
                if (data instanceof Star) {
                    star = (Star) data;
                }
            }
        }

        private final class GetMoreHolder extends BaseViewHolder {
            private View getMoreView;

            public GetMoreHolder(View view) {
                super(view);
                getMoreView = view.findViewById(R.id.layGetMore);
            }

            /**
             * The click listener is replaced on every bind so a recycled holder opens the activity
             * with its current model; data that is not a model leaves the earlier listener.
             */
            @Override
            public void bindData(Object data, int position) {
                if (null == data || !(data instanceof SearchGetMoreTypeModel)) {
                    return;
                }
                final SearchGetMoreTypeModel model = (SearchGetMoreTypeModel) data;
                getMoreView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SearchGetMoreActivity.class);
                        // SearchGetMoreActivity receives the model under the key
                        // search_get_more_model.
                        intent.putExtra("search_get_more_model", model);
                        startActivity(intent);
                    }
                }));
            }

        }

        private final class NoResultHolder extends BaseViewHolder {

            public NoResultHolder(View itemView) {
                super(itemView);
            }

            /**
             * Left empty because the none row's layout has nothing to fill.
             */
            @Override
            public void bindData(Object data, int position) {

            }
        }
    }

    /**
     * The fragment is set as the title bar's right-image listener in showResultList; only a view
     * with id txtRight opens the share dialog, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtRight:
                ShareDialog shareDialog = new ShareDialog();
                // The dialog gets the current star, which may be null; only selection type 6 is
                // handled, copying a dynamic URL built from the star id to the clipboard when a
                // star is present.
                shareDialog.setTargetActions(star, MenuType.ACTION_GROUP, new ShareCallback() {
                    @Override
                    public void onSelected(int type) {
                        switch (type) {
                            case 6:// 复制连接
                                if (null != star) {
                                    String copyText = CommonUtils.buildDynamicUrl(star.getStar_Id());
                                    CommonUtils.copyToClipboard(getActivity(), copyText);
                                }
                                break;
                        }

                    }
                });
                shareDialog.showDialog(getActivity());
                break;
        }

    }
}
