/*
 * Post row used in topic lists: it reuses PostViewHolder, turns on showing the group name, and
 * reports a fixed statistics event with a fixed label each time the post is clicked.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;

import com.garvolio.oops.group.post.PostViewHolder;
import com.garvolio.oops.stat.EventReporter;

public final class TopicEntryHolder extends PostViewHolder {

    public TopicEntryHolder(View itemView) {
        super(itemView);
        this.showGroupName = true;
    }

    @Override
    protected final void onPostClicked() {
        EventReporter.reportEvent("团入口点击统计2.0", "话题-话题来源进入");
    }
}
