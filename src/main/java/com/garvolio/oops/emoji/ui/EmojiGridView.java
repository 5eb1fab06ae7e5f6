/*
 * Emoji grid page in two styles built by its factory methods: a compact seven-column grid and a
 * spacious four-column grid. Taps in either style reach the EmojiSelectListener through
 * onItemClick. In spacious style, a long press on an emoji with a gif URL opens an
 * EmojiPreviewPopup and sets gifShowing. While gifShowing is set, onTouchEvent stops the parent
 * from intercepting, moves the preview to the gif emoji under the finger, and closes it on release
 * or cancel. The expanded flag makes onMeasure size the grid to its full content height.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.model.EmojiInfo;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;

/**
 * Paged grid of the emoji panel, used for both large and small emoji pages.
 */
public class EmojiGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Kept from construction so the touch handlers can create the preview popup.
     */
    private Context context;

    /**
     * Holds a PanelStyle constant, and only SPACIOUS enables previews and consumes long clicks;
     * the default zero fails every SPACIOUS check, just as COMPACT does.
     */
    private int panelStyle;

    /**
     * Created by the first preview and then reused: a long click replaces it, while a drag only
     * updates its image and anchor.
     */
    private EmojiPreviewPopup gifPreview;

    /**
     * Holds the adapter position the preview shows, or -1 before any preview; a drag updates the
     * popup only when the finger reaches a different position.
     */
    private int lastPosition = -1;

    /**
     * True while a long-press preview is active; ACTION_MOVE reads it to decide whether to track
     * the finger.
     */
    private boolean gifShowing;
    /**
     * When true, onMeasure reports the grid's full content height instead of the height it was
     * offered.
     */
    private boolean expanded;
    private EmojiSelectListener emojiSelectListener;

    public EmojiGridView(Context context) {
        super(context);
        init(context);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Measure with the full content height so the grid shows all of its rows
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // MEASURED_SIZE_MASK is the largest size a measure spec can carry, so AT_MOST with it
            // lets GridView grow to fit every row.
            super.onMeasure(widthMeasureSpec, expandSpec);

            // Writing the measured height into the layout params keeps later passes at that
            // height; this needs layout params to be set already, as both factory methods do.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass; nothing here requests one.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Creates a grid showing one page of large emoji.
     */
    public static EmojiGridView createLargeGrid(Context context) {
        // Spacious style: four stretched columns with 8dp between rows, matching the parent in
        // both directions.
        EmojiGridView gridView = new EmojiGridView(context);
        gridView.setPanelStyle(PanelStyle.SPACIOUS);
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(ScreenUtil.dpToPx(context, 8.0F));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setStretchMode(STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setBackgroundResource(R.color.oops_6);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setGravity(Gravity.CENTER);
        return gridView;
    }

    /**
     * Creates a grid showing one page of small emoji.
     */
    public static EmojiGridView createSmallGrid(Context context) {
        // Compact style: seven stretched columns with 3dp between columns; the height wraps
        // content.
        EmojiGridView gridView = new EmojiGridView(context);
        gridView.setPanelStyle(PanelStyle.COMPACT);
        gridView.setNumColumns(7);
        gridView.setBackgroundResource(R.color.oops_6);
        gridView.setHorizontalSpacing(ScreenUtil.dpToPx(context, 3.0F));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setStretchMode(STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setGravity(Gravity.CENTER);
        return gridView;
    }

    /**
     * Both constructors call this. The grid handles its own item clicks and long clicks, so
     * replacing either listener from outside removes that handling.
     */
    private void init(Context context) {
        this.context = context;
        setOnItemLongClickListener(this);
        setOnItemClickListener(this);
        this.setHapticFeedbackEnabled(true);
        // A fully transparent selector hides the default pressed highlight.
        this.setSelector(new ColorDrawable(0x00000000));
    }

    /**
     * Sets the panel style, see {@link PanelStyle}.
     */
    public void setPanelStyle(int style) {
        this.panelStyle = style;
    }

    /**
     * Previews work only in spacious style. Every event still reaches super.onTouchEvent, so
     * normal click, long-press and scroll detection keep working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (panelStyle == PanelStyle.SPACIOUS) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                    LogHub.disableTrees();
                    // A cancelled gesture closes any open preview and lets the parent intercept again
                    if (gifPreview != null && gifPreview.isShowing()) {
                        gifPreview.dismiss();
                    }
                    gifShowing = false;
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_UP:
                    LogHub.disableTrees();
                    if (gifPreview != null && gifPreview.isShowing()) {
                        gifPreview.dismiss();
                        gifShowing = false;
                    }
                    // Releasing the intercept lets the parent swipe again, and setSelected(false)
                    // clears the selected state set by the long click.
                    requestDisallowInterceptTouchEvent(false);
                    setSelected(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogHub.disableTrees();
                    if (gifShowing) {
                        // While a preview is up the parent may not intercept, so a sideways drag
                        // moves the preview instead of scrolling the parent.
                        requestDisallowInterceptTouchEvent(true);
                        int pos = pointToPosition((int) event.getX(), (int) event.getY());
                        LogHub.disableTrees();

                        if (lastPosition != pos) {
                            // pointToPosition gives an adapter position, but getChildAt needs an
                            // index among visible children: with first visible position 4,
                            // position 6 is child 2. A point off any item gives -1, which becomes
                            // a negative index, so getChildAt returns null and nothing changes.
                            int effectViewPos = pos - getFirstVisiblePosition();
                            View currentItem = getChildAt(effectViewPos);
                            if (currentItem != null) {
                                Adapter adapter = getAdapter();
                                Object item = adapter.getItem(pos);
                                if (item instanceof EmojiInfoWrapper) {
                                    EmojiInfoWrapper info = (EmojiInfoWrapper) item;
                                    if (info != null && info.emojiInfo instanceof EmojiInfo) {
                                        EmojiInfo detail = (EmojiInfo) info.emojiInfo;
                                        if (StringUtils.isNotBlank(detail.gifUrl)) {
                                            new StringBuilder("----ACTION_MOVE-----\u663e\u793a---").append(info.toString());
                                            LogHub.disableTrees();
                                            setSelection(pos);
                                            if (gifPreview == null) {
                                                gifPreview = EmojiPreviewPopup.create(context, currentItem, detail.gifUrl);
                                                gifPreview.show();
                                            } else {
                                                // Reusing the popup moves it to the new item's view
                                                // rather than opening a second window.
                                                gifPreview.updateImage(detail.gifUrl, currentItem);
                                            }
                                            lastPosition = pos;
                                            gifShowing = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without an active preview, moves are left to the parent and to normal
                        // scrolling.
                        requestDisallowInterceptTouchEvent(false);
                        gifShowing = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only spacious style consumes long clicks. There, a gif emoji opens a fresh preview anchored
     * at the pressed item and sets gifShowing, so the following ACTION_MOVE events track the
     * finger. Compact grids return false and leave the long click unhandled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogHub.disableTrees();
        if (panelStyle == PanelStyle.SPACIOUS) {
            Object item = parent.getItemAtPosition(position);
            setSelected(true);
            requestFocusFromTouch();
            setSelection(position);
            if (item instanceof EmojiInfoWrapper) {
                EmojiInfoWrapper info = (EmojiInfoWrapper) item;
                if (info != null && info.emojiInfo != null) {
                    if (info.emojiInfo instanceof EmojiInfo) {
                        EmojiInfo detail = (EmojiInfo) info.emojiInfo;
                        if (StringUtils.isNotBlank(detail.gifUrl)) {
                            // Any open preview is closed first so only one popup window exists at
                            // a time.
                            if (gifPreview != null && gifPreview.isShowing()) {
                                gifPreview.dismiss();
                            }
                            new StringBuilder("----ACTION_MOVE-----\u663e\u793a---").append(info.toString());
                            LogHub.disableTrees();
                            gifPreview = EmojiPreviewPopup.create(context, view, detail.gifUrl);
                            gifPreview.show();

                            lastPosition = position;
                            gifShowing = true;
                        }
                    }
                }
            }

        }
        return panelStyle == PanelStyle.SPACIOUS;
    }

    /**
     * Both styles deliver taps here; a tap does nothing if the item is not an EmojiInfoWrapper or
     * no listener is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogHub.disableTrees();
        Adapter adapter = getAdapter();
        Object item = adapter.getItem(position);
        if (item instanceof EmojiInfoWrapper) {
            if (emojiSelectListener != null) {
                EmojiInfoWrapper info = (EmojiInfoWrapper) item;
                emojiSelectListener.onEmojiSelected(info);
            }
        }
    }

    /**
     * Sets the callback for selected emoji.
     */
    public void setEmojiPanelSelectListener(EmojiSelectListener emojiSelectListener) {
        // The listener is read on each tap, so it can be set or replaced at any time.
        this.emojiSelectListener = emojiSelectListener;
    }

    /**
     * Integer style constants for setPanelStyle; the protected constructor limits instantiation to
     * the package and subclasses.
     */
    public static final class PanelStyle {

        public static final int COMPACT = 1;
        public static final int SPACIOUS = 2;
        private static final int[] VALUES = {COMPACT, SPACIOUS};

        protected PanelStyle() {
            super();
        }

    }

    /**
     * True from a long-press preview until release or cancel, so a container can tell that a
     * preview drag is in progress.
     */
    public final boolean isGifShowing() {
        return gifShowing;
    }


}
