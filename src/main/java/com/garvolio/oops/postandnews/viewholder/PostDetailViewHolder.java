/*
 * Binds a PostDetail into the top section of the post detail list and handles taps on it. The
 * constructor looks up every sub-view and sizes the photo, video cover and micro video. It also
 * attaches to the route map found in the control center's fragment manager, and sends every click
 * through DelegatingClickListener to onClick. bindData shows each optional section the post
 * carries (micro video, photos, linked video, itinerary with map marker, song, poster, activity,
 * vote, lucky floors, invited winners, rewards, edit record), and stores the ids and URLs that
 * onClick later uses to navigate. Reward totals change locally through updateRewardCount, reached
 * from the coin dialog callback or from the adapter's onRangeChanged; both rebind the reward list
 * and play a SmallBang animation.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.evrorel.widget.SmallBang;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.CalendarHelper;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CoinDialogHelper;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.common.ListItem;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.ui.EmojiFlowLayout;
import com.garvolio.oops.group.util.MapPointConverter;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.player.playback.TrackRequestManager;
import com.garvolio.oops.postandnews.adapter.PostDetailAdapter;
import com.garvolio.oops.postandnews.fragment.LuckUsersFragment;
import com.garvolio.oops.postandnews.fragment.RewardRecordListFragment;
import com.garvolio.oops.postandnews.pojo.GActivity;
import com.garvolio.oops.postandnews.pojo.GPoster;
import com.garvolio.oops.postandnews.pojo.LuckFloorUser;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.postandnews.pojo.PostDetail;
import com.garvolio.oops.postandnews.pojo.RewardRecordUser;
import com.garvolio.oops.postandnews.pojo.RewardUserList;
import com.garvolio.oops.postandnews.pojo.Song;
import com.garvolio.oops.postandnews.pojo.Vote;
import com.garvolio.oops.postandnews.widget.LuckyFloorsLayout;
import com.garvolio.oops.postandnews.widget.MicroVideoView;
import com.garvolio.oops.postandnews.widget.MoneyRecordLinearLayout;
import com.garvolio.oops.postandnews.widget.RewardRecordLinearLayout;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.topic.TopicLinkifier;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情的简单信息ViewHolder
 */
