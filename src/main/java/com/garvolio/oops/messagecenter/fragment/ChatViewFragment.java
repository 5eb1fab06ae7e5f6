/*
 * Runs one chat conversation, either one-to-one (msgType 1) or a group, and sends text, emoji,
 * photo and voice messages into it. bindViews reads the target from the request extras and either
 * loads at once or waits for event 80005. loadChat then merges stored messages with voice entries
 * whose upload failed, which are kept in the static messageCache. A voice message appears in
 * msgList before its file upload, and the upload reply picks the one-to-one or the group send
 * path. voicePlaying and position mark a failed entry that event 51072 uploads again, and every
 * send callback reads them to decide which row to update. A layout listener tracks the soft
 * keyboard so that the keyboard, emoji and voice input panels stay consistent.
 */
package com.garvolio.oops.messagecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.PictureUploader;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.voice.MainHandlerTask;
import com.garvolio.infrastructure.voice.MessageCallback;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.infrastructure.voice.VoicePlayer;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.pojo.ProfileGet;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiInputHelper;
import com.garvolio.oops.emoji.model.EmojiInfo;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiInfoListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.messagecenter.MessageApi;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.messagecenter.adapter.ChatAdapter;
import com.garvolio.oops.messagecenter.holder.AudioHolder;
import com.garvolio.oops.messagecenter.model.GroupMessageResp;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.model.ReceiveMessage;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that owns the chat list, the input bar and the custom input panels; it also receives
 * picture-upload progress and emoji panel events.
 */
public class ChatViewFragment extends BaseSwipeFragment implements View.OnClickListener,PictureUploader.Callback,EmojiInfoListener {
    /**
     * Replaced by a new adapter on every loadChat, so it is null until the first load.
     */
    private ChatAdapter chatAdapter;
    private EditText inputEdit;
    private TextView sendButton;
    private boolean hasText = false;//是否文字输入
    private RecyclerView recyclerView;
    /**
     * Rows shown by chatAdapter. Voice rows are appended before their upload finishes, and a row
     * sent again is removed and appended at the end.
     */
    private List<MsgModel> msgList;
    private LoadingAndNoneView loadingView;
    private PtrFrameLayout refreshLayout;
    private TitleBar titleBar;
    private ImageView voiceSwitcher;
    private ImageView emojiButton;
    private ImageView photoButton;
    /**
     * Holds either the emoji or the voice panel fragment; shown or hidden independently of the
     * soft keyboard.
     */
    View inputPanelContainer;
    /**
     * Icon currently on the voice switcher, which also decides what the next tap opens: the voice
     * icon opens the voice panel and the text icon returns to the keyboard.
     */
    private int inputIconRes = R.drawable.message_input_voice;
    /**
     * From extra "msg_sid"; the peer or group id passed to the send APIs and used as cache key for
     * one-to-one chats.
     */
    private int targetId;
    /**
     * From extra "msg_stype"; 1 selects the one-to-one send path everywhere, any other value the
     * group path.
     */
    private int msgType;
    private String targetName;
    /**
     * -1 when the extra is absent; any value >= 0 makes getMessageType return teamType + 10.
     */
    private int teamType = -1; // 记录群的type.
    /**
     * -1 when absent; then the title shows no member count and no member button is added.
     */
    private int teamNum;
    /**
     * Kept in step by the global layout listener, and read by switchInputPanel before it toggles
     * the keyboard.
     */
    private boolean keyboardShown;
    /**
     * Lets the list jump to the newest row only once for each time the keyboard appears.
     */
    private boolean autoScrolled;
    private View rootLayout;
    /**
     * Integer.MIN_VALUE means the root's visible bottom has not been measured yet; the first
     * layout pass stores the baseline here.
     */
    private int rootBottom = Integer.MIN_VALUE;
    private String avatarUrl;
    private MaterialDialog.Builder uploadBuilder;
    private MaterialDialog uploadDialog;
    /**
     * True while a failed voice row is being uploaded again. Callbacks then act on the row at
     * position instead of the last row. Cleared when that upload or send fails, or when the new
     * send succeeds and the row is replaced.
     */
    private boolean voicePlaying;
    /**
     * Adapter position of the voice row being uploaded again; only meaningful while voicePlaying
     * is true.
     */
    private int position;
    private VoiceInputPanelFragment voicePanel;
    private EmojiInputPanelFragment emojiPanel;
    /**
     * Failed voice rows of this conversation. The same list object is stored in messageCache, so
     * rows added later are visible there too.
     */
    private List<MsgModel> cachedMsgList;
    /**
     * Static, so failed voice rows outlive this fragment and come back on the next loadChat. Key
     * is targetId for one-to-one chats, otherwise getMessageType().
     */
    static HashMap<Integer, List<MsgModel>> messageCache;
    private View editLayout;

