/*
 * Builds the search screen: a toolbar whose text box shows locally stored search history when
 * blank and fetches suggestion tips from the server otherwise, above a five-page tabbed pager of
 * result subpages. Submitting a term saves it to history, rebinds the history list and opens a
 * search action. A receiver registered on the shared EventBus under id 50001 opens the same kind
 * of search action from elsewhere, and it is unregistered in onDestroyView. findViews must have
 * filled tabStrip, viewPager and searchToolBar before setListeners and bindViews run, since both
 * use them without null checks.
 */
package com.garvolio.oops.search.fragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.search.SearchHistory;
import com.garvolio.oops.search.model.SearchActionModel;
import com.garvolio.oops.search.pojo.SearchTip;
import com.garvolio.oops.search.subpager.SearchSubpagerView;
import com.garvolio.oops.search.widget.SearchToolBar;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseSwipeFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Shared by the text listener, the tip handler and loadSearchHistory, which all rebind its
     * list through bindHistory.
     */
    SearchToolBar searchToolBar;

    private String[] titles;
    /**
     * Reacts only to SearchActionModel payloads and returns 0 in every case; the navigation is
     * posted with runOnUiThread so AppNavigator is called on the main thread whatever thread
     * delivers the event.
     */
    EventReceiver searchActionListener = new EventReceiver(){
        @Override
        public int onEvent(int eventId, Object data) {
            if (data != null && data instanceof SearchActionModel){
                // Declared final so the anonymous Runnable can capture it.
                final SearchActionModel model = (SearchActionModel)data;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppNavigator.openSearchAction(getContext(), model);
                    }
                });
            }
            return 0;
        }
    };

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void findViews() {
        tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.pagerTab);
        viewPager = (ViewPager) findViewInFragment(R.id.pager);
        searchToolBar = (SearchToolBar) findViewInFragment(R.id.searchBar);

    }

    @Override
    public void initListeners() {
        // Paired with the unregister in onDestroyView so the bus holds the receiver only while the
        // view exists.
        EventBus.getInstance().register(50001, searchActionListener);
    }

    @Override
    public void setListeners() {
        searchToolBar.setSearchListener(new SearchToolBar.SearchTextListener() {
            @Override
            public void onTextChanged(String s) {
                LogHub.uprootAll();
                // Clearing the field, or typing only spaces, brings back the saved history instead
                // of sending a tip request.
                if (StringUtils.isBlank(s)) {
                    loadSearchHistory();
                } else {
                    // Each non-blank text change gets its own handler and request; the toolbar
                    // shows whichever response is bound last.
                    JsonHttpHandler<SearchTip> searchHandler = new JsonHttpHandler<SearchTip>() {
                        @Override
                        public void onOk(SearchTip searchTip) {
                            if (searchTip != null) {
                                LogHub.uprootAll();
                                List<String> tips = searchTip.getTips();
                                // A null or empty tip list leaves the toolbar's current list as it
                                // was.
                                if (tips != null && tips.size() > 0) {
                                    LogHub.uprootAll();
                                    int count = tips.size();
                                    List<String> tipsList = new ArrayList<>();
                                    for (int i = 0; i < count; i++) {
                                        String item = tips.get(i);
                                        if (!StringUtils.isBlank(item)) {
                                            LogHub.uprootAll();
                                            tipsList.add(item);
                                        }
                                    }
                                    // For tips ["a", " ", "b"] the blank entry is dropped and
                                    // tipsStr is ["a", "b"]; mode 1 here marks tips, where history
                                    // binds pass 0.
                                    String[] tipsStr = new String[tipsList.size()];
                                    tipsList.toArray(tipsStr);
                                    searchToolBar.bindHistory(tipsStr, 1);
                                }
                            }
                        }
                    };
                    CommonParams commonParams = new CommonParams();
                    commonParams.put("keyword", s);
                    SignedHttpClient.create().get("api/fans/search/tips",commonParams, searchHandler);
                }
            }

            @Override
            public void onSearch(String s) {
                // Blank submissions do nothing: no history entry and no navigation.
                if (!StringUtils.isBlank(s)) {
                    hideKeyboard();
                    // Saved and then read back under the same "searchhistory" key that
                    // loadSearchHistory uses, so the rebound list already includes the new term.
                    SearchHistory.saveSearchHistory(s, "searchhistory");
                    List<String> searchHistory = SearchHistory.getSearchHistory("searchhistory");
                    String[] hisStr = new String[searchHistory.size()];
                    searchHistory.toArray(hisStr);
                    searchToolBar.bindHistory(hisStr, 0);
                    AppNavigator.openSearchAction(getContext(), new SearchActionModel(s));
                }

            }
        });

        searchToolBar.setMenuListener(new SearchToolBar.MenuListener() {
            @Override
            public void onNavigate() {
                // The toolbar's navigation button closes the whole host activity, not just this
                // fragment.
                getActivity().finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                LogHub.uprootAll();
                // Positions 0 to 4 match the five titles set in bindViews; any other position
                // reports nothing.
                switch (position) {
                    case 0:
                        EventReporter.reportEvent("");
                        break;
                    case 1:
                        EventReporter.reportEvent("");
                        break;
                    case 2:
                        EventReporter.reportEvent("");
                        break;
                    case 3:
                        EventReporter.reportEvent("");
                        break;
                    case 4:
                        EventReporter.reportEvent("");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Reads the "searchhistory" list; when it is empty the toolbar keeps whatever it showed
     * before.
     */
    private void loadSearchHistory() {
        // 加载搜索历史
        List<String> searchHistory = SearchHistory.getSearchHistory("searchhistory");
        if (searchHistory.size() > 0) {
            String[] stringArray = new String[searchHistory.size()];
            searchHistory.toArray(stringArray);
            searchToolBar.bindHistory(stringArray, 0);
        }

    }

    @Override
    public void bindViews() {
        loadSearchHistory();

        // The length of this array sets the page count through SearchPagerAdapter.getCount, so
        // adding a title adds a page.
        titles = new String[]{"", "", "", "", ""};
        SearchPagerAdapter adapter = new SearchPagerAdapter(titles);

        // Converts 8dp to pixels for the current screen; at a density of 2.0 this gives 16 pixels
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(adapter);
        // The adapter is set first, so the pager already holds its pages when the strip is
        // attached to it.
        tabStrip.setViewPager(viewPager);

        EventReporter.reportEvent("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(searchActionListener);
        // Called after super.onDestroyView; it still needs getActivity() and the focused view to
        // find the window token.
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // The window token comes from the focused view, so with no focus, or when the soft input
        // mode is already hidden, nothing is done.
        if ((getActivity().getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) &&
                (getActivity().getCurrentFocus() != null))
            //当前视图需要隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


    }

    // ------------- private inner class ----------------------
    private final class SearchPagerAdapter extends PagerAdapter {

        /**
         * Same array the fragment built; its length is the page count and each entry is a tab
         * title.
         */
        private String[] titles;

        /**
         * 初始化数据
         */
        public SearchPagerAdapter(String[] titles) {
            this.titles = titles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogHub.uprootAll();
            // Each page is a fresh SearchSubpagerView that fills the container and loads the first
            // page of results for its position.
            SearchSubpagerView scrollView = new SearchSubpagerView(container.getContext());
            container.addView(scrollView, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.loadFirstPage(position);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity and destroyItem casts it back to View.
            return scrollView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            LogHub.uprootAll();
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogHub.uprootAll();
            container.removeView((View) object);
        }
    }



}