public final class PostDetailViewHolder extends BaseViewHolder implements View.OnClickListener,
        PostDetailAdapter.RangeChangeListener {

    /**
     * Taken from the item view. Used for navigation, resource colours and, in the default click
     * branch, cast to BaseActivity to hide the keyboard.
     */
    private Context context;
    /**
     * Host fragment. Its delegate's control center supplies the map fragment, its activity
     * inflates the info window, and its startFragment pushes the RequestFragments built in onClick
     * and openRewardList.
     */
    private BaseFragment fragment;

    private ArrayList<ListItem> photoPaths = null;
    /**
     * Picture URLs of the bound post, set only when the post has at least one picture. A tap on
     * photoLayout turns each one into a PhotoData.
     */
    private List<String> photoUrls;
    /**
     * Reused buffer handed to the photo browser. It is cleared and refilled on every photo tap, so
     * repeated taps never pile up duplicate entries.
     */
    private ArrayList<PhotoData> photoDataList = new ArrayList<>();
    /**
     * Id of the bound post. It keys music playback, filters onRangeChanged broadcasts, and is
     * passed as an extra to every fragment this holder opens.
     */
    private int postId;
    /**
     * Read together with postId by the music toggle in onClick to ask TrackRequestManager whether
     * this song is the current track.
     */
    private int songId;
    private int groupId;
    private int activityId;
    private int voteId;
    private int videoSiteType;
    /**
     * Stays at the int default 0 until a post is bound, and the creator tap navigates only when it
     * is greater than 0.
     */
    private int createUserId;
    private int posterId;
    private String displayTime;
    private String videoUrl;
    private String posterUrl;
    private String posterTitle;
    /**
     * Copy of the invited winners handed to luckUserListView. luckFloorUsers below keeps the
     * post's own list, which is passed as a parcelable extra to LuckUsersFragment.
     */
    private ArrayList<LuckFloorUser> luckUsers;
    private ArrayList<LuckFloorUser> luckFloorUsers;
    /**
     * The post last bound. updateRewardCount edits its reward_user_list in place, so the local
     * reward entry stays part of this object.
     */
    private Post post;
    /**
     * Width in pixels from the application display metrics. It is the base for the photo and video
     * cover sizes in the constructor.
     */
    private int screenWidth;
    private MicroVideo microVideo;//微视频对象
    /**
     * Once true, later bindData calls leave the invited winner list and its visibility as they
     * are, even if the new post brings another list.
     */
    private boolean luckUsersBound = false;//是否已经绑定了邀请过的码客
    /**
     * Guards only the init path of bindRewardUsers. Local reward updates pass init=false and
     * always rebind.
     */
    private boolean rewardListBound = false;//是否已经绑定了打赏列表
    private boolean moneyRecordShown = false;//是否显示了砸钱记录列表

    /**
     * Preconditions: fragment.delegate is non-null, and the layout contains every id looked up
     * here. Map wiring happens only when a control center exists, and it expects a routeMap
     * fragment registered in that center's fragment manager.
     */
    public PostDetailViewHolder(View v, BaseFragment fragment, MapTouchCallback touchCallback) {
        super(v);
        context = v.getContext();
        this.fragment = fragment;
        this.touchCallback = touchCallback;
        this.screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        titleView = (TextView) v.findViewById(R.id.txtTitle);
        //创建人布局
        createUserLayout = v.findViewById(R.id.createUserLay);
        avatarView = (SimpleDraweeView) v.findViewById(R.id.imgIcon);
        nameView = (TextView) v.findViewById(R.id.txtName);
        dateView = (TextView) v.findViewById(R.id.txtDate);
        eyeCountView = (TextView) v.findViewById(R.id.txtEyeCount);
        fromView = (TextView) v.findViewById(R.id.txtFrom);
        //帖子详情信息
        contentLayout = (EmojiFlowLayout) v.findViewById(R.id.postContent);
        photoLayout = v.findViewById(R.id.photoLayout);
        videoLayout = v.findViewById(R.id.videoLayout);
        videoCoverView = (SimpleDraweeView) v.findViewById(R.id.advVideoImg);
        videoPlayView = (ImageView) v.findViewById(R.id.videoPlay);
        //路线
        routeLayout = v.findViewById(R.id.routeLayout);
        routeDateView = (TextView) v.findViewById(R.id.txtRouteDate);
        // The same typeface goes on the day and the year labels, so both halves of the split
        // itinerary date look alike.
        Typeface routeDateTypeFace = FontLoader.loadTypeface(itemView.getContext(), "HelveticaNeueLTPro.otf");
        routeDateView.setTypeface(routeDateTypeFace);
        routeYearsView = (TextView) v.findViewById(R.id.txtRouteYears);
        routeYearsView.setTypeface(routeDateTypeFace);
        routeThemeView = (TextView) v.findViewById(R.id.txtRouteTheme);
        routePlaceView = (TextView) v.findViewById(R.id.txtRoutePlace);
        routeTypeView = (TextView) v.findViewById(R.id.txtRouteType);
        routeTimeView = (TextView) v.findViewById(R.id.txtRouteTime);

        // 跑马灯，只有获得焦点后才会滚动
        routeThemeView.setSelected(true);
        routePlaceView.setSelected(true);
        routeTypeView.setSelected(true);
        //音乐
        musicLayout = v.findViewById(R.id.musicLayout);
        musicIconView = (SimpleDraweeView) v.findViewById(R.id.imgMusicIcon);
        musicTitleView = (TextView) v.findViewById(R.id.txtMusicTitle);
        musicSingerView = (TextView) v.findViewById(R.id.txtMusicSinger);
        musicAlbumView = (TextView) v.findViewById(R.id.txtMusicAlbum);
        musicPlayButton = (ImageView) v.findViewById(R.id.imgPlay);
        musicPlayIndicator = v.findViewById(R.id.musicPlayerIndicator);
        //海报
        posterLayout = v.findViewById(R.id.posterLayout);
        posterIconView = (SimpleDraweeView) v.findViewById(R.id.imgPosterIcon);
        posterTitleView = (TextView) v.findViewById(R.id.txtPosterTitle);
        posterDateView = (TextView) v.findViewById(R.id.txtPosterDate);
        posterEyeCountView = (TextView) v.findViewById(R.id.txtPosterEyeCount);
        //投票
        voteLayout = v.findViewById(R.id.voteLayout);
        voteTitleView = (TextView) v.findViewById(R.id.txt_vote_title);
        voteTimeView = (TextView) v.findViewById(R.id.txt_vote_time);
        //活动
        activityLayout = v.findViewById(R.id.activityLayout);
        activityTitleView = (TextView) v.findViewById(R.id.txtActivityTitle);
        awardCountView = (TextView) v.findViewById(R.id.txtAwardCount);
        getAwardView = (TextView) v.findViewById(R.id.txtGetAward);//活动抢的类型
        secondRobView = (TextView) v.findViewById(R.id.txtSecondRob);
        activityStatusView = (TextView) v.findViewById(R.id.txtActivityStatus);//活动的状态
        timeRankView = (TextView) v.findViewById(R.id.txtTimeRank);//活动发放的时间和排名等
        photoCountView = (TextView) v.findViewById(R.id.txtPhoto);

        //幸运楼层
        luckFloorLayout = v.findViewById(R.id.layLuckFloor);
        luckyFloorsLayout = (LuckyFloorsLayout) v.findViewById(R.id.luckyUsersLayout);

        //邀请的中奖用户
        luckUserLayout = v.findViewById(R.id.layLuckUser);
        showLuckUsersLayout = v.findViewById(R.id.lay_show_luck_users);
        luckUserListView = (RewardRecordLinearLayout) v.findViewById(R.id.luckUserLayout);

        photoView = (SimpleDraweeView) v.findViewById(R.id.imgPhoto);

        // The photo fills the screen width at 4:3. For example, 1080 px wide gives a height of
        // 1080 * 3 / 4 = 810 px.
        ViewGroup.LayoutParams params = photoView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 3 / 4;

        //有比例的视屏图
        int advVideoHeight = screenWidth * 9 / 16;
        // 16:9 with integer division. For example, 1080 px wide gives 9720 / 16 = 607 px, with the
        // fraction dropped.
        RelativeLayout.LayoutParams advVideoParams = (RelativeLayout.LayoutParams) videoCoverView.getLayoutParams();
        advVideoParams.width = screenWidth;
        advVideoParams.height = advVideoHeight;

        // 砸钱view
        rewardLayout = v.findViewById(R.id.layReward);
        moneyIconView = (ImageView) v.findViewById(R.id.imgMoney);
        moneyCountView = (TextView) v.findViewById(R.id.txtMoneyCount);
        moneyRecordLayout = v.findViewById(R.id.layMoneyRecord);
        goMoneyUserView = (ImageView) v.findViewById(R.id.imgGoMoneyUser);
        moneyUserListView = (MoneyRecordLinearLayout) v.findViewById(R.id.moneyUserLayout);

        editRecordView = (TextView) v.findViewById(R.id.txtEditRecord);

        //微视频控件
        microVideoView = (MicroVideoView) v.findViewById(R.id.microVideoView);

        routeMapContainer = (ViewGroup) v.findViewById(R.id.routeMapContent);
        locationIconView = (ImageView) v.findViewById(R.id.img_location);

        addRouteEventView = (TextView) v.findViewById(R.id.addRouteEvent);
        // The map fragment lives in the control center's fragment manager, not in this holder's
        // view tree. With no control center, aMap stays null and bindData skips the marker.
        ControlCenter controlCenter = fragment.delegate.getControlCenter();
        if (controlCenter != null) {
            FragmentManager fragmentManager = controlCenter.getFragmentManager();
            // aMap is an instance field and still null on a new holder, so each new holder looks
            // up the map fragment and installs its own listeners and adapter on that map.
            if (aMap == null) {
                routeMapFragment = fragmentManager.findFragmentById(R.id.routeMap);
                // The fragment found under R.id.routeMap is cast to SupportMapFragment, so that id
                // has to hold a map fragment.
                aMap = ((SupportMapFragment) routeMapFragment).getMap();
                // The info window is inflated once with no parent. The adapter below returns this
                // same view for every marker, so the text bindData writes into placeNameView is
                // what the popup shows.
                infoWindowView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.view_route_map_infowindow, null);
                placeNameView = (TextView) infoWindowView.findViewById(R.id.tv_place_name);
                // Touch events are mapped onto three phases: ACTION_UP goes to onTouchUp,
                // ACTION_DOWN to onTouchDown, and every other action, including move and cancel,
                // to onTouchMove. With a null callback the events are dropped.
                aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                    @Override
                    public void onTouch(MotionEvent motionEvent) {
                        if (PostDetailViewHolder.this.touchCallback != null) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                PostDetailViewHolder.this.touchCallback.onTouchUp();
                            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                PostDetailViewHolder.this.touchCallback.onTouchDown();
                            } else {
                                PostDetailViewHolder.this.touchCallback.onTouchMove();
                            }
                        }
                    }
                });
                aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return infoWindowView;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // getInfoWindow already supplies a complete view, so no separate contents
                        // view is returned.
                        return null;
                    }
                });
            }
        }
        //微视频尺寸
        int size = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(itemView.getContext(), 14f) * 2;
        // The micro video is square: screen width minus a 14dp margin on each side. For example, a
        // 1080 px screen where 14dp comes to 42 px gives 1080 - 84 = 996 px per side.
        microVideoView.getLayoutParams().width = size;
        microVideoView.getLayoutParams().height = size;

        //set OnClickListener for views
        v.setOnClickListener(new DelegatingClickListener(this));
        fromView.setOnClickListener(new DelegatingClickListener(this));
        createUserLayout.setOnClickListener(new DelegatingClickListener(this));
        photoLayout.setOnClickListener(new DelegatingClickListener(this));
        videoPlayView.setOnClickListener(new DelegatingClickListener(this));
        musicPlayButton.setOnClickListener(new DelegatingClickListener(this));
        posterLayout.setOnClickListener(new DelegatingClickListener(this));
        voteLayout.setOnClickListener(new DelegatingClickListener(this));
        activityLayout.setOnClickListener(new DelegatingClickListener(this));
        showLuckUsersLayout.setOnClickListener(new DelegatingClickListener(this));
        rewardLayout.setOnClickListener(new DelegatingClickListener(this));
        goMoneyUserView.setOnClickListener(new DelegatingClickListener(this));
        moneyUserListView.setOnClickListener(new DelegatingClickListener(this));
        addRouteEventView.setOnClickListener(new DelegatingClickListener(this));

        // The reward count gets its own display typeface, loaded from the app's font files the
        // same way as the route date font.
        moneyCountView.setTypeface(FontLoader.loadTypeface(itemView.getContext(), "BebasNeue.otf"));
    }

    @Override
    public void bindData(Object data, int position) {
        if (data instanceof PostDetail) {
            PostDetail post = (PostDetail) data;
            this.post = post;
            this.postId = post.pid;
            this.groupId = post.gid;

            this.microVideo = post.microVideo;
            // LinkMovementMethod is needed so that the clickable spans TopicLinkifier puts into
            // the title react to taps.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setText(TopicLinkifier.linkify(itemView.getContext(), post.title));

            if (post != null) {
                String avatarUrl = post.user.create_icon;
                ImageLoader.displayFileAuto(avatarView, avatarUrl);
                createUserId = post.user.create_id;
                displayTime = post.display_time;
                //中间部位
                String name = StringUtils.isBlank(post.user.create_name) ? "" : post.user.create_name;
                nameView.setText(name);
                // The star drawable goes to the left of the name, and the name colour comes from
                // the same user object.
                nameView.setCompoundDrawables(CommonUtils.getUserStarDrawable(post.user), null, null, null);
                nameView.setTextColor(CommonUtils.getUserNameColor(post.user));
                dateView.setText(StringUtils.isBlank(post.display_time) ? "" : post.display_time);
                // The click count is turned into a String first, because setText(int) would treat
                // a bare int as a string resource id.
                eyeCountView.setText(post.stat.click + "");
                // The group label stays empty when the group name is blank. A tap on it navigates
                // only when groupId is greater than 0.
                fromView.setText(StringUtils.isBlank(post.group_name) ? "" : "来自：" + post.group_name);
            }
            //帖子详情
            if (post != null) {
                if (StringUtils.isNotBlank(post.content)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.renderText(post.content);
                }

                //微视频
                if (post.microVideo != null && StringUtils.isNotBlank(post.microVideo.videoPathUrl)) {
                    // The micro video is shown only when it has a non-blank videoPathUrl;
                    // otherwise the view is hidden.
                    microVideoView.setVisibility(View.VISIBLE);
                    microVideoView.setMicroVideo(microVideo);
                } else {
                    microVideoView.setVisibility(View.GONE);
                }

                // Only the first picture is loaded into photoView. photoCountView appears when
                // there is more than one, and tapping opens the browser with every URL in
                // photoUrls.
                if (post.pic != null && post.pic.size() > 0) {
                    photoLayout.setVisibility(View.VISIBLE);
                    photoUrls = post.pic;

                    String photo = post.pic.get(0);
                    ImageLoader.displayFileAuto(photoView, photo);
                    photoCountView.setVisibility(post.pic.size() > 1 ? View.VISIBLE : View.GONE);
                }

                // The linked video section appears only with a non-blank URL. The URL is stored
                // for the play button, which opens it as a web page.
                if (post.video != null) {
                    videoSiteType = post.video.video_site_type;
                    int videoDisplayType = post.video.video_site_type;
                    if (StringUtils.isNotBlank(post.video.video_url)) {
                        videoUrl = post.video.video_url;
                        videoLayout.setVisibility(View.VISIBLE);
                        String advVideoImg = post.video.video_pic;
                        //显示视屏图
                        ImageLoader.displayFileAuto(videoCoverView, advVideoImg);
                    } else {
                        videoLayout.setVisibility(View.GONE);
                    }
                }

                // The route section needs an itinerary with a non-blank title; the labels below
                // prefix each non-blank field and stay empty otherwise.
                if (post.itinerary != null && StringUtils.isNotBlank(post.itinerary.getItinerary_title())) {
                    routeLayout.setVisibility(View.VISIBLE);

                    Itinerary itinerary = post.itinerary;

                    String itineraryDate = itinerary.getItinerary_date();
                    if (StringUtils.isNotBlank(itineraryDate)) {
                        // The date is split at its last '-': for a "yyyy-MM-dd" value the large
                        // label gets "dd" and the year label gets "yyyy-MM". With no '-',
                        // lastIndexOf is -1, so the whole string becomes the day and the years
                        // stay blank. A '-' only at index 0 also leaves the years blank.
                        routeDateView.setText(itineraryDate.substring(itineraryDate.lastIndexOf("-") + 1));
                        if (itineraryDate.lastIndexOf("-") > 0) {
                            routeYearsView.setText(itineraryDate.substring(0, itineraryDate.lastIndexOf("-")));
                        } else {
                            routeYearsView.setText("");
                        }
                    }
                    // The location icon and the map container both depend on the itinerary's sdk
                    // location being non-blank.
                    if (StringUtils.isNotBlank(itinerary.getItinerary_sdk_location())) {
                        locationIconView.setVisibility(View.VISIBLE);
                    } else {
                        locationIconView.setVisibility(View.GONE);
                    }

                    routeThemeView.setText(StringUtils.isBlank(itinerary.getItinerary_title()) ? "" : "主题：" + itinerary.getItinerary_title());
                    routePlaceView.setText(StringUtils.isBlank(itinerary.getItinerary_location()) ? "" : "地点：" + itinerary.getItinerary_location());
                    routeTypeView.setText(StringUtils.isBlank(itinerary.getItinerary_type()) ? "" : "类型：" + itinerary.getItinerary_type());
                    routeTimeView.setText(StringUtils.isBlank(itinerary.getItinerary_minute()) ? "" : "时间：" + itinerary.getItinerary_minute());

                    // 路线中有地图
                    if (StringUtils.isBlank(itinerary.getItinerary_sdk_location())) {
                        // With no sdk location the map container is hidden.
                        routeMapContainer.setVisibility(View.GONE);
                    } else if (routeMapContainer.getVisibility() != View.VISIBLE) {
                        // The marker and camera move happen only on the change into VISIBLE. A
                        // rebind while the container is already visible keeps the existing marker
                        // and camera position.
                        routeMapContainer.setVisibility(View.VISIBLE);
                        // itinerary_lal is expected as "latitude,longitude". Any other number of
                        // comma-separated parts, or a null map, skips the marker.
                        String[] lal = itinerary.getItinerary_lal().split(",");
                        // This label is the target of the break in the parse failure handler
                        // below, which leaves only this marker block.
                        placeMarker:
                        if (lal.length == 2 && aMap != null) {
                            double latitude;
                            double longitude;
                            try {
                                // The first part is read as latitude and the second as longitude,
                                // matching the LatLng built for the camera below.
                                latitude = Double.parseDouble(lal[0]);
                                longitude = Double.parseDouble(lal[1]);
                            } catch (Exception ex) {
                                com.facebook.common.logging.FLog.e("xxx", "error parseDouble");
                                // Breaking here places no marker, and the music, poster,
                                // activity, vote, lucky floor, reward and edit record sections
                                // are still bound for this post.
                                break placeMarker;
                            }
                            // 构造tip对象
                            Tip tip = new Tip();
                            // The Tip only carries the position and name. The name becomes the
                            // marker snippet and the text of the shared info window.
                            tip.setPostion(new LatLonPoint(latitude, longitude));
                            tip.setName(itinerary.getItinerary_sdk_location());
                            // 构造markerOption对象
                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.position(MapPointConverter.toLatLng(tip.getPoint()));
                            markerOption.title("选择地点").snippet(tip.getName());
                            markerOption.draggable(false);//设置Marker不可拖动

                            // placeNameView is filled before showInfoWindow, so the popup opens
                            // with this itinerary's place name.
                            placeNameView.setText(tip.getName());
                            placeNameView.requestLayout();
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.position));

                            routeMarker = aMap.addMarker(markerOption);
                            // The popup opens at once, then the camera animates to zoom level 15
                            // centred on the parsed point.
                            routeMarker.showInfoWindow();
                            //移动可视区域中心点
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
                        }
                    }
                }

                // The music section needs a non-blank song name. songId is stored here for the
                // play button.
                if (post.song != null && StringUtils.isNotBlank(post.song.song_name)) {
                    musicLayout.setVisibility(View.VISIBLE);

                    Song song = post.song;
                    songId = song.song_id;
                    String songPic = song.song_pic;
                    ImageLoader.displayFileAuto(musicIconView, songPic);
                    musicTitleView.setText(StringUtils.isBlank(song.song_name) ? "" : song.song_name);
                    musicSingerView.setText(StringUtils.isBlank(song.song_singer) ? "" : "歌手：" + song.song_singer);
                    musicAlbumView.setText(StringUtils.isBlank(song.song_album) ? "" : "专辑：" + song.song_album);

                    // The icon and the indicator both ask TrackRequestManager about this post and
                    // song: a pause icon and a visible indicator when it is the current track.
                    // INVISIBLE keeps the indicator's space in the layout.
                    musicPlayButton.setImageResource(TrackRequestManager.getInstance().isCurrent(postId, song.song_id) ? R.drawable.post_pause : R.drawable.post_play);
                    musicPlayIndicator.setVisibility(TrackRequestManager.getInstance().isCurrent(postId, song.song_id) ? View.VISIBLE : View.INVISIBLE);
                }

                // The poster section needs a positive poster id. Its URL and title are kept for
                // the tap, which opens the URL as a web page titled with the poster title.
                if (post.poster != null && post.poster.poster_id > 0) {
                    posterLayout.setVisibility(View.VISIBLE);
                    GPoster gPoster = post.poster;
                    posterId = gPoster.poster_id;
                    posterUrl = gPoster.poster_url;
                    posterTitle = gPoster.poster_title;

                    posterTitleView.setText(StringUtils.isBlank(gPoster.poster_title) ? "" : gPoster.poster_title);
                    posterDateView.setText(StringUtils.isBlank(gPoster.poster_time) ? "" : gPoster.poster_time);
                    // String.valueOf avoids setText(int) treating the view count as a resource id.
                    posterEyeCountView.setText(String.valueOf(gPoster.poster_view_num));
                    ImageLoader.displayFileAuto(posterIconView, gPoster.poster_thumb);
                }

                // The activity section needs a positive activity id, which a tap on activityLayout
                // later uses to open the activity detail.
                if (post.activity != null && post.activity.activity_id > 0) {
                    activityLayout.setVisibility(View.VISIBLE);
                    GActivity gActivity = post.activity;
                    activityId = gActivity.activity_id;
                    activityTitleView.setText(StringUtils.isBlank(gActivity.activity_title) ? "" : gActivity.activity_title);
                    getAwardView.setText(StringUtils.isBlank(gActivity.activity_type_name) ? "" : gActivity.activity_type_name);
                    // The award number is a string field; a blank value shows as "0".
                    awardCountView.setText(StringUtils.isBlank(gActivity.activity_award_num) ? "0" : gActivity.activity_award_num);

                    // Four cases. Both dates give "start ~ end", only an end gives the deadline
                    // label, only a start gives the start label, and neither gives the no-validity
                    // text.
                    if (StringUtils.isNotBlank(gActivity.activity_start) && StringUtils.isNotBlank(gActivity.activity_end)) {
                        timeRankView.setText(gActivity.activity_start + " ~ " + gActivity.activity_end);
                    } else if (StringUtils.isBlank(gActivity.activity_start) && StringUtils.isNotBlank(gActivity.activity_end)) {
                        timeRankView.setText("截止日期：" + gActivity.activity_end);
                    } else if (StringUtils.isNotBlank(gActivity.activity_start) && StringUtils.isBlank(gActivity.activity_end)) {
                        timeRankView.setText("开始日期：" + gActivity.activity_start);
                    } else {
                        timeRankView.setText("无有效期");
                    }

//                    1立即参加,2已经抢光，3活动结束
                    if (gActivity.activity_status_num == 1) {//立即参加
                        // The colour depends only on status 1, which gets oops_2; every other
                        // value gets oops_10.
                        activityStatusView.setTextColor(context.getResources().getColor(R.color.oops_2));
                    } else {
                        activityStatusView.setTextColor(context.getResources().getColor(R.color.oops_10));
                    }

                    // The text picks 2 and 3 explicitly; any other value, including 1, shows the
                    // join label. Colour and text are chosen apart, so a status of 0 shows the
                    // join label in oops_10.
                    activityStatusView.setText(
                            gActivity.activity_status_num == 2 ? "已经抢光"
                                    : gActivity.activity_status_num == 3 ? "活动结束" : "立即参加");
                }

                if (post.vote != null && post.vote.vote_id > 0) {
                    // The vote section needs a positive vote id, which the tap uses to add the
                    // vote detail fragment.
                    voteLayout.setVisibility(View.VISIBLE);

                    Vote vote = post.vote;
                    voteId = vote.vote_id;
                    // The title is followed by the select mode name in brackets. A blank title
                    // leaves the whole label empty, mode name included.
                    voteTitleView.setText(StringUtils.isNotBlank(vote.vote_title) ?
                            vote.vote_title +
                                    "[" + CommonUtils.getSelectModeName(vote.vote_type) + "]"
                            : "");
                    voteTimeView.setText(vote.vote_end_display_time);
                }

                // 帖子显示幸运楼层
                if (post.luckyFloors != null && post.luckyFloors.size() > 0) {
                    // The lucky floor list is handed to LuckyFloorsLayout on every bind that has
                    // at least one entry.
                    luckFloorLayout.setVisibility(View.VISIBLE);
                    luckyFloorsLayout.setFloors(post.luckyFloors);
                } else {
                    luckFloorLayout.setVisibility(View.GONE);
                }

                //显示邀请好友的中奖码客
                if (post.luck_floor_user != null && post.luck_floor_user.size() > 0) {
                    // The first bind with winners fills the list. Later binds with winners change
                    // nothing here, while a bind without winners still hides the layout.
                    if (!luckUsersBound) {
                        luckFloorUsers = post.luck_floor_user;
                        luckUserLayout.setVisibility(View.VISIBLE);

                        // A new ArrayList is filled for the list view, while luckFloorUsers keeps
                        // the post's own list for the fragment extras.
                        luckUsers = new ArrayList<>();
                        luckUsers.addAll(post.luck_floor_user);
                        luckUserListView.bindLuckFloorUsers(luckUsers);
                        luckUsersBound = true;
                    }

                } else {
                    luckUserLayout.setVisibility(View.GONE);
                }

                //显示砸钱布局
                if (post.p_type != 0) {
                    // The reward section shows for any non-zero p_type, with the total from
                    // post.stat.reward.
                    rewardLayout.setVisibility(View.VISIBLE);
                    moneyCountView.setText(String.valueOf(post.stat.reward));
                    // init=true, so the reward user list is bound only on the first such bind for
                    // this holder.
                    bindRewardUsers(post.reward_user_list, true);
                } else {
                    // Hiding the reward section also hides moneyRecordLayout directly, because
                    // bindRewardUsers is not called on this path.
                    rewardLayout.setVisibility(View.GONE);
                    moneyRecordLayout.setVisibility(View.GONE);
                }

                //显示修改记录
                if (post.modify != null && post.modify.modify_id > 0) {
                    // The edit record appears only with a positive modify_id; the text uses the
                    // editor's name and modifyDisplayTime.
                    editRecordView.setVisibility(View.VISIBLE);
                    editRecordView.setText(new StringBuffer("「 本帖最后由 " + post.modify.modify_name + " 于 " + post.modifyDisplayTime + " 编辑 」"));
                } else {
                    editRecordView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null list, null children or empty children hides the record layout whatever init is.
     * init=true is the first bind, guarded by rewardListBound. init=false comes after a local
     * change and always rebinds, so new counts and entries appear.
     */
    private void bindRewardUsers(RewardUserList userList, boolean init) {
        if (userList != null && userList.children != null && userList.children.size() > 0) {
            moneyRecordLayout.setVisibility(View.VISIBLE);
            if (init) {
                if (!rewardListBound) {
                    moneyUserListView.setTextColor(R.color.fans_10_90_alpha);
                    moneyUserListView.bindRewardUsers(userList);
                    rewardListBound = true;
                }
            } else {
                moneyUserListView.setTextColor(R.color.fans_10_90_alpha);
                moneyUserListView.bindRewardUsers(userList);
            }
        } else {
            moneyRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 打赏评论
     *
     * @param val 打赏的值
     */
    private void updateRewardCount(int val) {
        // With no reward_user_list, nothing changes: no list is created, no record is added and
        // nothing is rebound. moneyCountView is never updated by this method.
        if (post.reward_user_list != null) {
            boolean isExist = false;
            if (post.reward_user_list.children != null) {
                // Linear scan by the signed-in uid. The first match gets val added; for example,
                // an existing count of 5 and a reward of 10 gives 15.
                for (int i = 0; i < post.reward_user_list.children.size(); i++) {
                    RewardRecordUser user = post.reward_user_list.children.get(i);
                    if (user.uid == AccountManager.getInstance().getUid()) {
                        user.rewardCount += val;
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addSelfRewardRecord(val);
                }
            } else {
                // A null children list is created first so addSelfRewardRecord has a list to
                // insert into.
                post.reward_user_list.children = new ArrayList<>();
                addSelfRewardRecord(val);
            }
            // init=false rebinds even after rewardListBound is set, so the changed list is
            // redrawn.
            bindRewardUsers(post.reward_user_list, false);
        }
    }

    /**
     * 增加自己的打赏记录
     *
     * @param val 打赏的值
     */
    private void addSelfRewardRecord(int val) {
        // Precondition: post.reward_user_list.children is non-null, which both call sites in
        // updateRewardCount ensure. Profile fields are filled only when AccountManager has a user;
        // otherwise the record holds just uid and count.
        RewardRecordUser user = new RewardRecordUser();
        user.uid = AccountManager.getInstance().getUid();
        user.rewardCount = val;
        if (AccountManager.getInstance().getUser() != null) {
            user.img = AccountManager.getInstance().getUser().photo_pic;
            user.name = AccountManager.getInstance().getUser().nick;
            user.sex = AccountManager.getInstance().getUser().sex;
            user.teamName = AccountManager.getInstance().getUser().create_name;
        }

        // Inserted at index 0, so the signed-in user's reward is listed first.
        post.reward_user_list.children.add(0, user);
    }

    private void openRewardList() {
        // RewardRecordListFragment gets the post and group ids as extras. Both the arrow and the
        // reward user list open it.
        RequestFragment f = new RequestFragment();
        f.setClassName(RewardRecordListFragment.class);
        f.putIntExtra("post_id", postId);
        f.putIntExtra("group_id", groupId);
        fragment.startFragment(f);
    }

    private TextView titleView;
    private View createUserLayout;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView dateView;
    private TextView eyeCountView;
    private TextView fromView;
    private EmojiFlowLayout contentLayout;
    private View photoLayout;
    private View videoLayout;
    private SimpleDraweeView videoCoverView;
    private ImageView videoPlayView;
    private View routeLayout;
    private TextView routeDateView;
    private TextView routeYearsView;
    private TextView routeThemeView;
    private TextView routePlaceView;
    private TextView routeTypeView;
    private TextView routeTimeView;
    private View musicLayout;
    private SimpleDraweeView musicIconView;
    private TextView musicTitleView;
    private TextView musicSingerView;
    private TextView musicAlbumView;
    private ImageView musicPlayButton;
    private View musicPlayIndicator;
    private View posterLayout;
    private SimpleDraweeView posterIconView;
    private TextView posterTitleView;
    private TextView posterDateView;
    private TextView posterEyeCountView;
    private View voteLayout;
    private TextView voteTitleView;
    private TextView voteTimeView;
    private View activityLayout;
    private TextView activityTitleView;
    private TextView awardCountView;
    private TextView getAwardView;//活动抢的类型
    private TextView secondRobView;
    private TextView activityStatusView;//活动的状态
    private TextView timeRankView;//活动发放的时间和排名等
    private TextView photoCountView;

    private View luckFloorLayout;
    private LuckyFloorsLayout luckyFloorsLayout;

    private View luckUserLayout; // 邀请的中奖码客布局
    private View showLuckUsersLayout;//中奖码客预览界面
    private RewardRecordLinearLayout luckUserListView;//中奖用户列表
    private SimpleDraweeView photoView;

    private View rewardLayout;
    private ImageView moneyIconView;
    private TextView moneyCountView;
    private View moneyRecordLayout;
    private ImageView goMoneyUserView;
    private MoneyRecordLinearLayout moneyUserListView;
    private TextView editRecordView;
    private MicroVideoView microVideoView;//微视频播放器

    /**
     * Assigned once in the constructor. Its visibility also marks whether the route marker has
     * already been placed for this holder.
     */
    private final ViewGroup routeMapContainer;
    private ImageView locationIconView;
    private Fragment routeMapFragment;
    /**
     * Stays null without a control center. bindData checks it before placing any marker.
     */
    private AMap aMap;

    /**
     * Holds the marker most recently added by bindData.
     */
    private Marker routeMarker;

    /**
     * May be null, in which case map touches are ignored.
     */
    private MapTouchCallback touchCallback;

    /**
     * 自定义的MapTouchListener
     */
    public interface MapTouchCallback {
        void onTouchUp();

        void onTouchDown();

        void onTouchMove();
    }

    /**
     * The single popup view returned for every marker; placeNameView inside it shows the place
     * name.
     */
    private View infoWindowView;
    private TextView placeNameView;
    //添加日历
    private TextView addRouteEventView;

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Ids with no case here, the root item view's
        // included, fall to default.
        switch (v.getId()) {
            case R.id.imgPlay://音乐
                // The toggle asks TrackRequestManager for the current track instead of keeping a
                // local flag. The icon switches at once, before playback starts or stops.
                if (TrackRequestManager.getInstance().isCurrent(postId, songId)) {
                    musicPlayButton.setImageResource(R.drawable.post_play);
                    TrackRequestManager.getInstance().cancel();
                } else {
                    musicPlayButton.setImageResource(R.drawable.post_pause);
                    TrackRequestManager.getInstance().requestTrack(postId, songId);
                }
                break;

            case R.id.videoPlay://视屏播放
                AppNavigator.openFansWeb(itemView.getContext(), videoUrl, "视频播放");
                // The current track is cancelled when the video page opens, so song playback stops
                // there.
                TrackRequestManager.getInstance().cancel();
                break;

            case R.id.activityLayout://活动链接
                // The activity id stays 0 until a post with an activity is bound, so nothing opens
                // before that.
                if (activityId > 0) {
                    AppNavigator.openActivityDetail(context, activityId);
                }
                break;

            case R.id.posterLayout://查看海报
                // Opens posterUrl in a web page with posterTitle as its title, both stored by
                // bindData.
                AppNavigator.openFansWeb(context, posterUrl, posterTitle);
                break;

            case R.id.voteLayout://调转投票页面
                // The vote detail is added through the host fragment only when a positive vote id
                // was bound.
                if (voteId > 0) {
                    AppNavigator.addVoteDetailFragment(fragment, voteId);
                }
                break;

            case R.id.createUserLay://创建人
                if (createUserId > 0) {
                    // The creator's studio opens only for a positive creator id.
                    AppNavigator.openMineStudio(context, createUserId);
                }
                break;

            case R.id.txtFrom://进团
                if (groupId > 0) {
                    // The entry event is reported before the group page opens.
                    EventReporter.reportEvent("进团主页的入口点击", "帖子详情页");
                    AppNavigator.openGroup(context, groupId);
                }
                break;

            case R.id.photoLayout:
                // Each PhotoData carries the URL, postId, groupId, an empty string, the post's
                // displayTime and 0.
                photoDataList.clear();
                for (int i = 0; i < photoUrls.size(); i++) {
                    PhotoData data = new PhotoData(photoUrls.get(i), postId, groupId, "", displayTime, 0);
                    photoDataList.add(data);
                }
                AppNavigator.openPhotoBrowser(context, photoDataList);
                break;

            case R.id.addRouteEvent://添加到日历
                // Needs a bound post whose itinerary has a non-blank location. CalendarHelper
                // returns whether the event was added, and the toast reports success or failure
                // using the application context.
                if (post != null && post.itinerary != null) {
                    Itinerary itinerary = post.itinerary;
                    if (StringUtils.isNotBlank(itinerary.getItinerary_location())) {
                        if (CalendarHelper.addEventWithReminder(itinerary.getItinerary_location(),
                                itinerary.getItinerary_title(), post.content, itinerary.getItinerary_time())) {
                            ToastBuilder.with(AppRuntime.getAppContext())
                                    .setText(AppRuntime.getAppContext().getString(R.string.route_add_calendar_success)).show();
                        } else {
                            ToastBuilder.with(AppRuntime.getAppContext())
                                    .setText(AppRuntime.getAppContext().getString(R.string.route_add_calendar_fail)).show();
                        }
                    }
                }
                break;
            case R.id.lay_show_luck_users: //预览邀请好友的中奖用户
                // LuckUsersFragment gets the post's original winner list as a parcelable list
                // extra, plus the group and post ids.
                RequestFragment f = new RequestFragment();
                f.setClassName(LuckUsersFragment.class);
                f.putParcelableListExtra("luck_users", luckFloorUsers);
                f.putIntExtra("group_id", groupId);
                f.putIntExtra("post_id", postId);
                fragment.startFragment(f);
                break;
            case R.id.layReward: // 砸钱
                if (post != null) {
                    // Acts only when a post is bound. The chosen amount is applied inside
                    // runOnUiThread because it changes views, and this requires the item view's
                    // context to be an Activity.
                    CoinDialogHelper.INSTANCE.showCoinDialogWithCallback(itemView.getContext(), postId, groupId,
                            new CoinDialogHelper.CoinSelectListener() {
                                @Override
                                public void onCoinSelected(final int val) {
                                    ((Activity) itemView.getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateRewardCount(val);

                                            // 砸钱动画
                                            SmallBang bang = SmallBang.attach2Window((Activity) itemView.getContext());
                                            // SmallBang is attached to the activity window and
                                            // plays its burst from moneyIconView.
                                            bang.bang(moneyIconView);
                                        }
                                    });
                                }
                            });
                }

                break;
            case R.id.imgGoMoneyUser:
                // The arrow next to the reward total opens the full reward record list.
                openRewardList();
                break;
            case R.id.moneyUserLayout:
                // A tap on the reward user list opens the same record list as the arrow.
                openRewardList();
                break;
            default:
                ((BaseActivity) context).hideKeyboard();
                break;
        }
    }

    /**
     * The adapter sends each reward change to its listener with a post id. The holder updates only
     * when p_id matches its bound postId, then runs the same local update and animation as the
     * coin dialog path, on the caller's thread.
     */
    @Override
    public void onRangeChanged(int p_id, int val) {
        if (p_id == this.postId) {
            updateRewardCount(val);

            // 砸钱动画
            SmallBang bang = SmallBang.attach2Window((Activity) itemView.getContext());
            bang.bang(moneyIconView);
        }
    }
}
