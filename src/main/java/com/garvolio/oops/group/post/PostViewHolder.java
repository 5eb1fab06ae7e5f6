/*
 * Binds one group post, supplied as a GroupPostWrapper, into a list row and turns taps on that row
 * into navigation, playback, praise, reward and share actions. bindData fills every section
 * (author, flags, title and content, itinerary, vote, video, music, poster, counters, photos or
 * micro video), showing or hiding each, and copies the post's ids into fields. onClick,
 * onItemClick and shareListener later read those fields, so they act on whatever post was bound
 * last. Every clickable view is wrapped in a DelegatingClickListener around this holder, and
 * onClick routes by view id. The share button opens a ShareDialog whose choice comes back through
 * shareListener, which calls GroupApi and posts EventBus events on success.
 */
package com.garvolio.oops.group.post;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CoinDialogHelper;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.GroupPraise;
import com.garvolio.oops.group.adapter.PostMediaAdapter;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.group.widget.GroupBadge;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.player.playback.TrackRequestManager;
import com.garvolio.oops.postandnews.PostTypeNames;
import com.garvolio.oops.postandnews.pojo.GPoster;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.postandnews.pojo.Song;
import com.garvolio.oops.postandnews.pojo.Vote;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.account.AccountManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的视图项目
 */
public class PostViewHolder extends BaseViewHolder implements View.OnClickListener,AdapterView.OnItemClickListener{

    private TextView groupLikeView;
    private View coinLayout;
    private GroupBadge groupBadge;
    private SimpleDraweeView musicIcon;
    private SimpleDraweeView portrait;

    private TextView timeView;
    private TextView postTypeView;
    /**
     * Edit-permission values copied from the post on each bind; the share button passes them to
     * GroupPowerCache to decide which actions the share dialog offers.
     */
    public int modifyUser;
    public int modifyAdmin;
    private TextView postTitleView, postContentView;
    private ImageView likeIcon;
    private TextView coinView;

    private Context context;
    private TextView routeDateView;
    private TextView routeYearsView;
    private TextView routeThemeView;
    private TextView routePlaceView;
    private TextView routeTypeView;
    private TextView routeTimeView;
    protected boolean showGroupName;  /** 是否显示小组的名字 */

    private TextView userNameView;
    private GridView photoGrid;
    private SimpleDraweeView videoCover;
    /**
     * Ids of the bound post, refreshed on every bind and read by the click handlers and share
     * callbacks after binding.
     */
    private int groupId, postId;
    private View routeLayout, praiseLayout, musicLayout, videoLayout,
            voteLayout, posterLayout, postLayout;
    /**
     * Adapter position from the last bind, -1 before any bind; it is passed to the post detail
     * screen and posted on the EventBus after a delete.
     */
    private int position=-1;
    private SimpleDraweeView posterIcon;
    /**
     * Set only when the post has a video; onClick opens videoUrl when the video section is tapped.
     */
    private String videoSourceId, videoUrl;
    private SimpleDraweeView userLevelIcon;

    private int groupColor; // 圈子的颜色, 帖子类型、幸运楼层、精华图标用到

    private Song song;
    private Post post;
    private int postType;
    private View musicPlayerIndicator;
    private TextView discussView;
    private ImageView shareIcon;

    private TextView voteTitleView, voteTimeView, sourceView;
    /**
     * userId is 0 when the post has no author, and the portrait tap ignores ids that are not
     * positive; voteId is set only for posts whose vote id is positive.
     */
    private int voteId, userId;
    private TextView videoTitleView, videoDescView, musicTitleView, musicSingerView,
            musicAlbumView;
    private TextView posterTitleView, posterDateView, posterViewCountView;
    /**
     * displayTime is copied into every PhotoData built by onItemClick; posterTitle and posterUrl
     * are what a poster tap opens.
     */
    private String displayTime, posterTitle, posterUrl;
    private ImageView essenceIcon, luckFloorIcon;
    /**
     * Rebuilt on each bind that has pictures; onItemClick asks it for the view type of the tapped
     * cell to tell a micro video cell from a photo.
     */
    private PostMediaAdapter photoAdapter;
    private final ImageView locationIcon;
    private ImageView playIcon;
    private SimpleDraweeView microVideoCover;
    private MicroVideo microVideo;
    private View microVideoLayout;
    /**
     * Holds values prepared before binding, such as the group color, type drawables, name color
     * and the formatted title and content text.
     */
    GroupPostWrapper postWrapper;

