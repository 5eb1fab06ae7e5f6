/*
 * Shows one reply item and, when tapped, fetches the floor it belongs to and opens that floor's
 * detail fragment. bindData fills the row from the item's gen, or from its gengen when gen is
 * null, building a preview from text, voice and picture parts. Taps on the row, its text, its
 * title or the reply button send a signed request to api/fans/group/fpost/get; postCallback turns
 * the answer into a GengenModel and passes it, with the fragment given to setFragment, to
 * AppNavigator. The requesting and replyFlag fields carry state from the click to that callback,
 * while the group label and avatar open a group or a profile directly.
 */
package com.garvolio.oops.messagecenter.holder;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.ui.CommentsFlowLayout;
import com.garvolio.oops.postandnews.pojo.Audio;
import com.garvolio.oops.postandnews.pojo.FPostGet;
import com.garvolio.oops.postandnews.pojo.FfpostGet;
import com.garvolio.oops.postandnews.pojo.Gen;
import com.garvolio.oops.postandnews.pojo.Gengen;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.pojo.ReplyItem;
import com.facebook.drawee.view.SimpleDraweeView;

import cz.msebera.android.httpclient.Header;

public final class ReplyViewHolder extends BaseViewHolder implements View.OnClickListener {
    private Button replyButton;
    private ReplyItem replyItem;
    /**
     * Null until setFragment is called; passed unchanged to addGenDetailFragment when a floor
     * loads.
     */
    private BaseFragment fragment;

    /**
     * 1 when the request came from the reply button, 0 for any other tap; copied into
     * GengenModel.reply when the response arrives. It cannot change in between, because onClick
     * returns before resetting it while a request is running.
     */
    private int replyFlag;
    /**
     * Cleared in both onOk and onFailure, so a later tap can send a new request.
     */
    private boolean requesting = false;// true while a post request is running

    private TextView userNameText;
    private SimpleDraweeView userIcon;
    private TextView replyTimeText;
    private CommentsFlowLayout replyContent;
    private TextView replyTitleText;
    private TextView groupText;
    private View replyLayout;

