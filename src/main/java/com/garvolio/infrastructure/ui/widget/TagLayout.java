/*
 * Lays out tag chips in horizontal rows stacked inside this container, wrapping to a new row when
 * a chip would pass the screen width. Callers supply the list through setSrcTags, or convert one
 * with setEditableTags or setNormalTags. The views only change when refreshTags runs, and it
 * rebuilds every row from scratch. Each tag's type picks the chip layout, and the tag's ListItem
 * is stored on its view so onClick can read it back and route the click to the registered
 * listeners. singleShow and scrollable, set before a refresh, decide what happens when a chip
 * would overflow a row.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 标签容器
 */
public class TagLayout extends LinearLayout implements View.OnClickListener {
    private boolean singleShow = false;                     // 是否只显示一行
    /**
     * Only read when singleShow is true: then an overflowing chip is still appended to the single
     * row instead of ending the layout.
     */
    private boolean scrollable = false;

    private Paint paint;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list; the setters replace it wholesale, and this class never adds to or
     * removes from it.
     */
    private ArrayList<ListItem> srcTags = new ArrayList<>(new HashSet<ListItem>());
    /**
     * Shared by every type 3 chip; its bounds are set once in init to the icon's intrinsic size.
     */
    private Drawable deleteIcon;
    private TagItemClickListener itemClickListener;
    private TagSingleSelectListener singleSelectListener;


    public TagLayout(Context context) {
        super(context);
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public ArrayList<ListItem> getSrcTags() {
        return srcTags;
    }


    /**
     * Stores the list without rebuilding anything; refreshTags must run afterwards to show it, and
     * a null list makes refreshTags return immediately.
     */
    public void setSrcTags(ArrayList<ListItem> list) {
        srcTags = list;
    }


    /**
     * Called by all three constructors, so inflater, paint and deleteIcon are ready before any
     * refresh.
     */
    private void init(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.paint = new Paint();
        this.deleteIcon = this.getResources().getDrawable(R.drawable.post_floor_delete_icon);
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
    }

    /**
     * Clears all rows, then measures each chip with paint and places it in the current row or a
     * new one. Widths are summed by hand rather than taken from measured views, because the chips
     * have not been laid out yet.
     */
    public final void refreshTags() {
        if (this.srcTags == null) {
            return;
        }

        this.removeAllViews();
        int sum = 0;
        // Uses the screen width less this view's own horizontal padding, not the view's measured
        // width, so it also works before the first layout pass.
        int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_item_tag);
        LinearLayout layout = createRow();
        addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //每一个视图的参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by every chip, giving each the same margin on all four
        // sides.
        params.bottomMargin = padding;
        params.topMargin = padding;
        params.rightMargin = padding;
        params.leftMargin = padding;

        Iterator<ListItem> tagIterator = this.srcTags.iterator();
        TextView itemView = null;
        int k = 0;
        while (tagIterator.hasNext()) {
            ListItem next = tagIterator.next();
            // k is the extra width of a trailing delete icon; it is reset for each tag so only
            // types 3 and 5 add it.
            k = 0;
            switch (next.type) {
                case 1:
                    itemView = (TextView) inflater.inflate(R.layout.tag_add_holder, null);
                    break;
                case 2:
                    itemView = (TextView) inflater.inflate(R.layout.tag_normal_holder, null);
                    break;
                case 3:
                    k = deleteIcon.getIntrinsicWidth();
                    itemView = (TextView) inflater.inflate(R.layout.tag_edit_holder, null);
                    itemView.setCompoundDrawables(null, null, this.deleteIcon, null);
                    break;
                case 4:
                    itemView = (TextView) inflater.inflate(R.layout.tag_add_floor_holder, null);
                    break;
                case 5:

                    // Type 5 gets its own drawable so its left bound of 4 does not change the
                    // shared deleteIcon used by type 3.
                    Drawable delete = this.getResources().getDrawable(R.drawable.post_floor_delete_icon);
                    delete.setBounds(4, 0, delete.getIntrinsicWidth(), delete.getIntrinsicHeight());

                    k = delete.getIntrinsicWidth();
                    itemView = (TextView) inflater.inflate(R.layout.tag_edit_floor_holder, null);
                    itemView.setCompoundDrawables(null, null, delete, null);

                    break;

                default:
                    // An unknown type ends the whole refresh with an exception, leaving only the
                    // rows built so far.
                    throw new IllegalStateException();
            }

            if (itemView == null) {
                return;
            }

            // onClick reads this ListItem back from the view to decide how to dispatch.
            itemView.setTag(next);
            itemView.setSelected(next.visible);
            itemView.setOnClickListener(new DelegatingClickListener(this));
            this.paint.setTextSize(itemView.getTextSize());
            String label = next.key;
            // Text width plus the chip's inner padding plus both side margins plus the icon width.
            // For example, text 40, paddings 10 and 10, margin 8 and no icon give 40 + 20 + 16 + 0
            // = 76.
            int addWidth = (int) (this.paint.measureText(label) + itemView.getPaddingRight() + itemView.getPaddingLeft() + padding * 2) + k;
            addWidth += itemView.getCompoundDrawablePadding();        //如果有删除按钮，额外的计算添加删除按钮的宽度
            itemView.setText(label);

            // With width 300, a running sum of 250 and a chip of 76, the total 326 overflows. Then
            // a new row starts if singleShow is false, the loop stops if only singleShow is set,
            // and the chip stays on the same row if both flags are set.
            if (sum + addWidth > width) {
                if (!singleShow) {
                    layout = createRow();
                    addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    sum = 0;
                } else if (!scrollable) {
                    break;
                }
            }
            layout.addView(itemView, params);            //添加每一个view
            sum += addWidth;

        }

        this.requestLayout();
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }


