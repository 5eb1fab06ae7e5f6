/*
 * Base class for topic rows that choose a topic. The whole item view is clickable, and subclasses
 * fill topicName in bindData. A click broadcasts the name and moves on, but only when a host
 * fragment has been set through setFragment; without it, clicks do nothing.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;

public class TopicNavHolder extends BaseViewHolder implements View.OnClickListener {

    protected BaseFragment fragment;

    public final void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public TopicNavHolder(View view) {
        super(view);
        view.setOnClickListener(new DelegatingClickListener(this));
    }

    protected String topicName;

    @Override
    public void bindData(Object model, int position) {

    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            // 发送话题选中事件，并带着话题名打开新页面后关闭当前页面
            RequestFragment f = new RequestFragment();
            f.putStringData(topicName);
            // Event 70000 is posted with the name before the new fragment is shown and the current
            // page closed; if nothing was bound yet, topicName is still null and is posted as is.
            EventBus.getInstance().post(70000, topicName);
            fragment.showFragmentAt(-1, f);
            fragment.closePage();
        }
    }
}
