/*
 * A search bar view that shows place suggestions (Tip objects) in a card below the text field. It
 * reports typing, submitted searches and chosen suggestions to one SearchListener. The constructor
 * inflates the layout and connects each child view to this class's onClick or to inline listeners.
 * bindTips refills the same ArrayList that the constructor handed to TipAdapter, so the toolbar
 * and the adapter read one list. showHistory opens the card and hideHistory closes it, each with a
 * reveal animation, and the card's visibility serves as the open flag.
 */
package com.garvolio.oops.search.widget;

import android.content.Context;
import android.graphics.Point;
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

import com.amap.api.services.help.Tip;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.search.widget.reveal.RevealAnimations;
import com.garvolio.oops.search.widget.reveal.RevealAnimator;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索工具栏
 */
public class SearchMapToolBar extends RelativeLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private EditText searchEdit;
    private CardView historyCard;
    private ImageView searchButton;
    private View background;
    private ViewGroup historyContent;

    /**
     * Bound to the looper of the thread that constructs the view, so the delayed task in
     * hideKeyboard runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    private TipAdapter tipAdapter;
    /**
     * Created once in the constructor and given to the adapter. bindTips changes it in place, so
     * it must stay the same instance.
     */
    private ArrayList<Tip> tips;

    // 搜索回调
    private SearchListener searchListener;

    public SearchMapToolBar(Context context) {
        this(context, null);
    }

    public SearchMapToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchMapToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this layout itself, so each findViewById below searches the newly inflated
        // children.
        inflate(context, R.layout.search_map_tool_bar, this);

        historyContent = (ViewGroup) findViewById(R.id.historyContent);

        historyCard = (CardView) findViewById(R.id.cardHistory);
        // The card and the dim background start hidden. showHistory and HideAnimationListener
        // always switch them together.
        historyCard.setVisibility(View.GONE);

        background = findViewById(R.id.background);
        // Tapping outside the card reaches onClick, which closes the card.
        background.setOnClickListener(new DelegatingClickListener(this));
        background.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        searchEdit = (EditText) findViewById(R.id.edtSearch);
        searchEdit.setOnClickListener(new DelegatingClickListener(this));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true. Blank text
                // shows a toast, and non-blank text with no listener set does nothing.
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
                // Runs on every change, including setSearchText and a tip tap. showHistory returns
                // early while the card is open or no tips are bound, so typing opens the card only
                // once.
                showHistory();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forwards the full text after each edit, whether it was typed or set in code.
                if (searchListener != null) {
                    searchListener.onTextChanged(s.toString());
                }
            }
        });

        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new DelegatingClickListener(this));

        tips = new ArrayList<>();
        tipAdapter = new TipAdapter();
        tipAdapter.setTips(tips);
        recyclerView.setAdapter(tipAdapter);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    /**
     * Null or empty input is ignored, which keeps the previous tips and the card as they were.
     * Otherwise the shared list is refilled and the card opened. showHistory already sees the new
     * size because getSize reads the same list, and then every row is redrawn.
     */
    public final void bindTips(List<Tip> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        tips.clear();
        tips.addAll(items);

        new StringBuilder("SearchToolBar bindData mData:").append(tips.size());
        LogHub.uprootAll();

        tipAdapter.setHistoryMode();

        showHistory();
        tipAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case matches one of the three views registered in the constructor with this
            // listener.
            case R.id.background:
                hideHistory();
                break;
            case R.id.edtSearch:
                LogHub.uprootAll();
                EventReporter.reportEvent("");
                showHistory();
                break;
            case R.id.btnSearch:
                // With no listener set, this tap does nothing, not even the blank-text toast that
                // the keyboard action shows.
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
        // The card counts as open while VISIBLE, and it stays VISIBLE through the hide animation.
        // Calls made during that animation return here.
        if (historyCard.getVisibility() == View.VISIBLE || tipAdapter.getSize() == 0) {
            return;
        }
        LogHub.uprootAll();

        historyCard.setVisibility(VISIBLE);
        background.setVisibility(View.VISIBLE);
        // Captured now, before the card's next layout pass, from the content group's right and
        // bottom edges within its parent.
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
                // value is 1680, and a sum of two sides is never below the diagonal, which here is
                // about 1235.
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
    private void hideHistory() {
        // GONE means the card is already closed, so there is nothing to animate.
        if (historyCard == null) return;
        if (historyCard.getVisibility() == View.GONE) return;
        LogHub.uprootAll();

        // The values run in reverse of the open, from right plus bottom down to 0, in 570 ms
        // instead of 770 ms.
        final Point anchor = new Point(historyContent.getRight(), historyContent.getBottom());
        try {
            if (historyCard != null) {
                RevealAnimator animator = RevealAnimations.createReveal(historyCard, anchor.y + anchor.x, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(570);

                // The card and background become GONE only when this callback runs at the end of
                // the animation.
                animator.addEndListener(new HideAnimationListener());
                animator.start();
            }
        } catch (Throwable e) {
            LogHub.enableTrees();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not checked, so both the down event and the up event of one back press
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
        // Runs 700 ms later. The callers run hideHistory before this and call the listener right
        // after, so both happen before the keyboard is hidden. The isAcceptingText check skips the
        // hide when no text input is active.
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
     * onTextChanged fires after every edit, including edits made in code. When a tip is tapped,
     * onTextChanged arrives before onTipSelected.
     */
    public interface SearchListener {

        void onTextChanged(String content);

        void onSearch(String content);

        void onTipSelected(Tip tip);
    }

    /**
     * Shows each Tip as its name and district and turns a row tap into a tip selection. It holds
     * the toolbar's list by reference.
     */
    private final class TipAdapter extends RecyclerView.Adapter {

        private int mode; // 展示的模式

        private ArrayList<Tip> tips;

        TipAdapter() {
        }

        public void setTips(ArrayList<Tip> items) {
            this.tips = items;
        }

        public void setHistoryMode() {
            mode = 1;
        }

        /**
         * Null-tolerant count used by showHistory. getItemCount reads the list directly.
         */
        public int getSize() {
            return tips == null ? 0 : tips.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_map_tool_bar_item, parent, false);
            TipViewHolder viewHolder = new TipViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final TipViewHolder viewHolder = (TipViewHolder) holder;
            // A position at or past the list size leaves the recycled row showing its old content.
            if (position < tips.size()) {
                final Tip tip = tips.get(position);

                String content = tip.getName();

                new StringBuilder("SearchToolBar onBindViewHolder ").append(mode).append(" ").append(content);
                LogHub.uprootAll();
                viewHolder.nameView.setText(content);
                viewHolder.districtView.setText(tip.getDistrict());
                // The Tip is stored on the row, so a tap reports the tip from the latest bind of
                // that row.
                viewHolder.itemView.setTag(tip);
                // Each bind replaces the recycled row's previous click listener.
                viewHolder.itemView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = viewHolder.nameView.getText().toString().trim();
                        // Setting the text fires the TextWatcher. showHistory returns early
                        // because the card is still open, and the listener receives onTextChanged
                        // with the name before onTipSelected.
                        searchEdit.setText(content);
                        // Without a listener, the name is still filled in, but the card stays
                        // open.
                        if (searchListener != null) {
                            hideHistory();
                            hideKeyboard();
                            searchListener.onTipSelected((Tip) v.getTag());
                        }
                    }
                }));
            }
        }

        @Override
        public int getItemCount() {
            return tips.size();
        }

        private final class TipViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView districtView;

            public TipViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txtTittle);
                districtView = (TextView) itemView.findViewById(R.id.txtDitrict);
            }
        }
    }

    /**
     * Hides both views together, which lets the next showHistory pass its visibility check.
     */
    private final class HideAnimationListener implements RevealAnimator.EndCallback {

        @Override
        public void onEnd() {
            historyCard.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
        }
    }

}
