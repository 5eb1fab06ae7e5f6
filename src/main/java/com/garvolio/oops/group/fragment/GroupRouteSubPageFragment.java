/*
 * Lists a group's itineraries as month headers, each followed by its entries. It fetches the
 * future list when routeType is 0 and the history list when it is 1. newInstance stores both ids
 * in the arguments, onLoadData reads them and wires the shared items list into the adapter,
 * bindViews fetches the first page and onPageRequested fetches later pages. All requests share
 * dataCallback, and the lastTime cursor it stores decides whether a response replaces items or
 * extends them.
 */
package com.garvolio.oops.group.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.adapter.GroupRouteAdapter;
import com.garvolio.oops.group.pojo.GroupRouteList;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.group.pojo.ItineraryPart;

import java.util.ArrayList;
import java.util.List;

public class GroupRouteSubPageFragment extends RefreshListFragment implements LoadMoreCallback {
    private int routeType;
    private int groupId;//团id
    private List<TypedItem> items;
    private int pageSize = 30;
    private GroupRouteAdapter adapter;
    private long lastTime;
    private RecyclerView recyclerView;

    public static GroupRouteSubPageFragment newInstance(int routeType, int groupId) {
        GroupRouteSubPageFragment fragment = new GroupRouteSubPageFragment();
        Bundle b = new Bundle();
        b.putInt("routeType", routeType);
        b.putInt("groupId", groupId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onLoadData() {
        getTitleBar().setVisibility(View.GONE);
        // getArguments() must be non-null here, which newInstance ensures; the routeType and
        // groupId read here are used by every later request.
        routeType = getArguments().getInt("routeType");
        groupId = getArguments().getInt("groupId");
        items = new ArrayList<>();
        recyclerView = getRecyclerView();
        adapter = new GroupRouteAdapter(getActivity());
        setupAdapter(items, adapter, this);
    }

    @Override
    public void bindViews() {
        // Resetting the cursor to 0 makes the next response clear items before refilling them.
        lastTime = 0L;
        // Any routeType other than 0 or 1 sends no request.
        if (routeType == 0) {
            GroupApi.getGroupRouteFuture(groupId, 0L, 30, dataCallback);
        } else if (routeType == 1) {
            GroupApi.getGroupRouteHistory(groupId, 0L, 30, dataCallback);
        }


    }

    JsonHttpHandler<GroupRouteList> dataCallback = new JsonHttpHandler<GroupRouteList>() {
        @Override
        public boolean isNullResult(GroupRouteList data) {
            return data == null || data.list == null || data.list.size() == 0;
        }

        @Override
        public void onOk(GroupRouteList data) {
            // A first-page response rebuilds the list from scratch; responses to
            // onPageRequested append to it.
            if (lastTime == 0L) {
                items.clear();
            }
            // The stored cursor goes into the next page request; e.g. a last_time of 1200 makes
            // onPageRequested ask for the page after 1200. A last_time of 0 makes the next
            // response rebuild the list from scratch.
            lastTime = data.last_time;
            // month header items (type 1) followed by their itineraries (type 2)
            for (int i = 0; i < data.list.size(); i++) {
                ItineraryPart part = data.list.get(i);
                items.add(new TypedItem(1, part.month));
                // A month with a null or empty itinerary list still keeps its header, and null
                // itineraries are skipped.
                if (part.itinerary_month == null) {
                    continue;
                }
                int count = part.itinerary_month.size();
                if (count <= 0) {
                    continue;
                }
                for (int j = 0; j < count; j++) {
                    Itinerary itinerary = part.itinerary_month.get(j);
                    if (itinerary != null) {
                        items.add(new TypedItem(2, itinerary));
                    }
                }
            }

            // The adapter receives the same items instance, so later clears and adds show up
            // through notifyDataSetChanged.
            if (recyclerView.getAdapter() == null) {
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return GroupRouteSubPageFragment.this;
        }

        @Override
        public void clickForRefresh() {
            // Retry reloads from the first page.
            bindViews();
        }
    };

    @Override
    public void onLoadingHide() {

    }

    @Override
    public void onPageRequested(int currPage, int totalItemsCount) {
        // Uses pageSize, 30, the same count that bindViews passes as a literal.
        if (routeType == 0) {
            GroupApi.getGroupRouteFuture(groupId, lastTime, pageSize, dataCallback);
        } else if (routeType == 1) {
            GroupApi.getGroupRouteHistory(groupId, lastTime, pageSize, dataCallback);
        }
    }

}
