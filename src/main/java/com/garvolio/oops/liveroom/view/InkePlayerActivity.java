/*
 * Runs a live-room screen that plays one video stream into a SurfaceView and, alongside it, keeps
 * a chat and heart session with a live chat server for the same room. Setup reads the room and
 * host details from the launching Intent, sizes the video surface to cover the screen, wires the
 * chat list, buttons and keyboard watcher, then logs in to chat; a successful login enters the
 * room. Incoming chat lines are batched into a pending list and flushed to the visible list on a
 * short timer, capped at fifty entries. Activity and surface callbacks share the resumed,
 * resumePending and finished flags to decide when to create, pause, reattach or stop the player. A
 * live-status request triggered by player event 110 can switch the room into a finished view.
 */
package com.garvolio.oops.liveroom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.liveroom.client.InkeLiveClient;
import com.garvolio.oops.liveroom.client.SoftInputUtils;
import com.garvolio.oops.liveroom.model.HeartColor;
import com.garvolio.oops.liveroom.model.LiveStatus;
import com.garvolio.oops.liveroom.model.PublicMessage;
import com.garvolio.oops.liveroom.model.RoomShareModel;
import com.garvolio.oops.liveroom.model.UserModel;
import com.garvolio.oops.mine.pojo.User;
import com.garvolio.oops.share.ShareDialog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.ArrayList;

