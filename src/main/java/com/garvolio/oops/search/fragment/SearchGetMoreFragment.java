/*
 * Shows a paged list of further search results, either groups (model type 2) or posts (any other
 * type), for a SearchGetMoreTypeModel taken from the request in bindViews. onLoadData creates the
 * shared items list and adapter and registers for event 70007, which only redraws the list.
 * bindViews requests the first page at start 0; its handler clears items, fills them and installs
 * the adapter. Later pages come from onPageRequested, whose handlers append to the same items, and
 * onLoadFinished passes each request's finish flag to the list base class. Items of type 1 hold
 * groups and type 2 hold posts, and SearchGetMoreAdapter maps those types to their row holders.
 */
package com.garvolio.oops.search.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.search.holder.GroupViewHolder;
import com.garvolio.oops.search.holder.PostViewHolder;
import com.garvolio.oops.search.model.SearchGetMoreTypeModel;
import com.garvolio.oops.search.pojo.SearchGroup;
import com.garvolio.oops.search.pojo.SearchPost;

import java.util.ArrayList;
import java.util.List;

public class SearchGetMoreFragment extends RefreshSwipeListFragment implements LoadMoreCallback {

    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;
    RecyclerView recyclerView;
    /**
     * Owned by this fragment and handed to the adapter; first-page handlers clear and refill it,
     * page handlers append to it.
     */
    List<TypedItem> items = null;
    SearchGetMoreAdapter adapter = null;

    /**
     * Stays null until bindViews finds a valid model; onPageRequested reads it without a check, so
     * paging relies on bindViews having set it.
     */
    private SearchGetMoreTypeModel model = null;
    private int currentPage = 0;
    /**
     * Page size and start index are linked: offset n requests from item 10 * n.
     */
    private int pageSize = 10;


