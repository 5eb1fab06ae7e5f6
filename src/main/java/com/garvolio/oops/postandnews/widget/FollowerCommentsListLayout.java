/*
 * Builds a vertical list of comment rows, one row per addCommentView call, each inflated from a
 * layout and filled from a PostItem plus optional Audio. A tap on a row's text goes to the
 * CommentsItemClickListener set by the caller. When the current user's group permission allows
 * deletion, a long press on the row or its text opens a shared popup with one delete item.
 * Choosing it posts a delete request, removes the row at once and hides the parent when no rows
 * remain. A successful response then either marks the comment gone in the post's model or posts an
 * EventBus event, depending on setRefresh.
 */
package com.garvolio.oops.postandnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.widget.popup.PopupListAdapter;
import com.garvolio.infrastructure.ui.widget.popup.PopupListHelper;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.emoji.ui.FollowersCommentsFlowLayout;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.postandnews.PostItem;
import com.garvolio.oops.postandnews.pojo.Audio;
import com.garvolio.oops.postandnews.pojo.Gengen;
import com.garvolio.oops.postandnews.pojo.GengenModel;

import java.util.ArrayList;

public class FollowerCommentsListLayout extends LinearLayout{
    private LayoutInflater inflater;
    private boolean refresh = false;
    /**
     * Static, so every instance shares this one-item menu and the popup helper below; the static
     * block fills them once when the class loads.
     */
    private static ArrayList<String> menuItems = new ArrayList<>();
    private static PopupListHelper popupMenu;
    private CommentsItemClickListener itemClickListener;

    static {
        menuItems.add("删除");
        popupMenu = new PopupListHelper();

    }

    public FollowerCommentsListLayout(Context context) {
        super(context);
        initInflater();
    }

    public FollowerCommentsListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater();
        setOrientation(VERTICAL);
    }

    private void initInflater() {
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Chooses what a successful delete response does: false updates the cached model in place,
     * true broadcasts an EventBus event instead. It is read when the response arrives, not when
     * the row is built.
     */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Appends a new row on each call without clearing earlier ones, so a caller rebuilding the
     * list has to remove the old rows first.
     */
    public final void addCommentView(final PostItem item, final Audio audio) {
        View itemView = inflater.inflate(R.layout.post_gen_gen_layout, this, false);

        FollowersCommentsFlowLayout txtGengen = (FollowersCommentsFlowLayout)itemView.findViewById(R.id.txtGengen);
        txtGengen.setPadding(0,0,0,12);

        // Blank names and content fall back to empty strings before they reach the text view.
        String creatorName = StringUtils.isBlank(item.getCreatorName())?"":item.getCreatorName();
        String followerName = StringUtils.isBlank(item.getFollowerName())?"":item.getFollowerName();
        String content;
        if (StringUtils.isBlank(item.getContent())){
            content = "";
        }else {
            content = item.getContent();
        }
        // A reply with a non-blank audio URL shows the audio's own text instead of the post
        // content.
        if (audio != null && !StringUtils.isBlank(audio.audio_url)){
            content = audio.audio_content;
        }
        txtGengen.setCreatorId(item.getCreatorId());
        txtGengen.setCreatorName(creatorName);
        txtGengen.setFollowerId(item.getFollowerId());
        txtGengen.setFollowerName(followerName);
        txtGengen.setCreateIsStar(item.isCreatorStar());
        txtGengen.renderText(content);
        txtGengen.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener has been set.
                if(itemClickListener!=null){
                    itemClickListener.onCommentItemClick(item);
                }
            }
        }));
        //音频回复播放
        txtGengen.playAudio(itemView.findViewById(R.id.voice_layout),audio);

        // Delete permission depends on the group id and on whether the current user created the
        // comment; without it the row gets no long-press handling at all.
        int uid = AccountManager.getInstance().getUid();
        boolean deletePower = GroupPowerCache.getInstance().canDeletePost(item.getGengenModel().gid,item.getCreatorId() == uid);

        if (deletePower == true) {

            OnLongClickListener longClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The popup is anchored at the pressed view's horizontal centre and top edge
                    // on screen; a view at x 100 with width 300 puts it at x 250.
                    int[] coordinate = new int[2];
                    view.getLocationOnScreen(coordinate);
                    int w = view.getWidth();
                    if (popupMenu != null) {

                        JsonHttpHandler jsonHttpHandler = new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp rsp) {
                                // With refresh off, only the first Gengen whose ffid matches this
                                // comment is flagged gone, and the loop stops there.
                                if(!refresh) {
                                    for (Gengen gengen : item.getGengenModel().gen.gengen) {
                                        if (gengen.ffid == item.getFfid()) {
                                            gengen.gone = true;
                                            break;
                                        }
                                    }
                                }else{
                                    // With refresh on, the model is left untouched and only this
                                    // event, with a null payload, is sent.
                                    EventBus.getInstance().post(70005, (Object) null);
                                }
                            }
                        };

                        // The shared popup's click listener is replaced on every long press, so
                        // the delete item always acts on the row that was pressed last.
                        popupMenu.setOnItemClickListener(new PopupListAdapter.OnPopupItemClickListener() {
                            @Override
                            public void onItemClick() {
                                GengenModel model = item.getGengenModel();
                                JSONObject params = new JSONObject();
                                // The request names the comment by the group, post and follow ids
                                // from the model plus the comment's own ffid.
                                params.put("gid", Integer.valueOf(model.gid));
                                params.put("pid", Integer.valueOf(model.pid));
                                params.put("fid", Integer.valueOf(model.fid));
                                params.put("ffid", Integer.valueOf(item.getFfid()));
                                SignedHttpClient.create().postJson(
                                        getContext(),
                                        "api/fans/group/ffpost/delete",
                                        params,
                                        jsonHttpHandler);
                                // The row is removed right after the request is sent, without
                                // waiting for the response.
                                removeView(itemView);
                                // Once the last row is gone the parent, which must be a View, is
                                // hidden too.
                                if (getChildCount()==0){
                                    ((View)getParent()).setVisibility(View.GONE);
                                }
                                popupMenu.dismiss();
                            }
                        });
                        popupMenu.show(AppRuntime.getAppContext(), itemView, menuItems, w / 2 + coordinate[0], coordinate[1]);
                    }
                    // Returning true reports the long press as consumed.
                    return true;
                }
            };
            itemView.setOnLongClickListener(longClickListener);
            txtGengen.setOnLongClickListener(longClickListener);
            // The listener is also set on every child txtGengen holds at this point, after
            // renderText and playAudio, so a long press on any of them opens the menu; children
            // added later would not get it.
            for (int i=0,count = txtGengen.getChildCount();i<count;i++){
                View child = txtGengen.getChildAt(i);
                child.setOnLongClickListener(longClickListener);

            }
        }
        addView(itemView);
    }
    public void setOnCommentsItemClickListener(CommentsItemClickListener listener){
        this.itemClickListener = listener;
    }
    public interface CommentsItemClickListener{
        void onCommentItemClick(PostItem data);
    }
}
