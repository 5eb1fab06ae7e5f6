/*
 * Lets the user pick or create a topic. When the search box is empty it shows stored search
 * history followed by hot topics; when it has text it shows matching search results. Three lists
 * are shared across the callbacks: hotTopics and searchResults hold prepared rows, and displayList
 * holds whatever is currently shown. Every view change clears displayList, copies one source list
 * into it, then calls refreshList. The lists are created in onLoadingShow, so the hot-topic
 * request, the history event and the text listener all assume that method has already run.
 */
package com.garvolio.oops.topic.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.HotTopicListGet;
import com.garvolio.oops.search.SearchHistory;
import com.garvolio.oops.topic.TopicApi;
import com.garvolio.oops.topic.adapter.TitleHolder;
import com.garvolio.oops.topic.adapter.TopicHighlightHolder;
import com.garvolio.oops.topic.adapter.TopicModeHolder;
import com.garvolio.oops.topic.adapter.TopicNameHolder;
import com.garvolio.oops.topic.pojo.TopicSearchListGet;

import java.util.ArrayList;
import java.util.List;

public class TopicAddFragment extends VerticalSlideFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost, OnItemClickListener,
        LoadCondition, LoadMoreCallback {

    private TextView cancelView;
    private ImageView searchButton;
    private EditText searchEdit;

    private RecyclerView resultList;
    private TopicAdapter adapter;

    /**
     * Built in order: the history title and entries (from loadSearchHistory), then the hot-topic
     * title (added in isNullResult), then the hot topics (added in onOk).
     */
    private List<TypedItem> hotTopics;
    private List<TypedItem> searchResults;
    private LoadingAndNoneView loadingView;
    /**
     * Handed to the adapter once, in the first refreshList; later refreshes only call
     * notifyDataSetChanged, so this list's contents decide what is drawn.
     */
    private List<TypedItem> displayList;

    /**
     * Static, so it is shared by every instance of this fragment. It is set from the search text
     * before each request, and addNewTopicItem compares result names against it.
     */
    public static String searchKeyword;

    /**
     * Bumped on every text change so that only the newest request's response is applied. For
     * example, typing "a" sends request 1 and then "ab" sends request 2; when request 1 answers,
     * its captured 1 no longer equals 2, so the response is dropped. Clearing the text also bumps
     * it, which drops any pending responses.
     */
    private int searchSequence;

    JsonHttpHandler hotTopicCallback = new JsonHttpHandler<HotTopicListGet>() {
        @Override
        public final boolean isNullResult(HotTopicListGet item) {

            // When there are children, the "hot topics" title is appended here as a side effect,
            // before onOk adds the entries, so it lands after any history rows.
            if (item.children == null || item.children.size() <= 0) {
                return true;
            } else {
                hotTopics.add(new TypedItem(TopicAdapter.TYPE_TITLE, "热门话题"));
                return false;
            }
        }

        @Override
        public final void onOk(HotTopicListGet item) {

            if (item != null && item.children != null && item.children.size() > 0) {
                int count = item.children.size();
                for (int i = 0; i < count; i++) {
                    hotTopics.add(new TypedItem(TopicAdapter.TYPE_HEAD, item.children.get(i)));
                }
            }

            // The history and hot rows are copied into displayList, and that copy replaces
            // whatever was shown before.
            if (displayList != null) {
                displayList.clear();
            }

            displayList.addAll(hotTopics);
            refreshList();
        }

        @Override protected final ExceptionUiHost getExceptionHandlerImpl() {
            return TopicAddFragment.this;
        }
    };

    JsonHttpHandler searchCallback = new JsonHttpHandler<TopicSearchListGet>() {
        @Override public final boolean isNullResult(TopicSearchListGet item) {
            boolean nullResult = false;

            // Runs only when there are no matches. searchResults is emptied and then refilled with
            // just the "create new topic" title and the typed keyword, and those rows are shown
            // straight away.
            if (item == null || item.children == null || item.children.size() <= 0) {
                if (searchResults != null) {
                    searchResults.clear();
                }

                LogHub.getInstance();
                boolean hasSample = true;
                // Only reached when the result is empty, so this check does not pass and hasSample
                // keeps its initial true.
                if (item != null && item.children != null && item.children.size() > 0) {
                    int size = item.children.size();
                    for (int i = 0; i < size; i++) {
                        if (item.children.get(i).name.equalsIgnoreCase(searchKeyword)) {
                            hasSample = false;
                            break;
                        }
                    }
                } else {
                    hasSample = true;
                }

                //是否有重复
                if (hasSample) {
                    LogHub.getInstance();

                    searchResults.add(new TypedItem(TopicAdapter.TYPE_TITLE, "新建话题"));
                    searchResults.add(new TypedItem(TopicAdapter.TYPE_NEW_HEAD, searchKeyword));
                }

                // Returning true reports the empty result to the handler after the list has
                // already been updated.
                nullResult = true;

                if (displayList != null) {
                    displayList.clear();
                }
                displayList.addAll(searchResults);
                refreshList();
            }

            return nullResult;
        }

        @Override public final void onOk(TopicSearchListGet item) {

            // The "create new topic" rows go first, so they appear above the search-result title
            // and entries.
            addNewTopicItem(item);

            // The search title row uses its own view type, so this check can tell whether the
            // title is already in searchResults and avoid adding it twice.
            boolean hasTitle = false;
            if (searchResults != null) {
                int count = searchResults.size();
                for (int i = 0; i < count; i++) {
                    if (searchResults.get(i).getItemType() == TopicAdapter.TYPE_SEARCH_TITLE) {
                        hasTitle = true;
                        break;
                    }
                }
            }

            if (!hasTitle) {
                searchResults.add(new TypedItem(TopicAdapter.TYPE_SEARCH_TITLE, "搜索结果"));
            }

            if (item != null && item.children != null) {
                int count = item.children.size();
                for (int i = 0; i < count; i++) {
                    searchResults.add(new TypedItem(TopicAdapter.TYPE_HEAD, item.children.get(i)));
                }
            }

            if (displayList != null) {
                displayList.clear();
            }
            displayList.addAll(searchResults);
            refreshList();
        }
    };

    /**
     * Listens for event 70000 and stores a String payload in the topic search history on the UI
     * thread. It is registered in onLoadingShow and unregistered in onDestroyView. Any other
     * action is ignored, and the method always returns 0.
     */
    EventReceiver historyCallback = new EventReceiver() {
        @Override public int onEvent(int action, final Object data) {
            switch (action) {
                case 70000:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data instanceof String) {
                                SearchHistory.saveSearchHistory(data.toString(), "topic_search_history");
                            }
                        }
                    });
                    break;
            }

            return 0;
        }

    };

    // 搜索结果中没有同名话题时，添加"新建话题"项
    private void addNewTopicItem(TopicSearchListGet item) {
        LogHub.getInstance();
        boolean hasSample = true;
        if (item != null && item.children != null && item.children.size() > 0) {
            int size = item.children.size();
            for (int i = 0; i < size; i++) {
                if (item.children.get(i).name.equalsIgnoreCase(searchKeyword)) {
                    hasSample = false;
                    break;
                }
            }
        }

        if (hasSample) {
            LogHub.getInstance();
            searchResults.add(new TypedItem(TopicAdapter.TYPE_TITLE, "新建话题"));
            searchResults.add(new TypedItem(TopicAdapter.TYPE_NEW_HEAD, searchKeyword));
        }
    }

    private void showSearchResults() {
        if (displayList != null) {
            displayList.clear();
        }
        displayList.addAll(searchResults);
        refreshList();
    }

    private void showHotTopics() {
        if (displayList != null) {
            displayList.clear();
        }
        displayList.addAll(hotTopics);
        refreshList();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.topic_add_fragment, container, false);
    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    /**
     * Looks up the views only; the adapter and lists are set up later in onLoadingShow.
     */
    @Override
    public final void onLoadingStart() {
        cancelView = (TextView) findViewInFragment(R.id.cancel);
        searchButton = (ImageView) findViewInFragment(R.id.btnSearch);
        searchEdit = (EditText) findViewInFragment(R.id.edtSearch);
        searchEdit.setHint("新建/搜索话题");
        resultList = (RecyclerView) findViewInFragment(R.id.result);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
    }

    @Override
    public final void onLoadingShow() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);

        // The adapter is created here but attached to the RecyclerView only on the first
        // refreshList.
        adapter = new TopicAdapter(getContext());

        hotTopics = new ArrayList<TypedItem>();
        searchResults = new ArrayList<TypedItem>();
        displayList = new ArrayList<TypedItem>();

        //加载历史
        loadSearchHistory();

        EventBus.getInstance().register(70000, historyCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so that events no longer reach a fragment whose view is gone.
        EventBus.getInstance().unregister(historyCallback);
    }

    @Override
    public final void bindViews() {
        // Starts the hot-topic request; its callback appends to hotTopics, which must already
        // exist.
        TopicApi.getHotTopics(hotTopicCallback);
    }

    @Override
    public final void setListeners() {
        // Only the cancel view has a case in onClick, so clicks on the search button fall through
        // to the default branch and do nothing.
        cancelView.setOnClickListener(new DelegatingClickListener(this));
        searchButton.setOnClickListener(new DelegatingClickListener(this));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false leaves the editor action unconsumed, so the platform's default
                // handling still runs.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // onTextChanged fires before afterTextChanged, so this first shows the
                // searchResults left from the previous query.
                showSearchResults();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text switches back to history and hot topics, and the bumped sequence
                // makes any response still in flight be ignored.
                if (StringUtils.isEmpty(editable.toString())) {
                    searchSequence++;
                    showHotTopics();
                } else {
                    if (searchResults != null) {
                        searchResults.clear();
                    }
                    // The keyword is set before the request is sent, so the callbacks compare
                    // results against this text.
                    searchKeyword = editable.toString();
                    final int sequence = ++searchSequence;
                    TopicApi.searchTopics(getContext(), editable.toString(), new JsonHttpHandler<TopicSearchListGet>() {
                        @Override public final boolean isNullResult(TopicSearchListGet result) {
                            // A stale response reports as not null and its onOk is skipped, so it
                            // leaves the list untouched.
                            return sequence == searchSequence && searchCallback.isNullResult(result);
                        }

                        @Override public final void onOk(TopicSearchListGet result) {
                            if (sequence == searchSequence) {
                                searchCallback.onOk(result);
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadSearchHistory() {
        // Reads the history stored under the same key that historyCallback writes to.
        ArrayList<String> historys = SearchHistory.getSearchHistory("topic_search_history");

        // The history title is added only when at least one entry exists.
        if(historys.size()>0){
            hotTopics.add(new TypedItem(TopicAdapter.TYPE_TITLE, "搜索历史"));
        }

        final int MAX_DISPLAY_HISTORY_NUMBER = 10;
        int historyNumber = historys.size();
        // At most 10 entries are shown: with 14 stored, entries 0 to 9 are added and the rest are
        // skipped.
        for (int i = 0; i < historyNumber && i < MAX_DISPLAY_HISTORY_NUMBER; i++) {
            hotTopics.add(new TypedItem(TopicAdapter.TYPE_TOPIC_NAME, historys.get(i)));
        }
    }

    private void refreshList() {
        // Creates the adapter lazily in case this runs before onLoadingShow has set one.
        if (adapter == null)
            adapter = new TopicAdapter(getContext());

        if (resultList.getAdapter() == null) {
            adapter.setItems(displayList);
            resultList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canLoadMore() {
        // Paging is turned off: the list never asks for more, and onPageRequested is left empty.
        return false;
    }

    @Override
    public void onPageRequested(int start, int count) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel notifies the delegate and then switches the control center to CANCEL
                // mode.
                delegate.cancel();
                setTabIndex(ControlCenter.Mode.CANCEL);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onItemClick(BaseViewHolder itemHolder, int position) {

    }

    @Override
    public PageTransition getCallbacks() {
        // Returns a new vertical slide transition object on every call.
        return new SlideVerticalTransition();
    }

    //=================================================TopicsAdapter===========================
    private final class TopicAdapter extends MultiTypeAdapter {

        /**
         * The type values run 0 to 4 consecutively, each one defined as the previous plus one.
         */
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_SEARCH_TITLE = TYPE_TITLE + 1;
        public static final int TYPE_NEW_HEAD = TYPE_SEARCH_TITLE + 1;
        public static final int TYPE_HEAD = TYPE_NEW_HEAD + 1;
        public static final int TYPE_TOPIC_NAME = TYPE_HEAD + 1;

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parentView, int viewType) {
            switch (viewType) {
                case TYPE_TITLE:
                case TYPE_SEARCH_TITLE:
                    View titleView = LayoutInflater.from(TopicAddFragment.this.getContext()).inflate(R.layout.search_title_layout, parentView, false);
                    return new TitleHolder(titleView);
                case TYPE_NEW_HEAD:
                    View newTopicView = LayoutInflater.from(TopicAddFragment.this.getContext()).inflate(R.layout.new_topic_item_layout, parentView, false);
                    TopicHighlightHolder topicHighlightHolder = new TopicHighlightHolder(newTopicView);
                    topicHighlightHolder.setFragment(TopicAddFragment.this);
                    return topicHighlightHolder;
                case TYPE_HEAD:
                    View itemView = LayoutInflater.from(TopicAddFragment.this.getContext()).inflate(R.layout.hot_topic_item_layout, parentView, false);
                    TopicModeHolder modeHolder = new TopicModeHolder(itemView);
                    modeHolder.setFragment(TopicAddFragment.this);
                    return modeHolder;
                case TYPE_TOPIC_NAME:
                    View nameView = LayoutInflater.from(TopicAddFragment.this.getContext()).inflate(R.layout.search_history_item_layout, parentView, false);
                    TopicNameHolder nameHolder = new TopicNameHolder(nameView);
                    nameHolder.setFragment(TopicAddFragment.this);
                    return nameHolder;
            }

            return null;
        }
    }

}
