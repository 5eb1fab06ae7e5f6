/*
 * Shows the fans group page as one RecyclerView whose rows are rebuilt from each response of the
 * /api/fans/mygroup request. bindViews starts that request. onLoadingStart finds the views and
 * creates the layout manager, and onLoadingShow creates the adapter, the item list and the
 * pull-to-refresh header; the response handler needs all of these to be set. Each successful
 * response clears listItems and refills it with typed rows in a fixed order, which markGroupSigned
 * and onGroupJoined later edit in place before redrawing. Resume, pause and page show/hide calls
 * pause or resume playback on the first visible row that implements PlaybackItem.
 */
package com.garvolio.oops.fansgroup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.fansgroup.model.FansGroup;
import com.garvolio.oops.fansgroup.model.FansGroupTickerModule;
import com.garvolio.oops.fansgroup.model.MyGroupInfo;
import com.garvolio.oops.fansgroup.model.RecommendGroupInfo;
import com.garvolio.oops.fansgroup.model.RecommendGroupInfoWrapper;
import com.garvolio.oops.fansgroup.model.RecommendGroupModule;
import com.garvolio.oops.fansgroup.model.RecommendStarModule;
import com.loopj.android.http.RequestHandle;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own error UI host, as a FansGroupFragment.PagerItem that supplies its title and
 * itself as the fragment, and as a visibility listener.
 */
