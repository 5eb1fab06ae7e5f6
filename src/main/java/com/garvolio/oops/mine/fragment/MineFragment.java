/*
 * Shows a profile page, either the signed-in user's own or another user's, chosen in bindViews by
 * whether the page request carries a "uid" extra. onLoadingStart looks up every view into fields.
 * onLoadingShow and onLoadingHide then dereference those fields to register bus listeners, set up
 * pull-to-refresh and the group grid, and wire clicks. bindViews requests the profile through
 * AccountApi.getMine, and userCallback renders it via showLoginState or showUser. Clicks funnel
 * into onClick, which either navigates directly or builds an Intent with a "my_type" extra for
 * MineStudioActivity. Bus events re-run bindViews, recolor the header or refresh the unread badge
 * until the view or the start state ends.
 */
package com.garvolio.oops.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.list.ListPopupHelper;
import com.garvolio.infrastructure.ui.widget.CircularProgressBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.UpgradeUtils;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.fansgroup.FansGroupVisibilityListener;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.mine.activity.MineStudioActivity;
import com.garvolio.oops.mine.dialog.BackColorDialog;
import com.garvolio.oops.mine.dialog.UnfollowPopupWindow;
import com.garvolio.oops.mine.pojo.AttentionStatus;
import com.garvolio.oops.mine.pojo.User;
import com.garvolio.oops.mine.pojo.UserGet;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的主页
 */
