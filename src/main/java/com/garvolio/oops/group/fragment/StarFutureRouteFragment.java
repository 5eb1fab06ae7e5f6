/*
 * Shows one star's itinerary as a flat list, paged by a time cursor instead of page numbers.
 * bindViews resets the cursor to 0 and fetches the first batch, and onPageRequested fetches the
 * next batch from the stored lastTime. Both requests go through routeCallback, which flattens each
 * part's itinerary entries into rows and moves the cursor to the server's last_time.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.group.GroupRouteApi;
import com.garvolio.oops.group.adapter.ItineraryAdapter;
import com.garvolio.oops.group.pojo.GroupRouteList;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.group.pojo.ItineraryPart;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星行程
 */
public class StarFutureRouteFragment extends RefreshListFragment implements LoadMoreCallback {
    /**
     * Cursor returned by the server. A value of 0 means the next response is the first batch and
     * must replace the list.
     */
    private long lastTime;
    private int starId;
    private String starName;
    private List<TypedItem> items;
    private RecyclerView recyclerView;
    private ItineraryAdapter adapter;

    @Override
    public void onLoadData() {
        // The star id falls back to -1 when the request lacks it, and the title is the star name
        // followed by a fixed suffix.
        starId = delegate.getRequest().getIntExtra("STAR_ID", -1);
        starName = delegate.getRequest().getStringExtra("STAR_NAME");
        getTitleBar().setTitleText(starName + "的行程");
        recyclerView = getRecyclerView();
        adapter = new ItineraryAdapter(getActivity());
        items = new ArrayList<>();
        // Uses setupAdapter with this fragment as the load-more callback only, with no separate
        // load condition.
        setupAdapter(items, adapter, this);
    }

    @Override
    public void bindViews() {
        lastTime = 0L;
        GroupRouteApi.getStarRoutes(starId, 0L, routeCallback);
    }

    public void onLoadEnd() {
    }

    /**
     * The page and pageSize arguments are not used; the request position comes only from lastTime.
     */
    @Override
    public void onPageRequested(int page, int pageSize) {
        GroupRouteApi.getStarRoutes(starId, lastTime, routeCallback);
    }


    /**
     * Refresh and load-more share this callback; onOk clears items only for the first batch, so
     * later responses are appended to the list.
     */
    JsonHttpHandler<GroupRouteList> routeCallback = new JsonHttpHandler<GroupRouteList>() {
        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return StarFutureRouteFragment.this;
        }

        // Retrying after an error goes through bindViews, which resets the cursor and starts again
        // from the first batch.
        @Override
        public void clickForRefresh() {
            bindViews();
        }

        @Override
        public boolean isNullResult(GroupRouteList object) {
            GroupRouteList groupVideoList = (GroupRouteList) object;
            return groupVideoList == null || groupVideoList.list == null || groupVideoList.list.size() == 0;
        }

        @Override
        public void onOk(GroupRouteList object) {
            GroupRouteList result = (GroupRouteList) object;
            if (lastTime == 0L) {
                items.clear();
            }
            // The cursor is updated only after the clear check, so that check still sees the old
            // value; the next onPageRequested resumes from this one.
            lastTime = result.last_time;
            // Null itinerary lists and null entries are skipped. For example, a part holding A,
            // null and B plus an empty part add two type 3 rows.
            for (int i = 0; i < result.list.size(); i++) {
                ItineraryPart itinerary = (ItineraryPart) result.list.get(i);
                if (itinerary.itinerary_month != null) {
                    int itineratyNum = itinerary.itinerary_month.size();
                    if (itineratyNum > 0) {
                        for (int j = 0; j < itineratyNum; j++) {
                            Itinerary itineraryItem = itinerary.itinerary_month.get(j);
                            if (itineraryItem != null) {
                                items.add(new TypedItem(3, itineraryItem));
                            }
                        }
                    }
                }
            }
            // The first response attaches the adapter with the shared list; later responses only
            // notify it.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }


    };


}
