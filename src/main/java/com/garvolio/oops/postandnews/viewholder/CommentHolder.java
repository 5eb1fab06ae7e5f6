/*
 * Renders one comment floor (a Gen inside a GengenModel): author name and avatar, time, floor
 * number, optional voice clip, text, a photo grid and up to five inline replies. All clicks on the
 * avatar, menu icon, "more replies" text and the row itself go through onClick, which switches on
 * the view id. Photo taps go to onItemClick and reply taps go to onCommentItemClick. The bound
 * gengenModel, createId and photoUrls set in bindData are the state those handlers read later. The
 * row click, the "more replies" click and reply clicks share one 1000 ms debounce in
 * lastClickTime.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.voice.VoicePlayHelper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.NonScrollGridView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.emoji.ui.CommentsFlowLayout;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.adapter.PostPhotoAdapter;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.postandnews.PostItem;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.fragment.PostPopMenuFragment;
import com.garvolio.oops.postandnews.pojo.Gen;
import com.garvolio.oops.postandnews.pojo.Gengen;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.widget.FollowerCommentsListLayout;
import com.garvolio.oops.share.ShareCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public final class CommentHolder extends BaseViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener, FollowerCommentsListLayout.CommentsItemClickListener {

    private BaseFragment fragment;
    private TextView nameText, timeText, floorText, moreGengenText, voiceTimeText;
    private ImageView menuIcon;
    private SimpleDraweeView iconView;
    private FollowerCommentsListLayout commentsList;
    private NonScrollGridView photoGrid;
    private View gengenLayout, voiceLayout;
    private CommentsFlowLayout flowLayout;
    private VoicePlayHelper audioPlayer;
    private GengenModel gengenModel;
    private PostPhotoAdapter photoAdapter;
    private Context context;
    /**
     * User id of the floor's author, or 0 when the floor has no user. It drives both profile
     * navigation and the menu's delete and recommend permissions.
     */
    private int createId;
    /**
     * Reused across binds: cleared and refilled in bindData. It is the same list handed to
     * photoAdapter and read by onItemClick, so those all see the current floor's pictures.
     */
    private List<String> photoUrls;
    /**
     * 按钮,防止重复点击 lastClickTime
     */
    private long lastClickTime = 0;

    /**
     * Used for floor deletion. Event 70009 is posted only when dm_error is 0, with the value from
     * getAdapterPosition().
     */
    JsonHttpHandler<Resp> commentCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp resp) {
            // getAdapterPosition() is read when the response arrives, so the event carries the
            // row's position at that moment, not at the time of the delete request.
            if (resp.dm_error == 0) {
                EventBus.getInstance().post(70009, CommentHolder.this.getAdapterPosition());
            }
        }
    };

    public CommentHolder(View view, BaseFragment fragment) {
        super(view);
        context = view.getContext();
        this.fragment = fragment;
        nameText = (TextView) view.findViewById(R.id.txtCommentName);
        iconView = (SimpleDraweeView) view.findViewById(R.id.imgCommentIcon);
        timeText = (TextView) view.findViewById(R.id.txtCommentTime);
        floorText = (TextView) view.findViewById(R.id.txtFloor);
        menuIcon = (ImageView) view.findViewById(R.id.imgPopMenu);
        commentsList = (FollowerCommentsListLayout) view.findViewById(R.id.commentsListLayout);
        commentsList.setOnCommentsItemClickListener(this);
        flowLayout = (CommentsFlowLayout) view.findViewById(R.id.commentsFlowLayout);
        gengenLayout = view.findViewById(R.id.layGengenlist);
        moreGengenText = (TextView) view.findViewById(R.id.getMoreGengen);
        photoGrid = (NonScrollGridView) view.findViewById(R.id.commentPhotoGrid);
        voiceLayout = view.findViewById(R.id.voice_layout);
        voiceTimeText = (TextView) view.findViewById(R.id.voice_time);
        // Every click target is wrapped the same way and routes back to onClick; the item view
        // itself has no dedicated case and falls into the default branch.
        menuIcon.setOnClickListener(new DelegatingClickListener(this));
        view.setOnClickListener(new DelegatingClickListener(this));
        moreGengenText.setOnClickListener(new DelegatingClickListener(this));
        iconView.setOnClickListener(new DelegatingClickListener(this));
        photoUrls = new ArrayList<>();
    }

    @Override
    public void bindData(Object data, int position) {
        if (data instanceof GengenModel) {
            gengenModel = (GengenModel) data;
            if (gengenModel.gen != null) {
                Gen gen = gengenModel.gen;
                // Copies the floor id into the model, because delete, report and detail navigation
                // all read gengenModel.fid rather than gen.fid.
                gengenModel.fid = gen.fid;
                if (gen.user != null) {
                    createId = gen.user.create_id;
                    nameText.setText(StringUtils.isBlank(gen.user.create_name) ? "" : gen.user.create_name);
                    ImageLoader.displayFileAuto(iconView, gen.user.create_icon);
                    int color = R.color.oops_5;
                    // Authors whose create-user type counts as star get colour oops_4; everyone
                    // else gets oops_5.
                    if (gen.user.isStarByCreateUserType()) {
                        color = R.color.oops_4;
                    }
                    nameText.setTextColor(context.getResources().getColor(color));
                } else {
                    // Clears the author fields so a recycled holder does not keep the previous
                    // row's name, avatar or id.
                    createId = 0;
                    iconView.setImageURI((android.net.Uri) null);
                    nameText.setText("");
                }
                timeText.setText(StringUtils.isBlank(gen.display_time) ? "" : gen.display_time);
                // The floor number gets the floor suffix, e.g. floor 3 shows "3楼".
                floorText.setText(gen.floor + "楼");
                new StringBuilder("CommentHolder audio_dict: ").append(gen.audio_dict);
                LogHub.verbose();
                // A voice clip exists only when both audio_dict and its audio_url are non-null; a
                // 12-second clip shows 12 followed by two apostrophes.
                boolean bIsVoice = (gen.audio_dict != null && gen.audio_dict.audio_url != null);
                if (bIsVoice) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTimeText.setText(gen.audio_dict.audio_duration + "''");
                    // One player is created lazily per holder and rebound to each new row's URL.
                    if (audioPlayer == null) {
                        audioPlayer = new VoicePlayHelper();
                    }
                    audioPlayer.bind(itemView, gen.audio_dict.audio_url, "aac", false, null);
                } else {
                    voiceLayout.setVisibility(View.GONE);
                }
                // The text area needs non-blank gen.content even for voice floors. For a voice
                // floor, the audio_content transcription is shown instead, so a voice floor with
                // content but a null transcription hides the area.
                if (StringUtils.isNotBlank(gen.content)) {
                    String content = bIsVoice ?  gen.audio_dict.audio_content : gen.content;
                    if (content == null) {
                        content = "";
                    }
                    if (!content.isEmpty()) {
                        flowLayout.setVisibility(View.VISIBLE);
                        flowLayout.renderText(content);
                    } else {
                        flowLayout.setVisibility(View.GONE);
                    }
                } else {
                    flowLayout.setVisibility(View.GONE);
                }
                // A new adapter is built on every bind, in both branches. The empty one in the
                // else branch keeps a recycled grid from showing the previous row's images.
                if (gen.pic != null && gen.pic.size() > 0) {
                    photoUrls.clear();
                    photoGrid.setVisibility(View.VISIBLE);
                    for (int i = 0; i < gen.pic.size(); i++) {
                        photoUrls.add(gen.pic.get(i));
                    }
                    photoAdapter = new PostPhotoAdapter(context, photoUrls);
                    photoGrid.setAdapter(photoAdapter);
                    photoGrid.setOnItemClickListener(this);
                } else {
                    photoGrid.setVisibility(View.GONE);
                    photoUrls.clear();
                    photoAdapter = new PostPhotoAdapter(context, photoUrls);
                    photoGrid.setAdapter(photoAdapter);
                }
                // Shows at most the first five reply entries, skipping null or gone ones. "More"
                // appears whenever the list holds more than five entries, gone ones included. For
                // example, with seven entries and two gone among the first five, three replies
                // show and "more" is visible.
                if (gen.gengen != null && gen.gengen.size() > 0) {
                    gengenLayout.setVisibility(View.VISIBLE);
                    commentsList.setVisibility(View.VISIBLE);
                    commentsList.removeAllViews();
                    for (int i = 0; i < gen.gengen.size() && i < 5; i++) {
                        Gengen temp = gen.gengen.get(i);
                        if (temp != null && !temp.gone) {
                            // The author id (temp.create_id) is passed twice, in the second and
                            // seventh positions, matching this PostItem constructor's order.
                            PostItem item = new PostItem(gengenModel, temp.follow_id, temp.create_id, temp.follow_name, temp.create_name, temp.content, temp.create_id, temp.ffid, temp.isStarByCreateUserType());
                            commentsList.addCommentView(item, temp.audio_dict);
                        }
                    }
                    if (gen.gengen.size() > 5) {
                        moreGengenText.setVisibility(View.VISIBLE);
                    } else {
                        moreGengenText.setVisibility(View.GONE);
                    }
                } else {
                    gengenLayout.setVisibility(View.GONE);
                    commentsList.setVisibility(View.GONE);
                    moreGengenText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCommentIcon:
                AppNavigator.openMineStudio(context, createId);
                break;
            case R.id.imgPopMenu:
                // Logged-out users are sent to login and never see the menu.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin((Activity) context);
                    break;
                }
                // Delete permission comes from the group power cache, given the group id and
                // whether the current user wrote this floor. Only the author gets the recommend
                // entry.
                boolean canDeletePost = GroupPowerCache.getInstance().canDeletePost(gengenModel.gid, AccountManager.getInstance().getUid() == createId);
                boolean canAddRecommend = AccountManager.getInstance().getUid() == createId;
                PostPopMenuFragment menuFragment = PostPopMenuFragment.newInstance(canDeletePost, canAddRecommend);
                menuFragment.setActionListener(new ShareCallback() {
                    @Override
                    public void onSelected(int menuId) {
                        // Menu id 0 deletes the floor through commentCallback, 1 opens the floor
                        // detail (or posts the model on event 70004 when no fragment is attached),
                        // and 2 opens the floor report screen.
                        switch (menuId) {
                            case 0:
                                PostNewsApi.deleteFPost(gengenModel.gid, gengenModel.pid, gengenModel.fid, commentCallback);
                                break;
                            case 1:
                                if (fragment != null) {
                                    AppNavigator.addGenDetailFragment(fragment, gengenModel);
                                    EventBus.getInstance().post(70004, null);
                                } else {
                                    EventBus.getInstance().post(70004, gengenModel);
                                }
                                break;
                            case 2:
                                AppNavigator.openPostReportForFloor(itemView.getContext(), gengenModel.gid, gengenModel.pid, gengenModel.fid);
                                break;
                        }
                    }
                });
                menuFragment.showDialog((Activity) itemView.getContext());
                break;
            case R.id.getMoreGengen:
                // Accepts the first click, or one more than 1000 ms after the last accepted one.
                // For example, clicks at 5000 and 5600 ms open once, and a click at 6100 ms opens
                // again. The timestamp is shared with row and reply clicks.
                if (lastClickTime == 0) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    AppNavigator.addGenDetailFragment(fragment, gengenModel);
                } else if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    AppNavigator.addGenDetailFragment(fragment, gengenModel);
                }
                break;
            default:
                // Reached by clicks on the row itself. With a host fragment, the detail is opened
                // under the shared debounce; without one, the model is posted on event 70004 for
                // another handler.
                if (fragment != null) {
                    (new Object[1])[0] = gengenModel;
                    LogHub.debug();
                    if (lastClickTime == 0) {
                        lastClickTime = SystemClock.elapsedRealtime();
                        AppNavigator.addGenDetailFragment(fragment, gengenModel);
                        EventBus.getInstance().post(70004, null);
                    } else if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                        lastClickTime = SystemClock.elapsedRealtime();
                        AppNavigator.addGenDetailFragment(fragment, gengenModel);
                        EventBus.getInstance().post(70004, null);
                    }
                } else {
                    EventBus.getInstance().post(70004, gengenModel);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Wraps every current photo URL with this floor's post and group ids, so the browser can
        // page through all pictures starting at the tapped one.
        ArrayList<PhotoData> items = new ArrayList<>();
        for (int i = 0; i < photoUrls.size(); i++) {
            items.add(new PhotoData(photoUrls.get(i), gengenModel.pid, gengenModel.gid, "", null, -1));
        }
        AppNavigator.openPhotoBrowserAt(context, items, position);
    }

    @Override
    public void onCommentItemClick(PostItem item) {
        // Same 1000 ms debounce and shared timestamp as the row and "more replies" clicks.
        if (lastClickTime == 0) {
            lastClickTime = SystemClock.elapsedRealtime();
            sendComment(item);
        } else if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            sendComment(item);
        }
    }

    /**
     * Opens the detail for the reply's model, then posts event 70004 with a two-element list of
     * the replied user's id and name, in that order.
     */
    private void sendComment(PostItem item) {
        List data = new ArrayList();
        data.add(item.getUserId());
        data.add(item.getUserName());
        AppNavigator.addGenDetailFragment(fragment, item.getGengenModel());
        EventBus.getInstance().post(70004, data);
    }

}