public class InkePlayerActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener, AbsListView.OnScrollListener, LiveFinishView.LiveFinishListener,
        RoomChatView.SendMsgListener, VideoEvent.EventListener {

    private String roomId;
    private String streamUrl;
    private String roomTitle;
    public int screenWidth;
    public int screenHeight;

    protected RelativeLayout roomView;
    protected RoomLoadingView loadingView;
    protected RoomUsersView usersView;
    protected View publicChatContainer;
    protected RoomChatView chatView;
    protected ListView publicChatList;
    protected PublicMessageAdapter chatAdapter;
    /**
     * Re-declares ArrayList.removeRange as public so the flush task, which is not a subclass, can
     * drop a leading block of messages in one call; ArrayList itself keeps that method protected.
     */
    private final class MessageList<E> extends ArrayList<E> {
        @Override
        public void removeRange(int start, int end) {
            super.removeRange(start, end);
        }
    };
    protected MessageList<PublicMessage> messages;
    protected MessageList<PublicMessage> pendingMessages;
    protected RoomBaseOperView operView;
    protected RoomHeartView heartView;

    private SurfaceHolder surfaceHolder;
    private VideoPlayer videoPlayer;
    private Surface surface;

    private UserModel starUser = new UserModel();
    private boolean autoPlay = true;

    protected boolean isChatting = false;
    protected Animation showAnimation = null;
    protected Animation hideAnimation = null;

    public HeartColor heartColor = new HeartColor(SoftInputUtils.randomHexColor());
    private InkeLiveClient chatClient = new InkeLiveClient();
    private boolean chatConnected = false;
    private boolean roomEntered = false;
    private boolean closedByUs = false;
    /**
     * Created with the activity on the main thread, so every Runnable posted here (flush,
     * reconnect, delayed UI work) runs on that thread; it is also the lock object for the message
     * lists and flushScheduled.
     */
    Handler handler = new Handler();

    /**
     * After a successful login it cancels pending reconnect attempts and clears closedByUs, so a
     * later server-side disconnect is treated as unexpected again; it enters the room only when
     * not already inside, passing chatListener for room traffic.
     */
    private InkeLiveClient.ConnectCallback loginCallback = new InkeLiveClient.ConnectCallback() {
        @Override
        public final void onSuccess() {
            Log.d("InkePlayerActivity", "login OK");
            synchronized (reconnectTask) {
                handler.removeCallbacks(reconnectTask);
                chatConnected = true;
                closedByUs = false;
            }
            if (!roomEntered) {
                debug("enterRoom, name:" + getCurrentUserName());
                chatClient.enterRoom(roomId, enterRoomCallback, chatListener);
            }
        }

        @Override
        public final void onFailure() {
            Log.d("InkePlayerActivity", "login error");
        }
    };

    /**
     * Marks the room as entered, which onSendMessage, onClick and leaveRoom check before sending
     * anything, and hands the room id to the users view.
     */
    private InkeLiveClient.ConnectCallback enterRoomCallback = new InkeLiveClient.ConnectCallback() {
        @Override
        public final void onSuccess() {
            Log.d("InkePlayerActivity", "enter room OK");
            roomEntered = true;
            usersView.setRoomId(roomId);
        }

        @Override
        public final void onFailure() {
            Log.d("InkePlayerActivity", "enter room error");
        }
    };

    /**
     * True while a flushMessages run is queued on the handler, so a burst of messages schedules
     * only one flush.
     */
    private boolean flushScheduled = false;
    /**
     * Moves pending messages into the visible list under the handler lock, first trimming so the
     * result holds at most 50 entries, oldest dropped first.
     */
    private Runnable flushMessages = new Runnable() {
        @Override
        public final void run() {
            synchronized (handler) {
                int messagesSize = messages.size();
                int pendingSize = pendingMessages.size();
                // How many entries must go so that visible plus pending fits in 50; for example 45
                // visible and 10 pending gives 5.
                int removeSize = messagesSize + pendingSize - 50;
                if (removeSize > 0) {
                    // Old visible entries are dropped first; with 45 visible and removeSize 5, the
                    // first 5 go, messagesSize becomes 5 and removeSize below drops to 0, leaving
                    // 40 plus 10 new ones.
                    if (messagesSize > removeSize) {
                        messages.removeRange(0, removeSize);
                        messagesSize = removeSize;
                    } else {
                        messages.clear();
                    }
                    // Whatever could not be taken from the visible list comes out of the oldest
                    // pending entries; with 20 visible and 60 pending, removeSize 30 clears all 20
                    // and leaves 10 pending to drop, so 50 remain.
                    removeSize -= messagesSize;
                }
                if (removeSize > 0) {
                    pendingMessages.removeRange(0, removeSize);
                }

                // The adapter holds this same list object, so adding here and calling
                // notifyDataSetChanged is enough to refresh the ListView.
                messages.addAll(pendingMessages);
                pendingMessages.clear();

                chatAdapter.notifyDataSetChanged();
                // Scrolls to the newest line only while the user has not scrolled up;
                // onScrollStateChanged maintains autoScroll.
                if (autoScroll) {
                    publicChatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
                }
                // Cleared inside the lock so a message added during this run schedules a fresh
                // flush.
                flushScheduled = false;
            }
        }
    };

    /**
     * Queues one message for display instead of touching the list directly; the first message
     * after a flush posts flushMessages 200 ms later, and later messages in that window ride
     * along.
     */
    private void addChatMessage(int uid, String userName, String info) {
        PublicMessage message = new PublicMessage();
        message.content = info;
        message.fromUser.id = uid;
        message.fromUser.nickName = userName;
        synchronized (handler) {
            pendingMessages.add(message);
            if (!flushScheduled) {
                flushScheduled = true;
                handler.postDelayed(flushMessages, 200);
            }
        }
    }

    private InkeLiveClient.RoomListener chatListener = new InkeLiveClient.RoomListener() {
        @Override
        public final void onChat(int uid, String userName, String info) {
            Log.i("InkePlayerActivity", "received message from " + userName + ": " + info);
            Log.i("InkePlayerActivity", "onChat, fromUid:" + uid + ",mCurUserId:" + AccountManager.getInstance().getUid());
            // Messages from the current account are skipped because onSendMessage already shows
            // the user's own lines locally, so they would otherwise appear twice.
            if (ServiceInfoManager.getSettings().show_video_chat && uid != AccountManager.getInstance().getUid()) {
                addChatMessage(uid, userName, info);
            }
        }

        @Override
        public final void onPraise(int uid, String colorStr) {
            Log.i("InkePlayerActivity", "received praise from " + uid);
            // Same filter as onChat: nothing is shown when chat is turned off in the settings, and
            // the user's own hearts were already drawn by onClick.
            if (!ServiceInfoManager.getSettings().show_video_chat || uid == AccountManager.getInstance().getUid()) return;
            HeartColor color = new HeartColor(colorStr);
            heartView.addHeart(color);
        }

        @Override
        public final void onUserJoin(int uid, String name) {
            Log.i("InkePlayerActivity", "new user entered: " + uid + ", " + name);
        }

        @Override
        public final void onUserLeave(int uid, String name) {
            Log.i("InkePlayerActivity", "user leaved: " + uid + ", " + name);
        }

        // Ignores disconnects that leaveRoom caused itself (closedByUs); otherwise it throws away
        // the old client, resets both session flags and starts the reconnect loop 3 s later.
        @Override
        public final void onDisconnect() {
            Log.i("InkePlayerActivity", "disconnected from chat server!");
            if (closedByUs) {
                Log.i("InkePlayerActivity", "closed by us, ignore");
                return;
            }
            // A new InkeLiveClient replaces the released one, so loginChatServer in reconnectTask
            // always connects with a fresh client.
            chatClient.release();
            chatClient = new InkeLiveClient();
            roomEntered = false;
            chatConnected = false;
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 3000);
        }
    };

    /**
     * Retries loginChatServer every 3 s until loginCallback sets chatConnected and removes this
     * task from the handler; both sides lock on this Runnable so the check and the reschedule
     * cannot interleave with a successful login.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public final void run() {
            synchronized (reconnectTask) {
                if (chatConnected) return;
                loginChatServer();
                handler.postDelayed(reconnectTask, 3000);
            }
        }
    };

    /**
     * Set when onPause stops video output of a live player, so restoreVideo knows a player is
     * waiting to be reattached to a surface.
     */
    private boolean resumePending = false;
    private boolean resumed = false;
    /**
     * Handles bus event 20003: when the client's user id no longer matches the logged-in account,
     * or no room is entered, it leaves the chat session and reconnects 2 s later under the current
     * account's uid.
     */
    EventReceiver serverEventListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventCode, Object data) {
            if (eventCode == 20003) {
                // Nothing to do when the room is entered with the same uid the account reports
                // now.
                if (roomEntered && chatClient.getUserId() == AccountManager.getInstance().getUid()) {
                    return 0;
                }
                leaveRoom();
                handler.removeCallbacks(reconnectTask);
                handler.postDelayed(reconnectTask, 2000);
            }
            return 0;
        }
    };

    /**
     * Whether new chat lines scroll the list to the bottom; lastVisiblePosition is the position
     * seen at the previous scroll-state change, -1 before the first one.
     */
    private boolean autoScroll = true;
    private int lastVisiblePosition = -1;

    // ----------------------------UI等其他
    private boolean fullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    /**
     * Called from onCreate and again from onNewIntent for a different room, so it rebuilds all
     * views and adapters and resets the chat list to empty each time.
     */
    private void setupViews() {
        setContentView(R.layout.activity_inke_player);
        Intent intent = getIntent();
        roomId = intent.getStringExtra("room_id");
        Log.d("InkePlayerActivity", "room ID:" + roomId);
        roomTitle = intent.getStringExtra("room_title");
        streamUrl = intent.getStringExtra("stream_addr");
        Log.d("InkePlayerActivity", "stream url:" + streamUrl);
        // A missing STAR_ID extra leaves the host id at 0.
        starUser.id = intent.getIntExtra("STAR_ID", 0);
        Log.d("InkePlayerActivity", "star ID:" + starUser.id);
        starUser.nickName = intent.getStringExtra("star_nick");
        Log.d("InkePlayerActivity", "star nick name:" + starUser.nickName);
        starUser.headUrl = intent.getStringExtra("star_pic_url");
        Log.d("InkePlayerActivity", "star pic url:" + starUser.headUrl);

        roomView = (RelativeLayout) findViewById(R.id.room_view);
        roomView.setDrawingCacheEnabled(true);
        roomView.setOnClickListener(new DelegatingClickListener(this));
        roomView.setKeepScreenOn(true);
        //设置SurfaceView显示分辨率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        // 368 by 640 is the design size the video box is scaled from so it covers the whole
        // display.
        changeSurfaceViewParams(surfaceView, 368, 640, screenWidth, screenHeight);

        usersView = (RoomUsersView) this.findViewById(R.id.users_container);
        usersView.setCreator(starUser);
        publicChatContainer = findViewById(R.id.public_chat_container);
        chatView = (RoomChatView) findViewById(R.id.chat_container);
        publicChatList = (ListView) this.findViewById(R.id.listview_public_chat);
        publicChatList.setOnScrollListener(this);
        // On touch-down while the chat box is open, the keyboard is hidden; returning false lets
        // the ListView still scroll and handle the event.
        publicChatList.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("InkePlayerActivity", "room_view:onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.d("InkePlayerActivity", "room_view:onTouch:ACTION_DOWN");
                        if (isChatting) {
                            SoftInputUtils.hideKeyboard(InkePlayerActivity.this,
                                    roomView.getWindowToken());
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
        chatAdapter = new PublicMessageAdapter(this);
        publicChatList.setAdapter(chatAdapter);
        // The adapter and flushMessages share this list instance; replacing it without calling
        // setItems again would leave the adapter showing stale data.
        messages = new MessageList<PublicMessage>();
        chatAdapter.setItems(messages);
        pendingMessages = new MessageList<PublicMessage>();
        operView = (RoomBaseOperView) findViewById(R.id.oper_container);
        operView.setOnOperBtnClickListener(this);
        heartView = (RoomHeartView) findViewById(R.id.heart_view);

        // With video chat disabled in the settings, the chat list, input and hearts are hidden and
        // the chat container gets no click handler, so taps on it do nothing.
        if (!ServiceInfoManager.getSettings().show_video_chat) {
            publicChatContainer.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
            heartView.setVisibility(View.GONE);
        } else {
            publicChatContainer.setOnClickListener(new DelegatingClickListener(this));
        }

        // room view listening for the keyboard opening and closing
        roomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Tracks whether the soft keyboard was seen open, so the restore work below runs once
            // per close rather than on every layout pass.
            private boolean keyboardShown = false;

            @Override
            public void onGlobalLayout() {
                Log.d("InkePlayerActivity", "onGlobalLayout");
                Rect r = new Rect();
                roomView.getWindowVisibleDisplayFrame(r);
                int screenHeight = roomView.getRootView().getHeight();
                // The part of the root view hidden below the visible frame; more than 100 px is
                // treated as the keyboard being open.
                int heightDiff = screenHeight - (r.bottom);
                if (heightDiff > 100) {
                    keyboardShown = true;
                } else if (keyboardShown) {
                    // keyboard shown before, but after close it now
                    if (showAnimation != null) {
                        // Undoes what the img_chat click did: operations bar back, input hidden,
                        // users bar slid in, chat list anchored above the operations bar again. It
                        // only runs once createAnimations has built showAnimation.
                        operView.setVisibility(View.VISIBLE);
                        chatView.setVisibility(View.GONE);
                        usersView.startAnimation(showAnimation);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) publicChatContainer
                                .getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, R.id.oper_container);
                        publicChatContainer.setLayoutParams(params);
                        isChatting = false;
                    }
                    Log.d("RoomChatView", "stopChat");
                    // Runs on every keyboard close, even when chat mode was never entered, and
                    // resets the chat list's side padding.
                    chatView.stopChat();
                    publicChatContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.room_padding), 0,
                            getResources().getDimensionPixelSize(R.dimen.room_padding), 0);
                    keyboardShown = false;
                }
            }
        });

        // Operation buttons stay disabled and the loading view stays up until the player reports
        // event 6.
        operView.setOperEnable(false);
        showLoading();

        // The player is created in surfaceCreated, so nothing plays until this callback fires.
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);

        // Chat login starts in parallel with video; entering the room waits for loginCallback.
        loginChatServer();
        // Registration is undone in onDestroy.
        EventBus.getInstance().register(20003, serverEventListener);
        chatView.setSendMsgCallback(this);
    }

    /**
     * Scales a standardWidth by standardHeight box up to cover the screen while keeping its aspect
     * ratio, then centres it horizontally with a negative left margin; for 1080 by 1920 the width
     * step gives 1080 by 1878, the height step gives 1104 by 1920, and leftMargin is -12.
     */
    private void changeSurfaceViewParams(SurfaceView surfaceView,
                                         int standardWidth, int standardHeight, int screenWith, int screenHeight) {
        //当实际分辨率高于设计时,需要改变view尺寸,和摆放的位置
        Log.d("InkePlayerActivity", "changeSurfaceViewParams:standardWidth:" + standardWidth + "standardHeight:" + standardHeight);
        Log.d("InkePlayerActivity", "screenWidth:" + screenWith);
        Log.d("InkePlayerActivity", "screenHeight:" + screenHeight);
        int videoWidth = standardWidth;
        int videoHeight = standardHeight;
        if (screenWith > standardWidth) {
            float widthPercent = screenWith / (float) standardWidth;
            videoHeight = (int) (standardHeight * widthPercent);
            videoWidth = screenWith;
            Log.d("InkePlayerActivity", "扩宽宽度后:videoWidth:" + videoWidth);
            Log.d("InkePlayerActivity", "扩宽宽度后:videoHeight:" + videoHeight);
        }
        // Only grows the box; when the scaled height already meets the screen the width stays as
        // is.
        if (screenHeight > videoHeight) {
            float heightPercent = screenHeight / (float) videoHeight;
            videoHeight = screenHeight;
            videoWidth = (int) (videoWidth * heightPercent);
            Log.d("InkePlayerActivity", "扩宽高度后:videoWidth:" + videoWidth);
            Log.d("InkePlayerActivity", "扩宽高度后:videoHeight:" + videoHeight);
        }
        //向左拉伸,以居中,数值向右增加
        int leftMargin = -(videoWidth - screenWith) / 2;
        // Computed and logged, but only the width, height and leftMargin are written into the
        // layout params below.
        int topMargin = -(videoHeight - screenHeight) / 2;
        Log.d("InkePlayerActivity", "leftMargin:" + leftMargin);
        Log.d("InkePlayerActivity", "topMargin:" + topMargin);
        // The cast assumes the SurfaceView sits inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight;
        params.leftMargin = leftMargin;
        surfaceView.setLayoutParams(params);
    }

    /**
     * The line goes to the server only when the room is entered and the user is logged in, but it
     * is always added to the local list, so an unsent line still shows on this device.
     */
    @Override
    public final void onSendMessage(final String message) {
        if (roomEntered && AccountManager.getInstance().isLoggedIn()) {
            chatClient.sendChat(message);
        }
        addChatMessage(AccountManager.getInstance().getUid(), getCurrentUserName(), message);
    }

    private static void debug(String msg) {
        com.facebook.common.logging.FLog.d("InkePlayerActivity", msg);
    }

    /**
     * Returns a fixed fallback name when no one is logged in or no User object is available.
     */
    private static String getCurrentUserName() {
        if (AccountManager.getInstance().isLoggedIn() == false) {
            return "游客";
        }
        User user = AccountManager.getInstance().getUser();
        return user != null ? user.nick : "游客";
    }

    /**
     * Builds the slide of the users bar up by its own height and back down, 200 ms each; fillAfter
     * keeps it at the end position. It reads the view's current height, so it is built on the
     * first click that needs it, after layout.
     */
    private void createAnimations() {
        showAnimation = new TranslateAnimation(0.0f, 0.0f, -usersView.getHeight(), 0.0f);
        showAnimation.setDuration(200);
        showAnimation.setFillAfter(true);

        hideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -usersView.getHeight());
        hideAnimation.setDuration(200);
        hideAnimation.setFillAfter(true);

    }

    // ----------------------------------- SurfaceView
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Paints the new surface black before any frame arrives; when the activity is already
        // resumed, a paused player is reattached, and on the first surface a player is started
        // unless the room has finished.
        Log.i("InkePlayerActivity", "surfaceCreated");
        surfaceHolder = holder;
        surfaceHolder.setKeepScreenOn(true);
        surface = holder.getSurface();
        fillBlack();

        if (resumed) {
            restoreVideo();
        }
        // The player is created once and reused across surface recreation; stopVideo or
        // showFinishView must run before a new one can be made.
        if (!finished && videoPlayer == null) {
            videoPlayer = new VideoPlayer();
            videoPlayer.setEventListener(this);
            videoPlayer.setOutputSurface(surface);
            videoPlayer.setSourceUrl(streamUrl);
            videoPlayer.start();
            resumePending = false;
        }
    }

    /**
     * The player is bound to the Surface object, not its size, so size changes need no action
     * here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Clearing the holder makes onResume skip restoreVideo until surfaceCreated brings a new
     * surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("InkePlayerActivity", "surfaceDestroyed");
        surfaceHolder = null;
    }

    /**
     * Stops and releases the player and clears resumePending, so restoreVideo never touches a
     * released player; safe to call when no player exists.
     */
    private void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
            resumePending = false;
        }
    }

    /**
     * Posts bus event 130001 with no payload; it is sent when a new intent arrives and when the
     * live room finishes.
     */
    private static void sendVideoStopEvent() {
        EventBus.getInstance().post(130001, null);
    }

    /**
     * Stops video output but keeps the player, marking it for reattachment in restoreVideo.
     */
    @Override
    protected void onPause() {
        debug("onPause");
        super.onPause();
        resumed = false;
        if (videoPlayer != null) {
            videoPlayer.stopVideoPlay();
            resumePending = true;
        }
    }

    /**
     * A new intent for the same room only posts the stop event and clears finished; a different
     * room tears down loading, video and chat and rebuilds everything through setupViews.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String roomId = intent.getStringExtra("room_id");
        Log.d("InkePlayerActivity", "onNewIntent, room ID:" + roomId);
        sendVideoStopEvent();
        finished = false;
        // Throws NullPointerException when the new Intent has no room_id extra.
        if (roomId.equals(this.roomId)) return;
        stopLoading();
        stopVideo();
        leaveRoom();
        setIntent(intent);
        setupViews();
    }

    /**
     * Locks the canvas to draw a black frame; a null canvas is skipped, and any exception is
     * printed rather than thrown.
     */
    private void fillBlack() {
        Log.i("InkePlayerActivity", "fill black color to screen");
        try {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawRGB(0, 0, 0);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reattaches a paused player to the current surface and restarts output; a finished room only
     * gets a black frame, and nothing happens when no pause is pending.
     */
    private void restoreVideo() {
        if (finished) {
            fillBlack();
            return;
        }
        if (!resumePending) {
            return;
        }
        fillBlack();
        videoPlayer.setOutputSurface(surface);
        videoPlayer.startVideoPlay();
        resumePending = false;
    }

    /**
     * When the surface still exists the player is reattached here; otherwise surfaceCreated will
     * do it once the new surface arrives.
     */
    @Override
    protected void onResume() {
        debug("onResume");
        super.onResume();
        resumed = true;
        if (surfaceHolder != null) {
            restoreVideo();
        }
    }

    /**
     * Connects with the account uid at call time, so after event 20003 the reconnect logs in under
     * the new account.
     */
    private void loginChatServer() {
        debug("loginChatServer, name:" + getCurrentUserName());
        chatClient.connect(AccountManager.getInstance().getUid(), loginCallback);
    }

    /**
     * The superclass call finishes the activity, then video and chat are torn down and bus event
     * 120001 is posted, the same sequence as the shutdown button and onBackClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopVideo();
        leaveRoom();
        EventBus.getInstance().post(120001, null);
    }

    /**
     * Removes the reconnect loop before leaving so no late retry logs back in; leaveRoom sets
     * closedByUs so the resulting disconnect is ignored.
     */
    @Override
    protected void onDestroy() {
        stopVideo();
        handler.removeCallbacks(reconnectTask);
        leaveRoom();
        super.onDestroy();
        EventBus.getInstance().unregister(serverEventListener);
    }

    /**
     * Event 6 clears the loading state; event 110 asks the server whether the room is still live.
     * Other codes are only logged.
     */
    @Override
    public void onVideoEvent(int eventCode) {
        Log.d("InkePlayerActivity", "onVideoEvent:eventCode:" + eventCode);
        switch (eventCode) {
            case 6:
                // Enabling the buttons and removing the loading view are delayed 500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operView.setOperEnable(true);
                        stopLoading();
                    }
                }, 500);
                break;
            case 110:
                // Only one status request is in flight at a time. The flag is cleared when it ends.
                if (!liveStatusRequested) {
                    liveStatusRequested = true;
                    CommonParams params = new CommonParams();
                    params.put("rid", roomId);
                    SignedHttpClient.getInstance().request("api/fans/live/status", params, liveStatusCallback);
                }
                break;
        }
    }

    /**
     * Removes the loading view if present and always drops the reference, so showLoading can
     * create a new one.
     */
    public final void stopLoading() {
        Log.d("InkePlayerActivity", "stopLoading");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);

            loadingView.stopAnimation();
            roomView.removeView(loadingView);
        }
        loadingView = null;
    }

    /**
     * Creates the loading view only if none exists, inserting it at child index 1 of roomView so
     * it covers the full room.
     */
    protected void showLoading() {
        Log.d("InkePlayerActivity", "showLoading");
        if (loadingView == null) {
            loadingView = new RoomLoadingView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            roomView.addView(loadingView, 1, params);
            loadingView.startAnimation();
        }
    }

    /**
     * Any drop in the last visible position between scroll-state changes means the user scrolled
     * up, which turns auto-scroll off; settling idle on the last row turns it back on.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The -1 check keeps the very first scroll-state change from counting as a move up.
        boolean movedUp = (-1 != lastVisiblePosition && view
                .getLastVisiblePosition() < lastVisiblePosition);
        lastVisiblePosition = view.getLastVisiblePosition();
        if (movedUp) {
            autoScroll = false;
        } else if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                autoScroll = true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    // ----------------------------------- click
    @Override
    public void onClick(View view) {
        // room_view and public_chat_container share one branch: a tap closes the keyboard while
        // chatting, otherwise it shows a heart.
        switch (view.getId()) {
            // 飘心
            case R.id.room_view:
            case R.id.public_chat_container:
                Log.d("InkePlayerActivity", "onclick:R.id.room_view:isChatting:" + isChatting);
                if (isChatting) {
                    SoftInputUtils.hideKeyboard(this, roomView.getWindowToken());
                } else if (ServiceInfoManager.getSettings().show_video_chat) {
                    // The heart is drawn locally at once; it is sent to the server only when the
                    // room is entered and the user is logged in, using this activity's random
                    // colour.
                    heartView.addHeart(heartColor);
                    // 告知服务器
                    if (roomEntered && AccountManager.getInstance().isLoggedIn()) {
                        chatClient.sendPraise(heartColor.toString());
                    }
                }
                break;
            case R.id.img_share: {
                // The share text joins the host nickname with fixed text, and roomTitle is passed
                // as the share title.
                String desc = "[" + starUser.nickName + "]".concat("在偶扑").concat(
                        "[直播],").concat("速来围观");
                RoomShareModel shareModel = new RoomShareModel(roomId,
                        starUser.headUrl,
                        desc,
                        roomTitle);
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.setTarget(shareModel);
                shareDialog.setShareListener(new ShareDialog.EmptyShareListener());
                shareDialog.showDialog(this);
                break;
            }
            case R.id.img_shutdown: {
                // While in clean full-screen mode the shutdown button only restores the bars;
                // showAnimation exists here because entering that mode ran createAnimations.
                if (fullScreen) {
                    if (fullScreen) {
                        usersView.startAnimation(showAnimation);
                        usersView.setFullScreenMode(false);
                        operView.setFullScreenMode(false);
                        fullScreen = false;
                    }
                } else {
                    // Outside full-screen mode it stops video, leaves chat, finishes and posts bus
                    // event 120001.
                    stopVideo();
                    leaveRoom();
                    finish();
                    EventBus.getInstance().post(120001, null);
                }
                break;
            }
            case R.id.img_chat: {
                // Guests are sent to login and the chat box is not opened.
                if (AccountManager.getInstance().isLoggedIn() == false) {
                    AppNavigator.openLogin(this);
                    break;
                }
                if (hideAnimation == null) {
                    createAnimations();
                }
                operView.setVisibility(View.GONE);
                chatView.setVisibility(View.VISIBLE);
                usersView.startAnimation(hideAnimation);
                // Anchors the chat list above the input box; the global layout listener moves it
                // back above the operations bar when the keyboard closes.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) publicChatContainer
                        .getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.chat_container);
                publicChatContainer.setLayoutParams(params);
                isChatting = true;

                chatView.openChat();
                chatView.setHint("");
                break;
            }
            case R.id.img_clean: {
                // Enters full-screen mode only once; the shutdown button is the way out of it.
                if (!fullScreen) {
                    if (hideAnimation == null) createAnimations();
                    usersView.startAnimation(hideAnimation);
                    usersView.setFullScreenMode(true);
                    operView.setFullScreenMode(true);
                    fullScreen = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing unless connected; leaves the room first if inside it, then logs out. Both calls
     * pass a null callback.
     */
    public final void leaveRoom() {
        if (chatConnected) {
            if (roomEntered) {
                usersView.stopPolling();
                debug("leave room, name:" + getCurrentUserName());
                chatClient.leaveRoom(null);
                roomEntered = false;
            }
            // Set before logout so the resulting disconnect is ignored by
            // chatListener.onDisconnect and does not start reconnecting.
            closedByUs = true;
            chatClient.logout(null);
            chatConnected = false;
        }
    }

    /**
     * Guards against overlapping status requests from repeated event 110; onProcessFinish resets
     * it.
     */
    private boolean liveStatusRequested = false;
    JsonHttpHandler<LiveStatus> liveStatusCallback = new JsonHttpHandler<LiveStatus>() {
        @Override
        public final boolean isNullResult(LiveStatus status) {
            // A missing body or a non-zero dm_error counts as an empty result.
            return status == null || status.dm_error != 0;
        }

        @Override
        public final void onProcessFinish(boolean success) {
            // A failed or empty reply also lets the next event 110 ask again.
            liveStatusRequested = false;
        }

        @Override
        public final void onOk(LiveStatus status) {
            Log.i("InkePlayerActivity", "getLiveStatus:onOk, alive: " + status.alive);
            Log.i("InkePlayerActivity", "getLiveStatus:onOk, users: " + status.watch_users);
            // Stored so showFinishView can read the watcher count; a non-live room switches to the
            // finished view through the handler.
            liveStatus = status;
            if (liveStatus.alive == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFinishView();
                    }
                });
            }
        }
    };

    /**
     * Last status reply from the server; showFinishView reads its watch_users and relies on onOk
     * having set it first.
     */
    LiveStatus liveStatus;
    protected LiveFinishView finishView = null;
    private boolean finished = false;

    /**
     * Marks the room finished, which stops surfaceCreated from creating a player and limits
     * restoreVideo to a black frame; it then stops video and loading, closes the keyboard if
     * chatting, posts the stop event and hides all room controls.
     */
    public final void showFinishView() {
        finished = true;
        stopVideo();
        stopLoading();
        if (isChatting) {
            SoftInputUtils.hideKeyboard(this, roomView.getWindowToken());
        }
        sendVideoStopEvent();

        usersView.setVisibility(View.GONE);
        operView.setVisibility(View.GONE);
        publicChatContainer.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);

        // The finished view is added last to roomView, so it sits above the other children and
        // receives this activity's detail and back clicks.
        finishView = new LiveFinishView(this, starUser);
        finishView.setOnFinishClickListener(this);
        finishView.setUserCount(liveStatus.watch_users);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        roomView.addView(finishView, params);
    }

    /**
     * Opens the host's profile dialog through the users view.
     */
    @Override
    public final void onDetailClick() {
        usersView.showStarDialog();
    }

    /**
     * Leaves chat, finishes and posts 120001 like the shutdown button; video was already stopped
     * by showFinishView.
     */
    @Override
    public final void onBackClick() {
        leaveRoom();
        finish();
        EventBus.getInstance().post(120001, null);
    }

}
