/*
 * Binds a VideoPart to a video row and opens its post on a tap. bindData takes gid, pid, cover,
 * title and length from part.video when it is present, otherwise from part.microVideo, and the
 * praise count from part.stat. onClick uses the gid and pid kept from the last bind.
 */
package com.garvolio.oops.group.post;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.pojo.VideoPart;

/**
 * One video post of a group's video list (group_video_layout): cover, title, length and praise
 * count of a linked video or a micro video. A tap opens the post.
 */
public final class GroupVideoHolder extends BaseViewHolder implements View.OnClickListener {

    private final SimpleDraweeView coverView;
    private final TextView titleView;
    private final TextView durationView;
    private final TextView praiseView;
    /**
     * Kept from the last bind for onClick; a bind whose part has neither video nor microVideo
     * leaves both unchanged.
     */
    private int gid;
    private int pid;

    public GroupVideoHolder(View itemView) {
        super(itemView);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.groupVideoCover);
        titleView = (TextView) itemView.findViewById(R.id.groupVideoTitle);
        durationView = (TextView) itemView.findViewById(R.id.groupVideoDuration);
        praiseView = (TextView) itemView.findViewById(R.id.groupVideoPraise);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(Object data, int position) {
        // Data of any other type leaves the row's views and ids as they were.
        if (!(data instanceof VideoPart)) {
            return;
        }
        VideoPart part = (VideoPart) data;
        if (part.video != null) {
            gid = part.video.gid;
            pid = part.video.pid;
            ImageLoader.displayFileAuto(coverView, part.video.video_pic);
            titleView.setText(part.video.title);
            durationView.setText(DateUtils.formatDuration((int) part.video.video_duration));
        } else if (part.microVideo != null) {
            gid = part.microVideo.gid;
            pid = part.microVideo.pid;
            ImageLoader.displayFileAuto(coverView, part.microVideo.videoCover);
            titleView.setText(part.microVideo.title);
            durationView.setText(DateUtils.formatDuration((int) part.microVideo.videoDuration));
        }
        // A part without stat shows a praise count of 0.
        praiseView.setText(String.valueOf(part.stat != null ? part.stat.praise : 0));
    }

    @Override
    public void onClick(View v) {
        // pid starts at 0 and only a bind with a video or micro video sets it, so a tap on a row
        // never bound to either opens nothing.
        if (pid > 0) {
            AppNavigator.openPostDetail(itemView.getContext(), gid, pid, 0);
        }
    }
}