    /** 是否在圈内使用 */
    private boolean groupMode = false;
    /**
     * Looks up every child view once and attaches click listeners, so bindData only changes
     * content and visibility. The item view's context is kept, and the share button later casts it
     * to Activity, so this holder should be inflated inside an Activity.
     */
    public PostViewHolder(View itemView) {
        super(itemView);
        context=itemView.getContext();
        postLayout = itemView.findViewById(R.id.postLay);
        photoGrid = (GridView) itemView.findViewById(R.id.photoGrid);
        portrait = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
        portrait.setOnClickListener(new DelegatingClickListener(this));
        userNameView = (TextView) itemView.findViewById(R.id.name);
        groupBadge = (GroupBadge) itemView.findViewById(R.id.layGroupBadge);
        userLevelIcon = (SimpleDraweeView) itemView.findViewById(R.id.user_level);
        timeView = (TextView) itemView.findViewById(R.id.time);
        postTypeView = (TextView) itemView.findViewById(R.id.txtPostType);
        luckFloorIcon = (ImageView) itemView.findViewById(R.id.txtLuckFloor);
        postTitleView = (TextView) itemView.findViewById(R.id.postName);
        postContentView = (TextView) itemView.findViewById(R.id.postContent);
        praiseLayout = itemView.findViewById(R.id.praiseLay);
        groupLikeView = (TextView) itemView.findViewById(R.id.groupLike);
        coinLayout = itemView.findViewById(R.id.coinLayout);
        likeIcon = (ImageView) itemView.findViewById(R.id.imgGroupLike);
        coinView = (TextView) itemView.findViewById(R.id.groupCoin);

        discussView = (TextView) itemView.findViewById(R.id.groupDiscuss);
        essenceIcon = (ImageView) itemView.findViewById(R.id.postEssence);
        shareIcon = (ImageView) itemView.findViewById(R.id.share);
        routeLayout = itemView.findViewById(R.id.routeLayout);
        routeDateView = (TextView) itemView.findViewById(R.id.txtRouteDate);
        // The same light typeface is applied to the itinerary's day and year views.
        Typeface typefaceLight = FontLoader.loadTypeface(context, "HelveticaNeueLTPro.otf");
        routeDateView.setTypeface(typefaceLight);
        routeYearsView = (TextView) itemView.findViewById(R.id.txtRouteYears);
        routeYearsView.setTypeface(typefaceLight);
        routeThemeView = (TextView) itemView.findViewById(R.id.txtRouteTheme);
        routePlaceView = (TextView) itemView.findViewById(R.id.txtRoutePlace);
        routeTypeView = (TextView) itemView.findViewById(R.id.txtRouteType);
        routeTimeView = (TextView) itemView.findViewById(R.id.txtRouteTime);
        voteLayout = itemView.findViewById(R.id.voteLayout);
        voteTitleView = (TextView) itemView.findViewById(R.id.txt_vote_title);
        voteTimeView = (TextView) itemView.findViewById(R.id.txt_vote_time);
        videoLayout = itemView.findViewById(R.id.videoLayout);
        videoTitleView = (TextView) itemView.findViewById(R.id.videoTitle);
        videoDescView = (TextView) itemView.findViewById(R.id.videoDesc);
        videoCover = (SimpleDraweeView) itemView.findViewById(R.id.videoCover);
        musicLayout = itemView.findViewById(R.id.musicLayout);
        musicIcon = (SimpleDraweeView) itemView.findViewById(R.id.imgMusicIcon);
        musicTitleView = (TextView) itemView.findViewById(R.id.txtMusicTitle);
        musicSingerView = (TextView) itemView.findViewById(R.id.txtMusicSinger);
        musicAlbumView = (TextView) itemView.findViewById(R.id.txtMusicAlbum);

        playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);