    /**
     * Only redraws existing rows; it adds or removes no items.
     */
    EventReceiver refreshListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70007){
                adapter.notifyDataSetChanged();
            }
            return 0;
        }
    };

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public void onLoadData() {
        // bindViews and every result handler use titleBar, recyclerView, items and adapter, so
        // they rely on this method having set them first.
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();

        titleBar.setLeftImgVisible(View.VISIBLE);

        items = new ArrayList<>();
        adapter = new SearchGetMoreAdapter(getActivity());

        // Passing this as the LoadMoreCallback is what makes the list base class call
        // onPageRequested.
        setupAdapter(items, adapter, this);
        EventBus.getInstance().register(70007,refreshListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(refreshListener);
    }


    @Override
    public void setListeners() {

    }


    @Override
    public void onPageRequested(int offset, int totalCount) {
        currentPage = totalCount;
        switch (model.type){
            case 2: {
                // For offset 2 the start is 20, so the request asks for items 20 to 29.
                int start = pageSize * offset;
                LogHub.uprootAll();
                // actionType 2 lists groups for model.starId instead of searching by keyword;
                // break keeps the keyword search from also running.
                if (model.actionType == 2){
                    GroupApi.getStarGroups(model.starId, start, pageSize,
                            loadMoreGroupsCallback);
                    break;
                }

                SearchApi.searchGroup(model.keyword, start, pageSize,loadMoreGroupsCallback);
                break;
            }
            default: {
                int start = pageSize * offset;
                LogHub.uprootAll();
                SearchApi.searchPost(model.keyword, start, pageSize, new JsonHttpHandler<SearchPost>() {

                    @Override
                    public void onProcessFinish(boolean finish) {
                        super.onProcessFinish(finish);
                        // The base handler's finish flag decides through onLoadFinished whether
                        // more loading is re-enabled or reset.
                        onLoadFinished(finish);
                    }

                    @Override
                    public void onOk(SearchPost result) {
                        // Non-null posts are appended as type 2 items after the ones already
                        // shown; an empty page appends nothing but still redraws.
                        List<Post> more = result.getPosts();
                        if (more != null && more.size() > 0){
                            int size = more.size();
                            for (int i = 0 ;i < size; i++){
                                Post item = more.get(i);
                                if (item != null){
                                    items.add(new TypedItem(2, item));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    /**
     * One instance serves every group page request, from both the star branch and the keyword
     * branch, and appends non-null groups as type 1 items.
     */
    JsonHttpHandler<SearchGroup> loadMoreGroupsCallback = new JsonHttpHandler<SearchGroup>() {

        @Override
        public void onProcessFinish(boolean finish) {
            super.onProcessFinish(finish);
            onLoadFinished(finish);
        }

        @Override
        public void onOk(SearchGroup group) {
            List<ExpandGroupInFo> more = group.getGroups();
            if (more != null && more.size() > 0){
                int size = more.size();
                for (int i = 0 ;i < size; i++){
                    ExpandGroupInFo item = more.get(i);
                    if (item != null){
                        items.add(new TypedItem(1, item));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * true calls the base class's reloadMore, false its resetMore.
     */
    public void onLoadFinished(boolean finish) {
        if (finish){
            reloadMore();
        } else {
            resetMore();
        }
    }


    @Override
    public void bindViews() {
        // Pull-to-refresh is turned off; the only reload path is clickForRefresh calling bindViews
        // again.
        setRefreshEnabled(false);
        RequestFragment requestFragment = delegate.getRequest();
        // With no request, no parcel or a parcel of another type, no request is sent and model
        // stays null.
        if (requestFragment == null) return;
        if (requestFragment.getParcelableData(SearchGetMoreTypeModel.class.getClassLoader()) == null) return;
        if (!(requestFragment.getParcelableData(SearchGetMoreTypeModel.class.getClassLoader()) instanceof SearchGetMoreTypeModel)) return;

        model = (SearchGetMoreTypeModel)requestFragment.getParcelableData(SearchGetMoreTypeModel.class.getClassLoader());
        // Type 2 loads groups; every other type value loads posts.
        switch (model.type){
            case 2:
                titleBar.setTitleText("");

                if (model.actionType == 2){
                    GroupApi.getStarGroups(model.starId, 0, pageSize,
                            groupResultCallback);
                    break;
                }

                SearchApi.searchGroup(model.keyword, 0, pageSize,groupResultCallback);
                break;
            default:
                titleBar.setTitleText("更多帖子结果");
                SearchApi.searchPost(model.keyword, 0, pageSize , new JsonHttpHandler<SearchPost>() {
                    @Override
                    public boolean isNullResult(SearchPost searchPost) {
                        if (searchPost != null && searchPost.getDm_error() == 0
                                && searchPost.getPosts() != null && searchPost.getPosts().size() > 0) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onOk(SearchPost searchPost) {
                        // Cleared first so a retry through clickForRefresh replaces the list
                        // instead of appending to it.
                        items.clear();
                        List<Post> posts = searchPost.getPosts();
                        int count = posts.size();
                        for (int i = 0; i < count; i++) {
                            Post searchItem = posts.get(i);
                            if (searchItem != null) {
                                items.add(new TypedItem(2, searchItem));
                            }
                        }
                        loadMore();
                        adapter.setItems(items);
                        // The adapter is attached to the RecyclerView only once first results
                        // arrive.
                        recyclerView.setAdapter(adapter);

                    }

                    @Override
                    protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                        // Returning the fragment makes it the host that shows this request's error
                        // state.
                        return SearchGetMoreFragment.this;
                    }

                    @Override
                    public void clickForRefresh() {
                        bindViews();
                    }
                });
                break;
        }


    }

    /**
     * First-page handler shared by both group branches of bindViews; like the post handler it
     * clears items, refills them as type 1 and installs the adapter.
     */
    JsonHttpHandler<SearchGroup> groupResultCallback = new JsonHttpHandler<SearchGroup>() {


        @Override
        public boolean isNullResult(SearchGroup searchGroup) {
            // Same emptiness rule as for posts: dm_error 0 and a non-empty group list.
            if (searchGroup != null && searchGroup.getDm_error() == 0
                    && searchGroup.getGroups() != null && searchGroup.getGroups().size() > 0){
                return false;
            }
            return true;
        }

        @Override
        public void onOk(SearchGroup searchGroup) {
            items.clear();
            List<ExpandGroupInFo> groups = searchGroup.getGroups();
            int size = groups.size();
            for (int i = 0; i < size; i++) {
                ExpandGroupInFo group = groups.get(i);
                if (group != null) {
                    items.add(new TypedItem(1, group));
                }
            }
            loadMore();
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return SearchGetMoreFragment.this;
        }

        @Override
        public void clickForRefresh() {
            bindViews();
        }
    };



    /**
     * Maps type 1 to a group row and type 2 to a post row; any other type value gets a null
     * holder.
     */
    public final class SearchGetMoreAdapter extends MultiTypeAdapter {


        public SearchGetMoreAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int typeValue) {
            BaseViewHolder holder = null;
            switch (typeValue) {
                case 1:
                    // inflater is provided by MultiTypeAdapter; rows are inflated without
                    // attaching to the parent so the RecyclerView can add them itself.
                    View view = inflater.inflate(
                            R.layout.search_result_group_holder, parent, false);
                    holder = new GroupViewHolder(view);
                    break;
                case 2:
                    View postView = inflater.inflate(
                            R.layout.search_result_post_holder, parent, false);
                    holder = new PostViewHolder(postView);
                    break;
            }
            return holder;
        }

    }
}
