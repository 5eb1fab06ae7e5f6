/*
 * Adapter for GroupPostReportFragment's list of reported posts. appendPosts turns each Post into a
 * GroupPostWrapper with a linkified title and content, a background stroked in the group color,
 * and the user's star drawable and name color. It adds each wrapper as a type 1 row followed by a
 * type 3 divider. Both report callbacks use it, so the first and later pages look alike.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.LineHeightHolder;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.post.PostViewHolder;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.topic.TopicLinkifier;

import java.util.List;

/**
 * The reported posts of a group, shown as post cards (type 1) with divider rows (type 3), the
 * same cards as the group's post list.
 */
final class PostReportAdapter extends MultiTypeAdapter {

    private final GroupPostReportFragment fragment;

    PostReportAdapter(GroupPostReportFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new PostViewHolder(inflater.inflate(R.layout.group_post_general_area_layout, parent, false));
        }
        // Every type other than 1, which in practice means the type 3 dividers, gets a plain
        // divider row.
        return new LineHeightHolder(inflater.inflate(R.layout.common_line_between_module, parent, false));
    }

    /**
     * Adds one card and one divider per post, built as the group's post list builds them.
     */
    static void appendPosts(Context context, List<TypedItem> items, List<Post> posts) {
        // A null page adds nothing, which ReportListCallback then treats as an empty list.
        if (posts == null) {
            return;
        }
        // One color is read per call and shared by every post in the page.
        int color = context.getResources().getColor(R.color.oops_2);
        for (Post post : posts) {
            GroupPostWrapper wrapper = new GroupPostWrapper();
            wrapper.groupColor = color;
            wrapper.post = post;
            wrapper.postTitle = TopicLinkifier.linkify(context, post.title);
            wrapper.postContent = TopicLinkifier.linkify(context, post.content);
            // mutate gives this post its own drawable state, so setting the stroke does not alter
            // other drawables loaded from the same resource.
            GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.group_post_type_bg).mutate();
            // Outlines the drawable with a 1 dp stroke in the group color.
            drawable.setStroke(ScreenUtil.dpToPx(context, 1f), color);
            wrapper.postTypeDrawable = drawable;
            wrapper.userTypeDrawable = CommonUtils.getUserStarDrawable(post.user);
            wrapper.userNameTextColor = CommonUtils.getUserNameColor(post.user);
            items.add(new TypedItem(1, wrapper));
            // Each post adds two rows, so 3 posts make 6 items, which ReportMoreCallback counts in
            // its inserted range.
            items.add(new TypedItem(3, ""));
        }
    }
}