        posterLayout = itemView.findViewById(R.id.posterLayout);
        posterIcon = (SimpleDraweeView) itemView.findViewById(R.id.imgPosterIcon);
        posterTitleView = (TextView) itemView.findViewById(R.id.txtPosterTitle);
        posterDateView = (TextView) itemView.findViewById(R.id.txtPosterDate);
        posterViewCountView = (TextView) itemView.findViewById(R.id.txtPosterEyeCount);
        musicPlayerIndicator = itemView.findViewById(R.id.musicPlayerIndicator);
        locationIcon= (ImageView) itemView.findViewById(R.id.img_location);

        microVideoCover = (SimpleDraweeView) itemView.findViewById(R.id.microVideo);
        microVideoLayout = itemView.findViewById(R.id.layoutMicroVideo);
        sourceView = (TextView) itemView.findViewById(R.id.postSource);
        // The source label starts hidden; only showGroupName makes it visible.
        sourceView.setVisibility(View.INVISIBLE);

        // LinkMovementMethod lets links or clickable spans in the title text react to taps.
        postTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        // Each listener wraps this holder, so every tap ends in onClick and is told apart by the
        // view id.
        coinLayout.setOnClickListener(new DelegatingClickListener(this));
        postLayout.setOnClickListener(new DelegatingClickListener(this));
        shareIcon.setOnClickListener(new DelegatingClickListener(this));
        praiseLayout.setOnClickListener(new DelegatingClickListener(this));
        videoLayout.setOnClickListener(new DelegatingClickListener(this));
        playIcon.setOnClickListener(new DelegatingClickListener(this));
        posterLayout.setOnClickListener(new DelegatingClickListener(this));
        voteLayout.setOnClickListener(new DelegatingClickListener(this));
        musicLayout.setOnClickListener(new DelegatingClickListener(this));
        routeLayout.setOnClickListener(new DelegatingClickListener(this));
        microVideoCover.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * 在圈内使用的ViewHolder
     */
    public final void setGroupMode(boolean groupMode)
    {
        // Only the share button reads this flag: in group mode the share actions come from
        // getPostTypes, otherwise from getPostNotifyTypes, which also weighs top and essence state
        // and the post type.
        this.groupMode=groupMode;
    }

