/*
 * Shows the hot-topic list and filters it by search text. topicResults holds the last hot-topic
 * reply as type-5 items, and searchResults holds the last search reply as type-3 items.
 * displayItems is the single list given to the adapter, and it is refilled in place from one of
 * those two lists. bindViews requests the hot topics. The text listener restores topicResults when
 * the text is blank and otherwise sends a search, whose reply is applied only if it is still the
 * newest (tracked by searchSequence). refreshAdapter attaches the adapter on the first fill and
 * only notifies it after that.
 */
package com.garvolio.oops.topic.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.HotTopicListGet;
import com.garvolio.oops.topic.TopicApi;
import com.garvolio.oops.topic.adapter.TopicModeHolder;
import com.garvolio.oops.topic.adapter.TopicRecommendHolder;
import com.garvolio.oops.topic.pojo.TopicInfo;
import com.garvolio.oops.topic.pojo.TopicSearchListGet;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题发现tab页-广场的热议话题的界面
 */
public class HotTopicFragment extends BaseFragment implements JsonHttpHandler.ExceptionUiHost {
    /**
     * Set to the latest non-blank text each time a search is sent. Being static, it belongs to the
     * class, not to one fragment instance.
     */
    public static String searchKeyword;
    private RecyclerView recyclerView;
    /**
     * Cleared and refilled rather than replaced, so the list object handed to adapter.setItems
     * stays the one being displayed.
     */
    private List<TypedItem> displayItems;
    private List<TypedItem> topicResults;
    private List<TypedItem> searchResults;
    private TopicListAdapter adapter;
    private RequestHandle requestHandle;
    /**
     * Goes up on every text change, blank or not, and each search captures its own value. For
     * example, typing "a" gives 1 and "ab" gives 2, so when the reply for "a" arrives, 1 does not
     * equal 2 and it is dropped.
     */
    private int searchSequence;

    private EditText searchInput;
    private LoadingAndNoneView loadingView;

    JsonHttpHandler<HotTopicListGet> hotTopicCallback = new JsonHttpHandler<HotTopicListGet>() {
        @Override
        public boolean isNullResult(HotTopicListGet result) {
            // Counts a reply with a null or empty children list as an empty result.
            return result.children == null ||
                    result.children.size() <= 0;
        }

        @Override
        public void onOk(HotTopicListGet result) {
            // Replaces topicResults with one type-5 item per TopicInfo, then replaces the
            // displayed items with them.
            if (topicResults != null)
                topicResults.clear();
            if (result.children != null && result.children.size() > 0) {
                for (TopicInfo c : result.children) {
                    TypedItem typedItem = new TypedItem(5, c);
                    topicResults.add(typedItem);
                }
            }
            if (displayItems != null)
                displayItems.clear();
            displayItems.addAll(topicResults);

            refreshAdapter();
        }

        @Override
        public void clickForRefresh() {
            // Retrying reruns bindViews, which sends the hot-topic request again.
            bindViews();
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            // This fragment acts as the error UI host, and its getLoadingView supplies
            // loadingView.
            return HotTopicFragment.this;
        }
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.topic_hot_fragment, container, false);
    }

    @Override
    public final void findViews() {

    }

    @Override
    public final void setupViews() {
        // The views are looked up here because findViews is left empty.
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        displayItems = new ArrayList<>();
        topicResults = new ArrayList<>();
        searchResults = new ArrayList<>();
        // The adapter is created but not attached. refreshAdapter attaches it once data arrives.
        adapter = new TopicListAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        searchInput = (EditText) findViewInFragment(R.id.et_search_input);
    }

    @Override
    @TargetApi(23)
    public final void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 列表开始滚动时收起键盘
                if (newState != 0) {
                    ((BaseActivity) getActivity()).hideKeyboard();
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For blank text, bumping searchSequence makes any search still in flight be
                // dropped. The hot topics are then restored from topicResults without a new
                // request.
                if (StringUtils.isBlank(s.toString())) {
                    searchSequence++;
                    if (displayItems != null) {
                        displayItems.clear();
                    }
                    displayItems.addAll(topicResults);
                    refreshAdapter();
                } else {
                    // The pre-incremented value is captured as final so the reply can compare it
                    // with the current count.
                    final int sequence = ++searchSequence;
                    searchKeyword = s.toString();
                    // The reply is passed to searchCallback only when the check below succeeds.
                    TopicApi.searchTopics(getContext(), s.toString(), new JsonHttpHandler<TopicSearchListGet>() {
                        @Override
                        public void onOk(TopicSearchListGet result) {
                            // A response for text that has since changed is dropped.
                            if (sequence == searchSequence) {
                                searchCallback.onOk(result);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public final void bindViews() {
        requestHandle = TopicApi.getHotTopics(hotTopicCallback);
    }

    /**
     * The first call hands displayItems to the adapter and attaches it. Later calls only notify,
     * because the adapter already holds that same list.
     */
    private void refreshAdapter() {
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(displayItems);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces searchResults with one type-3 item per TopicInfo. A null reply or a missing list
     * leaves both searchResults and the display empty.
     */
    JsonHttpHandler<TopicSearchListGet> searchCallback = new JsonHttpHandler<TopicSearchListGet>() {

        @Override
        public void onOk(TopicSearchListGet result) {
            if (searchResults != null)
                searchResults.clear();
            if (result != null && result.children != null && result.children.size() > 0) {
                for (TopicInfo c : result.children) {
                    searchResults.add(new TypedItem(3, c));
                }
            }
            if (displayItems != null)
                displayItems.clear();
            displayItems.addAll(searchResults);
            refreshAdapter();
        }
    };

    private final class TopicListAdapter extends MultiTypeAdapter {

        public TopicListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The view types must match the TypedItem types created above: 3 for search results
            // and 5 for hot topics. Any other type returns null.
            switch (viewType) {
                case 3:
                    View leftview = LayoutInflater.from(HotTopicFragment.this.getContext()).inflate(R.layout.hot_topic_item_layout, parent, false);
                    TopicModeHolder topicModeHolder = new TopicModeHolder(leftview);
                    topicModeHolder.setMode("hot");
                    return topicModeHolder;
                case 5:
                    View topicRecommendHolderView = inflater.inflate(R.layout.common_topic_holder, parent, false);
                    TopicRecommendHolder topicRecommendHolder = new TopicRecommendHolder(topicRecommendHolderView);
                    return topicRecommendHolder;
                default:
                    break;
            }
            return null;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the hot-topic request stored in requestHandle. Search requests are not stored in
        // it.
        if (requestHandle != null)
            requestHandle.cancel(true);
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }
}