public class FansGroupListFragment extends BaseFragment implements JsonHttpHandler.ExceptionUiHost,
        FansGroupFragment.PagerItem, FansGroupVisibilityListener {
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private FansGroupAdapter adapter;
    /**
     * Badge icon edge in pixels (17dp), set in onLoadingShow and used as the square bounds of
     * every group-type drawable.
     */
    private int iconSize;
    /**
     * Rebuilt on every successful response; markGroupSigned and onGroupJoined edit it and then
     * call notifyDataSetChanged on the adapter.
     */
    private List<TypedItem> listItems;
    private PtrFrameLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Handle of the latest group request only; onDestroy cancels it.
     */
    private RequestHandle requestHandle;

    public static FansGroupListFragment newInstance() {
        Bundle bundle = new Bundle();
        FansGroupListFragment fragment = new FansGroupListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_fans_group_list, container, false);
    }

    @Override
    public final void bindViews() {
        // Passes true so failures are shown through this fragment's loading view; pull-to-refresh
        // and retry both come back through here.
        loadGroups(true);
    }

    @Override
    public final void onLoadingStart() {
        // The layout manager is kept in a field because findPlaybackItem needs its visible range.
        refreshLayout = (PtrFrameLayout) findViewInFragment(R.id.ptr_frame);
        recyclerView = (RecyclerView) findViewInFragment(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
    }

    @Override
    public final void onLoadingShow() {
        // 17dp converted to pixels for the screen density, e.g. 51px at density 3.0.
        iconSize = ScreenUtil.dpToPx(getContext(), 17.0F);
        adapter = new FansGroupAdapter(getActivity());
        listItems = new ArrayList<>();
        // Once a refresh completes, the header takes 2000 ms to close.
        refreshLayout.setDurationToCloseHeader(2000);
        final FansPullRequestHeaderView header = new FansPullRequestHeaderView(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down only starts when the content is scrolled to its top, using the
                // library's default check.
                boolean canScroll = in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                return canScroll;
            }

            @Override
            public final void onRefreshBegin(final PtrFrameLayout frame) {
                // The reload is not tied to the header: the header closes after a fixed 1500 ms,
                // and bindViews then issues a fresh request whose response rebuilds the rows
                // whenever it arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        frame.refreshComplete();
                        bindViews();
                    }
                }, 1500L);
            }
        });
    }

    @Override
    public final void onLoadingHide() {

    }

    /**
     * withErrorHandler chooses whether failures go through this fragment as the error UI host
     * (true) or get no host (false, used for the reload after joining a group).
     */
    public final void loadGroups(final boolean withErrorHandler) {
        JsonHttpHandler<FansGroup> handler = new JsonHttpHandler<FansGroup>() {
            @Override
            public final boolean isNullResult(FansGroup result) {
                // Only a null FansGroup counts as an empty result here.
                return result == null;
            }

            @Override
            public final void onOk(FansGroup group) {
                // The list is rebuilt from scratch each time. For example, 2 tickers, 3 of my
                // groups, no recommendations and a star list give: ticker, my group three times,
                // join, 12dp divider, stars, 24dp divider, eight rows in all.
                listItems.clear();
                boolean hasTickers = false;
                if (group.ticker != null && group.ticker.size() > 0) {
                    listItems.add(new TypedItem(0, new FansGroupTickerModule(true, group.ticker)));
                    hasTickers = true;
                } else {
                    // Without tickers, a 12dp spacer takes the banner's place at the top.
                    listItems.add(new TypedItem(6, ScreenUtil.dpToPx(getContext(), 12.0F)));
                }
                // mygroups
                if (group.groupList != null && group.groupList.size() > 0) {
                    // The section title is shown only when no ticker banner sits above the groups.
                    if (!hasTickers) {
                        listItems.add(new TypedItem(5, "偶的粉丝团"));
                    }
                    for (MyGroupInfo info : group.groupList) {
                        // A badge id of 0 leaves the group with no drawable; otherwise the
                        // drawable is sized to an iconSize square.
                        int drawableId = CommonUtils.getBadgeIcon(info.groupType);
                        if (drawableId != 0) {
                            Drawable drawable = getResources().getDrawable(drawableId);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            info.groupTypeDrawable = drawable;
                        }

                        listItems.add(new TypedItem(1, info));
                    }
                }
                // recommends
                if (group.recommendGroupList != null && group.recommendGroupList.size() > 0) {
                    // All recommended groups share one row of type 2; each is wrapped together
                    // with its badge drawable, which is built the same way as for my groups.
                    listItems.add(new TypedItem(6, ScreenUtil.dpToPx(getContext(), 24.0F)));
                    ArrayList<RecommendGroupInfoWrapper> gifts = new ArrayList<>();
                    for (RecommendGroupInfo info : group.recommendGroupList) {
                        RecommendGroupInfoWrapper wrapper = new RecommendGroupInfoWrapper();
                        int drawableId = CommonUtils.getBadgeIcon(info.groupType);
                        if (drawableId != 0) {
                            Drawable drawable = getResources().getDrawable(drawableId);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            wrapper.groupTypeDrawable = drawable;
                        }
                        wrapper.recommendGroupInfo = info;
                        gifts.add(wrapper);
                    }
                    listItems.add(new TypedItem(2, new RecommendGroupModule(true, gifts)));
                }
                // The join-group row is always present and carries no data.
                listItems.add(new TypedItem(3, null));

                if (group.recommendStarList != null && group.recommendStarList.size() > 0) {
                    listItems.add(new TypedItem(6, ScreenUtil.dpToPx(getContext(), 12.0F)));
                     listItems.add(new TypedItem(4, new RecommendStarModule(true, group.recommendStarList)));
                }
                // A closing 24dp spacer always ends the list.
                listItems.add(new TypedItem(6, ScreenUtil.dpToPx(getContext(), 24.0F)));

                adapter.setItems(listItems);
                // The first response attaches the adapter; later responses reuse it and only
                // redraw.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void clickForRefresh() {
                // Retrying from the error view reloads through bindViews, so failures are again
                // reported here.
                super.clickForRefresh();
                bindViews();
            }

            @Override
            protected final ExceptionUiHost getExceptionHandlerImpl() {
                // Returning null gives this request no error UI host.
                return withErrorHandler ? FansGroupListFragment.this : null;
            }
        };
        CommonParams params = new CommonParams();
        // The handle replaces any earlier one, so onDestroy cancels only the latest request.
        requestHandle = SignedHttpClient.create().get("/api/fans/mygroup", params, handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVisibleItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVisibleItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Forwarded only to the first visible playback row; see findPlaybackItem.
     */
    public final void resumeVisibleItem() {
        PlaybackItem playback = findPlaybackItem();
        if (playback != null) {
            playback.resumePlayback();
        }
    }

    private PlaybackItem findPlaybackItem() {
        // Scans the visible adapter positions in order and returns the first holder that
        // implements PlaybackItem, or null if there is none. With several such rows on screen,
        // only the topmost is found. It needs the layout manager from onLoadingStart.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof PlaybackItem) {
                return (PlaybackItem) holder;
            }
        }
        return null;
    }

    public final void pauseVisibleItem() {
        PlaybackItem playback = findPlaybackItem();
        if (playback != null) {
            playback.pausePlayback();
        }
    }

    /**
     * 标记已签到
     */
    public final void markGroupSigned(int gid) {
        // Marks only the first of my groups whose gid matches. Rows of other types are skipped,
        // and if nothing matches, nothing changes.
        for (TypedItem item : listItems) {
            if (!(item.getData() instanceof MyGroupInfo)) {
                continue;
            }
            MyGroupInfo subItem = (MyGroupInfo) item.getData();
            if (subItem.gid == gid) {
                subItem.setSign(true);
                // The redraw is posted to the UI thread so this method can be called from another
                // thread; getActivity() must be non-null at this point.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }


    public final void onGroupJoined(Object data) {
        // A joined recommended group is copied into a new, unsigned MyGroupInfo and shown at once,
        // with no request.
        if (data instanceof RecommendGroupInfo) {
            RecommendGroupInfo recommend = (RecommendGroupInfo) data;
            final MyGroupInfo myGroupInfo = new MyGroupInfo();
            myGroupInfo.setSign(false);
            myGroupInfo.gid = recommend.gid;
            myGroupInfo.groupName = recommend.groupName;
            myGroupInfo.groupLogo = recommend.groupLogo;
            myGroupInfo.groupType = recommend.groupType;
            // The new row goes before the first existing my-group row, so it leads that section.
            // The loop breaks right after inserting, so the size read before the loop stays valid.
            // If the user has no groups yet, there is no such row and nothing is inserted.
            int count = listItems.size();
            for (int i = 0; i < count; i++) {
                if (listItems.get(i).getData() instanceof MyGroupInfo) {
                    listItems.add(i, new TypedItem(1, myGroupInfo));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        } else {
            // Any other data reloads the whole list from the server with withErrorHandler false,
            // so no error UI host is used. The inner post runs only while the fragment is still
            // attached to an activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                loadGroups(false);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public final String getTitle() {
        // Page title returned to users of FansGroupFragment.PagerItem.
        return "粉丝团";
    }

    @Override
    public final Fragment createFragment() {
        // The fragment serves as its own pager page.
        return this;
    }

    @Override
    public final void onPageHidden() {
        // Leaving the page pauses the visible playback row, and showing the page resumes it.
        pauseVisibleItem();
    }

    @Override
    public final void onPageShown() {
        resumeVisibleItem();
    }
}
