/*
 * Shows one follow-up comment (a "gen") that arrives in the page request as a GengenModel, with
 * its author, time, floor, text or voice transcript, photos and nested replies, and lets the user
 * post a reply to it. The reply box switches among the soft keyboard, an emoji panel and a voice
 * panel, and the two panels share one frame container. A global layout listener infers whether the
 * keyboard is open by comparing the root view's visible bottom with the first bottom it recorded.
 * Sending runs from onClick: a held voice recording is uploaded first and its returned url is
 * stored on voiceFile; then sendGen posts through PostNewsApi, and sendCallback appends the new
 * reply to the list. genModel.follow_id is shared state that picks the reply target: tapping a
 * reply sets it, and tapping the main text clears it. The code needs initViews and initData to run
 * before initListeners and bindViews, because those two read the views, panels and picList created
 * earlier.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.infrastructure.voice.VoicePlayHelper;
import com.garvolio.infrastructure.voice.VoicePlayer;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.InterceptKeyEventPreImeLayout;
import com.garvolio.infrastructure.ui.widget.NonScrollGridView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiInputHelper;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.CommentsFlowLayout;
import com.garvolio.oops.emoji.ui.EmojiInfoListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.adapter.PostPhotoAdapter;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.messagecenter.fragment.VoiceInputPanelFragment;
import com.garvolio.oops.postandnews.PostItem;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.CreateffPost;
import com.garvolio.oops.postandnews.pojo.Gen;
import com.garvolio.oops.postandnews.pojo.Gengen;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.widget.FollowerCommentsListLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rockerhieu.emojicon.EmojiconEditText;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GenDetailFragment extends BaseSwipeFragment implements View.OnClickListener,
        InterceptKeyEventPreImeLayout.OnBackPressedListener, EmojiInfoListener, VoiceInputPanelFragment.VoiceInputCallback, FollowerCommentsListLayout.CommentsItemClickListener {

    /**
     * Reply input. sendGen posts only when this holds non-blank text or when voiceFile is set.
     */
    EmojiconEditText genEditText;
    TextView sendButton;
    FollowerCommentsListLayout commentsListLayout;
    View genListLayout;
    ScrollView commentsScrollView;
    /**
     * Model read from the page request in bindViews. Its follow_id is rewritten in place as the
     * reply target changes.
     */
    GengenModel genModel;
    private ImageView popMenuButton;
    private EmojiInputPanelFragment emojiInputPanel;
    /**
     * Created once in initData. After a successful send it is told to discard its recording, but
     * only if it was ever added.
     */
    VoiceInputPanelFragment voiceInputPanel;
    private View voiceLayout;
    private TextView commentNameText, commentTimeText, voiceTimeText;
    private View rootLayout;
    private View dividerLine;
    /**
     * Created lazily on the first bind that has audio and reused if bindViews runs again.
     */
    private VoicePlayHelper voicePlayer;
    public ImageView voiceButton;
    private View emojiButton;
    public FrameLayout frameContainer;
    /**
     * Panel fragment last shown in frameContainer. It is null until the first switch to emoji or
     * voice, and switchInputPanel hides it before showing another panel.
     */
    private BaseFragment currentPanel;
    private TitleBar titleBar;
    /**
     * Set by onVoiceReady and cleared by onVoiceDiscarded. After a successful upload, its
     * sourceName holds the url returned by the server.
     */
    RecordInfo voiceFile;
    /**
     * Progress dialog opened when send is tapped. Every failure path dismisses it, and so does
     * sendCallback.onFinish.
     */
    MaterialDialog loadingDialog;
    private SimpleDraweeView commentIcon;
    private TextView floorText;
    private CommentsFlowLayout commentsFlowLayout;
    private InterceptKeyEventPreImeLayout sendLayout;
    private NonScrollGridView photoGrid;
    private PostPhotoAdapter picAdapter;
    /**
     * Created in initData and refilled in bindViews. The photo click listener reads it at click
     * time.
     */
    List<String> picList;
    private List<PostItem> gengengList;
    /**
     * Author id of the gen. It stays 0 when gen.user is null, and then a tap on the icon does
     * nothing.
     */
    private int userId;
    private boolean keyboardShown;
    /**
     * Integer.MIN_VALUE marks that no baseline bottom has been recorded yet; the first layout pass
     * replaces it.
     */
    private int keyboardBottom = Integer.MIN_VALUE;
    /**
     * Current input mode. switchInputPanel does nothing when asked for the mode that is already
     * active.
     */
    InputPanelType inputPanelType = InputPanelType.InputPanelNone;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_gen_detail_layout, container, false);
    }

    @Override
    public final void bindViews() {
        titleBar.setTitleText("跟帖评论详情");
        titleBar.setLeftImgVisible(View.VISIBLE);
        // The instanceof test also fails on null, so nothing below runs when the request carries
        // no GengenModel.
        if (delegate.getRequest() != null
                && delegate.getRequest().getParcelableData(GengenModel.class.getClassLoader()) instanceof GengenModel) {
            genModel = (GengenModel) delegate.getRequest().getParcelableData(GengenModel.class.getClassLoader());
            if (genModel.group_power != null) {
                // Caches the group's permissions under gid, but only when the model carries them.
                GroupPowerCache.getInstance().put(genModel.gid, genModel.group_power);
            }
            Gen gen = genModel.gen;
            if (gen != null) {
                if (gen.user != null) {
                    userId = gen.user.create_id;
                    commentNameText.setText(StringUtils.isBlank(gen.user.create_name) ? "" : gen.user.create_name);
                    ImageLoader.displayFileAuto(commentIcon, gen.user.create_icon);
                }
                commentTimeText.setText(StringUtils.isBlank(gen.display_time) ? "" : gen.display_time);
                floorText.setText(gen.floor + "楼");
                // Picks the text to show: the typed content, or "" when it is blank.
                String textContent = "";
                if (StringUtils.isBlank(gen.content)) {
                    textContent = "";
                } else {
                    textContent = gen.content;
                }
                // A non-blank audio url makes the voice transcript replace the typed text. For
                // example, content "hi" with audio_content "hello" shows "hello".
                if (gen.audio_dict != null && !StringUtils.isBlank(gen.audio_dict.audio_url)) {
                    textContent = gen.audio_dict.audio_content;
                }
                // The voice row only checks that the url is non-null, so it can appear even when
                // the transcript above was not used.
                boolean hasVoiceLayout = gen.audio_dict != null && gen.audio_dict.audio_url != null;
                if (hasVoiceLayout) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTimeText.setText(gen.audio_dict.audio_duration + "''");
                    if (voicePlayer == null) {
                        voicePlayer = new VoicePlayHelper();
                    }
                    voicePlayer.bind(voiceLayout, gen.audio_dict.audio_url, "aac", false, null);
                } else {
                    voiceLayout.setVisibility(View.GONE);
                }
                // The flow layout is only made visible here. When the text is blank, it keeps
                // whatever visibility the layout file gives it.
                if(StringUtils.isNotBlank(textContent)) {
                    commentsFlowLayout.setVisibility(View.VISIBLE);
                    commentsFlowLayout.renderText(textContent);

                }
                if(gen.pic != null && gen.pic.size() > 0) {
                    // Clearing first keeps a second bind from duplicating photos in the shared
                    // list.
                    picList.clear();
                    photoGrid.setVisibility(View.VISIBLE);
                    for(int i = 0; i < gen.pic.size(); i ++) {
                        picList.add(gen.pic.get(i));
                    }
                    picAdapter = new PostPhotoAdapter(getActivity(), picList);
                    photoGrid.setAdapter(picAdapter);
                    // Every tap builds a PhotoData list of all pictures and opens the browser at
                    // the tapped index. Tapping the third photo opens it at position 2.
                    photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<PhotoData> urls = new ArrayList<PhotoData>();
                            for(int i = 0; i < picList.size(); i ++) {
                                urls.add(new PhotoData(picList.get(i), genModel.pid, genModel.gid, "", null, -1));
                            }
                            AppNavigator.openPhotoBrowserAt(getActivity(), urls, position);
                        }
                    });
                }
                if(gen.gengen != null && gen.gengen.size() > 0) {
                    genListLayout.setVisibility(View.VISIBLE);
                    commentsListLayout.setVisibility(View.VISIBLE);
                    for(Gengen gengen : gen.gengen) {
                        // Replies flagged gone are skipped; all others become list rows in their
                        // original order.
                        if(!gengen.gone) {
                            PostItem oneItem = new PostItem(genModel,
                                    gengen.follow_id, gengen.create_id,
                                    gengen.follow_name, gengen.create_name,
                                    gengen.content, gengen.create_id, gengen.ffid, gengen.isStarByCreateUserType());
                            commentsListLayout.addCommentView(oneItem, gengen.audio_dict);
                        }
                    }
                }
            }
            // When the model asks to reply, the soft keyboard is toggled once. reply is then reset
            // to 0 so a later bind does not toggle it again.
            if (genModel.reply == 1) {
                ((InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        0, InputMethodManager.HIDE_NOT_ALWAYS);
                genModel.reply = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void initViews() {
        // Looks up every view by id, so these must exist in fragment_gen_detail_layout. It also
        // attaches the send-button color watcher and hides the divider and the pop menu.
        emojiButton = findViewInFragment(R.id.addEmoji);
        voiceButton = (ImageView) findViewInFragment(R.id.addVoice);
        frameContainer = (FrameLayout) findViewInFragment(R.id.frameContainer2);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        rootLayout = findViewInFragment(R.id.layRoot);
        dividerLine = findViewInFragment(R.id.post_detail_line);
        commentNameText = (TextView) findViewInFragment(R.id.txtCommentName);
        commentIcon = (SimpleDraweeView) findViewInFragment(R.id.imgCommentIcon);
        commentTimeText = (TextView) findViewInFragment(R.id.txtCommentTime);
        floorText = (TextView) findViewInFragment(R.id.txtFloor);
        commentsScrollView = (ScrollView) findViewInFragment(R.id.layComments);
        genEditText = (EmojiconEditText) findViewInFragment(R.id.edtGen);
        genEditText.addTextChangedListener(new TextColorWatcher());
        sendButton = (TextView) findViewInFragment(R.id.btnGen);
        popMenuButton = (ImageView) findViewInFragment(R.id.imgPopMenu);
        commentsFlowLayout = (CommentsFlowLayout) findViewInFragment(R.id.commentsFlowLayout);
        genListLayout = findViewInFragment(R.id.layGengenlist);
        commentsListLayout = (FollowerCommentsListLayout) findViewInFragment(R.id.commentsListLayout);
        photoGrid = (NonScrollGridView) findViewInFragment(R.id.commentPhotoGrid);
        dividerLine.setVisibility(View.GONE);
        popMenuButton.setVisibility(View.INVISIBLE);
        voiceLayout = findViewInFragment(R.id.voice_layout);
        voiceTimeText = (TextView) findViewInFragment(R.id.voice_time);
        sendLayout = (InterceptKeyEventPreImeLayout) findViewInFragment(R.id.layout_send);
        // The send layout catches the back key before the IME handles it and forwards it to
        // onBackPressed, so back can close a panel first.
        sendLayout.setOnBackPressedListener(this);
    }

    @Override
    public final void initData() {
        // The two input panels are created here, once. initListeners then registers callbacks on
        // them, so it must run after this method.
        voiceInputPanel = new VoiceInputPanelFragment();
        emojiInputPanel = EmojiInputPanelFragment.newInstance();
        commentsListLayout.setRefresh(true);
        picList = new ArrayList<String>();
        gengengList = new ArrayList<PostItem>();
    }

    @Override
    public final void initListeners() {
        emojiInputPanel.setDeleteListener(this);
        sendButton.setOnClickListener(new DelegatingClickListener(this));
        commentsListLayout.setOnCommentsItemClickListener(this);
        commentsFlowLayout.setOnClickListener(new DelegatingClickListener(this));
        commentIcon.setOnClickListener(new DelegatingClickListener(this));
        // Tapping the text box hides the emoji or voice frame so the keyboard does not open under
        // a visible panel.
        genEditText.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frameContainer.getVisibility() == View.VISIBLE) {
                    frameContainer.setVisibility(View.GONE);
                }
            }
        }));

        // Keyboard detection: the first pass stores the root's visible bottom as the baseline. A
        // later, smaller bottom counts as the keyboard opening. With a baseline of 1920 and a new
        // bottom of 1100, the listener sets keyboard mode, shows both buttons and hides the panel
        // frame. A bottom back at 1920 only clears keyboardShown and leaves inputPanelType as it
        // was.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getGlobalVisibleRect(r);
                new StringBuilder("bottom: ").append(r.bottom);
                LogHub.d();
                if (keyboardBottom == Integer.MIN_VALUE) {
                    keyboardBottom = r.bottom;
                } else if (r.bottom < keyboardBottom) {
                    LogHub.v();
                    // The flag makes the open handling run once per opening, even though layout
                    // passes repeat while the keyboard stays up.
                    if (!keyboardShown) {
                        keyboardShown = true;
                        inputPanelType = InputPanelType.InputPanelKeyboard;
                        voiceButton.setVisibility(View.VISIBLE);
                        emojiButton.setVisibility(View.VISIBLE);
                        hideEmojiPanel();
                    }
                } else {
                    keyboardShown = false;
                    LogHub.v();
                }
            }
        });
        voiceInputPanel.setCallback(this);
        this.emojiButton.setOnClickListener(new DelegatingClickListener(this));
        this.voiceButton.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * Moves between input modes. Keyboard mode shows the soft keyboard and every other mode hides
     * it. Emoji and voice mode show their panel fragment in the frame, while none and keyboard
     * mode hide the frame. The new mode is recorded last.
     */
    private void switchInputPanel(InputPanelType type) {
        if (inputPanelType != type) {
            boolean activeKeyboard = false, activeCustomInputPanel = false;
            switch (type) {
                case InputPanelKeyboard:
                    activeKeyboard = true;
                    break;
                case InputPanelEmoji:
                case InputPanelVoice:
                    activeCustomInputPanel = true;
                    break;
            }

            if (activeKeyboard) {
                ((InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).showSoftInput(genEditText,
                        InputMethodManager.SHOW_FORCED);
            } else {
                ((InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        genEditText.getWindowToken(), 0);
            }

            if (activeCustomInputPanel) {
                com.facebook.common.logging.FLog.d("input view", "activeCustomInputPanel: " + type);
                BaseFragment f = null;
                switch (type) {
                    case InputPanelEmoji:
                        f = emojiInputPanel;
                        break;

                    case InputPanelVoice:
                        f = voiceInputPanel;
                        break;
                }

                // A transaction is only built when the target panel differs from the one shown. A
                // panel is added to frameContainer2 the first time it is used and is only hidden
                // or shown after that.
                if (f != currentPanel) {
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    if (currentPanel != null) {
                        trans.hide(currentPanel);
                    }

                    if (!f.isAdded()) {
                        trans.add(R.id.frameContainer2, f);
                    }

                    trans.show(f);
                    trans.commit();
                    currentPanel = f;
                }

                // The frame is revealed 100 ms later, after the hide-keyboard request has been
                // issued, rather than in the same pass.
                frameContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameContainer.setVisibility(View.VISIBLE);
                    }
                }, 100);
            } else {
                // Keyboard and none modes both close the panel frame.
                hideEmojiPanel();
            }
            inputPanelType = type;
        }
    }

    final void hideEmojiPanel() {
        frameContainer.setVisibility(View.GONE);
    }

    /**
     * Colors the send button by whether the box has any characters. Both colors are resolved once,
     * when the watcher is built.
     */
    private final class TextColorWatcher implements TextWatcher {

        private int defaultColor = 0, activeColor = 0;

        public TextColorWatcher() {
            defaultColor = AppRuntime.getAppContext().getResources().getColor(R.color.fans_10_60_alpha);
            activeColor = AppRuntime.getAppContext().getResources().getColor(R.color.fans_2);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace counts as content here, so the button can look active even though sendGen
            // rejects blank text.
            sendButton.setTextColor(s.length() > 0 ? activeColor : defaultColor);
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    enum InputPanelType {
        InputPanelNone,
        InputPanelKeyboard,
        InputPanelVoice,
        InputPanelEmoji
    }

    /**
     * Posts the reply when the text is non-blank or a recording is held. The send button is
     * disabled until sendCallback.onFinish re-enables it. Automatic server-error toasts are turned
     * off so that onFailedByServerResponse can choose its own message.
     */
    public final void sendGen() {
        if (StringUtils.isNotBlank(genEditText.getEditableText().toString()) || voiceFile != null) {
            sendButton.setEnabled(false);
            sendCallback.setIsAutoToastServerError(false);
//创建跟帖
            PostNewsApi.createFfPost(genModel.pid, genModel.gid, genModel.p_type, genModel.fid, genEditText.getEditableText().toString(), genModel.follow_id, voiceFile, sendCallback);
        } else {
            // The empty case must dismiss the dialog that onClick opened, because no request is
            // made and sendCallback never finishes.
            ToastBuilder.with(getActivity()).setText("跟跟帖内容不能为空").show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps from the two panel buttons, the send button, the author icon and the
        // main text, all wrapped in DelegatingClickListener.
        switch (view.getId()) {
            case R.id.addVoice:
                switchInputPanel(InputPanelType.InputPanelVoice);
                break;

            case R.id.addEmoji:
                switchInputPanel(InputPanelType.InputPanelEmoji);
                break;

            // A login check comes before the progress dialog, so a logged-out user goes to login
            // without a dialog being left open.
            case R.id.btnGen://////////// 发送按钮
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                    return;
                }
                loadingDialog = new MaterialDialog.Builder(getActivity())
                        .title("正在发布").content(R.string.please_wait).progress(true, 0).show();
                // With a recording, any playback is stopped and the audio is uploaded first.
                // sendGen then runs from the upload's success handler, and the break below keeps
                // it from also running right away.
                if (voiceFile != null) {
                    if (VoicePlayer.getInstance().isPlaying()) {
                        VoicePlayer.getInstance().stop();
                    }
                    try {
                        AsyncHttpResponseHandler callback = new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(final int statusCode, Header[] headers, final byte[] response) {
                                // The success work runs on the UI thread because sendGen reads and
                                // changes views.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastBuilder.with(getActivity()).setText("上传录音成功").show();
                                        try {
                                            String resultString = new String(response, "utf-8");
                                            LogHub.d();
                                            JSONObject jsonObject = JSONObject.parseObject(resultString);
                                            // The upload response is parsed as JSON, and its url
                                            // field becomes the recording's sourceName that is
                                            // sent with the post.
                                            voiceFile.sourceName = jsonObject.getString("url");
                                            new StringBuilder("voice url: ").append(voiceFile.sourceName);
                                            LogHub.i();
                                            sendGen();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                                // A failed upload toasts the status code and dismisses the dialog;
                                // no post is made.
                                ToastBuilder.with(getActivity()).setText("上传录音失败:" + statusCode).show();
                                LogHub.e();
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                        };
                        new StringBuilder("upload voice file: ").append(voiceFile.filePath);
                        LogHub.i();
                        SignedHttpClient.create().uploadAudio(getActivity(), new File(voiceFile.filePath), callback);
                    } catch (FileNotFoundException e) {
                        LogHub.e();
                        ToastBuilder.with(getActivity()).setText("上传录音失败").show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                }
                sendGen();
                break;

            case R.id.imgCommentIcon:
                //跳转个人工作室
                if(userId > 0) {
                    AppNavigator.openMineStudio(getActivity(), userId);
                }
                break;
            case R.id.commentsFlowLayout:
                // Clears the reply target chosen through onCommentItemClick, then opens the
                // keyboard with the panel frame closed.
                genModel.follow_id = 0;
                hideEmojiPanel();
                ScreenUtil.showKeyboard(getActivity(), genEditText , InputMethodManager.SHOW_FORCED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard when the page leaves the foreground.
        super.onPause();
        ((BaseActivity) getActivity()).hideKeyboard();
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open panel and resets the mode to none. Only when no panel is
        // showing does it stop playback, post event 51073 with 0 and close the page.
        if (frameContainer.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
            switchInputPanel(InputPanelType.InputPanelNone);
        } else {
            if (VoicePlayer.getInstance().isPlaying()) {
                VoicePlayer.getInstance().stop();
            }
            EventBus.getInstance().post(51073, Integer.valueOf(0));
            super.finishPage();
        }
    }

    @Override
    public final void onEmojiSelected(EmojiInfoWrapper value) {
        // The emoji name is appended at the end of the text, not at the cursor.
        genEditText.getEditableText().append(value.emojiInfo.name);
    }

    @Override
    public final void onEmojiDelete() {
        // Removes the emoji tag at the end of the text, as the mirror of onEmojiSelected.
        EmojiInputHelper.deleteTrailingEmojiTag(genEditText);
    }

    /**
     * One handler is reused for every post from this page.
     */
    JsonHttpHandler<CreateffPost> sendCallback = new JsonHttpHandler<CreateffPost>() {
        @Override
        public void onFailedByServerResponse(int errorCode, String errorMsg, CreateffPost data) {
            super.onFailedByServerResponse(errorCode, errorMsg, data);
            // Server code 807 gets a blocking dialog; any other code shows the server message, or
            // a generic error when that message is blank.
            if (errorCode == 807) {
                DialogBuilder.create(new MaterialDialog.Builder(GenDetailFragment.this.getContext()).title(R.string.common_tips).content("需要加入该团才允许评论!").positiveText("确定")).show();
            } else {
                String errorMsgShow = StringUtils.isBlank(errorMsg) ? AppRuntime.getAppContext().getResources().getString(R.string.common_error_msg) : errorMsg;
                ToastBuilder.with(getActivity()).setText(errorMsgShow).show();
            }
        }

        @Override
        public void onOk(final CreateffPost post) {
            // On dm_error 0 the input is reset, the new reply from the response is appended as a
            // row and the list scrolls. Event 70005 is posted only when the response carries that
            // reply.
            if (post.dm_error == 0) {
                hideEmojiPanel();
                inputPanelType = InputPanelType.InputPanelNone;
                genListLayout.setVisibility(View.VISIBLE);
                commentsListLayout.setVisibility(View.VISIBLE);
                genEditText.setText("");
                genEditText.setHint("");
                if (post.gengen != null) {
                    PostItem oneItem = new PostItem(genModel,
                            post.gengen.follow_id, post.gengen.create_id,
                            post.gengen.follow_name, post.gengen.create_name,
                            post.gengen.content, post.gengen.create_id, post.gengen.ffid, post.gengen.isStarByCreateUserType());
                    commentsListLayout.addCommentView(oneItem, post.gengen.audio_dict);
                    // Posting the scroll lets the newly added row be laid out before the view
                    // scrolls to the bottom.
                    commentsScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scroll to bottom
                            commentsScrollView.scrollTo(0, commentsScrollView.getBottom());
                        }
                    });
                    EventBus.getInstance().post(70005, null);

                }
                // The recorded voice is discarded only if the voice panel was ever added.
                if (voiceInputPanel.isAdded()) {
                    voiceInputPanel.discardVoice();

                }
            }
        }

        @Override
        public void onFinish() {
            // Runs after both success and failure, so the dialog always closes and the send button
            // is always re-enabled.
            super.onFinish();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            sendButton.setEnabled(true);
        }

    };

    @Override
    public final void onCommentItemClick(PostItem item) {
        hideEmojiPanel();
        ScreenUtil.showKeyboard(getActivity(), genEditText , InputMethodManager.SHOW_FORCED);
        genModel.follow_id = item.getReplyTargetId();
        if(StringUtils.isNotBlank(item.getReplyTargetName())) {
            genEditText.setHint("回复" + item.getReplyTargetName() + ":");
        } else {
            genEditText.setHint("");
        }
        List<Object> objectList = new ArrayList<Object>();
        objectList.clear();
        objectList.add(Integer.valueOf(item.getReplyTargetId()));
        objectList.add(item.getReplyTargetName());
        EventBus.getInstance().post(70004, objectList);
    }

    @Override
    public final void onVoiceReady(RecordInfo record) {
        voiceFile = record;
    }

    @Override
    public final void onVoiceDiscarded() {
        // Dropping the recording makes a send with blank text rejected again.
        voiceFile = null;
    }
}