    @Override
    public final void bindData(Object taskObj, int position) {
        // Objects of any other type leave the row exactly as it was bound before.
        if(taskObj instanceof GroupPostWrapper) {
            postWrapper = (GroupPostWrapper) taskObj;
            // The group color tints the post type label here and the luck floor and essence icons
            // below.
            groupColor=postWrapper.groupColor;
            postTypeView.setBackgroundDrawable(postWrapper.postTypeDrawable);
            postTypeView.setTextColor(groupColor);
            this.position=position;
            post = postWrapper.post;
            // The "from group" label is drawn only when the showGroupName flag is set.
            if (showGroupName) {
                showGroupName(post);
            }
            groupId = post.gid;
            postId = post.pid;
            postType = post.p_type;
            modifyUser = post.modifyUser;
            modifyAdmin = post.modifyAdmin;
            microVideo = post.microVideo;
            userNameView.setTextColor(postWrapper.userNameTextColor);
            userNameView.setCompoundDrawables(postWrapper.userTypeDrawable, null, null, null);
            // When there is no author every author view is reset, so a recycled row never keeps
            // the previous post's portrait, name, badge or level.
            if (post.user != null) {
                userId = post.user.create_id;
                ImageLoader.displayFileAuto(portrait, post.user.create_icon);
                userNameView.setText(post.user.create_name);
                // The team badge is shown only when the author has a non-blank team type.
                if (StringUtils.isNotBlank(post.user.create_team_type)) {
                    groupBadge.setVisibility(View.VISIBLE);
                    groupBadge.bindBadge(post.user.create_team_type, post.user.create_team);
                } else {
                    groupBadge.setVisibility(View.GONE);
                }
                // Level 0 hides the level icon; any other level is mapped to a drawable by
                // CommonUtils.
                if (post.user.create_user_level != 0) {
                    userLevelIcon.setVisibility(View.VISIBLE);
                    userLevelIcon.setBackgroundResource(CommonUtils.getUserLevelDrawable(post.user.create_user_level));
                } else {
                    userLevelIcon.setVisibility(View.GONE);
                }
            } else {
                userId = 0;
                // Passing a null Uri clears the portrait image left over from an earlier bind.
                portrait.setImageURI((Uri) null);
                userNameView.setText("");
                groupBadge.setVisibility(View.GONE);
                userLevelIcon.setVisibility(View.GONE);
            }
            timeView.setText(post.display_time);
            displayTime = post.display_time;
            postTypeView.setText(PostTypeNames.getTypeName(post.p_type));

            // 解析幸运楼层
            if (post.luck_floor != null && post.luck_floor.size() > 0) {
                // Any non-empty luck floor list shows the icon; SRC_IN replaces its colors with
                // the group color while keeping its shape.
                luckFloorIcon.setVisibility(View.VISIBLE);
                luckFloorIcon.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
            } else {
                luckFloorIcon.setVisibility(View.GONE);
            }

            // The essence icon appears only when stat.good is exactly 1; a missing stat hides it.
            if (post.stat != null && post.stat.good == 1) {
                essenceIcon.setVisibility(View.VISIBLE);
                essenceIcon.setColorFilter(groupColor, PorterDuff.Mode.SRC_IN);
            } else {
                essenceIcon.setVisibility(View.GONE);
            }
            // Title and content text come from the wrapper's prepared values, while the blank test
            // below uses the raw post content.
            postTitleView.setText(postWrapper.postTitle);

            if (StringUtils.isNotBlank(post.content)) {
                postContentView.setVisibility(View.VISIBLE);
                postContentView.setText(postWrapper.postContent);
                postContentView.setOnTouchListener(new ContentTouchListener());
            }
            else {
                postContentView.setVisibility(View.GONE);
            }

            // The itinerary card appears only when the itinerary exists and its title is not
            // blank.
            if (post.itinerary != null && StringUtils.isNotBlank(post.itinerary.getItinerary_title())) {
                routeLayout.setVisibility(View.VISIBLE);
                Itinerary itinerary = post.itinerary;
                String date = itinerary.getItinerary_date();
                if (StringUtils.isNotBlank(date)) {
                    // The date is split at its last hyphen: "ab-cd-ef" shows "ef" in the day view
                    // and "ab-cd" in the year view. With no hyphen, lastIndexOf returns -1, so the
                    // whole string goes to the day view and the year view is cleared.
                    routeDateView.setText(date.substring(date.lastIndexOf("-") + 1));
                    // A hyphen at index 0 also leaves the year view empty, since there is nothing
                    // before it.
                    if (date.lastIndexOf("-") > 0) {
                        routeYearsView.setText(date.substring(0, date.lastIndexOf("-")));
                    } else {
                        routeYearsView.setText("");
                    }
                } else {
                    routeDateView.setText("");
                    routeYearsView.setText("");
                }

                //经纬度的显示处理
                if (StringUtils.isNotBlank(itinerary.getItinerary_sdk_location())) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }

                // Each label gets a prefix only when its value is present; blank values clear the
                // text view, so old text never shows.
                routeThemeView.setText(StringUtils.isBlank(itinerary.getItinerary_title()) ? "" :"主题："+ itinerary.getItinerary_title());
                routePlaceView.setText(StringUtils.isBlank(itinerary.getItinerary_location()) ? "" : "地点：" + itinerary.getItinerary_location());
                routeTypeView.setText(StringUtils.isBlank(itinerary.getItinerary_type()) ? "" : "类型：" + itinerary.getItinerary_type());
                routeTimeView.setText(StringUtils.isBlank(itinerary.getItinerary_minute()) ? "" : "时间：" + itinerary.getItinerary_minute());
            } else {
                routeLayout.setVisibility(View.GONE);
            }

            // A vote counts only when its id is positive. Its title is shown as title plus the
            // select mode name in square brackets, and a blank title shows nothing.
            if (post.vote != null && post.vote.vote_id > 0) {
                voteLayout.setVisibility(View.VISIBLE);
                Vote vote = post.vote;
                voteId = vote.vote_id;
                voteTitleView.setText(StringUtils.isNotBlank(vote.vote_title)?(vote.vote_title +"["+ CommonUtils.getSelectModeName(vote.vote_type)+"]") : "");
                voteTimeView.setText(vote.vote_end_display_time);
            } else {
                voteLayout.setVisibility(View.GONE);
            }

            if (post.video != null) {
                // Site type 0 reads video_source_id and type 2 reads video_source_id_notyouku.
                // Other site types leave videoSourceId null.
                videoSourceId = null;
                if (post.video.video_site_type == 0 || post.video.video_site_type == 2) {
                    videoSourceId = (post.video.video_site_type == 0 ? post.video.video_source_id : post.video.video_source_id_notyouku);
                }
                videoUrl = post.video.video_url;
                // The video card is hidden when neither a source id nor a URL is present, so it is
                // never shown with nothing to open.
                if (StringUtils.isBlank(videoSourceId) && StringUtils.isBlank(videoUrl))
                    videoLayout.setVisibility(View.GONE);
                else {
                    videoLayout.setVisibility(View.VISIBLE);
                    ImageLoader.displayFileAuto(videoCover, post.video.video_pic);
                    videoTitleView.setText(post.video.videoTitle);
                    // An empty description is shown as a fixed placeholder text.
                    videoDescView.setText(StringUtils.isBlank(post.video.videoDesc) ? "无简介" : post.video.videoDesc);
                }
            } else {
                videoLayout.setVisibility(View.GONE);
            }

            // The music card needs a non-blank song name; song is only reassigned here.
            if (post.song != null && StringUtils.isNotBlank(post.song.song_name)) {
                musicLayout.setVisibility(View.VISIBLE);
                song = post.song;
                ImageLoader.displayFileAuto(musicIcon, song.song_pic);
                musicTitleView.setText(StringUtils.isBlank(song.song_name) ? "" : song.song_name);
                musicSingerView.setText(StringUtils.isBlank(song.song_singer) ? "" : "歌手：" + song.song_singer);
                musicAlbumView.setText(StringUtils.isBlank(song.song_album) ? "" : "专辑：" + song.song_album);
                // Play state is read from TrackRequestManager on every bind, so a recycled row
                // shows pause and the indicator only when this post's song is the current track.
                playIcon.setImageResource(TrackRequestManager.getInstance().isCurrent(postId, song.song_id) ? R.drawable.post_pause : R.drawable.post_play);
                musicPlayerIndicator.setVisibility(TrackRequestManager.getInstance().isCurrent(postId,song.song_id)?View.VISIBLE:View.INVISIBLE);
            } else {
                musicLayout.setVisibility(View.GONE);
            }

            // A poster counts only when its id is positive; its URL and title are kept for the
            // poster tap.
            if (post.poster != null && post.poster.poster_id > 0) {
                posterLayout.setVisibility(View.VISIBLE);
                GPoster poster = post.poster;
                posterUrl = poster.poster_url;
                posterTitle = poster.poster_title;
                posterTitleView.setText(StringUtils.isBlank(poster.poster_title) ? "" : poster.poster_title);
                posterDateView.setText(StringUtils.isBlank(poster.poster_time) ? "" : poster.poster_time);
                posterViewCountView.setText(String.valueOf(poster.poster_view_num));
                ImageLoader.displayFileAuto(posterIcon, poster.poster_thumb);
            } else {
                posterLayout.setVisibility(View.GONE);
            }

            if (post.stat != null) {
                // GroupPraise.getPraiseCount returns -1 when it holds no count for this post. Any
                // other value is shown with the red icon, and the praise button is disabled so the
                // post can't be praised again from this row.
                int tempLiked = GroupPraise.getPraiseCount(postId);
                if (tempLiked != -1) {
                    groupLikeView.setText(String.valueOf(tempLiked));
                    likeIcon.setImageResource(R.drawable.global_essay_data_like_red);
                    praiseLayout.setEnabled(false);
                } else {
                    groupLikeView.setText(""+post.stat.praise);
                    likeIcon.setImageResource(R.drawable.global_essay_data_like_grey);
                    praiseLayout.setEnabled(true);
                }
                // Reward and reply counts come straight from stat; with no stat, all three
                // counters show 0 and praising stays enabled.
                coinView.setText(""+post.stat.reward);
                discussView.setText(String.valueOf(post.stat.reply));
            } else {
                coinView.setText("0");
                discussView.setText("0");
                groupLikeView.setText("0");
                likeIcon.setImageResource(R.drawable.global_essay_data_like_grey);
                praiseLayout.setEnabled(true);
            }

            // Despite the name, this becomes true once the photo grid is shown, and it is what
            // hides the micro video card below.
            boolean noPic = false;
            if (post.pic != null) {
                int count = post.pic.size();
                if (count > 0) {
                    photoGrid.setVisibility(View.VISIBLE);
                    List<String> list = new ArrayList<String>();
                    // At most three pictures are shown, or two when the post also has a micro
                    // video path, so the video can take a grid cell. Five pictures and no video
                    // give three cells; one picture and a video give one.
                    int maxDisplay = 3;
                    if (post.microVideo != null && !StringUtils.isBlank(post.microVideo.videoPathUrl))
                        maxDisplay = 2;
                    int i = 0, j = 0;
                    // The loop stops at whichever is smaller, the picture count or maxDisplay, so
                    // j ends as the number of pictures added.
                    for (; i < count && j < maxDisplay; i++, j++) {
                        list.add(post.pic.get(i));
                    }
                    // The column count equals the number of pictures shown, so each shown item
                    // gets its own column.
                    photoGrid.setNumColumns(j);
                    photoAdapter = new PostMediaAdapter(context,list);
                    // The adapter also gets the micro video, which onItemClick later detects
                    // through the item view type.
                    photoAdapter.setMicroVideo(post.microVideo);
                    photoGrid.setAdapter(photoAdapter);
                    photoGrid.setOnItemClickListener(this);
                    noPic = true;
                } else {
                    photoGrid.setVisibility(View.GONE);
                }
            } else {
                photoGrid.setVisibility(View.GONE);
            }
            // The separate micro video card is shown only when the video has a path and no picture
            // grid was shown; with pictures present, the video goes through the adapter.
            microVideoLayout.setVisibility(View.GONE);
            if (post.microVideo != null && StringUtils.isNotBlank(post.microVideo.videoPathUrl) && !noPic) {
                microVideoLayout.setVisibility(View.VISIBLE);
                ImageLoader.displayFileAuto(microVideoCover,post.microVideo.videoCover);
            } else
                microVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 点击帖子
     */
    protected void onPostClicked() {};

    /**
     * 显示小组的名字
     */
    private void showGroupName(final Post post) {
        SpannableStringBuilder spanTxtGroupSource = new SpannableStringBuilder();
        spanTxtGroupSource.append("来自:");
        spanTxtGroupSource.append(StringUtils.isBlank(post.group_name) ? itemView.getContext().getString(R.string.default_group_Name) : post.group_name);
        sourceView.setVisibility(View.VISIBLE);
        sourceView.setText(spanTxtGroupSource);
        sourceView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openGroup(itemView.getContext(), post.gid);
                onPostClicked();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            /**
             * 查看帖子了界面
             */
            case R.id.postLay:
                // Tapping the post body and tapping the itinerary card report the same event and
                // open the same detail screen.
                EventReporter.reportEvent("进帖子详情页的点击", "团主页-帖子");
                AppNavigator.openPostDetail(context, groupId, postId, position);
                break;
            /**
             * 进入个人主页
             */
            case R.id.portrait:
                // Authorless posts leave userId at 0, so tapping their portrait does nothing.
                if (userId > 0) {
                    AppNavigator.openMineStudio(context, userId);
                }
                break;
            /**
             * 进入投票详情
             */
            case R.id.voteLayout:
                if (voteId > 0) {
                    AppNavigator.openVoteDetail(itemView.getContext(), voteId);
                }
                break;
            /**
             * 进入海报界面
             */
            case R.id.posterLayout:
                AppNavigator.openFansWeb(context, posterUrl, posterTitle);
                break;

            /**
             * 进入视频播放
             */
            case R.id.videoLayout:
                // Opening the video in a web screen also cancels any track TrackRequestManager is
                // playing.
                AppNavigator.openFansWeb(itemView.getContext(), videoUrl, "视频播放");
                //跳转到其他界面如果音频播放，停止
                TrackRequestManager.getInstance().cancel();
                break;

            /**
             * 点赞
             */
            case R.id.praiseLay:
                // A logged-out user is sent to login only when the context is an Activity; a
                // logged-out user outside an Activity goes on to the praise request.
                if (!AccountManager.getInstance().isLoggedIn() && itemView.getContext() instanceof Activity) {
                    AppNavigator.openLogin((Activity) itemView.getContext());
                    return;
                }
                // The current praise count is passed along, 0 when the post has no stats.
                GroupPraise.getInstance().praisePost(groupId, postId, post.stat == null ? 0 : post.stat.praise);
                break;

            /**
             * 音乐背景播放
             */
            case R.id.imgPlay:
                if (song != null) {
                    // Toggles playback: if this post's song is current, it is cancelled and the
                    // play icon is shown; otherwise this song is requested and the pause icon is
                    // shown.
                    if (TrackRequestManager.getInstance().isCurrent(postId, song.song_id)) {
                        playIcon.setImageResource(R.drawable.post_play);
                        TrackRequestManager.getInstance().cancel();
                    } else {
                        playIcon.setImageResource(R.drawable.post_pause);
                        TrackRequestManager.getInstance().requestTrack(postId, song.song_id);
                    }
                }
                break;
            /**
             * 分享按钮
             */
            case R.id.share:
                LogHub.uprootAll();
                int[] notifyTypes=null;
                if(context!=null) {
                    // The viewer counts as the poster only when the post has an author whose id
                    // equals the logged-in uid.
                    boolean isPosster = post.user != null && AccountManager.getInstance().getUid() == post.user.create_id;

                    if (groupMode) {
                        notifyTypes = GroupPowerCache.getInstance().getPostTypes(isPosster, modifyUser);
                    } else {
                        // Top and essence count as set for any non-zero stat value, unlike the
                        // essence icon, which needs exactly 1.
                        boolean isTop = post.stat != null && post.stat.is_top != 0;
                        boolean isGood = post.stat != null && post.stat.good != 0;
                        notifyTypes = GroupPowerCache.getInstance().getPostNotifyTypes(groupId, isPosster, isTop, isGood, postType, modifyUser, modifyAdmin);
                    }
                    ShareDialog dialog = new ShareDialog();
                    dialog.setTargetActions(post, notifyTypes, shareListener);
                    // The item view's context is cast to Activity here, so a non-Activity context
                    // throws ClassCastException.
                    dialog.showDialog((Activity) itemView.getContext());
                }

                break;
            /**
             * 查看微视频
             */
            case R.id.microVideo:
                // microVideo is copied from the post on every bind, so a post without one ignores
                // the tap.
                if(microVideo!=null) {
                    AppNavigator.openMicroVideoPlayer(context,microVideo);
                }
                break;
            /**
             * 打赏
             */
            case R.id.coinLayout:
                // Reward handling is left to CoinDialogHelper, which gets the post and group ids.
                CoinDialogHelper.INSTANCE.showCoinDialog(context, postId, groupId);
                break;
            /**
             * 进入行程界面
             */
            case R.id.routeLayout:
                EventReporter.reportEvent("进帖子详情页的点击", "团主页-帖子");
                AppNavigator.openPostDetail(context, groupId, postId, position);
                break;
        }
    }

