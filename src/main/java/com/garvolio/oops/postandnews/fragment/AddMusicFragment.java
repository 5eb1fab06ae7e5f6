/*
 * Searches tracks by keyword, lists them page by page, and returns the one the user picks to the
 * hosting activity. onLoadingStart looks up the views, and both onLoadingShow and onLoadingHide
 * use them, so it must run first. onLoadingShow builds the list, adapter and LoadMoreHelper, and
 * onLoadingHide attaches the click handlers. The search button fetches the first page into
 * trackList through searchCallback. When the user scrolls, the helper calls onPageRequested, gated
 * by canLoadMore against totalCount, to append further pages for searchQuery. Taps store the track
 * in the static selectedTrack, and confirm sends it back under "post_element_data" and closes the
 * page.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.adapter.SearchMusicAdapter;
import com.garvolio.oops.postandnews.viewholder.TrackHolder;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.search.pojo.SearchTrack;
import com.garvolio.oops.search.pojo.Track;

import java.util.ArrayList;
import java.util.List;

public class AddMusicFragment extends VerticalSlideFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost, OnItemClickListener, LoadCondition, LoadMoreCallback {


    private SearchMusicAdapter adapter;
    /**
     * Shared by the adapter, the LoadMoreHelper and both search callbacks; every page is appended
     * to it.
     */
    private List<TypedItem> trackList;

    private CancelTitleBar titleBar;
    private EditText searchEdit;
    private ImageView searchButton;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Total track count the server reports for the current query; canLoadMore compares the loaded
     * count against it.
     */
    private int totalCount;
    /**
     * Query of the last search started with the search button; further pages use it.
     */
    private String searchQuery;
    public static Track selectedTrack;//当前选中的歌曲，确认时作为结果返回

    private LoadMoreHelper loader;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;

    /**
     * Page length for the first search and for every later page.
     */
    private int  pageSize=30;



    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.common_add_from_search_fragment, container, false);
    }



    @Override
    public final void onLoadingStart() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        recyclerView = (RecyclerView) findViewInFragment(R.id.recyclerView);
        searchEdit = (EditText) findViewInFragment(R.id.edtSearch);
        cancelButton = (TextView) titleBar.findViewById(R.id.cancel);
        confirmButton = (TextView) titleBar.findViewById(R.id.confirm);
        searchButton = (ImageView) findViewInFragment(R.id.btnSearch);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setTitleText("选择歌曲");
        titleBar.setConfirmVisible(View.VISIBLE);
        titleBar.setConfirmTextColor(getResources().getColor(R.color.oops_2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The field is static, so this replaces any track left by an earlier instance.
        selectedTrack = new Track();
        trackList = new ArrayList<>();
        adapter = new SearchMusicAdapter(getActivity());
        // This fragment is passed as the helper's page callback here and set as its load condition
        // below.
        loader = LoadMoreHelper.create(recyclerView, this, trackList, adapter);
        adapter.setOnItemClickListener(this);
        loader.attach();
        loader.setLoadCondition(this);

    }




    @Override
    public final void onLoadingHide() {

        // Uses the buttons found in onLoadingStart; each click is routed to onClick.
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
        searchButton.setOnClickListener(new DelegatingClickListener(this));

    }

    @Override
    public final void bindViews() {


    }

    @Override
    public final void onItemClick(BaseViewHolder item, int position) {



        // Writes the static field through the instance, so the selection is shared by all
        // instances.
        AddMusicFragment.this.selectedTrack = ((TrackHolder) item).getTrack();

        // Redraws every row after the selection changes.
        adapter.notifyDataSetChanged();


    }


    @Override
    public final PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }


    public final void showResults() {
        // For the first results the list is handed to the adapter and the adapter is attached;
        // afterwards the adapter is only notified.
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(trackList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:

                // Only a track with a positive id counts as chosen. Otherwise a toast asks for a
                // pick and the page stays open.
                if (selectedTrack != null && selectedTrack.getId() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("post_element_data", selectedTrack);
                    // The caller receives RESULT_OK with the track under "post_element_data".
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    closePage();
                } else {

                    ToastBuilder.with(getActivity()).setText("请选择一首歌曲").show();
                }

                break;
            case R.id.btnSearch:
                // A blank query shows a toast and returns without searching.
                if (StringUtils.isBlank(searchEdit.getText().toString())) {
                    ToastBuilder.with(getActivity()).setText("请输入要搜索的歌曲").show();
                    return;
                }
                if (adapter != null) {
                    adapter.clear();
                }
                loadingView.setVisibility(View.VISIBLE);
                // The button stays disabled until searchCallback.onFinish re-enables it.
                searchButton.setEnabled(false);

                // Saved so that later pages repeat this query even if the text box changes.
                searchQuery = searchEdit.getText().toString();
                // First page: offset 0, 30 results.
                SearchApi.searchTrack(searchQuery, 0, pageSize, searchCallback);
                ((BaseActivity) getActivity()).hideKeyboard();

                break;
            case R.id.cancel:


                delegate.cancel();
                setTabIndex(ControlCenter.Action.BACK);

                break;
            default:
                break;
        }

    }

    JsonHttpHandler searchCallback = new JsonHttpHandler<SearchTrack>() {
        @Override
        public final boolean isNullResult(SearchTrack searchTrack) {
            // A non-positive total, a missing track list or an empty track list all count as no
            // result.
            return searchTrack.getTotal_tracks() <= 0 ||
                    searchTrack.getTracks() == null ||
                    searchTrack.getTracks().size() <= 0;


        }

        @Override
        public final void onOk(SearchTrack searchTrackResult) {

            loadingView.hideAll();
            if (searchTrackResult != null) {
                // Sets the total that canLoadMore compares against.
                totalCount=searchTrackResult.getTotal_tracks();

                for (int i = 0; i < searchTrackResult.getTracks().size(); i++) {

                    // Each track is wrapped as a TypedItem and appended after any rows already in
                    // the list.
                    trackList.add(new TypedItem(searchTrackResult.getTracks().get(i)));
                }

                showResults();
            }

        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            return AddMusicFragment.this;
        }

        @Override
        public final void onFinish() {
            // Re-enables the search button that onClick disabled.
            super.onFinish();

            if (searchButton != null) {
                searchButton.setEnabled(true);
            }
        }
    };



    @Override
    public final LoadingAndNoneView getLoadingView() {
        // Returns the view found in onLoadingStart; it is null before that runs.
        return  loadingView;
    }

    @Override
    public final void onPageRequested(int totalItemsCount, int visibleItemCount) {

        // Does nothing until a search has put at least one item in the list.
        if (trackList != null && trackList.size() > 0) {
            // The offset is pageSize times totalItemsCount: with pageSize 30 and a totalItemsCount
            // of 2 it is 60.
            int offset = pageSize * (totalItemsCount);
            SearchApi.searchTrack(searchQuery, offset, pageSize, new JsonHttpHandler<SearchTrack>() {
                @Override
                public final void onOk(SearchTrack searchTrackResult) {
                    if (searchTrackResult != null) {
                        // A total of zero or less is ignored, so the earlier total that
                        // canLoadMore relies on is kept.
                        if (searchTrackResult.getTotal_tracks() > 0) {
                            totalCount = searchTrackResult.getTotal_tracks();
                        }
                        for (int i = 0; i < searchTrackResult.getTracks().size(); i++) {
                            trackList.add(new TypedItem(searchTrackResult.getTracks().get(i)));
                        }
                        showResults();

                    }

                }

                @Override
                public final void onProcessFinish(final boolean success) {
                    super.onProcessFinish(success);
                    // Tells the helper whether this page loaded.
                    setLoadMoreEnabled(success);
                }


            });
        }
    }




    @Override
    public final boolean canLoadMore() {
     // With 30 of 75 tracks loaded this is true. At 75 of 75, or before any search when totalCount
     // is 0, it is false.
     return trackList.size()<totalCount;
    }
    public final void setLoadMoreEnabled(boolean enabled) {
        // true reports a successful load to the helper, false a failure.
        if (enabled) {
            loader.onLoadSuccess();
        } else {
            loader.onLoadFailure();

        }

    }
}
