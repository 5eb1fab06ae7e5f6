/*
 * Shows the groups carried in a parceled card as a vertical list, with a trailing row that opens
 * search when the server flags more. newInstance stores a RequestFragment under "more_card", and
 * loadData unpacks it into GroupCardWrapper rows before attaching the adapter. The click listener
 * set in initListeners reads those same wrappers to choose between opening a group and starting
 * SearchActivity. The adapter is created in initViews, so initViews must run before initListeners
 * and loadData use it.
 */
package com.garvolio.oops.dynamic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.dynamic.adapter.GroupMoreAdapter;
import com.garvolio.oops.dynamic.pojo.FunctionCardNodePageInOne;
import com.garvolio.oops.dynamic.pojo.GroupCardMore;
import com.garvolio.oops.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more groups" card of the card pager: the groups of GroupCardMore, one row each (tap: the
 * group), and, when the server has more, a last row that opens the group search.
 */
public class MoreGroupCardFragment extends BaseFragment {

    /**
     * A row of the card: type "type_content" with a FunctionCardNodePageInOne, or "type_more".
     */
    public static final class GroupCardWrapper {
        /**
         * Either "type_content" or "type_more". Click handling checks the data's class first and
         * falls back to this string only when data is not a group.
         */
        public String type;
        /**
         * Holds a FunctionCardNodePageInOne for content rows and null for the more row.
         */
        public Object data;

        public GroupCardWrapper(String type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private RecyclerView recyclerView;
    private GroupMoreAdapter adapter;

    /**
     * loadData reads the "more_card" argument this method stores, so the fragment should be built
     * here; without arguments, getArguments() in loadData returns null.
     */
    public static MoreGroupCardFragment newInstance(RequestFragment request) {
        MoreGroupCardFragment fragment = new MoreGroupCardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("more_card", request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_more_group_card, container, false);
    }

    @Override
    public final void initViews() {
        recyclerView = (RecyclerView) findViewInFragment(R.id.more_group_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Created here but attached to the RecyclerView only at the end of loadData, once its rows
        // are set.
        adapter = new GroupMoreAdapter(getHostActivity());
    }

    @Override
    public final void initListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseViewHolder holder, int position) {
                // position indexes the adapter's item list directly, the same list loadData
                // filled.
                Object item = adapter.getItems().get(position);
                // Items that are not wrappers are ignored, so a tap on them does nothing.
                if (!(item instanceof GroupCardWrapper)) {
                    return;
                }
                GroupCardWrapper wrapper = (GroupCardWrapper) item;
                // A row counts as a group because its data is a FunctionCardNodePageInOne, not
                // because of its type string; the group's id is what AppNavigator opens.
                if (wrapper.data instanceof FunctionCardNodePageInOne) {
                    AppNavigator.openGroup(getHostActivity(), ((FunctionCardNodePageInOne) wrapper.data).getId());
                } else if ("type_more".equals(wrapper.type)) {
                    startActivity(new Intent(getHostActivity(), SearchActivity.class));
                }
            }
        });
    }

    @Override
    public final void loadData() {
        // The key must match the one written in newInstance; a missing entry gives null and an
        // empty list.
        RequestFragment request = getArguments().getParcelable("more_card");
        // GroupCardMore's class loader is passed so the parceled payload can be rebuilt as that
        // class; the cast fails if the request carries another type.
        GroupCardMore more = request == null ? null
                : (GroupCardMore) request.getParcelableData(GroupCardMore.class.getClassLoader());
        List<GroupCardWrapper> rows = new ArrayList<>();
        // A null card or null content list yields zero rows. The more row is then skipped too,
        // even if the card would have flagged more.
        if (more != null && more.content != null) {
            for (FunctionCardNodePageInOne group : more.content) {
                rows.add(new GroupCardWrapper("type_content", group));
            }
            // Only the value 1 adds the search row. For example, 3 groups with is_has_more 1 give
            // 4 rows, and the fourth starts SearchActivity; with 0, only the 3 group rows appear.
            if (more.is_has_more == 1) {
                rows.add(new GroupCardWrapper("type_more", null));
            }
        }
        adapter.setItems(rows);
        // The adapter is attached only after its items are set, so the list first draws with its
        // full contents.
        recyclerView.setAdapter(adapter);
    }
}
