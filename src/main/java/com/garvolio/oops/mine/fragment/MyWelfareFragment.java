/*
 * Shows the gift-pack list for one user in a list page that cannot be refreshed. bindViews
 * resolves the user id, builds a fixed two-item list and hands both to WelfareAdapter, whose
 * holders receive that id when they are created. The item click, data load and loading-hide
 * callbacks do nothing.
 */
package com.garvolio.oops.mine.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.holder.MyGroupHolder;

import java.util.LinkedList;
import java.util.List;

public class MyWelfareFragment extends RefreshListFragment implements OnItemClickListener {

    /**
     * 用户id
     */
    private static int userId;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final void onLoadData() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public final void bindViews() {
        // Falls back to the logged-in user's uid when the request has no "uid". The field is
        // static and each bindViews call overwrites it, so the adapter keeps its own copy.
        userId = delegate.getRequest().getIntExtra("uid", AccountManager.getInstance().getUid());
        getTitleBar().setLeftImgVisible(View.VISIBLE);
        setRefreshEnabled(false);//设置为不可刷新
        // The list always holds exactly the values 1 and 2, so the adapter shows two rows; each
        // Integer reaches its holder through bindData.
        List<Integer> items = new LinkedList<>();
        items.add(1);
        items.add(2);
        getTitleBar().setTitleText("偶的礼包");
        WelfareAdapter adapter = new WelfareAdapter(getActivity());
        // Assigned before setAdapter below so that the first createItemViewHolder call already
        // sees the id.
        adapter.userId = userId;
        adapter.setItems(items);
        adapter.setOnItemClickListener(this);
        getRecyclerView().setAdapter(adapter);

    }

    @Override
    public final void onItemClick(BaseViewHolder holder, int position) {

    }

    @Override
    public final void onLoadingHide() {

    }

    /**
     * 礼包Adapter
     */
    public static final class WelfareAdapter extends BaseListAdapter {
        /**
         * Copied into every MyGroupHolder this adapter creates; it stays zero until the fragment
         * assigns it.
         */
        private int userId;

        public WelfareAdapter(Context context) {
            super(context);
        }

        /**
         * A single view type 0 is reported for every position, so all rows come from the same
         * layout and holder class.
         */
        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final int getItemCount() {
            return getItems().size();
        }

        /**
         * Each row gets the item at its position plus the position; the cast holds because
         * createItemViewHolder only returns BaseViewHolder instances.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).bindData(this.getItems().get(position), position);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.mine_welfare_holder, parent, false);
            return new MyGroupHolder(v, userId);
        }
    }
}
