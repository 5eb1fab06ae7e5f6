/*
 * A search bar view with a menu button, a text field and a card listing search-history strings. It
 * reports typing and searches to one listener and navigation taps to another. The constructor
 * inflates the layout and routes the child views to onClick or inline listeners. bindHistory
 * refills the list that HistoryAdapter already holds, and its mode chooses between deletable rows
 * (mode 0) and rows whose icon runs a search. showHistory and hideHistory open and close the card
 * with a reveal animation and switch the menu icon between burger and arrow. onClick reads that
 * icon state to decide whether to close the card or to call onNavigate.
 */
package com.garvolio.oops.search.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.search.SearchHistory;
import com.garvolio.oops.search.widget.reveal.RevealAnimations;
import com.garvolio.oops.search.widget.reveal.RevealAnimator;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

/**
 * 搜索工具栏
 */
public class SearchToolBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Set when a mode-0 bind finds the list empty. Nothing in this class clears it, so after that
     * every mode-0 bind fills the rows without opening the card.
     */
    private boolean firstLoad = false;

    private MaterialMenuView menuButton;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private CardView historyCard;
    private ImageView searchButton;
    private View background;
    private ViewGroup historyContent;

    /**
     * Bound to the constructing thread's looper. hideKeyboard posts its delayed task here.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Shared by reference with historyAdapter, so it is only ever changed in place.
     */
    private ArrayList<String> historyList;
    private HistoryAdapter historyAdapter;

    // 搜索回调
    private SearchTextListener searchListener;

    // 菜单按钮回调
    private MenuListener menuListener;

    public SearchToolBar(Context context) {
        this(context, null);
    }

    public SearchToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.search_tool_bar, this);

        historyContent = (ViewGroup) findViewById(R.id.historyContent);

        menuButton = (MaterialMenuView) findViewById(R.id.material_menu_button);
        // Starts as the arrow, which stands for a closed card. showHistory and hideHistory keep
        // the icon in step with the card.
        menuButton.animateState(MaterialMenuDrawable.IconState.ARROW);
        menuButton.setOnClickListener(new DelegatingClickListener(this));

        historyCard = (CardView) findViewById(R.id.cardHistory);
        historyCard.setVisibility(View.GONE);

        background = findViewById(R.id.background);
        background.setOnClickListener(new DelegatingClickListener(this));
        // The card and the dim background start hidden and are always switched together.
        background.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        searchEdit = (EditText) findViewById(R.id.edtSearch);
        searchEdit.setOnClickListener(new DelegatingClickListener(this));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Blank text shows a toast, and
                // non-blank text with no listener does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isNotBlank(getSearchText())) {
                        if (searchListener != null) {
                            hideHistory();
                            hideKeyboard();
                            searchListener.onSearch(getSearchText());
                        }
                    } else {
                        String msg = getResources().getString(R.string.search_input_content_none);
                        ToastBuilder.with(getContext()).setText(msg).show();
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including setSearchText and row taps. showHistory returns
                // early once the card is open or when there are no rows.
                showHistory();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forwards the full text after each edit.
                if (searchListener != null) {
                    searchListener.onTextChanged(s.toString());
                }
            }
        });

        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new DelegatingClickListener(this));

        historyList = new ArrayList<>();
        historyAdapter = new HistoryAdapter();
        historyAdapter.setItems(historyList);
        recyclerView.setAdapter(historyAdapter);
    }

    public void setSearchListener(SearchTextListener listener) {
        searchListener = listener;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /**
     * Null or empty input is ignored. Example: a first call with mode 0 on an empty list sets
     * firstLoad and fills the rows but leaves the card closed. A later call with mode 1 opens the
     * card. Another mode-0 call still stays closed because firstLoad remains true.
     */
    public final void bindHistory(String[] items, int mode) {
        if (items == null || items.length == 0) {
            return;
        }
        // Checked before the list is cleared, so it sees whether anything was bound earlier.
        if (mode == 0 && (historyList == null || historyList.size() <= 0)) {
            firstLoad = true;
        }
        // Refilled in place, so the adapter, which holds this same list, sees the new items.
        historyList.clear();
        Collections.addAll(historyList, items);

        new StringBuilder("SearchToolBar bindData mData:").append(historyList.size());
        LogHub.uprootAll();

        // The mode is set before the redraw because it picks each row's icon and what the icon
        // does.
        historyAdapter.setMode(mode);

        if (mode == 0 && firstLoad) {
            // 如果是第一次加载搜索历史记录,则不显示搜索历史列表
        } else {
            showHistory();
        }
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background:
                hideHistory();
                break;
            case R.id.material_menu_button:
                // The burger means the card is open, so the tap closes it. The arrow means the
                // card is closed, and only then is onNavigate called, if a listener is set.
                if (menuButton.getState() == MaterialMenuDrawable.IconState.BURGER) {
                    hideHistory();
                } else if (menuButton.getState() == MaterialMenuDrawable.IconState.ARROW && menuListener != null) {
                    menuListener.onNavigate();
                }
                break;
            case R.id.edtSearch:
                LogHub.uprootAll();
                EventReporter.reportEvent("");
                showHistory();
                break;
            case R.id.btnSearch:
                // With no listener set, this tap does nothing, not even the blank-text toast.
                if (searchListener != null) {
                    if (StringUtils.isNotBlank(getSearchText())) {
                        hideHistory();
                        hideKeyboard();
                        searchListener.onSearch(getSearchText());
                    } else {
                        String msg = getResources().getString(R.string.search_input_content_none);
                        ToastBuilder.with(getContext()).setText(msg).show();
                    }
                }
                break;
        }
    }

    private String getSearchText() {
        return searchEdit.getText().toString();
    }

    public void setSearchText(String text) {
        searchEdit.setText(text);
    }

    /**
     * 显示历史记录
     */
    private void showHistory() {
        // The card counts as open while VISIBLE, which includes the whole hide animation. Calls
        // during that time return here.
        if (historyCard.getVisibility() == View.VISIBLE || historyAdapter.getSize() == 0) {
            return;
        }
        LogHub.uprootAll();

        // The icon switches to the burger as the card opens, so the next menu tap closes the card
        // instead of navigating.
        menuButton.animateState(MaterialMenuDrawable.IconState.BURGER);
        historyCard.setVisibility(VISIBLE);
        background.setVisibility(View.VISIBLE);
        // Read before the card's layout pass, from the content group's right and bottom edges
        // within its parent.
        final Point anchor = new Point(historyContent.getRight(), historyContent.getBottom());
        // The reveal waits for the next layout so that the card has its size. The listener removes
        // itself first so that it fires once per open.
        historyCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API levels below 16 only offer the older removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < 16) {
                    historyCard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    historyCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Animates from 0 to right plus bottom. For right 1080 and bottom 600 the end
                // value is 1680, which is above the diagonal of about 1235.
                RevealAnimator animator = RevealAnimations.createReveal(historyCard, 0, anchor.x + anchor.y);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(770);
                animator.start();


            }
        });

    }

    /**
     * 隐藏历史记录
     */
    public final void hideHistory() {
        // Public so that callers outside this view can close the card. A GONE card is already
        // closed.
        if (historyCard == null) return;
        if (historyCard.getVisibility() == View.GONE) return;
        LogHub.uprootAll();

        // The icon returns to the arrow at once, while the card stays VISIBLE until the end
        // callback runs.
        menuButton.animateState(MaterialMenuDrawable.IconState.ARROW);

        final Point anchor = new Point(historyContent.getRight(), historyContent.getBottom());
        try {
            if (historyCard != null) {
                // The values run in reverse of the open, from right plus bottom down to 0, in 570
                // ms.
                RevealAnimator animator = RevealAnimations.createReveal(historyCard, anchor.y + anchor.x, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(570);

                // The card and background become GONE only when this callback fires.
                animator.addEndListener(new HideAnimationListener());
                animator.start();
            }
        } catch (Throwable e) {
            LogHub.enableTrees();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not checked, so both the down event and the up event of a back press
        // are consumed while the card is visible.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && historyCard.getVisibility() == View.VISIBLE) {
            hideHistory();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Runs 700 ms later. The callers close the card before this and call the listener right
        // after, so both happen before the keyboard is hidden. The keyboard is hidden only if a
        // text input is active.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        }, 700);
    }

    /**
     * Receives every edit and each submitted query. Taps on history rows and their search icons
     * also arrive through onSearch.
     */
    public interface SearchTextListener {

        void onTextChanged(String content);

        void onSearch(String content);
    }

    /**
     * Called only when the icon shows the arrow, meaning the card is closed.
     */
    public interface MenuListener {

        void onNavigate();
    }

    /**
     * Holds the toolbar's history list by reference. Mode 0 gives each row a delete icon, and any
     * other mode gives it a search icon.
     */
    private final class HistoryAdapter extends RecyclerView.Adapter {

        private int mode; // 展示的模式
        private ArrayList<String> items;

        HistoryAdapter() {
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getSize() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_tool_bar_item, parent, false);
            HistoryViewHolder viewHolder = new HistoryViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            // Reads the row straight from the list, so the list must not shrink without a matching
            // notify call.
            String content = items.get(position);

            new StringBuilder("SearchToolBar onBindViewHolder ").append(mode).append(" ").append(content);
            LogHub.uprootAll();
            viewHolder.nameView.setText(content);
            viewHolder.iconView.setImageDrawable(mode == 0 ? viewHolder.deleteIcon : viewHolder.searchIcon);
            // A row tap fills the field, which fires the TextWatcher while the card is still open.
            // It then closes the card, schedules the keyboard hide and sends the trimmed text to
            // onSearch.
            viewHolder.itemView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = viewHolder.nameView.getText().toString().trim();
                    searchEdit.setText(content);
                    if (searchListener != null) {
                        hideHistory();
                        hideKeyboard();
                        searchListener.onSearch(content);
                    }
                }
            }));
            // In mode 0 the icon deletes its row. In other modes it repeats the row tap.
            if (mode == 0) {
                viewHolder.iconView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = viewHolder.nameView.getText().toString().trim();
                        // The position is read at tap time, so it accounts for rows removed since
                        // this bind. The text passed is the trimmed text shown on the row.
                        removeItem(holder.getAdapterPosition(), content);
                    }
                }));
            } else {
                viewHolder.iconView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = viewHolder.nameView.getText().toString().trim();
                        searchEdit.setText(content);
                        if (searchListener != null) {
                            hideHistory();
                            hideKeyboard();
                            searchListener.onSearch(content);
                        }
                    }
                }));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Updates both the stored history and the visible list. Example: with items [a, b, c],
         * deleting b at position 1 removes b from storage, leaves [a, c] and animates row 1 away.
         * Deleting the last remaining row closes the card.
         */
        public final void removeItem(int position, String item) {
            Object[] logArgs = {position, item};
            LogHub.uprootAll();

            (new Object[1])[0] = item;
            LogHub.uprootAll();
            // A blank name skips storage and is only removed from the visible list.
            if (!StringUtils.isBlank(item)) {
                // Loads the saved list under the searchhistory key. The rest is written back under
                // the same key as a JSON array string and then committed.
                ArrayList<String> history = SearchHistory.getSearchHistory("searchhistory");

                if (history.contains(item)) {
                    // remove(Object) drops only the first equal entry.
                    history.remove(item);
                }

                JSONArray array = new JSONArray();
                for (String i : history) {
                    array.put(i);
                }

                PreferenceWrapper.getInstance().writeBytes("searchhistory", array.toString().getBytes(), true);
                PreferenceWrapper.getInstance().commit();
            }

            // Removes the first equal string. position must refer to that same row so the removal
            // animation matches the data.
            items.remove(item);
            notifyItemRemoved(position);

            // Once the last row is gone, the card closes instead of staying open empty.
            if (items.size() == 0) {
                hideHistory();
            }
        }

        private final class HistoryViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public ImageView iconView;

            /**
             * Each holder loads both icons once, so binding only swaps between them.
             */
            public Drawable searchIcon = getResources().getDrawable(R.drawable.global_find_b);
            public Drawable deleteIcon = getResources().getDrawable(R.drawable.global_delete_grey);

            public HistoryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txtTittle);
                iconView = (ImageView) itemView.findViewById(R.id.imgBtn);
            }
        }
    }

    /**
     * Hides the card and background together, which lets the next showHistory pass its visibility
     * check.
     */
    private final class HideAnimationListener implements RevealAnimator.EndCallback {

        @Override
        public void onEnd() {
            historyCard.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
        }
    }

}