    public ReplyViewHolder(View itemView) {
        super(itemView);
        userNameText = (TextView) itemView.findViewById(R.id.txtUserName);
        userIcon = (SimpleDraweeView) itemView.findViewById(R.id.imgUserIcon);
        replyTimeText = (TextView) itemView.findViewById(R.id.txtReplyTime);
        replyContent = (CommentsFlowLayout) itemView.findViewById(R.id.replyContent);
        replyTitleText = (TextView) itemView.findViewById(R.id.replyTitle);
        groupText = (TextView) itemView.findViewById(R.id.fromTuan);
        replyButton = (Button) itemView.findViewById(R.id.btnReply);
        replyLayout = itemView.findViewById(R.id.replyLayout);
        replyLayout.setOnClickListener(new DelegatingClickListener(this));
        replyContent.setOnClickListener(new DelegatingClickListener(this));
        replyTitleText.setOnClickListener(new DelegatingClickListener(this));
        groupText.setOnClickListener(new DelegatingClickListener(this));
        replyButton.setOnClickListener(new DelegatingClickListener(this));
        // gen takes precedence whenever it is present, even if its user is null and nothing opens;
        // gengen's creator is used only when gen is null.
        userIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public final void onThrottledClick(View v) {

                if (replyItem.gen != null) {
                    if (replyItem.gen.user != null) {
                        AppNavigator.openMineStudio(ReplyViewHolder.this.itemView.getContext(),replyItem.gen.user.create_id);
                    }
                }
                else if(replyItem.gengen != null) {
                    AppNavigator.openMineStudio(ReplyViewHolder.this.itemView.getContext(), replyItem.gengen.create_id);
                }
            }
        });
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置事件数据
     *
     * @param data
     */
    @Override
    public final void bindData(Object data, int position) {
        // instanceof is false for null, so null data also returns early and keeps the previous
        // item.
        if (!(data instanceof ReplyItem))
            return;
        replyItem = (ReplyItem) data;
        Audio audio = null;
        String content = null;
        boolean hasPic = false;
        if (replyItem.gen != null) {
            Gen gen = replyItem.gen;
            content = gen.content;
            audio = gen.audio_dict;
            if (gen.user != null) {
                userNameText.setText(StringUtils.isBlank(gen.user.create_name) ? "" : gen.user.create_name);  // User who create this floor.
                ImageLoader.displayFileAuto(userIcon, gen.user.create_icon);
            } else {
                userNameText.setText("");
                userIcon.setImageURI((Uri) null);
            }
            // Pictures are only checked on gen; a gengen row never gets the picture tag.
            hasPic = gen.pic != null && gen.pic.size() > 0;
        } else if (replyItem.gengen != null) {
            Gengen gengen = replyItem.gengen;
            content = gengen.content;
            audio = gengen.audio_dict;
            ImageLoader.displayFileAuto(userIcon, gengen.create_icon);
            userNameText.setText(StringUtils.isBlank(gengen.create_name) ? "" : gengen.create_name);
        }
        // Audio counts only when it has a URL; a dict with a null audio_url leaves the text
        // content in use.
        boolean hasAudio = audio != null && audio.audio_url != null;

        // Voice text replaces the written content before the tags are added: a gen with
        // audio_content "hi", an audio URL and one picture renders "hi[语音][图片]".
        if (hasAudio)
            content = audio.audio_content;
        if (content == null)
            content = "";
        if (hasAudio)
            content += "[语音]";
        if (hasPic)
            content += "[图片]";
        // An empty result, such as a gengen with no content and no audio, hides the text view
        // instead of rendering an empty string.
        if (content.isEmpty()) {
            replyContent.setVisibility(View.GONE);
        } else {
            replyContent.setVisibility(View.VISIBLE);
            replyContent.renderText(content);
        }
        // reply_type 0 picks the first prefix and any other value the second.
        final String replyType = replyItem.reply_type == 0 ? "回复我的帖子：" : "回复我的跟帖：";
        final String replied = replyType + replyItem.replied;
        replyTitleText.setText(replied);
        String displayTime = StringUtils.isBlank(replyItem.display_time) ? "" : replyItem.display_time;
        replyTimeText.setText(displayTime);
        // With no group name only the prefix is shown.
        String conetxt = replyItem.group != null ? "来自：" + replyItem.group : "来自：";
        groupText.setText(conetxt);
    }

    /**
     * 回复按钮将 replyFlag 设为 1，其他为 0，然后请求跟帖详情
     *
     * @param v
     */
    @Override
    public final void onClick(final View v) {
        // While a request is running every tap is ignored, the group label included.
        if(requesting) {
            return;
        }
        replyFlag = 0;
        switch (v.getId()) {
            // No break here: the reply button sets replyFlag to 1 and then sends the same request
            // as the other three views.
            case R.id.btnReply:  //Reply another user
                replyFlag = 1;
            case R.id.replyLayout://查看的跟帖
            case R.id.replyContent:
            case R.id.replyTitle:
                requesting = true;
                int fid = replyItem.fid;
                int pid = replyItem.pid;
                int gid = replyItem.gid;
                CommonParams params = new CommonParams();
                params.put("fid", fid);
                params.put("pid", pid);
                params.put("gid", gid);
                // The request always starts at last_floor 0 with a count of 10, whichever view was
                // tapped.
                params.put("last_floor", 0);
                params.put("count", 10);
                // The answer goes to postCallback, which opens the detail and clears requesting.
                SignedHttpClient.getInstance().request("api/fans/group/fpost/get", params, postCallback);
                break;
            case R.id.fromTuan:
                if(replyItem != null) {
                    AppNavigator.openGroup(itemView.getContext(), replyItem.gid);
                }
                break;
            default:
                break;
        }
    }

    private JsonHttpHandler<FPostGet> postCallback = new JsonHttpHandler<FPostGet>() {
        @Override
        public boolean isNullResult(FPostGet response) {
            // A response counts as empty when dm_error is non-zero or it has no fpost.
            return response.dm_error != 0 || response.fpost == null;
        }

        @Override
        public void onOk(FPostGet response) {
            // Only a dm_error of 0 opens the detail, but requesting is cleared either way.
            if (response.dm_error == 0) {
                Gen gen = new Gen();
                gen.fid = response.fpost.fid;//跟帖id值
                gen.content = response.fpost.content;//跟帖内容
                gen.floor = response.fpost.floor;
                gen.pic = response.fpost.pic;
                gen.audio_dict = response.fpost.audio_dict;
                gen.user = response.fpost.user;
                gen.total = response.response_count;//总回复数
                gen.display_time = response.fpost.display_time;//所属时间
                gen.gengen = response.children;//发回的子跟帖
                // The model takes pid and gid from the tapped item and the floor built above, with
                // 0 as its last argument; fid, reply, group_power and p_type are then set on it
                // one by one.
                GengenModel gengenModel = new GengenModel(replyItem.pid, replyItem.gid, gen, 0);
                gengenModel.fid = gen.fid;
                gengenModel.reply = replyFlag;
                gengenModel.group_power = response.group_power;
                gengenModel.p_type = replyItem.p_type;
                //打开fragment
                AppNavigator.addGenDetailFragment(fragment, gengenModel);
            }
            requesting = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The base handler runs first, then requesting is cleared so a failed request can be
            // retried by tapping again.
            super.onFailure(statusCode, headers, responseString, throwable);
            requesting = false;
        }
    };
    private JsonHttpHandler<FfpostGet> childrenCallback = new JsonHttpHandler<FfpostGet>() {
        @Override
        public boolean isNullResult(FfpostGet response) {
            return response.dm_error != 0 || response.children == null;
        }

        @Override
        public void onOk(FfpostGet response) {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }
    };
}
