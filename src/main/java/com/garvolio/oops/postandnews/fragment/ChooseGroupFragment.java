/*
 * Lists the current user's groups page by page with a single choice, and passes the chosen group
 * id on when confirm is pressed. onLoadingStart finds the views, onLoadingShow creates the item
 * list and adapter that bindViews needs, bindViews fetches the first page, and onLoadingHide wires
 * the confirm button and endless scrolling. The shared items list holds group rows of type 0 and,
 * while a later page loads, one footer row of type Integer.MAX_VALUE. Both the row click listener
 * and the check box write selectedGroupId, and every bind reads it to mark the checked row.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.JsonHttpHandler.ExceptionUiHost;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.EndlessScrollListener;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.LoadingViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.search.pojo.SearchGroup;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseGroupFragment extends VerticalSlideFragment implements JsonHttpHandler.ExceptionUiHost {
    /**
     * Used both as the number of groups per request and to work out the offset of later pages, so
     * page 1 starts at 30 and page 2 at 60.
     */
    private static int pageSize = 30;
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;

    private ChooseGroupFragment.GroupAdapter adapter;
    private List<TypedItem> items;

    private Button confirmButton;

    /**
     * Each bind compares this id with the row's gid, so a loaded group with gid 1000 shows as
     * checked before any tap. The confirm button sends whatever value it holds.
     */
    private int selectedGroupId = 1000;//默认选择 偶扑官方咨询团
    private String selectedGroupName = "偶扑官方咨询团";

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_choose_group;
    }

    @Override
    public void onLoadingStart() {
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
        confirmButton = (Button) findViewInFragment(R.id.confirm);
    }

    @Override
    public void onLoadingShow() {
        // A new list on each show; bindViews adds the first page to it, and the load-more handlers
        // add and remove rows in this same list.
        items = new ArrayList<TypedItem>();
        DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(getContext())
                .setSizeOnePx()
                .setDefaultColor()
                .setLeftPaddingDp()
                .setRightPaddingDp()
                .build();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new GroupAdapter(getContext());
        // itemClickListener is a field initialised with the instance, so it is already set when
        // the adapter is built here.
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void bindViews() {
        // First page: offset 0, pageSize groups for the signed-in uid.
        GroupApi.getUserGroups(AccountManager.getInstance().getUid(), 0, pageSize, new JsonHttpHandler<SearchGroup>() {
            @Override
            public boolean isNullResult(SearchGroup result) {
                boolean isNull = false;
                // A missing or empty group list counts as a null result for JsonHttpHandler.
                if (result.getGroups() == null || result.getGroups().size() <= 0) {
                    isNull = true;
                }
                return isNull;
            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                // This fragment is the error UI host, and it supplies the loading view through
                // getLoadingView.
                return ChooseGroupFragment.this;
            }

            @Override
            public void clickForRefresh() {
                // Retry runs the whole first-page request again.
                bindViews();
            }

            @Override
            public void onOk(SearchGroup result) {
                // Only a response with dm_error 0 adds rows, and null entries are skipped. The
                // adapter is attached either way, so an error still leaves whatever items holds on
                // screen.
                if (result != null && result.getDm_error() == 0) {
                    List<ExpandGroupInFo> groups = result.getGroups();
                    Iterator<ExpandGroupInFo> iterator = groups.iterator();
                    while (iterator.hasNext()) {
                        ExpandGroupInFo groupInFo = iterator.next();
                        if (groupInFo != null) {
                            // Type 0 makes createItemViewHolder inflate a group row.
                            TypedItem typedItem = new TypedItem(0, groupInFo);
                            items.add(typedItem);
                        }
                    }
                }
                adapter.setItems(items);
                // The adapter is attached only once the first page has arrived, not when the
                // RecyclerView is set up.
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // After the base failure handling, both the loading and empty states are hidden.
                loadingView.hideAll();
            }
        });
    }

    @Override
    public void onLoadingHide() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands selectedGroupId on under the key selectGroupId, then closes this page.
                RequestFragment requestFragment = new RequestFragment();
                requestFragment.putIntExtra("selectGroupId", selectedGroupId);
                showFragmentAt(-1, requestFragment);
                closePage();
            }
        });

        // loadNextPage adds a footer row and onLoadMore fetches the next page. Both handlers
        // remove the footer before the list is redrawn.
        recyclerView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                // The offset is pageSize * page; page 1 asks for groups 30 to 59.
                GroupApi.getUserGroups(AccountManager.getInstance().getUid(), pageSize * page, pageSize, new JsonHttpHandler<SearchGroup>() {

                    @Override
                    public void onOk(SearchGroup result) {
                        // Removes the row at index totalItemsCount before new groups are added.
                        // With 30 group rows, the footer that loadNextPage added sits at index 30,
                        // so a totalItemsCount of 30 removes it.
                        items.remove(totalItemsCount);
                        // Unlike the first page, a null group list is checked here, and it only
                        // skips the add.
                        if (result != null && result.getDm_error() == 0 && result.getGroups() != null) {
                            List<ExpandGroupInFo> groups = result.getGroups();
                            Iterator<ExpandGroupInFo> iterator = groups.iterator();
                            while (iterator.hasNext()) {
                                ExpandGroupInFo groupInFo = iterator.next();
                                if (groupInFo != null) {
                                    TypedItem typedItem = new TypedItem(0, groupInFo);
                                    items.add(typedItem);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // On failure the footer is still removed, which leaves only the group
                        // rows.
                        items.remove(totalItemsCount);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // Adds a row of type Integer.MAX_VALUE with empty-string data; createItemViewHolder
            // maps that type to the loading-more layout.
            @Override
            public void loadNextPage() {
                //添加一条加载更多的记录
                items.add(new TypedItem(Integer.MAX_VALUE, ""));
            }
        });
    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }


    /**
     * Maps the two view types to holders; any other type returns a null holder.
     */
    public final class GroupAdapter extends MultiTypeAdapter {

        public GroupAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View view;
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.poster_group_source, parent, false);
                    holder = new GroupViewHolder(view);
                    break;
                case Integer.MAX_VALUE:
                    view = inflater.inflate(R.layout.common_loading_more, parent, false);
                    holder = new LoadingViewHolder(view);
                    break;
            }
            return holder;
        }
    }

    final class GroupViewHolder extends BaseViewHolder {

        private TextView groupNameView;
        private ImageView checkBoxView;

        public GroupViewHolder(final View itemView) {
            super(itemView);
            groupNameView = (TextView) itemView.findViewById(R.id.groupName);
            checkBoxView = (ImageView) itemView.findViewById(R.id.groupCheckBox);
        }

        @Override
        public void bindData(Object data, final int position) {
            // Ignores rows whose data is not a group.
            if (data == null) {
                return;
            }
            if (!(data instanceof ExpandGroupInFo)) {
                return;
            }
            ExpandGroupInFo expandGroupInFo = (ExpandGroupInFo) data;
            groupNameView.setText(expandGroupInFo.group_name);
            CommonUtils.applyBadgeIcon(groupNameView, expandGroupInFo.group_type);
            // The checked state is worked out again on each bind, so notifyDataSetChanged clears
            // the old check mark and sets the new one.
            checkBoxView.setSelected(selectedGroupId == expandGroupInFo.gid);
            checkBoxView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time and is looked up in the adapter's
                    // items when the click happens; the selection logic matches the row click
                    // listener.
                    TypedItem typedItem = adapter.getItems().get(position);
                    if (typedItem.getData() instanceof ExpandGroupInFo) {
                        //选中的group 对象
                        ExpandGroupInFo expandGroupInFo = (ExpandGroupInFo) typedItem.getData();
                        selectedGroupId = expandGroupInFo.gid;
                        selectedGroupName = expandGroupInFo.group_name;
                    }
                    adapter.notifyDataSetChanged();
                }
            }));
        }
    }

    /**
     * Selects the tapped group and redraws the list; a tap on the footer row only redraws.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, int position) {
            TypedItem typedItem = adapter.getItems().get(position);
            if (typedItem.getData() instanceof ExpandGroupInFo) {
                //选中的group 对象
                ExpandGroupInFo expandGroupInFo = (ExpandGroupInFo) typedItem.getData();
                selectedGroupId = expandGroupInFo.gid;
                selectedGroupName = expandGroupInFo.group_name;
            }
            adapter.notifyDataSetChanged();
        }
    };

}