    /**
     * 语音消息发送
     */
    MessageCallback recordReceiver = new MessageCallback(51070) {
        // Receives a finished recording (event 51070). The row is added inside a post to the
        // RecyclerView so that list and view changes run on the UI thread. The upload below starts
        // straight from the callback.
        @Override
        protected void onMessage(Object message) {
            final RecordInfo recordInfo = (RecordInfo) message;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Local timestamp in whole seconds since the epoch, used until the server
                    // reply supplies its own time.
                    int timestamp = (int) (System.currentTimeMillis() / 1000);
                    JSONObject obj = MessageManager.getInstance().buildVoiceMsg(null, recordInfo);
                    MsgModel model = MessageManager.getInstance().buildMsgModelWithTime(getMessageType(),
                            targetId, targetName, avatarUrl, timestamp, obj);
                    // The local file lets the row play before any URL exists; sending marks it as
                    // not yet delivered.
                    model.localVoice = recordInfo.filePath;
                    model.sending = true;
                    // Records the row's slot in msgList; if it fails and is cached, loadChat puts
                    // it back at this index.
                    model.index = msgList.size();
                    msgList.add(model);
                    chatAdapter.notifyDataSetChanged();
                    // The layout manager is vertical and not reversed, so the newest row is the
                    // last index.
                    recyclerView.getLayoutManager().scrollToPosition(msgList.size() - 1);
                    inputEdit.setText("");
                    sendButton.setEnabled(true);
                }
            });
            uploadVoice(recordInfo); // upload recording file
        }
    };

    /**
     * Event 51072 carries an adapter position; that row's audio is uploaded again through
     * onVoicePlayStart.
     */
    MessageCallback playStartReceiver = new MessageCallback(51072) {
        @Override
        protected void onMessage(Object message) {
            int position = (Integer) message;
            onVoicePlayStart(position);
        }
    };

    /**
     * Ignored while another row is already being uploaded again, so position always names a single
     * row.
     */
    private void onVoicePlayStart(int position) {
        if (!voicePlaying) {
            voicePlaying = true;
            this.position = position;
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
            // then no upload is started.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof AudioHolder) {
                AudioHolder ah = (AudioHolder) holder;
                MsgInfo info = ah.getMsgInfo();
                RecordInfo ri = new RecordInfo();
                ri.format = "aac"; // 预先设定.
                // Duration comes from the stored message content and the file from the holder's
                // local copy, so the new upload reuses the original recording.
                ri.durationSeconds = info.content.duration;
                ri.filePath = ah.getLocalVoice();
                uploadVoice(ri);
            }
        }
    }

    /**
     * Event 51071 carries the position of a row whose playback ended; skipped once resetPage has
     * set exiting.
     */
    MessageCallback playEndReceiver = new MessageCallback(51071) {
        @Override
        protected void onMessage(Object message) {
            if (!exiting) {
                int position = (Integer) message;
                stopNextUnreadVoice(position);
            }
        }
    };

    /**
     * Looks only at rows from currentPosition + 1 through the last visible one and calls stop() on
     * the first unread audio row. For example, with currentPosition 3 and last visible 7 it checks
     * rows 4 to 7 and stops at the first match.
     */
    private void stopNextUnreadVoice(int currentPosition) {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisible = llm.findLastVisibleItemPosition();
        for (int i = currentPosition + 1; i <= lastVisible; ++i) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof AudioHolder) {
                AudioHolder h = (AudioHolder) holder;
                if (h.isUnread()) {
                    h.stop();
                    return; // 一次只停止一条语音.
                }
            }
        }
    }


    /**
     * Handles event 80005 for one-to-one chats and for chats without a team type. Those are the
     * cases bindViews registers it for, and loadChat is posted to the UI thread there. Any other
     * code is ignored, and the method returns 0 in all cases.
     */
    private EventReceiver eventReceiver = new EventReceiver() {
        @Override
        public int onEvent(int code, Object param) {
            switch (code) {
                case 80005: {
                    LogHub.clearTrees();
                    if (msgType == 1 || teamType == -1) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadChat();
                            }
                        });
                    }
                }
                break;
            }
            return 0;
        }
    };

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_chatview_layout, container, false);
    }

    @Override
    public void findViews() {
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        refreshLayout = (PtrFrameLayout) findViewInFragment(R.id.fragment_home_ptr_frame);
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        inputEdit = (EditText) findViewInFragment(R.id.etContent);
        sendButton = (TextView) findViewInFragment(R.id.send);
        rootLayout = findViewInFragment(R.id.layRoot);
        editLayout = findViewInFragment(R.id.layEdit);
        voiceSwitcher = (ImageView) findViewInFragment(R.id.voiceAndTextSwitcher);
        emojiButton = (ImageView) findViewInFragment(R.id.emojiIcon);
        photoButton = (ImageView) findViewInFragment(R.id.photoIcon);
        inputPanelContainer = findViewInFragment(R.id.customInputPanelContainer);
    }

    @Override
    public void initViews() {
        // Both panels are created once and reused; switchInputPanel swaps them into the container
        // with replace.
        emojiPanel = new EmojiInputPanelFragment();
        voicePanel = new VoiceInputPanelFragment();

        titleBar.setLeftImage(R.drawable.global_back_arrow_b, null);
        // The refresh header takes 2000 ms to close after refreshComplete.
        refreshLayout.setDurationToCloseHeader(2000);

        FansPullRequestHeaderView header = new FansPullRequestHeaderView(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        // Pull-to-refresh starts no network load itself: after 1500 ms it closes the header and
        // reruns bindViews, which reloads or refreshes according to the extras.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
                // Allows the pull only when the list content is already scrolled to its top.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                        bindViews();
                    }
                }, 1500);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void bindListeners() {
        // Panel callbacks arrive in onEmojiDelete and onEmojiSelected below.
        emojiPanel.setDeleteListener(this);
        // Gaining focus hides the custom panel, so the keyboard and a panel are not on screen
        // together.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideInputPanel();
                }
            }
        });
        inputEdit.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setHint(null);
                hideInputPanel();
            }
        }));

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Acts only when the text changes between empty and non-empty; hasText makes each
            // branch run once per change. While text exists, send replaces the photo button and is
            // wired to onClick.
            @Override
            public void afterTextChanged(Editable s) {
                int size = s.toString().length();
                if (size > 0 && !hasText) {
                    hasText = true;
                    sendButton.setTextColor(getResources().getColor(R.color.oops_2));
                    sendButton.setOnClickListener(new DelegatingClickListener(ChatViewFragment.this));
                    sendButton.setVisibility(View.VISIBLE);
                    photoButton.setVisibility(View.INVISIBLE);
                }

                if (size <= 0 && hasText) {
                    hasText = false;
                    sendButton.setTextColor(getResources().getColor(R.color.oops_8));
                    // With the listener removed, onClick for the send id can only fire while there
                    // is text.
                    sendButton.setOnClickListener(null);
                    sendButton.setVisibility(View.INVISIBLE);
                    photoButton.setVisibility(View.VISIBLE);
                }
            }
        });

        autoScrolled = false;
        // Detects the keyboard from the root's visible bottom edge. The first pass stores the
        // baseline, for example 1920. A later pass with a smaller bottom, for example 1100, counts
        // as keyboard shown, and a return to the baseline counts as hidden.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect outRect = new Rect();
                rootLayout.getGlobalVisibleRect(outRect);
                if (rootBottom == Integer.MIN_VALUE) {
                    new StringBuilder("软键盘 rootBottom :").append(rootBottom);
                    LogHub.uprootAll();
                    rootBottom = outRect.bottom;
                } else {
                    if (outRect.bottom < rootBottom) {
                        LogHub.uprootAll();
                        if (!keyboardShown) {
                            keyboardShown = true;
                            // A keyboard opened by the user also sets the recorded panel to
                            // keyboard and the switcher icon back to voice, so the next switcher
                            // tap opens the voice panel.
                            inputPanel = InputPanel.InputPanelKeyboard;
                            inputIconRes = R.drawable.message_input_voice;
                            voiceSwitcher.setImageResource(R.drawable.message_input_voice);
                            if (!autoScrolled) {
                                autoScrolled = true;
                                if (msgList != null) {
                                    // msgList is null until the first loadChat, so there is
                                    // nothing to scroll before then.
                                    recyclerView.getLayoutManager().scrollToPosition(msgList.size() - 1);
                                }
                            }
                        }
                    } else if (keyboardShown) {
                        keyboardShown = false;
                        LogHub.uprootAll();
                        // Reset so the next appearance of the keyboard scrolls to the newest row
                        // again.
                        autoScrolled = false;
                    }
                }
            }
        });

        // Toggles between the voice panel and the keyboard, then stores the other icon for the
        // next tap.
        voiceSwitcher.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputIconRes == R.drawable.message_input_voice) {
                    switchInputPanel(InputPanel.InputPanelVoice);
                    inputIconRes = R.drawable.message_input_text;
                } else {
                    switchInputPanel(InputPanel.InputPanelKeyboard);
                    inputIconRes = R.drawable.message_input_voice;
                }
                voiceSwitcher.setImageResource(inputIconRes);
            }
        }));

        emojiButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap does nothing because switchInputPanel ignores the panel that is
                // already current.
                switchInputPanel(InputPanel.InputPanelEmoji);
            }
        }));

        photoButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult checks for the picked images.
                AppNavigator.startChoosePhoto((Fragment) ChatViewFragment.this, 100);
            }
        }));

        // These three subscriptions last for the fragment's lifetime and are removed in onDestroy.
        EventBus.getInstance().register(51070, recordReceiver);
        EventBus.getInstance().register(51071, playEndReceiver);
        EventBus.getInstance().register(51072, playStartReceiver);
    }

    /**
     * Does nothing if the target is already current. Otherwise it works out whether the keyboard
     * and the custom container should be visible, then changes only what differs.
     */
    private void switchInputPanel(InputPanel targetPanel) {
        if (inputPanel != targetPanel) {
            boolean shouldShowKeyboard = false;
            boolean shouldShowCustomInputPanel = false;

            switch (targetPanel) {
                case InputPanelNone:shouldShowCustomInputPanel = shouldShowKeyboard = false;break;
                case InputPanelKeyboard:shouldShowCustomInputPanel = false;shouldShowKeyboard = true; break;
                case InputPanelEmoji:
                case InputPanelVoice:shouldShowCustomInputPanel = true;shouldShowKeyboard = false;break;
            }

            // toggleSoftInput flips the keyboard state, so it is called only when the wanted state
            // differs from keyboardShown; otherwise it would invert a state that is already right.
            if (shouldShowKeyboard != keyboardShown) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (shouldShowCustomInputPanel) {
                com.facebook.common.logging.FLog.i("input view", "activeCustomInputPanel: " + targetPanel);
                BaseFragment f = null;
                String tag = null;
                switch (targetPanel) {
                    case InputPanelEmoji: f = emojiPanel;tag = EmojiInputPanelFragment.class.getSimpleName(); break;
                    case InputPanelVoice: f = voicePanel;tag = VoiceInputPanelFragment.class.getSimpleName(); break;
                }

                if (f != null) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // The container holds one panel at a time, tagged with the panel class's
                    // simple name.
                    fragmentTransaction.replace(R.id.customInputPanelContainer, f, tag);
                    fragmentTransaction.commit();
                }
                // FragmentTransaction.commit is applied asynchronously, and the container is made
                // visible only after a 100 ms delay.
                inputPanelContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputPanelContainer.setVisibility(View.VISIBLE);
                    }
                }, 100);
            } else {
                // Keyboard and None both hide the custom container; the keyboard itself was
                // handled above.
                hideInputPanel();
            }

            // Recorded even for None, so calling again with the same target is a no-op.
            inputPanel = targetPanel;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { // 图片选择回调
            if (resultCode == Activity.RESULT_OK) {
                LogHub.uprootAll();
                if (data != null) {
                    // Compression defaults to on. When on, the uploader gets IntTriple(600, 600,
                    // 230); when off, it gets a null config.
                    boolean needCompress = data.getBooleanExtra("need_compress", true);
                    ArrayList<String> files = data.getStringArrayListExtra("pick_images");
                    if (files.size() > 0) {
                        uploadBuilder = new MaterialDialog.Builder(getActivity()).title(R.string.uplodefile_progress_dialog).content(R.string.please_wait);
                        uploadBuilder.progress(false,100);
                        uploadBuilder.progressPercentFormat(NumberFormat.getPercentInstance());
                        // The dialog shows progress from 0 to 100 as a percent and cannot be
                        // cancelled; the send callbacks dismiss it.
                        uploadDialog = DialogBuilder.create(uploadBuilder).show();
                        uploadDialog.setCancelable(false);

                        PictureUploader.create(getActivity(),files,this)
                                .setConfig(needCompress?new IntTriple(600,600,230):null)
                                .start();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogHub.uprootAll();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // Updates stop once the bar reaches its maximum or the dialog has been cancelled.
        if (uploadDialog != null && uploadDialog.getCurrentProgress() != uploadDialog.getMaxProgress()) {
            if (!uploadDialog.isCancelled()) {
                uploadDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void onStatus(int successfullyUpload,int currentUploadSequence) {
        if (uploadDialog != null) {
            // The text shows how many pictures finished and which one is uploading now.
            uploadDialog.setContent("上传成功: " + successfullyUpload + "张,正在上传第:" + currentUploadSequence + "张");
        }
    }

    @Override
    public void onComplete(int totalCount, ArrayList<String> resultFiles) {
        if (resultFiles != null && resultFiles.size() > 0) {
            if (uploadDialog != null) {
                uploadDialog.setContent("正在发布");
            }
            for (String file : resultFiles) {
                JSONObject object = MessageManager.getInstance().buildPhotoMsg(file);
                if (msgType == 1) {
                    sendMessage(object, null);
                } else {
                    sendMessage(object);
                }
            }
        } else {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog belongs to the activity window, so it is closed together with this
        // view.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        uploadDialog = null;
        uploadBuilder = null;
    }

    // upload recording file
    private void uploadVoice(final RecordInfo recordInfo) {
        try {
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                    // The reply is handled on the UI thread because sending touches msgList and
                    // views. The main handler needs no activity, so a chat left meanwhile still
                    // sends the voice.
                    MainHandlerTask.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // UTF-8 is a charset every Java platform must support, so the
                                // catch below does not trigger in practice.
                                String content = new String(responseBody, "utf-8");
                                LogHub.disableTrees();
                                JSONObject obj = JSONObject.parseObject(content);
                                String fileURL = obj.getString("url");
                                com.facebook.common.logging.FLog.i("ChatViewFragment", "voice url: " + fileURL);
                                JSONObject voiceMsg = MessageManager.getInstance().buildVoiceMsg(fileURL, recordInfo);
                                if (msgType == 1) {
                                    // Passing the file path is what tells the one-to-one callback
                                    // that this send is a voice message.
                                    ChatViewFragment.this.sendMessage(voiceMsg, recordInfo.filePath);
                                } else {
                                    sendVoiceMessage(voiceMsg);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastBuilder.with(getActivity()).setText("发送语音失败").show();
                    LogHub.enableTrees();
                    // Same row choice as onVoiceSendFailed: the row being uploaded again, or else
                    // the last row.
                    int position = voicePlaying ? ChatViewFragment.this.position : msgList.size() - 1;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof AudioHolder) {
                        AudioHolder ah = (AudioHolder) holder;
                        ah.pause();
                        if (!voicePlaying) {
                            ah.markFailed();
                            // The first failure creates the list and stores that same object in
                            // the static map, so later additions reach the cache without another
                            // put.
                            if (cachedMsgList == null) {
                                cachedMsgList = new ArrayList<>();
                                if (ChatViewFragment.messageCache == null) {
                                    ChatViewFragment.messageCache = new HashMap<>();
                                }
                                // For example, a group with teamType 2 is cached under key 12, and
                                // a one-to-one chat under its targetId.
                                if (msgType == 1) {
                                    ChatViewFragment.messageCache.put(targetId,cachedMsgList);
                                } else {
                                    ChatViewFragment.messageCache.put(getMessageType(),cachedMsgList);
                                }
                            }
                            // The cached model keeps its index, which loadChat uses to reinsert
                            // it.
                            cachedMsgList.add(ah.getMsgModel());
                        }
                    }
                    voicePlaying = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            };
            // With a null recordInfo no request is made.
            if (recordInfo != null) {
                com.facebook.common.logging.FLog.i("ChatViewFragment", "upload voice file: " + recordInfo.filePath); // upload recording file
                SignedHttpClient.create().uploadAudio(getActivity(), new File(recordInfo.filePath), handler);
            }
        } catch (FileNotFoundException e) {
            LogHub.enableTrees();
        }
    }

    @Override
    public void bindViews() {
        hasText = false;
        RequestFragment dt = this.delegate.getRequest();
        targetId = dt.getIntExtra("msg_sid", 0);
        msgType = dt.getIntExtra("msg_stype", 0);
        teamType = dt.getIntExtra("msg_gteam_type", -1); // set the team group type.
        targetName = dt.getStringExtra("msg_sname");
        teamNum = dt.getIntExtra("msg_gteam_num", -1);

        String postfix = teamNum == -1 ? "" : ("(" + teamNum + "人)");
        titleBar.setTitleText(targetName + postfix);
        if (teamNum != -1) {
            titleBar.setRightImage(R.drawable.group_msg_member, new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    AppNavigator.openManagerGroupTeam(getContext(), targetId, teamType, targetName);
                }
            });
        }

        if (msgType == 1) {
            MessageManager.getInstance().refreshMessageCenter();
            EventBus.getInstance().register(80005, eventReceiver);
        } else if (teamType == -1) {
            // Without a team type and outside one-to-one, the input bar is hidden and the chat can
            // only be read.
            editLayout.setVisibility(View.GONE);
            MessageManager.getInstance().refreshMessageCenter();
            EventBus.getInstance().register(80005, eventReceiver);
        } else {
            loadChat();
        }
    }

    /**
     * Does nothing when the fragment is detached. It rebuilds msgList from storage, reinserts
     * cached failed voice rows at their saved indexes, loads the peer profile and marks the
     * conversation read.
     */
    public void loadChat() {
        if (getActivity() != null) {
            // 隐藏空状态图片
            loadingView.hideAll();

            // 绑定本地缓存
            if (messageCache != null && cachedMsgList == null) {
                if (msgType == 1) {
                    cachedMsgList = messageCache.get(targetId);
                } else {
                    cachedMsgList = messageCache.get(getMessageType());
                }
            }

            // 根据参数加载聊天
            LogHub.clearTrees();
            // Storage is queried by getMessageType() and targetId, so group rows are keyed by
            // teamType + 10.
            msgList = MessageManager.getInstance().listMessagesBySinfo(getMessageType(), targetId);
            if (cachedMsgList != null) {
                for (int i = 0; i < cachedMsgList.size(); ++i) {
                    MsgModel model = cachedMsgList.get(i);
                    // For example, with 10 stored rows a cached row with index 4 is inserted at 4
                    // and rows 4 to 9 move to 5 to 10.
                    msgList.add(model.index,model);
                }
            }
            chatAdapter = new ChatAdapter(getActivity());
            chatAdapter.setItems(msgList);
            recyclerView.setAdapter(chatAdapter);
            recyclerView.getLayoutManager().scrollToPosition(msgList.size() - 1);

            // 读取对方用户信息
            int localType = msgType;
            int localUid = targetId;
            JsonHttpHandler profileCallback = new JsonHttpHandler<ProfileGet>() {
                @Override
                public void onOk(ProfileGet resp) {
                    if (resp.profile != null) {
                        // avatarUrl is reused for every outgoing row built afterwards; the title
                        // follows the server name only in one-to-one chats.
                        avatarUrl = resp.profile.img;
                        if (!targetName.equals(resp.profile.name)) {
                            if (msgType == 1) {
                                targetName = resp.profile.name;
                                titleBar.setTitleText(targetName);
                            }
                        }
                    }
                }
            };
            CommonParams params = new CommonParams();
            params.put("other_uid", localUid);
            params.put("type", localType);
            SignedHttpClient.create().get("api/fans/profile/get", params, profileCallback);

            // 读取消息之后,清空未读标记.
            MessageManager.getInstance().markRead(msgType, targetId);
            EventBus.getInstance().post(80003, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unread state is synced each time the fragment pauses.
        MessageManager.getInstance().syncUnreadCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(eventReceiver);
        EventBus.getInstance().unregister(recordReceiver);
        EventBus.getInstance().unregister(playEndReceiver);
        EventBus.getInstance().unregister(playStartReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send: {
                String text = inputEdit.getText().toString();
                if (StringUtils.isBlank(text)) {
                    ToastBuilder.with(getActivity()).setText("请输入内容").show();
                } else {
                    sendButton.setEnabled(false);
                    JSONObject object = MessageManager.getInstance().buildTextMsg(text);
                    if (msgType == 1) {
                        sendMessage(object, null);
                    } else {
                        sendMessage(object);
                    }
                }
            }
            break;
        }
    }


    /**
     * Panel last chosen through switchInputPanel or the layout listener; starts as None.
     */
    private InputPanel inputPanel = InputPanel.InputPanelNone;

    /**
     * Only hides the container and leaves inputPanel unchanged, so callers set the recorded panel
     * themselves when needed, as resetPage does.
     */
    private void hideInputPanel() {
        inputPanelContainer.setVisibility(View.GONE);
    }

    /**
     * A voice send failed or was rejected: its entry stops, and the next re-send may start. While
     * re-sending, the entry is the one at position; otherwise the new voice is taken to be the last
     * item.
     */
    private void onVoiceSendFailed() {
        int position = voicePlaying ? this.position : msgList.size() - 1;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof AudioHolder) {
            AudioHolder ah = (AudioHolder) holder;
            ah.pause();
            // Unlike the upload failure path, a row that fails at the send step is marked but not
            // added to cachedMsgList.
            if (!voicePlaying) {
                ah.markFailed();
            }
        }
        voicePlaying = false;
    }

    /**
     * 发送单聊消息
     */
    private void sendMessage(final JSONObject message, final String localVoiceInputFile) {
        JsonHttpHandler<ReceiveMessage> callback = new JsonHttpHandler<ReceiveMessage>() {


            @Override
            public boolean isNullResult(ReceiveMessage result) {
                boolean b = false;
                if (result == null) {
                    b = true;
                }
                return b;
            }

            @Override
            public void onFailedByServerResponse(int status, String message, ReceiveMessage obj) {
                super.onFailedByServerResponse(status, message, obj);
                // The automatic server-error toast is turned off below, so each failure path shows
                // its own.
                ToastBuilder.with(getActivity()).setText("发送失败，请稍后重试").show();
                sendButton.setEnabled(true);
                if (localVoiceInputFile != null) {
                    onVoiceSendFailed();
                }

                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                    uploadDialog = null;
                }
            }

            @Override
            public void onOk(ReceiveMessage resp) {
                // The row uses the server's reply time, and the same message is stored locally
                // with that time.
                MsgModel model = MessageManager.getInstance().buildMsgModelWithTime(getMessageType(),
                    targetId, targetName, avatarUrl, resp.time, message);

                MessageManager.getInstance().insertMessage(getMessageType(), targetId, targetName, avatarUrl, resp.time, message);
                // Text always adds a row. A first-time voice row is already in msgList from
                // recordReceiver, so voice adds one only when it was sent again and its failed row
                // is replaced.
                boolean shouldProcessMsgList = localVoiceInputFile == null ? true : voicePlaying;

                if (localVoiceInputFile != null) {
                    int position;
                    if (ChatViewFragment.this.voicePlaying) {
                        position = ChatViewFragment.this.position;
                    } else {
                        position = msgList.size() - 1;
                    }

                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof AudioHolder) {
                        AudioHolder ah = (AudioHolder) holder;
                        ah.pause();
                        if (voicePlaying) {
                            ah.clearFailed();
                            // position is an int, so this removes by index. For example,
                            // re-sending row 4 of 12 leaves 11, and the append below puts the
                            // voice back as row 12.
                            msgList.remove(ChatViewFragment.this.position);
                            // A voice that failed at the send, not the upload, was never cached.
                            if (cachedMsgList != null) {
                                // Removes the failed model from the cache so the next loadChat
                                // does not reinsert it.
                                cachedMsgList.remove(ah.getMsgModel());
                            }
                            voicePlaying = false;
                        }
                    }
                }

                if (shouldProcessMsgList) {
                    // The new row keeps the local recording so it plays without downloading.
                    model.localVoice = localVoiceInputFile;
                    // Appending at size() puts the new row after all others.
                    msgList.add(msgList.size(), model);
                    chatAdapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(msgList.size() - 1);
                    inputEdit.setText("");
                    sendButton.setEnabled(true);
                }

                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                    uploadDialog = null;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                ToastBuilder.with(getActivity()).setText("发送失败，请稍后重试").show();
                sendButton.setEnabled(true);

                if (localVoiceInputFile != null) {
                    onVoiceSendFailed();
                }

                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                    uploadDialog = null;
                }
            }
        };
        callback.setIsAutoToastServerError(false);
        // The one-to-one API gets the peer id; the group methods also pass teamType.
        MessageApi.sendMessage(targetId, message, callback);
    }


    /**
     * 小组发送语音消息
     */
    private void sendVoiceMessage(JSONObject message) {
        JsonHttpHandler callback = new MessageSendCallback(true, message);
        callback.setIsAutoToastServerError(false); // 取消自动错误弹框.
        MessageApi.sendGroupMessage(targetId, teamType, message, callback);
    }

    /**
     * Reply handler for group sends. Toasts, button state and dialog handling match the one-to-one
     * callback, and the voice flag makes the list update follow the same rules.
     */
    final class MessageSendCallback extends JsonHttpHandler<GroupMessageResp> {

        private boolean isVoice = false;
        private JSONObject message;

        @Override
        public void onFailedByServerResponse(int status, String message, GroupMessageResp obj) {
            super.onFailedByServerResponse(status, message, obj);
            ToastBuilder.with(getActivity()).setText("发送失败，请稍后重试").show();
            sendButton.setEnabled(true);
            if (isVoice) {
                onVoiceSendFailed();
            }
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
        }

        @Override
        public void onOk(GroupMessageResp resp) {
            // The shown row is built without the reply time, while the stored copy gets resp.time.
            MsgModel model = MessageManager.getInstance().buildMsgModel(getMessageType(),
                    targetId, targetName, avatarUrl, message);
            MessageManager.getInstance().insertMessage(getMessageType(), targetId, targetName, avatarUrl, resp.time, message);
            boolean shouldRefreshList = false;

            // Only a voice row sent again is replaced and appended; a first-time voice row already
            // sits in msgList.
            if (isVoice) {
                int position;
                if (ChatViewFragment.this.voicePlaying) {
                    position = ChatViewFragment.this.position;
                    shouldRefreshList = true;
                } else {
                    position = msgList.size() - 1;
                }

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof AudioHolder) {
                    AudioHolder ah = (AudioHolder) holder;
                    ah.pause();
                    if (voicePlaying) {
                        ah.clearFailed();
                        // Removal by int index, as in the one-to-one callback.
                        msgList.remove(ChatViewFragment.this.position);
                        if (cachedMsgList != null) {
                            cachedMsgList.remove(ah.getMsgModel());
                        }
                        voicePlaying = false;
                    }
                }
            } else {
                shouldRefreshList = true;
            }

            if (shouldRefreshList) {
                msgList.add(msgList.size(), model);
                chatAdapter.notifyDataSetChanged();
                recyclerView.getLayoutManager().scrollToPosition(msgList.size() - 1);
                inputEdit.setText("");
                sendButton.setEnabled(true);
            }

            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
        }

        public MessageSendCallback(boolean isVoice, JSONObject message) {
            this.isVoice = isVoice;
            this.message = message;
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            super.onFailure(i, headers, s, throwable);
            ToastBuilder.with(getActivity()).setText("发送失败，请稍后重试").show();
            sendButton.setEnabled(true);
            if (isVoice) {
                onVoiceSendFailed();
            }

            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
        }
    }

    /**
     * 小组发送消息
     */
    private void sendMessage(JSONObject message) {
        // Group send for text, emoji and photo messages; the list always gets the new row on
        // success.
        JsonHttpHandler callback = new MessageSendCallback(false, message);
        callback.setIsAutoToastServerError(false);
        MessageApi.sendGroupMessage(targetId, teamType, message, callback);
    }

    /**
     * Group rows use their own type range. For example, teamType 2 gives 12, while teamType -1
     * with msgType 1 gives 1.
     */
    private int getMessageType() {
        return teamType >= 0 ? teamType + 10 : msgType;
    }

    private enum InputPanel {
        InputPanelNone,InputPanelKeyboard,InputPanelEmoji,InputPanelVoice
    }
    @Override
    public void onEmojiDelete() {
        EmojiInputHelper.deleteTrailingEmojiTag(inputEdit);
    }

    @Override
    public void onEmojiSelected(EmojiInfoWrapper key) {
        if (key.emojiInfo instanceof EmojiInfo) {
            JSONObject object = MessageManager.getInstance().buildTextMsg(key.emojiInfo.name);
            if (msgType == 1) {
                sendMessage(object, null);
            } else {
                sendMessage(object);
            }
        } else {
            inputEdit.getEditableText().append(key.emojiInfo.name);
        }
    }

    @Override
    public void resetPage() {
        boolean inputPanelShown = inputPanelContainer.getVisibility() == View.VISIBLE;
        if (inputPanelShown) {
            hideInputPanel();
            inputPanel = InputPanel.InputPanelKeyboard;
        } else {
            exiting = true;
            if (VoicePlayer.getInstance().isPlaying()) { VoicePlayer.getInstance().stop(); }
            super.resetPage();
        }
    }

    /**
     * Set by resetPage before leaving; after that, playEndReceiver stops acting on playback-end
     * events.
     */
    boolean exiting;
}