    /**
     * 帖子的媒体文件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens before a bind with pictures, or when the post's picture list is empty.
        if (photoAdapter != null && post != null && post.pic != null) {
            int count = post.pic.size();
            if (count == 0)
                return;
            // Cell types are checked only when the micro video reports itself as valid; otherwise
            // every cell is treated as a photo.
            if (microVideo != null && microVideo.isValidVideo()) {
                int itemType = photoAdapter.getItemViewType(position);
                if (itemType == 1)
                    AppNavigator.openMicroVideoPlayer(context, microVideo);
                else {
                    ArrayList<PhotoData> list = new ArrayList<>();
                    for (int i = 0; i < count; i++)
                        list.add(new PhotoData(post.pic.get(i), postId, groupId, "", displayTime, -1));
                    AppNavigator.openPhotoBrowserAt(context, list, position);
                }
            } else {
                ArrayList<PhotoData> list = new ArrayList<>();
                for (int i = 0; i < count; i++)
                    list.add(new PhotoData(post.pic.get(i), postId, groupId, "", displayTime, -1));
                AppNavigator.openPhotoBrowserAt(context, list, position);
            }
        }
    }

    /**
     * Receives the action chosen in the share dialog. Each case acts on the bound post's group and
     * post ids, and success is judged by dm_error being 0. Values with no case are ignored.
     */
    ShareCallback shareListener=new ShareCallback() {
        @Override
        public void onSelected(int shareType) {
            switch (shareType) {
                case 8:
                    //分享到当前团攻略
                    MessageManager.getInstance().sharePostToGroup(context,post);
                    break;
                case 7:
                    //删除
                    GroupApi.deletePost(context, post.gid, post.pid, post.p_type, new JsonHttpHandler<Resp>() {
                        @Override
                        public void onOk(Resp serverBean) {
                            // On a successful delete three events are posted, carrying the row
                            // position, null and the group id, so other listeners can react.
                            if (serverBean.dm_error==0) {
                                ToastBuilder.with(context).setText("删除成功").show();
                                EventBus.getInstance().post(30010,position);
                                EventBus.getInstance().post(20005,null);
                                EventBus.getInstance().post(30020,groupId);
                            } else {
                                ToastBuilder.with(context).setText("删除失败").show();
                            }
                        }
                    });
                    break;
                case 10:
                    //置顶
                    GroupApi.setPostTop(context,post.gid,post.pid,new JsonHttpHandler<Resp>() {
                        @Override
                        public void onOk(Resp serverBean) {
                            // A failed top request shows no message; only success shows a toast
                            // and posts an event.
                            if (serverBean.dm_error == 0) {
                                ToastBuilder.with(context).setText("帖子置顶成功").show();
                                EventBus.getInstance().post(30012,null);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // super.onFinish runs first so the base handler finishes its own work
                            // before the extra lines below.
                            super.onFinish();
                            new StringBuilder("tomLin top -- ").append(getResponseStr());
                            LogHub.uprootAll();
                        }
                    });
                    break;
                case 11:
                    //取消置顶
                    GroupApi.cancelPostTop(context, post.gid, post.pid,
                            new JsonHttpHandler<Resp>() {
                                @Override
                                public void onOk(final Resp serverBean) {
                                    // As with setting top, only success is reported, by a toast
                                    // and the same event id.
                                    if (serverBean.dm_error == 0) {
                                        ToastBuilder.with(context).setText("帖子取消置顶成功").show();
                                        EventBus.getInstance().post(30012,null);
                                    }
                                }
                            });
                    break;
                case 16:
                    AppNavigator.openEditPost(context,post.pid);
                    break;
                case 14:
                    try {
                        // setPostGood declares UnsupportedEncodingException, which can only be
                        // thrown while building the request; in that case a failure toast is shown
                        // and no request completes.
                        GroupApi.setPostGood(post.pid, post.gid,new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp response) {
                                if (response.dm_error == 0) {
                                    ToastBuilder.with(context).setText("帖子加精成功").show();
                                    // Success posts an event carrying the post id; a server error
                                    // code shows nothing.
                                    EventBus.getInstance().post(300021,postId);
                                }
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        ToastBuilder.with(context).setText("帖子加精失败").show();
                    }
                    break;
                case 15:
                    try {
                        // Removing essence follows the same pattern as adding it, with its own
                        // event id and messages.
                        GroupApi.cancelPostGood(post.pid, post.gid,new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp response) {
                                if (response.dm_error == 0) {
                                    ToastBuilder.with(context).setText("帖子取消加精成功").show();
                                    EventBus.getInstance().post(300022,postId);
                                }
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        ToastBuilder.with(context).setText("帖子取消加精失败").show();
                    }
                    break;
                case 9:
                    // Reporting opens the report screen with the post's group and post ids.
                    AppNavigator.openPostReport(context, post.gid, post.pid);
                    break;
            }
        }
    };

}
