/*
 * Supplies cells for a post's photo grid to an AdapterView. Each cell shows either a photo or, at
 * position 0, a micro video cover. The item count comes only from photoUrls, so when a playable
 * video is set it takes slot 0 in place of the first URL. The three-argument constructor turns on
 * fixed sizing and works out one shared cell width and height from the photo count. getView then
 * applies that size to every recycled cell.
 */
package com.garvolio.oops.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 帖子图片视频的adapter 按照index位置区分是图片还是视频
 */
public class PostMediaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<String> photoUrls;
    private MicroVideo video;
    /**
     * sizes[0] is the cell width and sizes[1] the height, in pixels. They are filled only by the
     * fixed-size constructor and are otherwise null.
     */
    private int[] sizes;// 图片的宽和高
    private int screenWidth;// 屏幕宽度
    private int padding;
    private int spacing;
    /**
     * When true, getView forces each cell's layout params to sizes. Only the three-argument
     * constructor sets it.
     */
    private boolean fixedSize;
    public PostMediaAdapter(Context context, List<String> photoUrls) {
        this.photoUrls = photoUrls;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fixedSize = false;
    }

    /**
     * The width is the screen width minus 14dp padding on each side, shared across the columns
     * with 2dp gaps. For example, with screen width 1080 and padding 42 and spacing 6 (density 3):
     * one photo gives 996 by round(597.6) = 598, two give 990/2 = 495 by round(346.5) = 347, and
     * three give 984/3 = 328 square.
     */
    public PostMediaAdapter(Context context, List<String> photoUrls, byte b) {
        this.photoUrls = photoUrls;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.sizes = new int[2];
        this.fixedSize = true;
        screenWidth = ScreenUtil.getScreenWidth();
        padding = ScreenUtil.dpToPx(this.context, 14f);
        spacing = ScreenUtil.dpToPx(this.context, 2f);
        // The size is read before the switch, so a null list would fail here; an empty list
        // returns with sizes left at 0.
        int size = photoUrls.size();
        if (size == 0) {
            return;
        }
        // Only counts 1 to 3 have a case. Larger counts match none, and sizes keep their initial
        // zeros.
        switch (size) {
            case 1:
                sizes[0] = screenWidth - padding * 2;
                sizes[1] = Math.round(sizes[0] * 0.6f);
                break;
            case 2:
                sizes[0] = (screenWidth - padding * 2 - spacing) / 2;
                sizes[1] = Math.round(sizes[0] * 0.7f);
                break;
            case 3:
                sizes[0] = (screenWidth - padding * 2 - spacing * 2) / 3;
                sizes[1] = sizes[0];
                break;
        }
    }

    public final void setMicroVideo(MicroVideo video) {
        this.video = video;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The video never adds a row of its own.
        return photoUrls == null ? 0 : photoUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return photoUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 (video) only at position 0, and only when a video is set and its videoPathUrl
        // isn't blank. Every other case is type 0 (photo).
        return video != null && StringUtils.isNotBlank(video.videoPathUrl) && position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        // When video is null the type is already 0, so the photo branch handles it. The video
        // branch is reached only for type 1, where video is known to be non-null.
        if (video == null || itemViewType == 0) {
            PhotoHolder photoHolder;
            if (convertView == null) {
                photoHolder = new PhotoHolder();
                convertView = inflater.inflate(R.layout.group_post_photo_area_item, parent, false);
                photoHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.photoImage);
                convertView.setTag(photoHolder);
            } else {
                photoHolder = (PhotoHolder) convertView.getTag();
            }
            // The size is reapplied on every bind because recycled views keep whatever size they
            // were last given. Views without layout params are left at their inflated size.
            if (fixedSize) {
                if(photoHolder.image.getLayoutParams() != null) {
                    photoHolder.image.getLayoutParams().width = sizes[0];
                    photoHolder.image.getLayoutParams().height = sizes[1];
                }
            }
            ImageLoader.displayFileAuto(photoHolder.image, photoUrls.get(position));
        } else if (itemViewType == 1) {
            VideoHolder videoHolder;
            if (convertView == null) {
                videoHolder = new VideoHolder();
                convertView = inflater.inflate(R.layout.group_post_micro_video_area_item, parent, false);
                videoHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.microVideo);
                convertView.setTag(videoHolder);
            } else {
                videoHolder = (VideoHolder) convertView.getTag();
            }
            if (fixedSize) {
                if(videoHolder.image.getLayoutParams() != null) {
                    videoHolder.image.getLayoutParams().width = sizes[0];
                    videoHolder.image.getLayoutParams().height = sizes[1];
                }
            }
            // Only the cover image is loaded here, from videoCover. videoPathUrl is used only to
            // decide the view type.
            ImageLoader.displayFileAuto(videoHolder.image, video.videoCover);
        }
        return convertView;
    }

    final class PhotoHolder {
        SimpleDraweeView image;
    }

    final class VideoHolder {
        SimpleDraweeView image;
    }
}
