/*
 * Runs a keyword search inside one group and switches between a list of past keywords and a
 * four-tab result pager. The history rows come from SearchHistory under the key
 * group_inner_search_history. Tapping a row, pressing the search button or using the keyboard
 * action calls search(). search() posts event 70001 with the keyword so eventListener saves it,
 * hides history, shows the results and makes the pager rebuild its pages for the new keyword.
 * Focusing the search box brings history back on top, and cancel either hides it again or closes
 * the page. eventListener is registered in initViews and unregistered in onDestroyView.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.search.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class GroupInnerSearchFragment extends BaseSwipeFragment {

    private EditText searchEdit;
    private TextView cancelButton;
    private ImageView searchButton;
    private View resultLayout;
    private RecyclerView historyRecycler;
    private SearchHistoryAdapter historyAdapter;
    private List<TypedItem> historyList;

    /**
     * Null until the first search, so any result page built before then receives a null keyword; a
     * row tap also sets it directly before searching.
     */
    private String keyword;
    private int groupId;
    private int groupColor;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ResultPagerAdapter pagerAdapter;
    /**
     * Tab last selected through the tab strip, starting at 0; search() reopens this tab after the
     * pages are rebuilt.
     */
    private int currentPage;


    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.group_inner_search_history, group, false);
    }

    @Override
    public final void initData() {
        // group_id falls back to -1 when the extra is absent and group_color falls back to the
        // fans_2 color; groupId goes to every result page, groupColor only to the post page.
        groupId = delegate.getRequest().getExtras().getInt("group_id", -1);
        groupColor = delegate.getRequest().getExtras().getInt("group_color", getResources().getColor(R.color.fans_2));
    }


    @Override
    public final void findViews() {
        cancelButton = (TextView) findViewInFragment(R.id.cancel);
        searchButton = (ImageView) findViewInFragment(R.id.btnSearch);
        searchEdit = (EditText) findViewInFragment(R.id.edtSearch);
        searchEdit.setHint("搜索帖子/视频/活动/行程");
        historyRecycler = (RecyclerView) findViewInFragment(R.id.rv_group_inner_search_history);
        // Vertical, non-reversed list for history rows.
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.tab_group_inner_search_result);
        viewPager = (ViewPager) findViewInFragment(R.id.view_pager);
        resultLayout = findViewInFragment(R.id.group_inner_search_result_ll);
    }

    /**
     * Listens for event 70001, which search() posts with the keyword, and saves a String payload
     * to the group_inner_search_history store on the UI thread; other payloads and codes are
     * ignored, and every path returns 0.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public final int onEvent(final int eventCode, final Object data) {
            if (eventCode == 70001) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data instanceof String) {
                            SearchHistory.saveSearchHistory(data.toString(), "group_inner_search_history");
                        }
                    }
                });
            }
            return 0;
        }
    };

    @Override
    public final void initViews() {
        // Starts in history mode: history visible and results hidden until the first search.
        historyRecycler.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        historyList = new ArrayList<>();
        historyAdapter = new SearchHistoryAdapter(getActivity());
        // History must be loaded before bindHistoryAdapter so the first setItems call gets the
        // stored keywords.
        loadHistory();
        EventBus.getInstance().register(70001, eventListener);
        bindHistoryAdapter();
        pagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 with four tabs keeps every result page alive rather than destroying
        // off-screen ones.
        viewPager.setOffscreenPageLimit(4);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops the bus from calling back into this
        // fragment's activity.
        EventBus.getInstance().unregister(eventListener);
        super.onDestroyView();
    }

    /**
     * On the first call it hands historyList to the adapter and attaches it; once attached, it
     * only sends a change notification after loadHistory has rebuilt historyList.
     */
    private void bindHistoryAdapter() {
        if (historyRecycler.getAdapter() == null) {
            historyAdapter.setItems(historyList);
            historyRecycler.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void initListeners() {
        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // After a search, focusing the box lays history over the results, and cancel then
                // just hides history; before any search the results layout is GONE, so cancel
                // closes the page.
                if (historyRecycler.getVisibility() == View.VISIBLE && resultLayout.getVisibility() != View.GONE) {
                    historyRecycler.setVisibility(View.GONE);
                } else {
                    closePage();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, not only the search action;
                // empty input shows a toast instead of searching.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    ToastBuilder.with(getActivity()).setText("请输入搜索内容").show();
                } else {
                    search();
                }
                return true;
            }
        });

        searchButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Same empty-input check as the keyboard path, behind the throttled listener.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    ToastBuilder.with(getActivity()).setText("请输入搜索内容").show();
                } else {
                    search();
                }
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Regaining focus, for example by tapping the box after a search, shows history
                // again and reloads it so the keyword just saved appears; losing focus changes
                // nothing.
                if (hasFocus) {
                    historyRecycler.setVisibility(View.VISIBLE);
                    loadHistory();
                    bindHistoryAdapter();
                }
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so a later search opens on the same tab.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The keyword field must be set before pagerAdapter.notifyDataSetChanged() and setCurrentItem, because
     * ResultPagerAdapter builds each page from the current keyword.
     */
    private void search() {
        keyword = searchEdit.getText().toString();
        // The keyword is posted instead of saved here, so eventListener does the write to history.
        EventBus.getInstance().post(70001, keyword);
        historyRecycler.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        // Clearing focus lets the next tap on the box trigger the focus listener again and bring
        // history back.
        searchEdit.clearFocus();
        ((BaseActivity) getActivity()).hideKeyboard();
        pagerAdapter.notifyDataSetChanged();
        // No scroll animation: with currentPage 2, the rebuilt third page shows directly.
        viewPager.setCurrentItem(currentPage, false);
    }

    /**
     * Rebuilds historyList from storage: two stored keywords give two type-0 rows plus one type-1
     * clear row; no stored keywords leave the list empty, with no clear row.
     */
    private void loadHistory() {
        historyList.clear();
        ArrayList<String> arrayList = SearchHistory.getSearchHistory("group_inner_search_history");
        int size = arrayList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                historyList.add(new TypedItem(0, arrayList.get(i)));
            }
            historyList.add(new TypedItem(1, "清除搜索历史"));
        }
    }

    final class ResultPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Four titles; their count is also the page count, and their order must match the cases in
         * getItem.
         */
        private final String[] titles = new String[]{"帖子", "视频", "活动", "行程"};
        private final int titleCount = titles.length;

        public ResultPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 receives groupColor; the default case is not reached while getCount
            // returns 4, since the pager asks only for positions below the count.
            switch (position) {
                case 0:
                    return SearchInGroupPostResultFragment.newInstance(keyword, groupId, groupColor);
                case 1:
                    return SearchInGroupVideoResultFragment.newInstance(keyword, groupId);
                case 2:
                    return SearchInGroupActivityResultFragment.newInstance(keyword, groupId);
                case 3:
                    return SearchInGroupItineraryResultFragment.newInstance(keyword, groupId);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return titleCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        // POSITION_NONE, so the pages are recreated for every new search
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * View type 0 is a stored-keyword row and type 1 is the clear-history row, matching the
     * TypedItem types from loadHistory. Any other type produces a null holder.
     */
    private final class SearchHistoryAdapter extends MultiTypeAdapter {

        public SearchHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View itemView = inflater.inflate(R.layout.search_history_item_layout, parent, false);
                    holder = new HistoryItemHolder(itemView);
                    break;
                case 1:
                    View clearView = inflater.inflate(R.layout.search_history_clear_layout, parent, false);
                    holder = new ClearHistoryHolder(clearView);
                    break;
            }
            return holder;

        }

        /**
         * Row for one stored keyword: tapping the text searches it again, and tapping the delete
         * icon removes it from storage and from the list.
         */
        private final class HistoryItemHolder extends BaseViewHolder implements View.OnClickListener {

            private TextView nameView;
            private ImageView deleteView;
            private String keyword;
            private int position;

            public HistoryItemHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.topic_name);
                deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
                nameView.setOnClickListener(new DelegatingClickListener(this));
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new DelegatingClickListener(this));
            }

            @Override
            public void bindData(Object item, int position) {
                this.keyword = item.toString();
                this.nameView.setText(keyword);
                // The position saved at bind time is what the delete branch removes, so rows must
                // be rebound after a removal to keep it current.
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topic_name:
                        new StringBuilder("--------------debug:").append(keyword.equals(
                                SearchHistoryAdapter.this.getItems().get(position).getData().toString())
                                ? "是" : "否");
                        LogHub.log();
                        // The field and the box are both set before search(), which reads the box
                        // and posts the keyword to eventListener to be saved again.
                        GroupInnerSearchFragment.this.keyword = keyword;
                        searchEdit.setText(keyword);
                        search();
                        break;
                    case R.id.iv_delete:
                        // After removal from storage and the adapter, the range notification
                        // rebinds the following rows; deleting row 1 of 4 rebinds rows 1 to 3 so
                        // each holder picks up its shifted position.
                        SearchHistory.remove(keyword, "group_inner_search_history");
                        SearchHistoryAdapter.this.removeItem(position);
                        SearchHistoryAdapter.this.notifyItemRangeChanged(position, SearchHistoryAdapter.this.getItemCount());
                        break;
                }
            }
        }

        /**
         * Clear-all row; it carries no data, so bindData does nothing.
         */
        private final class ClearHistoryHolder extends BaseViewHolder implements View.OnClickListener {

            public ClearHistoryHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new DelegatingClickListener(this));
            }

            @Override
            public void bindData(Object item, int position) {
            }

            @Override
            public void onClick(View v) {
                // Writes an empty byte array under the same key SearchHistory uses and commits it,
                // then empties the adapter so the clear row goes away too.
                PreferenceWrapper.getInstance().writeBytes("group_inner_search_history", new byte[0], true);
                PreferenceWrapper.getInstance().commit();
                SearchHistoryAdapter.this.clear();
            }
        }

    }
}
