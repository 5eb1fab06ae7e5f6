/*
 * Shows the current user's groups as a paged, single-choice list and returns the chosen group's id
 * and name to the caller. loadData fetches the first page and installs the adapter. An
 * endless-scroll listener then appends a loading row, fetches the next page and swaps that row for
 * the new groups. The selection lives in selectedGroupId and selectedGroupName, set by a row or
 * check-box click and read by each GroupViewHolder when it binds, to tick the matching row. The
 * title bar's right control sends both values back with RESULT_OK.
 */
package com.garvolio.oops.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.EndlessScrollListener;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.LoadingViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.search.pojo.SearchGroup;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PosterGroupSourceActivity extends BaseSwipeActivity {

    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private RecyclerView groupList;
    private List<TypedItem> items;
    GroupAdapter adapter;
    /**
     * Compared with each row's gid during binding; it starts from the caller's group_id extra.
     */
    private int selectedGroupId = 0;
    private String selectedGroupName;

    /**
     * Page size for every request, so page n starts at offset n * 30.
     */
    private static int pageSize = 30;

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public final
        void onItemClick(BaseViewHolder holder, int pos) {
            // Only group rows carry ExpandGroupInFo; tapping the loading row, whose data is an
            // empty string, leaves the selection unchanged.
            TypedItem item = adapter.getItems().get(pos);
            if (item.getData() instanceof ExpandGroupInFo) {
                ExpandGroupInFo inFo = (ExpandGroupInFo) item.getData();
                selectedGroupId = inFo.gid;
                selectedGroupName = inFo.group_name;
            }

            // Rebinding every row moves the tick, because bindData compares each row's gid with
            // selectedGroupId: the old row clears and the new one sets.
            runOnUiThread(new Runnable() {
                @Override
                public final
                void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public final void initListeners() {
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public final
            void onClick(View v) {
                // Returns the current selection, which is still the incoming one if the user
                // tapped nothing; group_name is then null when the caller sent none.
                Intent data = new Intent();
                data.putExtra("group_id", selectedGroupId);
                data.putExtra("group_name", selectedGroupName);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        groupList.setOnScrollListener(new EndlessScrollListener() {
            // The placeholder row added here is the one onLoadMore later removes by index when its
            // request ends.
            @Override
            public final
            void loadNextPage() {
                // Integer.MAX_VALUE is the view type of the "loading more" row
                items.add(new TypedItem(Integer.MAX_VALUE, ""));
            }

            @Override
            public final
            void onLoadMore(int page, final int loadingPosition) {
                // Requests pageSize groups starting at page * pageSize; for page 1 that is offset
                // 30, right after the 30 groups loadData fetched.
                GroupApi.getUserGroups(AccountManager.getInstance().getUid(), page * pageSize, pageSize, new JsonHttpHandler<SearchGroup>() {
                    @Override
                    public final
                    void onOk(SearchGroup group) {
                        // The loading row is removed by index before anything is appended, on
                        // success and on failure alike, so it does not linger in the list.
                        items.remove(loadingPosition);
                        // A non-zero dm_error or a missing group list appends nothing, but the
                        // adapter is still refreshed so the removed loading row disappears.
                        if (group != null && group.getDm_error() == 0 && group.getGroups() != null) {
                            List<ExpandGroupInFo> mGroups = group.getGroups();
                            int length = mGroups.size();
                            for (int i = 0; i < length; i++) {
                                ExpandGroupInFo groupInfo = mGroups.get(i);
                                // Null entries are skipped; each group becomes a view-type-0 row.
                                if (groupInfo != null) {
                                    TypedItem item = new TypedItem(0, groupInfo);
                                    items.add(item);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public final
                    void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        items.remove(loadingPosition);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected final
    int getLayoutId() {
        return R.layout.activity_poster_group_source;
    }

    @Override
    public final void loadData() {
        items = new ArrayList<>();
        // Defaults to 1000 when the caller sends no group_id.
        selectedGroupId = getIntent().getIntExtra("group_id", 1000);
        selectedGroupName = getIntent().getStringExtra("group_name");

        // The first page starts at offset 0, and the adapter is attached only in this callback, so
        // the list stays empty until the response arrives.
        GroupApi.getUserGroups(AccountManager.getInstance().getUid(), 0, pageSize, new JsonHttpHandler<SearchGroup>() {
            @Override
            public final
            void onOk(SearchGroup group) {
                // The loading view is hidden on both success and failure.
                loadingView.hideAll();
                if (group != null && group.getDm_error() == 0) {
                    List<ExpandGroupInFo> mGroups = group.getGroups();
                    int length = mGroups.size();
                    for (int i = 0; i < length; i++) {
                        ExpandGroupInFo groupInfo = mGroups.get(i);
                        if (groupInfo != null) {
                            TypedItem item = new TypedItem(0, groupInfo);
                            items.add(item);
                        }
                    }
                }
                // setItems and setAdapter install the list here; later pages are appended to items
                // and announced with notifyDataSetChanged.
                adapter.setItems(items);
                groupList.setAdapter(adapter);
            }

            @Override
            public final
            void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure no adapter is set, so the list stays empty.
                loadingView.hideAll();
            }
        });
    }

    @Override
    public final void initViews() {
        setStatusBarTint(R.color.oops_15);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText("选择海报来源");
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightText("确定");
        titleBar.setRightTextColor(getResources().getColor(R.color.oops_2));
        loadingView = (LoadingAndNoneView) findViewById(R.id.loadingAndNone);
        groupList = (RecyclerView) findViewById(R.id.groupSourceList);
        DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(this).setSizeOnePx()
                .setDefaultColor().setLeftPaddingDp().setRightPaddingDp().build();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        groupList.addItemDecoration(itemDecoration);
        groupList.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, which spares a full
        // relayout on every update.
        groupList.setHasFixedSize(true);
        adapter = new GroupAdapter(this);
        // Row taps go to itemClickListener, which updates the selection.
        adapter.setOnItemClickListener(itemClickListener);
    }


    /**
     * Maps view type 0 to a group row and Integer.MAX_VALUE to the loading-more row; any other
     * view type yields a null holder.
     */
    public final class GroupAdapter extends MultiTypeAdapter {
        public
        GroupAdapter(Context context) {
            super(context);
        }

        @Override
        public final
        BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    View view = inflater.inflate(R.layout.poster_group_source, parent, false);
                    viewHolder = new GroupViewHolder(view);
                    break;
                case Integer.MAX_VALUE:
                    View loadView = inflater.inflate(R.layout.common_loading_more, parent, false);
                    viewHolder = new LoadingViewHolder(loadView);
                    break;
            }
            return viewHolder;
        }
    }

    /**
     * Binds one group row: its name, a badge for its group type, and a check box that is ticked
     * when its gid matches the current selection.
     */
    final class GroupViewHolder extends BaseViewHolder {

        private TextView groupNameView;
        private ImageView checkBox;

        public
        GroupViewHolder(View view) {
            super(view);
            groupNameView = (TextView) view.findViewById(R.id.groupName);
            checkBox = (ImageView) view.findViewById(R.id.groupCheckBox);
        }

        @Override
        public final
        void bindData(Object item, final int position) {
            // Returns early for the loading row and any other data that is not ExpandGroupInFo,
            // leaving those views unchanged.
            if (item == null || !(item instanceof ExpandGroupInFo)) {
                return;
            }

            ExpandGroupInFo gInfo = (ExpandGroupInFo) item;

            groupNameView.setText(gInfo.group_name);
            CommonUtils.applyBadgeIcon(groupNameView, gInfo.group_type);

            // Both branches are needed because holders are recycled; without the else branch, a
            // reused view would keep a stale tick.
            if (selectedGroupId == gInfo.gid) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }
            // The check box selects its group the same way a row tap does, looking up the item by
            // the position captured at bind time.
            checkBox.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public final
                void onClick(View v) {
                    TypedItem item = adapter.getItems().get(position);
                    if (item.getData() instanceof ExpandGroupInFo) {
                        ExpandGroupInFo inFo = (ExpandGroupInFo) item.getData();
                        selectedGroupId = inFo.gid;
                        selectedGroupName = inFo.group_name;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public final
                        void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }));
        }
    }
}
