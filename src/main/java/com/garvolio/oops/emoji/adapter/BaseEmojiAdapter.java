/*
 * Supplies a BaseAdapter over a list of EmojiInfoWrapper items and leaves the row layout, holder
 * creation and binding to subclasses. getView inflates a row only when no recycled view is offered
 * and stores the subclass holder in the view's tag. On reuse it reads the holder back, so
 * createHolder runs once per inflated row while bindHolder runs on every call.
 */
package com.garvolio.oops.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvolio.oops.emoji.model.EmojiInfoWrapper;

import java.util.List;

/**
 * 特殊符号Adapter基类
 *
 * @param <T> ViewHolder类型
 */
public abstract class BaseEmojiAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Kept by reference and read by subclasses in bindHolder, which index it by position.
     */
    protected List<EmojiInfoWrapper> items;

    public BaseEmojiAdapter(Context context, List<EmojiInfoWrapper> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id follows its place in the list.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Unchecked cast: a recycled view must carry the holder this adapter's createHolder
            // put in its tag.
            holder = (T) convertView.getTag();
        }

        bindHolder(holder, position);

        return convertView;
    }

    protected abstract int getLayoutId();

    protected abstract T createHolder(View view);

    protected abstract void bindHolder(T holder, int position);
}
