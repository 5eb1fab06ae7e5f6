/*
 * Adapter for the share sheet's menu rows: each position shows a MenuItemObj's icon and title in a
 * MenuItemHolder and animates in when bound. Binding fades the item from transparent to opaque and
 * slides it up with a rebound spring from a spring system owned by the adapter, with later
 * positions starting later. Click handling comes from the base adapter; ShareDialog reads the
 * holder's menuItem to decide what a tap does.
 */
package com.garvolio.oops.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.share.model.MenuItemObj;

public final class ShareMenuAdapter
        extends BaseListAdapter {


    /**
     * One spring system per adapter; each bind adds a new spring to it.
     */
    com.facebook.rebound.SpringSystem spring = com.facebook.rebound.SpringSystem.create();

    public ShareMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.share_item_holder, parent, false);
        return new MenuItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.bindData(items.get(position), position);
        // The item starts hidden and pushed down, so it appears only as the animations below run.
        com.nineoldandroids.view.ViewHelper.setAlpha(viewHolder.itemView, 0.0F);
        com.nineoldandroids.view.ViewHelper.setTranslationY(viewHolder.itemView, 300);
        // Tension 10 and friction 15; a new spring on every bind, so rebinding a recycled holder
        // replays the entrance.
        final com.facebook.rebound.Spring itemSpring = spring.createSpring().setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(10, 15));
        itemSpring.addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                // Spring value 0 maps to 500 px down and 1 to 0, e.g. 0.5 gives 250, so the item
                // rises as the spring moves to its end value 1.
                float mappedValue = (float) com.facebook.rebound.SpringUtil.mapValueFromRangeToRange((float) spring.getCurrentValue(), 0, 1, 500, 0);
                com.nineoldandroids.view.ViewHelper.setTranslationY(viewHolder.itemView, mappedValue);
            }
        });
        ValueAnimator va = ObjectAnimator.ofFloat(0, 1);

        va.setDuration(200);
        // Staggers items by 30 ms per adapter position, e.g. position 4 waits 120 ms.
        va.setStartDelay(viewHolder.getAdapterPosition() * 30);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                viewHolder.itemView.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The slide begins when the fade begins, so both share the stagger delay.
                itemSpring.setEndValue(1);
            }
        });
        va.start();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class MenuItemHolder
            extends BaseViewHolder {

        /**
         * Read by ShareDialog's click listener; left unchanged when bindData gets a null or
         * non-MenuItemObj model.
         */
        MenuItemObj menuItem;

        ImageView logoView;
        TextView nameView;

        public MenuItemHolder(View view) {
            super(view);

            logoView = (ImageView) view.findViewById(R.id.imgLogo);
            nameView = (TextView) view.findViewById(R.id.txtName);
        }

        @Override
        public void bindData(Object model, int position) {
            if (model != null && model instanceof MenuItemObj) {
                menuItem = (MenuItemObj) model;
                logoView.setImageResource(menuItem.drawable);
                nameView.setText(menuItem.title);
            }
        }
    }
}