    /**
     * Rebuilds the list for edit mode: non-pinned tags become type 3 chips with a delete icon, and
     * pinned tags keep a plain look; then the layout is refreshed at once.
     */
    public final void setEditableTags(ArrayList<ListItem> mDatas) {
        ArrayList<ListItem> arr = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            ListItem item = mDatas.get(i);
            if (!item.pinned) {
                arr.add(new ListItem(3, item.key, item.visible));
            } else {
                // A pinned tag stays type 1 only if it already was; every other pinned tag becomes
                // type 2, so types 4 and 5 never come out of this conversion.
                if (item.type == 1) {
                    arr.add(new ListItem(1, item.key, item.visible, (byte) 0));
                } else {
                    arr.add(new ListItem(2, item.key, item.visible, (byte) 0));
                }
            }
        }

        this.srcTags = arr;
        refreshTags();
    }


    /**
     * 把可编辑的tag转换为普通的tag显示
     */
    public final void setNormalTags(ArrayList<ListItem> mDatas) {
        // Same conversion as setEditableTags, except that non-pinned tags become plain type 2
        // chips without the delete icon.
        ArrayList<ListItem> arr = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            ListItem item = mDatas.get(i);
            if (!item.pinned) {
                arr.add(new ListItem(2, item.key, item.visible));
            } else {
                if (item.type == 1) {
                    arr.add(new ListItem(1, item.key, item.visible, (byte) 0));
                } else {
                    arr.add(new ListItem(2, item.key, item.visible, (byte) 0));
                }
            }
        }
        this.srcTags = arr;
        refreshTags();
    }


    @Override
    public void onClick(View v) {
        // Types 1 and 4 report an add click, type 2 a selection, and types 3 and 5 an edit click;
        // any other type is ignored.
        ListItem tag = (ListItem) v.getTag();
        switch (tag.type) {
            case 1:
            case 4:
                if (itemClickListener != null) {
                    itemClickListener.onAddClick(v);
                }
                break;
            case 2:
                if (itemClickListener != null) {
                    // Passes the item's visible value unchanged; this view does not toggle it or
                    // the chip's selected state, so the listener must update the item and refresh.
                    itemClickListener.onTagSelectedChange(tag.visible, tag);
                }
                if (singleSelectListener != null) {
                    // Type 2 chips notify this listener as well as itemClickListener when both are
                    // set.
                    singleSelectListener.onSingleSelect(tag);
                }
                break;
            case 3:
            case 5:
                if (itemClickListener != null) {
                    itemClickListener.onEditClick(tag);
                }
                break;

            default:
                break;
        }
    }

    public void setTagItemClick(TagItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置只能单个选中
     */
    public void setTagSingleSelect(TagSingleSelectListener listener) {
        this.singleSelectListener = listener;
    }

    /**
     * The callbacks onClick uses for the add, edit and plain chip types.
     */
    public interface TagItemClickListener {
        void onAddClick(View v);

        void onEditClick(ListItem item);

        void onTagSelectedChange(boolean isSelect, ListItem item);

    }

    public interface TagSingleSelectListener {
        void onSingleSelect(ListItem item);
    }


    /**
     * 设置是否只显示一行
     */
    public void setIsSingleShow(boolean b) {
        // Takes effect on the next refreshTags, as does setScrollable.
        singleShow = b;
    }

    public void setScrollable(boolean b) {
        scrollable = b;
    }
}
