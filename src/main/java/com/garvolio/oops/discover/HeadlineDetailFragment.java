/*
 * Fetches the list of headline groups from the server and shows it as one row per group. initViews
 * must run before loadData, because the network callback uses the RecyclerView, the item list and
 * the adapter that initViews creates. loadData sends an empty CommonParams request through
 * SignedHttpClient. onOk rebuilds the shared items list from the response groups and only then
 * attaches the adapter. onFinish hides the loading view once at least one item has arrived.
 */
package com.garvolio.oops.discover;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.discover.model.HeadlineListModel;
import com.garvolio.oops.discover.viewholder.HeadlineDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HeadlineDetailFragment extends RefreshListFragment {
    private RecyclerView recyclerView;
    private List<TypedItem> items;
    private HeadlineAdapter adapter;

    @Override
    public final void initViews() {
        getTitleBar().setTitleText("头条号");
        getTitleBar().setBottomLineColor(R.color.oops_7);

        recyclerView = getRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        // The adapter is created here but attached to the RecyclerView only in onOk, so the list
        // has no adapter until the first successful response.
        adapter = new HeadlineAdapter(getActivity(), this);
    }

    @Override
    public final void onLoadData() {

    }

    @Override
    public final void loadData() {
        JsonHttpHandler<HeadlineListModel> callback = new JsonHttpHandler<HeadlineListModel>() {
            @Override
            public final void onOk(HeadlineListModel model) {
                // Clearing first stops a reload from appending a second copy of every group, so a
                // response with 3 groups always leaves exactly 3 items. model.groups must be
                // non-null, since size() is called on it directly.
                items.clear();
                int size = model.groups.size();
                for (int i = 0; i < size; i++) {
                    // Every group is tagged with view type 0, and createItemViewHolder ignores the
                    // type, so all rows use the same holder.
                    items.add(new TypedItem(0, model.groups.get(i)));
                }
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                // Only switch to the content state once there is something to show
                if (items != null && items.size() > 0) {
                    HeadlineDetailFragment.this.getLoadingView().hideAll();
                }
            }
        };
        CommonParams request = new CommonParams();
        SignedHttpClient.getInstance().request("api/fans/group/hao/list", request, callback);
    }

    public final class HeadlineAdapter extends MultiTypeAdapter {
        HeadlineDetailFragment fragment;

        public HeadlineAdapter(Context context, HeadlineDetailFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View v = inflater.inflate(R.layout.recommend_headline_detail, viewGroup, false);
            return new HeadlineDetailViewHolder(v, fragment);
        }
    }
}