public class MineFragment extends BaseFragment implements
        View.OnClickListener, FansGroupVisibilityListener {

    /**
     * Profile owner id taken from the "uid" extra; 0 (or any value <= 0) means "show the signed-in
     * account", and requests then fall back to AccountManager's uid.
     */
    private int userId = 0;
    /**
     * Chooses between the own-profile layout and the other-user layout, and decides whether a
     * loaded profile is saved into AccountManager or only displayed.
     */
    private boolean isSelf = true;
    private boolean userChanged = false;

    /**
     * Kept so onDestroyView can cancel the profile request still in flight; each bindViews
     * overwrites it with the newest request.
     */
    private RequestHandle userRequest;

    private LinearLayout mineAllLayout; //我的整体布局
    private RelativeLayout titleLayout;
    private LinearLayout othersLayout;
    private RelativeLayout posterLayout; //我的海报
    private RecyclerView groupRecycler;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private RelativeLayout emojiLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout welfareLayout;
    private RelativeLayout welfareLayoutOther;
    private RelativeLayout postLayout;
    private RelativeLayout postLayoutOther;
    private RelativeLayout taskLayout;
    private RelativeLayout myGroupLayout;
    private View seeMoreLayout;
    private View noGroupLayout;
    private View medalLayout;
    private TextView postNumView;
    private TextView postNumOtherView;
    private TextView goldNumView;
    private TextView welfareTitle;
    private TextView postTitle;
    private TextView groupTitle;
    private ImageView postLockIcon;
    private TextView msgCount;
    private PtrFrameLayout refreshLayout;
    private ImageView backButton;
    private View headLayout;
    private ImageView starIcon;
    private View chameleonView;
    private View bottomActionLayout;
    private View sendMsgLayout;
    private View attentionLayout;
    private View moreActionView;
    private View dividerView;
    /**
     * Created anew on every "more" click and dismissed first thing in moreClickListener.
     */
    private UnfollowPopupWindow morePopup;
    private ListPopupHelper popupHelper;
    private View followLayout;
    private View followLayoutOther;
    private TextView followCount;
    private TextView followCountOther;
    private TextView followTitle;
    private TextView newContent;
    private TextView noGroupText; //显示没有群文案或者TA隐藏群信息文案
    private CircularProgressBar progressBar;
    private View settingLayout;
    private View flowerLayout; //花的布局
    private View myGroupContainer; //我的粉丝团大布局
    private View scrollView;

    private TextView posterTitle;

    /**
     * Profile from the latest successful response, or AccountManager's cached user after a failed
     * own-profile load; null until then, so click handlers check it before use.
     */
    private User user;
    /**
     * Both the adapter and the list are replaced on every bindViews; showUser then attaches the
     * adapter to the recycler.
     */
    private MineGroupAdapter groupAdapter;
    private List<ExpandGroupInFo> groupList;
    private View tippetView;

    /**
     * Static, so the flag is shared by every instance: true at class load and after event 20003,
     * and the next own-profile response clears GroupPowerCache once and resets it.
     */
    private static boolean shouldRefreshGroups = true;
    /**
     * Reset to 0 in onResume, after the fifth tap, and whenever more than 3000 ms have passed
     * since firstClickTime.
     */
    private int clickCount; //连续点击事件计数
    private long firstClickTime; //第一次的点击时间
    private long lastClickTime;//最后一次的点击时间

    /**
     * Follow-state result for another user's page: status 1 reveals the "more" button (which holds
     * unfollow); a null result or any other status reveals the follow button and its divider. It
     * only makes views visible, so the hidden starting state comes from the layout.
     */
    private JsonHttpHandler<AttentionStatus> attentionCallback
            = new JsonHttpHandler<AttentionStatus>() {
        @Override
        public void onOk(AttentionStatus statusGet) {
            if (statusGet != null && statusGet.status == 1) {
                moreActionView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
                attentionLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * No arguments are set, so the own/other choice is left to the request seen in bindViews.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_mine_layout, container, false);
    }

    @Override
    public void onLoadingShow() {
        // Reset to the own-profile defaults before bindViews decides again from the request
        // extras.
        userId = 0;
        isSelf = true;
        // The user events are unregistered only in onDestroyView, so these receivers live as long
        // as the view.
        EventBus.getInstance().register(20003, userEventListener);
        EventBus.getInstance().register(20004, userEventListener);
        EventBus.getInstance().register(20005, userEventListener);
        EventBus.getInstance().register(80003, loginEventListener);
        EventBus.getInstance().register(20006, userEventListener);
        // Keeps the refresh header visible for 2000 ms while it closes after refreshComplete.
        refreshLayout.setDurationToCloseHeader(2000);
        FansPullRequestHeaderView headerView = new FansPullRequestHeaderView(getContext());
        refreshLayout.setHeaderView(headerView);
        // The header is added as a UI handler too, so it receives the pull and refresh state
        // changes it draws.
        refreshLayout.addPtrUIHandler(headerView);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
                // Allows a pull only when the content view is already scrolled to its top, so
                // normal upward scrolling is not taken over by the refresh gesture.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The header is closed after a fixed 1500 ms and bindViews starts a new profile
                // request; the refresh does not wait for that request to finish.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                        bindViews();
                    }
                }, 1500);
            }
        });
        //不需要设置监听器，屏蔽手势滑动就行
        groupRecycler.setHasFixedSize(true);
        // Three columns with scrolling disabled in both directions, so the surrounding scroll view
        // owns all gestures; showUser adds at most three groups, so the grid is a single row.
        groupRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
    }

    @Override
    public void onLoadingStart() {
        // Every view used elsewhere is looked up here; onLoadingShow, onLoadingHide and bindViews
        // would throw on null fields if they ran first.
        groupRecycler = (RecyclerView) findViewInFragment(R.id.recGorups);
        tippetView = findViewInFragment(R.id.tippet);
        avatarView = (SimpleDraweeView) findViewInFragment(R.id.userIcon);
        nicknameView = (TextView) findViewInFragment(R.id.txtNickname);
        myGroupLayout = (RelativeLayout) findViewInFragment(R.id.my_group_layout);
        messageLayout = (RelativeLayout) findViewInFragment(R.id.message_layout);
        welfareLayout = (RelativeLayout) findViewInFragment(R.id.welfare_layout);
        welfareLayoutOther = (RelativeLayout) findViewInFragment(R.id.welfare_layout_TA);
        postLayout = (RelativeLayout) findViewInFragment(R.id.post_layo);
        postLayoutOther = (RelativeLayout) findViewInFragment(R.id.post_layo_TA);
        taskLayout = (RelativeLayout) findViewInFragment(R.id.task_layout);
        seeMoreLayout = findViewInFragment(R.id.laySeeMore);
        settingLayout = findViewInFragment(R.id.layMineSetting);
        flowerLayout = findViewInFragment(R.id.flower_layout);
        noGroupLayout = findViewInFragment(R.id.layGorupNone);
        noGroupText = (TextView) findViewInFragment(R.id.txtGroupNone);
        postNumView = (TextView) findViewInFragment(R.id.txtPostNum);
        postNumOtherView = (TextView) findViewInFragment(R.id.txtPostNum_TA);
        goldNumView = (TextView) findViewInFragment(R.id.txtGoldNum);
        welfareTitle = (TextView) findViewInFragment(R.id.txtWelfareTitle);
        postTitle = (TextView) findViewInFragment(R.id.txtPostTitle);
        groupTitle = (TextView) findViewInFragment(R.id.txtGroupTitle);
        postLockIcon = (ImageView) findViewInFragment(R.id.imgPostLock);
        headLayout = findViewInFragment(R.id.layHead);
        scrollView = findViewInFragment(R.id.layScrollView);
        myGroupContainer = findViewInFragment(R.id.layMyGroup);
        progressBar = (CircularProgressBar) findViewInFragment(R.id.progressBar);
        msgCount = (TextView) findViewInFragment(R.id.txtMsgCount);
        refreshLayout = (PtrFrameLayout) findViewInFragment(R.id.fragment_home_ptr_frame);
        backButton = (ImageView) findViewInFragment(R.id.imgBack);
        chameleonView = findViewInFragment(R.id.chameleon);
        bottomActionLayout = findViewInFragment(R.id.layBottomAction);
        sendMsgLayout = findViewInFragment(R.id.laySendMsg);
        attentionLayout = findViewInFragment(R.id.layAttention);
        dividerView = findViewInFragment(R.id.dividerView);
        moreActionView = findViewInFragment(R.id.moreAction);
        followLayout = findViewInFragment(R.id.follow_layout);
        followLayoutOther = findViewInFragment(R.id.follow_layout_TA);
        followTitle = (TextView) findViewInFragment(R.id.textFollowTitle);
        followCount = (TextView) findViewInFragment(R.id.txtFollowNum);
        followCountOther = (TextView) findViewInFragment(R.id.txtFollowNum_TA);
        emojiLayout = (RelativeLayout) findViewInFragment(R.id.emoji_layout);
        newContent = (TextView) findViewInFragment(R.id.txtNewContent);
        starIcon = (ImageView) findViewInFragment(R.id.imgStarJoin);
        posterTitle = (TextView) findViewInFragment(R.id.minePosterTitle);
        posterLayout = (RelativeLayout) findViewInFragment(R.id.my_poster_layout);
        mineAllLayout = (LinearLayout) findViewInFragment(R.id.mine_all);
        titleLayout = (RelativeLayout) findViewInFragment(R.id.titleLayout);
        othersLayout = (LinearLayout) findViewInFragment(R.id.others);
        medalLayout = findViewInFragment(R.id.medal_layout);
    }

    @Override
    public void onLoadingHide() {
        // Every clickable view routes through DelegatingClickListener to onClick below. showUser
        // may later swap some of them for a listener wrapping null, and bindViews replaces the
        // head listener on another user's page.
        avatarView.setOnClickListener(new DelegatingClickListener(this));
        messageLayout.setOnClickListener(new DelegatingClickListener(this));
        welfareLayout.setOnClickListener(new DelegatingClickListener(this));
        welfareLayoutOther.setOnClickListener(new DelegatingClickListener(this));
        postLayout.setOnClickListener(new DelegatingClickListener(this));
        postLayoutOther.setOnClickListener(new DelegatingClickListener(this));
        taskLayout.setOnClickListener(new DelegatingClickListener(this));
        seeMoreLayout.setOnClickListener(new DelegatingClickListener(this));
        settingLayout.setOnClickListener(new DelegatingClickListener(this));
        flowerLayout.setOnClickListener(new DelegatingClickListener(this));
        moreActionView.setOnClickListener(new DelegatingClickListener(this));
        sendMsgLayout.setOnClickListener(new DelegatingClickListener(this));
        attentionLayout.setOnClickListener(new DelegatingClickListener(this));
        followLayout.setOnClickListener(new DelegatingClickListener(this));
        followLayoutOther.setOnClickListener(new DelegatingClickListener(this));
        emojiLayout.setOnClickListener(new DelegatingClickListener(this));
        myGroupLayout.setOnClickListener(new DelegatingClickListener(this));
        posterLayout.setOnClickListener(new DelegatingClickListener(this));
        headLayout.setOnClickListener(new DelegatingClickListener(this));
        medalLayout.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindViews() {
        // Returns early when the fragment is detached, since the adapter and dialogs below need an
        // Activity context.
        if (getActivity() == null) {
            return;
        }
        groupList = new ArrayList<>();
        groupAdapter = new MineGroupAdapter(getActivity());

        // Without request extras the page shows the signed-in account; with extras it reads "uid".
        if (delegate.getRequest() == null || delegate.getRequest().getExtras() == null) {
            //显示自己的
            isSelf = true;
            // Logged out: no request is made, so the spinner is hidden here instead of in
            // userCallback.
            if (!AccountManager.getInstance().isLoggedIn()) {
                progressBar.setVisibility(View.GONE);
                showLoginState();
            } else {
                userRequest = AccountApi.getMine(AccountManager.getInstance().getUid(), userCallback);
            }
        } else {
            //显示TA的
            userId = delegate.getRequest().getIntExtra("uid", 0);
            //userId不为0且与登录的用户id不同才是TA
            isSelf = userId <= 0 || userId == AccountManager.getInstance().getUid();
            // Another user: hides the owner-only entries (messages, tasks, settings, emoji,
            // poster, medals, own group block), shows the "TA" variants, back button and follow
            // bar, then asks for the follow state.
            if (!isSelf) {
                mineAllLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                othersLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                taskLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
                myGroupLayout.setVisibility(View.GONE);
                posterLayout.setVisibility(View.GONE);
                medalLayout.setVisibility(View.GONE);
                groupTitle.setText("TA的粉丝团");
                myGroupContainer.setVisibility(View.VISIBLE);
                bottomActionLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new DelegatingClickListener(this));
                AccountApi.getAttentionStatus(userId, attentionCallback);
                // Long press shows the viewed id in a toast for signed-in viewers; returning true
                // consumes the event.
                headLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (AccountManager.getInstance().isLoggedIn()) {
                            ToastBuilder.with(getContext()).setText("ID:" + userId).show();
                        }
                        return true;
                    }
                });

                // Replaces the head click listener with a tap counter. The first tap stamps
                // firstClickTime and the fifth stamps lastClickTime. For example, taps at 0, 100,
                // 200, 300 and 400 ms give a diff of 400 < 700, so a signed-in viewer gets a
                // confirmation dialog. Slower fifth taps just reset the count.
                headLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCount++;
                        if (clickCount == 1) {
                            firstClickTime = System.currentTimeMillis();
                            new StringBuilder("====start====").append(firstClickTime);
                            LogHub.clearTrees();
                        }
                        if (clickCount == 5) {
                            lastClickTime = System.currentTimeMillis();
                            new StringBuilder("====end====").append(lastClickTime);
                            LogHub.clearTrees();
                        }
                        if (clickCount >= 5) {
                            long diff = lastClickTime - firstClickTime;
                            if (diff < 700) {
                                LogHub.clearTrees();
                                if (AccountManager.getInstance().isLoggedIn()) {
                                    DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                            .canceledOnTouchOutside(false).title(R.string.common_tips).content("天王盖地虎，宝塔镇河妖？")
                                            .positiveText(R.string.common_confirm_ok).negativeText(R.string.common_confirm_cancel)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog materialDialog) {
                                                    super.onPositive(materialDialog);
                                                    try {
                                                        int targetUserId = MineFragment.this.userId;
                                                        int operatorId = AccountManager.getInstance().getUid();
                                                        // The handlers only pass the response to the
                                                        // superclass; nothing on screen changes after the
                                                        // call.
                                                        JsonHttpHandler<Resp> deleteCallback = new JsonHttpHandler<Resp>() {
                                                            @Override
                                                            public void onOk(Resp resp) {
                                                                if (resp != null) {
                                                                    resp.toString();
                                                                }
                                                                LogHub.clearTrees();
                                                            }

                                                            @Override
                                                            public void onSuccess(int statusCode,
                                                                                  Header[] headers, String responseBody) {
                                                                super.onSuccess(statusCode, headers, responseBody);
                                                                (new Object[1])[0] = responseBody;
                                                                LogHub.clearTrees();
                                                            }
                                                        };
                                                        JSONObject params = new JSONObject();
                                                        if (targetUserId != 0) {
                                                            params.put("user_id", Integer.valueOf(targetUserId));
                                                        }
                                                        if (operatorId != 0) {
                                                            params.put("operator_id", Integer.valueOf(operatorId));
                                                        }
                                                        // postJson can throw UnsupportedEncodingException,
                                                        // caught below, in which case nothing is sent.
                                                        SignedHttpClient.getInstance().postJson(AppRuntime.getAppContext(),
                                                                ServiceInfoManager.getServer().web_url + "api-deletePostByUid",
                                                                params.toJSONString(), deleteCallback);
                                                    } catch (UnsupportedEncodingException e) {
                                                        LogHub.enableTrees();
                                                    }
                                                }
                                            })).disableCancelOnTouchOutside().show();
                                }
                            }
                            new StringBuilder("====end-start====").append((lastClickTime - firstClickTime));
                            LogHub.clearTrees();
                            clickCount = 0;
                        }
                        // Checked after every tap: once more than 3000 ms separate the tap from
                        // firstClickTime, the count restarts at 0 and the window restarts from
                        // now.
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - firstClickTime) > 3000) {
                            clickCount = 0;
                            firstClickTime = System.currentTimeMillis();
                            LogHub.clearTrees();
                        }
                    }
                });
            }
            /**
             * userId <=0时使用的是自己的信息
             */
            userRequest = AccountApi.getMine(userId > 0 ? userId : AccountManager.getInstance().getUid(), userCallback);
        }

    }

    /**
     * Profile response handler. It copies follow count, groups, post count and gold into the
     * profile object. For the own account it stores the profile in AccountManager, saves it and
     * redraws through showLoginState, which reads that stored user back. Another user's profile
     * goes straight to showUser. A null profile falls back to showLoginState.
     */
    private JsonHttpHandler<UserGet> userCallback = new JsonHttpHandler<UserGet>() {

        @Override
        public void onOk(UserGet userGet) {
            LogHub.uprootAll();
            user = userGet.getProfile();

            if (user != null) {
                // Backfills a missing uid with the requested id so later actions such as sending a
                // message have one.
                if (user.uid <= 0 && userId > 0) {
                    user.uid = userId;
                }
                followCount.setText(String.valueOf(userGet.follow_count));
                followCountOther.setText(String.valueOf(userGet.follow_count));
                user.groups = userGet.getGroups();
                user.post_num = userGet.getPost_num();
                // Gold is only copied when a money block is present; otherwise the profile keeps
                // its own gold_num.
                if (userGet.getMoney() != null) {
                    user.gold_num = userGet.getMoney().gold_num;
                }

                if (isSelf) {
                    AccountManager.getInstance().setUser(user);
                    AccountManager.getInstance().saveUser(false);
                    showLoginState();
                    // One-shot cache clear: the static flag is cleared first, so later responses
                    // skip this until event 20003 sets it again.
                    if (shouldRefreshGroups) {
                        shouldRefreshGroups = false;
                        GroupPowerCache.getInstance().clear();
                    }
                    // Starts a message-center refresh after each own-profile load; the badge
                    // itself is redrawn by refreshMessageCount.
                    MessageManager.getInstance();
                    MessageManager.refreshMessageCenter();
                } else {
                    showUser(user, false);
                }
            } else {
                showLoginState();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            // The superclass runs first, then the spinner is hidden for every successful HTTP
            // response.
            super.onSuccess(statusCode, headers, responseBody);
            progressBar.setVisibility(View.GONE);
        }

        // On failure the own profile falls back to AccountManager's cached user; another user's
        // page keeps whatever it already shows.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            progressBar.setVisibility(View.GONE);
            if (isSelf) {
                user = AccountManager.getInstance().getUser();
                if (user != null) {
                    showLoginState();
                }
            }
        }
    };

    /**
     * Bus events may arrive off the main thread, so each case hops onto the UI thread through
     * getActivity(). 20003 marks groups for refresh and rebinds, 20005 only rebinds, 20004
     * recolors the header when its data is a String, and 20006 redraws the login state. Other ids
     * are ignored; the return value is always 0.
     */
    private EventReceiver userEventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            switch (eventId) {
                case 20003:
                    new StringBuilder("mUser info has changed!!").append(userChanged);
                    LogHub.clearTrees();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shouldRefreshGroups = true;
                            bindViews();
                        }
                    });
                    break;
                case 20005:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindViews();
                        }
                    });
                    break;
                case 20004:
                    if (data instanceof String) {
                        final String text = (String) data;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setHeaderColor(text);
                            }
                        });
                    }
                    break;
                case 20006:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoginState();
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    /**
     * Each of the three event ids refreshes the unread badge on the UI thread; any other id does
     * nothing.
     */
    private EventReceiver loginEventListener = new EventReceiver() {

        @Override
        public int onEvent(int eventId, Object data) {
            switch (eventId) {
                case 80003:
                case 80005:
                case 80006:
                    LogHub.clearTrees();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessageCount();
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    /**
     * Shows the total unread count from MessageManager when it is positive, e.g. 12 shows "12";
     * zero or less hides the badge.
     */
    public final void refreshMessageCount() {
        LogHub.clearTrees();
        MessageManager.getInstance();
        long count = MessageManager.getTotalUnreadCount();
        if (count > 0) {
            msgCount.setVisibility(View.VISIBLE);
            msgCount.setText(String.valueOf(count));
        } else {
            msgCount.setVisibility(View.GONE);
        }
    }

    /**
     * Logged out: resets gold, star, post count, badge, avatar, nickname, follow count and groups
     * to placeholder values. Logged in: renders AccountManager's stored user as the viewer's own
     * profile, not the user field.
     */
    private void showLoginState() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            goldNumView.setText("0");
            starIcon.setVisibility(View.INVISIBLE);
            postNumView.setVisibility(View.GONE);
            msgCount.setVisibility(View.GONE);
            //没有登录的时候显示默认头像
            ImageLoader.displayFileAuto(avatarView, null);
            nicknameView.setText("未登录");
            nicknameView.setCompoundDrawables(null, null, null, null);
            showEmptyGroups("登录后查看偶的团");
            followCount.setText("");
        } else {
            User currentUser = AccountManager.getInstance().getUser();
            showUser(currentUser, true);
        }
    }

    /**
     * Renders a profile; isYou is true for the signed-in viewer. A null profile only switches the
     * group block to its empty message.
     */
    private void showUser(User u, boolean isYou) {
        if (u == null) {
            showEmptyGroups(isYou ? "登录后查看偶的团" : "没有相关团信息");
        } else {
            // Post counts show for the viewer's own profile or when public_post is 1. Otherwise
            // the "TA" count is hidden, a lock icon appears, and the post entry's click is
            // replaced by a listener wrapping null.
            if (isYou || u.public_post == 1) {
                postNumView.setText("" + u.post_num);
                postNumView.setVisibility(View.VISIBLE);
                postNumOtherView.setText("" + u.post_num);
            } else {
                postNumOtherView.setVisibility(View.GONE);
                postLockIcon.setVisibility(View.VISIBLE);
                postLayoutOther.setOnClickListener(new DelegatingClickListener(null));
            }
            // Blank nicknames fall back to a string resource, and the header is recolored only
            // when back_color is non-blank.
            nicknameView.setText(StringUtils.isBlank(u.nick) ? AppRuntime.getResString(R.string.mine_profile_none_nickname) : u.nick);
            goldNumView.setText("" + u.gold_num);
            ImageLoader.displayFileAuto(avatarView, u.photo_pic);
            if (StringUtils.isNotBlank(u.back_color)) {
                setHeaderColor(u.back_color);
            }

            // Star users get the star drawable scaled to four fifths, e.g. a 40x40 intrinsic size
            // becomes 32x32. setCompoundDrawables uses the bounds as given, so they are set first.
            if (u.isStar()) {
                starIcon.setVisibility(View.VISIBLE);
                Drawable starDrawable = getResources().getDrawable(R.drawable.global_star);
                int width = starDrawable.getIntrinsicWidth() * 4 / 5;
                int height = starDrawable.getIntrinsicHeight() * 4 / 5;
                starDrawable.setBounds(0, 0, width, height);
                nicknameView.setCompoundDrawablePadding(ScreenUtil.dpToPx(AppRuntime.getAppContext(), 3f));
                nicknameView.setCompoundDrawables(starDrawable, null, null, null);
            } else {
                starIcon.setVisibility(View.GONE);
            }

            // 如果是用户查看的其他人,要对这个人的public值做判断
            if (!isYou && u.public_group != 1) {
                seeMoreLayout.setOnClickListener(new DelegatingClickListener(null));
                seeMoreLayout.setVisibility(View.GONE);
                groupRecycler.setVisibility(View.GONE);
                noGroupLayout.setVisibility(View.VISIBLE);
                noGroupText.setText("该用户隐藏了此信息");
            } else {
                List mGroups = u.groups;
                if (mGroups != null && mGroups.size() > 0) {
                    seeMoreLayout.setVisibility(View.VISIBLE);
                    noGroupLayout.setVisibility(View.GONE);
                    groupRecycler.setVisibility(View.VISIBLE);
                    // Copies at most the first three groups, e.g. five groups give three cells and
                    // two give two, matching the single grid row.
                    int maxCount = (mGroups.size() < 3) ? (mGroups.size()) : 3;
                    groupList = new ArrayList<>();
                    for (int index = 0; index < maxCount; index++) {
                        ((List) groupList).add(mGroups.get(index));
                    }
                    groupAdapter.setItems(groupList);
                    groupRecycler.setAdapter(groupAdapter);
                } else {
                    seeMoreLayout.setVisibility(View.GONE);
                    showEmptyGroups(isYou ? "快来加入团吧！" : "没有相关团信息");
                }
            }
        }
    }

    /**
     * 设置背景色
     */
    private void setHeaderColor(String color) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything it cannot parse.
        int colorInt = Color.parseColor(color);
        chameleonView.setBackgroundColor(colorInt);
    }

    /**
     * Swaps the group grid and see-more entry for the empty-state block carrying the given
     * message.
     */
    private void showEmptyGroups(String message) {
        seeMoreLayout.setVisibility(View.GONE);
        groupRecycler.setVisibility(View.GONE);
        noGroupLayout.setVisibility(View.VISIBLE);
        noGroupText.setText(message);
    }

    @Override
    public void onPageShown() {
        MessageManager.getInstance();
        MessageManager.refreshAllUnread();
    }

    @Override
    public void onPageHidden() {

    }

    /**
     * Grid adapter for the profile's groups; each cell shows a logo, a name with a badge for the
     * group type, and opens that group when tapped.
     */
    public static final class MineGroupAdapter extends BaseListAdapter {

        public MineGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.mine_group_grid_holder, parent, false);
            return new GroupViewHolder(itemView);
        }

        /**
         * Remembers the bound group so clicks open the group currently shown in this cell.
         */
        private final class GroupViewHolder extends BaseViewHolder implements View.OnClickListener {
            private Context context;
            private ExpandGroupInFo group;
            private SimpleDraweeView logo;
            private TextView nameView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                itemView.setOnClickListener(new DelegatingClickListener(this));

                logo = (SimpleDraweeView) itemView.findViewById(R.id.imgLogo);
                nameView = (TextView) itemView.findViewById(R.id.txtName);
            }

            @Override
            public void bindData(Object item, int position) {
                // Items that are not ExpandGroupInFo leave the views and the remembered group
                // untouched.
                if (item == null || !(item instanceof ExpandGroupInFo)) {
                    return;
                }
                group = (ExpandGroupInFo) item;
                ImageLoader.displayFileAuto(logo, group.group_logo);
                nameView.setText(group.group_name);
                CommonUtils.applyBadgeIcon(nameView, group.group_type);
            }

            @Override
            public void onClick(View v) {
                // Ignored until a group has been bound; otherwise it reports two statistics events
                // and opens the group by gid.
                if (group != null) {
                    EventReporter.reportEvent("WD-WDT");
                    AppNavigator.openGroup(context, group.gid);
                    EventReporter.reportEvent("团入口点击统计2.0", "偶的-偶的粉丝团");
                }
            }
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).bindData(getItems().get(position), position);
        }
    }

    /**
     * Handles taps inside the "more" popup. The popup is dismissed first. Unfollow cancels the
     * follow: success toast, follow button and divider shown, "more" hidden, and event 100001
     * posted with the user id. A server failure shows the server's error_msg when present, and an
     * encoding failure shows a fixed message.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (morePopup != null) {
                morePopup.dismiss();
            }
            switch (v.getId()) {
                case R.id.unfollow:
                    if (popupHelper != null) {
                        popupHelper.dismiss();
                    }
                    try {
                        AccountApi.cancelAttention(userId, new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp resp) {
                                ToastBuilder.with(getActivity()).setText("您已取消关注").show();
                                attentionLayout.setVisibility(View.VISIBLE);
                                dividerView.setVisibility(View.VISIBLE);
                                moreActionView.setVisibility(View.GONE);
                                EventBus.getInstance().post(100001, Integer.valueOf(userId));
                            }

                            @Override
                            public void onFailedByServerResponse(int statusCode, String errorMessage, Resp resp) {
                                super.onFailedByServerResponse(statusCode, errorMessage, resp);
                                String hint = "取消关注失败";
                                if (resp != null && resp.error_msg != null) {
                                    hint = resp.error_msg;
                                }
                                ToastBuilder.with(getActivity()).setText(hint).show();
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        ToastBuilder.with(getActivity()).setText("取消关注失败").show();
                    }
                    break;
            }
        }
    };

    /**
     * On the own profile while logged out, any click except settings opens login instead. Another
     * user's page has no such gate, and only the follow action checks login itself.
     */
    @Override
    public void onClick(View v) {
        if (isSelf) {
            if (!AccountManager.getInstance().isLoggedIn() && v.getId() != R.id.layMineSetting) {
                AppNavigator.openLogin(getActivity());
                return;
            }
        }
        // Branches that set this Intent are launched together at the end against
        // MineStudioActivity with their "my_type" value (3, 4, 5 or 6). Branches that navigate
        // directly leave it null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layHead:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "个人资料编辑按钮点击");
                // Only the own profile opens the color dialog, and only once a user is loaded. Its
                // selection callback ignores the chosen index and opens the edit screen (my_type
                // 5) with a slide-in transition.
                if (user != null && userId <= 0) {
                    BackColorDialog backColorDialog = BackColorDialog.newInstance();
                    backColorDialog.setBackColor(user.back_color, new ShareCallback() {
                        @Override
                        public void onSelected(int which) {
                            Intent editIntent = new Intent();
                            editIntent.putExtra("my_type", 5);
                            editIntent.setClass(getActivity(), MineStudioActivity.class);
                            startActivity(editIntent);
                            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
                        }
                    });
                    backColorDialog.showDialog(getActivity());
                }
                break;
            case R.id.userIcon:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "个人头像点击");
                // Own avatar opens the edit screen; another user's avatar opens a one-photo
                // browser, but only when a photo URL is set.
                if (isSelf) {
                    intent = new Intent();
                    intent.putExtra("my_type", 5);
                } else if (user != null && StringUtils.isNotBlank(user.photo_pic)) {
                    PhotoData data = PhotoData.simpleIns(user.photo_pic);
                    AppNavigator.openPhotoBrowser(getActivity(), new ArrayList<PhotoData>(Arrays.asList(data)));
                }
                break;
            case R.id.my_group_layout:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的粉丝团入口点击");
                intent = new Intent();
                intent.putExtra("uid", userId > 0 ? userId : AccountManager.getInstance().getUid());
                intent.putExtra("my_type", 4);
                break;
            case R.id.welfare_layout:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的礼包/订单入口点击");
                // The own entry always uses the signed-in uid, while the "TA" entry below uses the
                // viewed userId.
                AppNavigator.openWelfareList(getActivity(), AccountManager.getInstance().getUid());
                break;
            case R.id.welfare_layout_TA:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的礼包/订单入口点击");
                AppNavigator.openWelfareList(getActivity(), userId);
                break;
            case R.id.post_layo:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的帖子入口点击");
                if (!isSelf) {
                    AppNavigator.openExhibitPostAndTopic(getActivity(), false);
                } else {
                    AppNavigator.openExhibitPostAndTopic(getActivity(), true);
                }
                break;

            case R.id.post_layo_TA:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的帖子入口点击");
                intent = new Intent();
                intent.putExtra("uid", userId);
                intent.putExtra("my_type", 3);
                break;

            case R.id.task_layout:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的任务入口点击");
                AppNavigator.openTaskList(getActivity());
                break;

            case R.id.follow_layout:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的好友入口点击");
                intent = new Intent();
                intent.putExtra("uid", AccountManager.getInstance().getUid());
                intent.putExtra("my_type", 6);
                break;

            case R.id.follow_layout_TA:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "偶的好友入口点击");
                intent = new Intent();
                intent.putExtra("uid", userId);
                intent.putExtra("my_type", 6);
                break;

            case R.id.emoji_layout:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "表情入口点击");
                AppNavigator.openEmojiManage(getActivity());
                break;

            case R.id.message_layout:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "消息中心入口点击");
                EventReporter.reportEvent("消息中心入口点击统计2.0", "偶的页面消息入口");
                AppNavigator.openMessageCenterDefault(getActivity());
                break;

            case R.id.laySeeMore:
                intent = new Intent();
                intent.putExtra("uid", userId > 0 ? userId : AccountManager.getInstance().getUid());
                intent.putExtra("my_type", 4);
                break;

            // Opens settings and, when an upgrade is pending and its hint is unshown, stores a
            // per-version flag and hides the "new" marker. It returns rather than breaks, so the
            // Intent launch below is skipped.
            case R.id.layMineSetting:
                EventReporter.reportEvent("偶的页面个人口点击率统计", "设置入口点击");
                AppNavigator.openSettings(getActivity());
                if (UpgradeUtils.isUpgradeAvailable() && !UpgradeUtils.isSettingHintShown(UpgradeUtils.getUpgradeVersion())) {
                    String version = UpgradeUtils.getUpgradeVersion();
                    PreferenceWrapper.getInstance().putBoolean("show_setting_hint_" + version, true);
                    PreferenceWrapper.getInstance().commit();
                    newContent.setVisibility(View.GONE);
                }
                return;

            // No action is attached to this entry.
            case R.id.flower_layout:
                break;

            case R.id.imgBack:
                closePage();
                break;

            // Opens a conversation only once the profile has loaded, since it needs uid and nick.
            case R.id.laySendMsg:
                if (user != null) {
                    AppNavigator.openMessageCenterSystem(getActivity(), 1, user.uid, user.nick);
                }
                break;

            // The popup is anchored at the bottom center of the scroll view, and its items report
            // to moreClickListener.
            case R.id.moreAction:
                morePopup = new UnfollowPopupWindow(getActivity(), moreClickListener);
                morePopup.showAtLocation((View) findViewInFragment(R.id.layScrollView),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // Follow requires login. Success swaps the follow button and divider for the "more"
            // button; failure shows the server's error_msg or a fixed message.
            case R.id.layAttention:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    try {
                        AccountApi.addAttention(userId, new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp resp) {
                                ToastBuilder.with(getActivity()).setText("关注成功").show();
                                attentionLayout.setVisibility(View.GONE);
                                dividerView.setVisibility(View.GONE);
                                moreActionView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailedByServerResponse(int statusCode, String errorMessage, Resp resp) {
                                super.onFailedByServerResponse(statusCode, errorMessage, resp);
                                String hint = "关注失败";
                                if (resp != null && resp.error_msg != null) {
                                    hint = resp.error_msg;
                                }
                                ToastBuilder.with(getActivity()).setText(hint).show();
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        ToastBuilder.with(getActivity()).setText("关注失败").show();
                    }
                }
                break;
            case R.id.my_poster_layout:
                //偶的-我的海报入口点击
                AppNavigator.openExhibitPosterTab(getContext(), 1);
                break;
            case R.id.medal_layout:
                AppNavigator.openMedalList(getContext());
                break;
        }
        // The Activity check avoids launching from a detached fragment.
        if (intent != null && getActivity() != null) {
            intent.setClass(getActivity(), MineStudioActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the tap counter so taps from before the pause never count toward the five.
        clickCount = 0;
        refreshMessageCount();
        // Shows the "new" marker on settings while an upgrade exists whose hint has not been
        // marked shown for that version.
        if (UpgradeUtils.isUpgradeAvailable() && !UpgradeUtils.isSettingHintShown(UpgradeUtils.getUpgradeVersion())) {
            newContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The login receiver is registered while started and removed in onStop, so badge refreshes
        // only happen between those calls.
        EventBus.getInstance().register(80003, loginEventListener);
        EventBus.getInstance().register(80005, loginEventListener);
        EventBus.getInstance().register(80006, loginEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(loginEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the user receiver registered in onLoadingShow and cancels a pending profile
        // request, passing true so a running request may be interrupted.
        EventBus.getInstance().unregister(userEventListener);
        if (userRequest != null) {
            userRequest.cancel(true);
        }
    }
}
