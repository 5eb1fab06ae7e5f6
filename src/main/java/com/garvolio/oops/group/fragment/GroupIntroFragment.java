/*
 * Shows one group's introduction page: header, description, fund, ranking counts, a preview of
 * admins and members, and actions to join, quit, resubmit for review, share, invite and add a
 * launcher shortcut. onLoadingStart finds the views, onLoadingShow reads group_id and sets up the
 * two grids, and onLoadingHide wires every tap into onClick. bindViews fetches the group through
 * GroupApi, and it runs again on pull-refresh and after a login event. The fetch callback fills
 * the views and then starts a background task that builds the shortcut icon. The join, quit and
 * recheck callbacks edit the shared groupInfo and then redraw the button through updateJoinButton.
 */
package com.garvolio.oops.group.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.BufferedResponseHandler;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.runtime.task.BackgroundTask;
import com.garvolio.infrastructure.runtime.task.WeakAsyncTask;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.PromoGate;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.GroupBasicFace;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.pojo.Reward;
import com.garvolio.oops.plaza.pojo.RankGroupInfo;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.MenuType;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestHandle;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团体介绍页
 */
public class GroupIntroFragment extends RefreshFragment implements
        View.OnClickListener {

    /**
     * Group record from the last successful fetch; null until groupInfoCallback receives one,
     * which is why the click handlers test it first. The join, quit and recheck callbacks change
     * its is_join and is_check in place rather than fetching it again.
     */
    private BasicGroupInfo groupInfo;

    private View propertyLayout;
    private View propertyLineLayout;
    private View adminsLayout;
    private View membersLayout;

    private TextView addGroupText;
    private ExpandableTextView introText;
    private View shareLayout;
    /**
     * Set in onLoadingShow from the request extras, -1 when absent, and used as the key for this
     * page's requests, posted events and navigation.
     */
    private int groupId;
    private View backLayout;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    /**
     * Chooses the join button's text and visibility from groupInfo, so it needs a loaded record.
     * Its branches match those in the txtAddGroup case of onClick, so the text shown fits the
     * action a tap performs.
     */
    private void updateJoinButton() {
        // The group's admin gets a button whose text depends on whether is_check is 2 and no
        // resubmit has succeeded during this load; a tap on it then either resubmits or opens
        // group management.
        if(AccountManager.getInstance().getUid() == groupInfo.admin_uid){
            if(groupInfo.is_check == 2 && !rechecked){
                addGroupText.setText("");
            }else {
                addGroupText.setText("");
            }
        }else{
            // For other users, is_join picks between the join text and the exit text. With group
            // id 1000, a joined user gets no exit text, and the button is made invisible, which
            // keeps its layout space.
            if (groupInfo.is_join == 0) {
                addGroupText.setText(AppRuntime.getResString(R.string.group_intro_add_group));
            } else {
                if (groupId != 1000) {
                    addGroupText.setText(AppRuntime
                            .getResString(R.string.group_intro_exit_group));
                }else{
                    addGroupText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.group_intro_detail, container, false);
    }

    @Override
    public void bindViews() {
        // Clears the resubmit flag so a fresh is_check from the server drives the admin button
        // again.
        rechecked = false;
        // The fund rows are shown only when GroupPowerCache reports a public property for this
        // group; the row and its separator line switch together.
        if (GroupPowerCache.getInstance().hasPublicProperty(groupId)) {
            propertyLayout.setVisibility(View.VISIBLE);
            propertyLineLayout.setVisibility(View.VISIBLE);
        } else {
            propertyLayout.setVisibility(View.GONE);
            propertyLineLayout.setVisibility(View.GONE);
        }

        // Drops the icon from the previous load. Until the new task produces one, the shortcut
        // click takes its fallback branches.
        shortcutIcon = null;
        // Keeps the request handle so onDestroyView can cancel it.
        infoRequest = GroupApi.getGroupBasicFace(groupId, groupInfoCallback);

        // New lists and adapters on each load. They are attached to the recyclers only when the
        // response holds a non-empty list for them.
        manageList = new ArrayList<TypedItem>();
        manageAdapter = new MemberAdapter(getActivity());
        memberList = new ArrayList<TypedItem>();
        memberAdapter = new MemberAdapter(getActivity());

        // Tapping any member avatar opens the group settings page with the loaded record; before
        // the record arrives, the tap does nothing.
        memberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position) {
                if (groupInfo != null) {
                    AppNavigator.openBasicGroupSettings(getActivity(), groupId, groupInfo);
                }
            }
        });

        // Tapping any admin avatar opens the team members page with team id 0 for this group, the
        // same target as the admins row in onClick.
        manageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position) {
                RequestFragment fragment = new RequestFragment();
                fragment.putIntExtra("group_team_id", 0);
                fragment.putIntExtra("group_id", groupId);
                fragment.setClassName(GroupTeamMembersFragment.class);
                startFragment(fragment);
            }
        });
    }

    @Override
    public void onLoadingStart() {
        backLayout = findViewInFragment(R.id.back);
        introText = (ExpandableTextView) findViewInFragment(R.id.expandIntroduction);//团体介绍
        propertyText = (TextView) findViewInFragment(R.id.txtProperty);//应援财产
        totalHitText = (TextView) findViewInFragment(R.id.totalHitRanklistNum);//总打榜数
        rankText = (TextView) findViewInFragment(R.id.groupRanklist);//上次排行
        todayHitText = (TextView) findViewInFragment(R.id.todayHitRanklistNum);//打榜数
        hitRanklistButton = (Button) findViewInFragment(R.id.hitRanklist);
        propertyLayout = findViewInFragment(R.id.layGroupProperty);
        propertyLineLayout = findViewInFragment(R.id.layGroupPropertyLine);
        adminsLayout = findViewInFragment(R.id.layGroupAdmins);
        membersLayout = findViewInFragment(R.id.layGroupMembers);
        addGroupText = (TextView) findViewInFragment(R.id.txtAddGroup);
        shareLayout = findViewInFragment(R.id.layShare);

        managerTitle = (TextView) findViewInFragment(R.id.groupManagerMemberTitle);
        memberTitle = (TextView) findViewInFragment(R.id.groupMemberTitle);

        headerView = (GroupIntroHeaderView) findViewInFragment(R.id.headerView);
        starLayout = findViewInFragment(R.id.layStar);
        shortcutLayout = findViewInFragment(R.id.layAddShortCut);
        starNameText = (TextView) findViewInFragment(R.id.txtStarName);

        manageRecycler = (RecyclerView) findViewInFragment(R.id.recManage);
        memberRecycler = (RecyclerView) findViewInFragment(R.id.recMember);
        prevIcon = (ImageView) findViewInFragment(R.id.imgPrevIcon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (infoRequest != null) {
            infoRequest.cancel(true);
        }
        EventBus.getInstance().unregister(eventListener);
    }

    private View starLayout;
    private View shortcutLayout;
    private TextView starNameText;

    private GroupIntroHeaderView headerView;

    private TextView propertyText;//应援财产
    private TextView totalHitText;//总打榜数
    private TextView rankText;//上次排行
    private TextView todayHitText;
    private Button hitRanklistButton;
    private TextView managerTitle;
    private TextView memberTitle;

    private RecyclerView manageRecycler;
    private MemberAdapter manageAdapter;
    private List<TypedItem> manageList;

    private RecyclerView memberRecycler;
    private MemberAdapter memberAdapter;
    private List<TypedItem> memberList;

    /**
     * Handle of the last group info request, kept only for cancelling.
     */
    private RequestHandle infoRequest;
    /**
     * Set by recheckCallback after a successful resubmit and reset by bindViews. While it is true,
     * the admin button and the admin tap skip the resubmit branch, even if is_check still reads 2.
     */
    private boolean rechecked = false;
    /**
     * Serves both as the column count of the two grids and as the cap on avatars shown, so each
     * preview fills at most one row of 6.
     */
    private int maxPreviewCount = 6;

    /**
     * Fills the page from the GroupBasicFace response; isNullResult reports a null body to the
     * base handler as an empty result.
     */
    private JsonHttpHandler<GroupBasicFace> groupInfoCallback = new JsonHttpHandler<GroupBasicFace>() {
        @Override
        public boolean isNullResult(GroupBasicFace data) {
            return data == null;
        }

        @Override
        public void onOk(GroupBasicFace data) {
            LogHub.clearTrees();

            // A missing group_basic skips the header and text fields, but the lists, titles and
            // shortcut task below still run.
            if (data != null) {
                groupInfo = data.group_basic;
                if (groupInfo != null) {
                    headerView.setData(groupInfo);
                    starNameText.setText(groupInfo.starName);
                    if (StringUtils.isNotBlank(groupInfo.group_desc)) {
                        //团介绍
                        introText.setText(groupInfo.group_desc);
                    } else {
                        introText.setText("");
                    }

                    //团财产
                    float groupProperty = groupInfo.group_fund_cent / 100.0f;
                    // The fund arrives in cents, so 12345 cents shows as 123.45. When that gives
                    // zero or less, the plain group_fund value is shown instead: 0 cents with
                    // group_fund 80 shows 80.0.
                    if (groupProperty <= 0) {
                        groupProperty = groupInfo.group_fund;
                    }
                    propertyText.setText("" + String.valueOf(groupProperty));
                    //总打榜次数
                    totalHitText.setText("" + String.valueOf(groupInfo.totalHitRanklistNum));
                    //上次排名
                    rankText.setText("" + String.valueOf(groupInfo.groupRanklist));
                    //打榜次数
                    todayHitText.setText("" + String.valueOf(groupInfo.todayHitRanklistNum));

                    //更新加入按钮的状态
                    updateJoinButton();
                }

                // Shows at most maxPreviewCount admins: 10 admins become the first 6, and 4 stay
                // 4. A null or empty list leaves the grid as it was.
                List<Member> manageListIn = data.manage_list;
                if (manageListIn != null && manageListIn.size() > 0) {
                    //更新管理员列表
                    int count = manageListIn.size() < maxPreviewCount ? manageListIn.size() : maxPreviewCount;
                    manageList = new ArrayList<TypedItem>();
                    for (int i = 0; i < count; i++) {
                        manageList.add(new TypedItem(manageListIn.get(i)));
                    }
                    manageAdapter.setItems(manageList);
                    manageRecycler.setAdapter(manageAdapter);
                }

                // Same trimming for members: 15 members become 6. A null or empty list leaves the
                // grid untouched.
                List<Member> memberListIn = data.member_list;
                if (memberListIn != null && memberListIn.size() > 0) {
                    //更新团员列表
                    int count = memberListIn.size() < maxPreviewCount ? memberListIn.size() : maxPreviewCount;
                    memberList = new ArrayList<TypedItem>();
                    for (int i = 0; i < count; i++) {
                        memberList.add(new TypedItem(memberListIn.get(i)));
                    }
                    memberAdapter.setItems(memberList);
                    memberRecycler.setAdapter(memberAdapter);
                }

                // The admin title takes a color span from character 3 to the end and a 13sp size
                // span from character 4 to the end.
                SpannableStringBuilder style1 = new SpannableStringBuilder("" + data.manageAllCont + "");
                style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.oops_10)), 3,
                        style1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style1.setSpan(new AbsoluteSizeSpan(ScreenUtil.spToPx(getActivity(), 13), false), 4,
                        style1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                managerTitle.setText(style1);

                // member_count is used as text here; without a group record the title uses 0.
                SpannableStringBuilder style2 = new SpannableStringBuilder("" + (groupInfo == null ? 0 : groupInfo.member_count) + "");
                style2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.oops_10)), 3,
                        style2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style2.setSpan(new AbsoluteSizeSpan(ScreenUtil.spToPx(getActivity(), 13), false), 4,
                        style2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                memberTitle.setText(style2);
                // After the data is shown, the shortcut icon is built off the UI thread. The
                // shortcut click checks this task's status to decide between the built icon and
                // the app icon.
                shortcutTask = new WeakAsyncTask<Object, Object, Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        addShortcut();
                        return null;
                    }
                };
                shortcutTask.execute();
            }
        }

        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return GroupIntroFragment.this;
        }
    };

    Bitmap shortcutIcon;
    ImageView prevIcon;

    /**
     * Handles a successful join. The toast shows the reward gold when the response has a reward
     * and a plain success text otherwise; then groupInfo is marked joined, events are posted and
     * the group id is saved.
     */
    private JsonHttpHandler<GroupJoin> joinCallback = new JsonHttpHandler<GroupJoin>() {
        @Override
        public void onOk(GroupJoin data) {
            Reward reward = data.reward;
            if (reward != null) {
                String message = AppRuntime.getResString(R.string.group_intro_add_award) + reward.gold;
                ToastBuilder.with(getActivity()).setText(message).show();
            } else {
                String message = AppRuntime.getResString(R.string.group_add_success);
                ToastBuilder.with(getActivity()).setText(message).show();
            }

            // Changing is_join locally lets onFinish redraw the button as the exit button without
            // a new fetch.
            if (groupInfo != null) {
                groupInfo.is_join = 1;
            }

            // 30007 carries the response's group_stat and 300018 the group id; the other three
            // events carry no payload.
            EventBus.getInstance().post(30007, data.group_stat);
            EventBus.getInstance().post(999, null);
            EventBus.getInstance().post(20005, null);
            EventBus.getInstance().post(300018, groupId);
            EventBus.getInstance().post(51078, null);
            // Stores this group's id under last_join_group and commits it.
            PreferenceWrapper prefs = PreferenceWrapper.getInstance();
            prefs.putInt("last_join_group", groupId);
            prefs.commit();
        }

        // Redraws the button from the current is_join once the request ends.
        @Override
        public void onFinish() {
            super.onFinish();
            updateJoinButton();
        }
    };

    /**
     * Handles a successful quit: shows a toast, marks groupInfo as not joined, and posts 30008 and
     * 300019 with the group id and 20005 without a payload.
     */
    private JsonHttpHandler<Resp> quitCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp data) {
            String message = AppRuntime.getResString(R.string.group_intro_quit_success);
            ToastBuilder.with(getActivity()).setText(message).show();
            if (groupInfo != null) {
                groupInfo.is_join = 0;
            }

            EventBus.getInstance().post(30008, groupId);
            EventBus.getInstance().post(20005, null);
            EventBus.getInstance().post(300019, groupId);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            updateJoinButton();
        }
    };

    /**
     * After a successful resubmit, sets rechecked and resets is_check to 0, so the admin button
     * leaves the resubmit branch until the next load; it also posts 30016.
     */
    private JsonHttpHandler<Resp> recheckCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp data) {
            rechecked = true;
            if(groupInfo != null){
                groupInfo.is_check = 0;
            }
            ToastBuilder.with(getActivity()).setText("重新提交审核成功").show();
            EventBus.getInstance().post(30016, null);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            updateJoinButton();
        }
    };

    @Override
    public void onLoadingShow() {
        super.onLoadingShow();
        hitRanklistButton.setText(PromoGate.isPromoPeriod()?"":"");
        getTitleBar().setVisibility(View.GONE);
        // Falls back to -1 when the request has no group_id.
        groupId = delegate.getRequest().getExtras().getInt("group_id", -1);

        // setHasFixedSize tells each RecyclerView that adapter changes do not alter its own size.
        manageRecycler.setHasFixedSize(true);
        manageRecycler.setLayoutManager(new GridLayoutManager(getActivity(), maxPreviewCount, GridLayoutManager.VERTICAL, false));
        memberRecycler.setHasFixedSize(true);
        memberRecycler.setLayoutManager(new GridLayoutManager(getActivity(), maxPreviewCount, GridLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onPullRefresh() {
        bindViews();
    }

    @Override
    public void onLoadingHide() {
        backLayout.setOnClickListener(new DelegatingClickListener(this));

        addGroupText.setOnClickListener(new DelegatingClickListener(this));
        propertyLayout.setOnClickListener(new DelegatingClickListener(this));
        adminsLayout.setOnClickListener(new DelegatingClickListener(this));
        membersLayout.setOnClickListener(new DelegatingClickListener(this));
        shareLayout.setOnClickListener(new DelegatingClickListener(this));
        hitRanklistButton.setOnClickListener(new DelegatingClickListener(this));
        starLayout.setOnClickListener(new DelegatingClickListener(this));
        shortcutLayout.setOnClickListener(new DelegatingClickListener(this));
        getTitleBar().setRightImageClickListener(this);
    }

    /**
     * Null until the first successful fetch, then replaced on each one.
     */
    WeakAsyncTask<Object, Object, Boolean> shortcutTask = null;

    /**
     * Runs inside shortcutTask. It uses group_name as the shortcut title, or the app name when
     * that is null. If a launcher shortcut with that title exists, it only shows a toast.
     * Otherwise it downloads group_logo, builds the icon into shortcutIcon and shows a preview. A
     * blank logo or a failed download leaves shortcutIcon null.
     */
    public void addShortcut() {
        if (groupInfo != null) {
            String title = groupInfo.group_name;
            if (title == null) {
                title = AppRuntime.getResString(R.string.app_name);
            }
            if (!CommonUtils.hasLauncherShortcut(getActivity(), title)) {
                if (StringUtils.isNotBlank(groupInfo.group_logo)) {
                    SignedHttpClient.create().getSimple(groupInfo.group_logo,
                            new BufferedResponseHandler() {
                                @Override
                                public void processContent(InputStream content) {
                                    try {
                                        // The platform's launcher icon size sets the square side,
                                        // in pixels, for both the logo and the frame.
                                        int createIconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
                                        LogHub.clearTrees();
                                        Bitmap mBitmap = BitmapFactory.decodeStream(content);
                                        Bitmap mNewBitmap = Bitmap.createScaledBitmap(mBitmap,
                                                createIconSize,
                                                createIconSize, true);

                                        FileOutputStream stream = null;
                                        FileInputStream is = null;
                                        try {
                                            String sdDir = AppRuntime.getStoragePaths().cacheDir;
                                            // When the file step runs, the scaled icon is written
                                            // as PNG into the cache directory and decoded back,
                                            // and mNewBitmap then holds the decoded copy.
                                            File cachePath = new File(sdDir.concat("/abctmp.png"));
                                            if (cachePath.exists() || cachePath.canWrite()) {
                                                stream = new FileOutputStream(cachePath);
                                                mNewBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                                                mBitmap.recycle();
                                                mNewBitmap.recycle();

                                                is = new FileInputStream(sdDir.concat("/abctmp.png"));
                                                Bitmap b1 = BitmapFactory.decodeStream(is);
                                                mNewBitmap = b1;
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Each stream is closed on its own, so a failure
                                            // closing one does not skip the other.
                                            if (stream != null)
                                                try {
                                                    stream.close();
                                                } catch (IOException e) {
                                                }
                                            if (is != null) {
                                                try {
                                                    is.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }


                                        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shortcut120);
                                        // copy gives a mutable ARGB_8888 bitmap, which Canvas
                                        // needs in order to draw onto it.
                                        Bitmap preBitmap = mNewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        Bitmap mResultBitmap = preBitmap;
                                        Canvas canvas = new Canvas(mResultBitmap);

                                        Paint paint = new Paint();
                                        // The shortcut120 frame is scaled to the same square and
                                        // drawn over the logo at the origin, so the two layers
                                        // line up edge to edge.
                                        canvas.drawBitmap(Bitmap.createScaledBitmap(bgBitmap, createIconSize, createIconSize, true), 0, 0, paint);

                                        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
                                        canvas.restore();

                                        // Setting shortcutIcon lets a later shortcut click use it;
                                        // the rounded preview is applied through runOnUiThread.
                                        shortcutIcon = mResultBitmap;

                                        if (shortcutIcon != null && prevIcon != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    prevIcon.setImageBitmap(BitmapUtils.toRoundedCorners(shortcutIcon));
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A failed download is ignored and shortcutIcon stays null, so a
                                // later shortcut click cannot use the group's logo.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                }
                            });
                }
            } else {
                // A shortcut with this title already exists, so the user is only told so.
                ToastBuilder.with(getContext()).setText("已添加团快捷方式,无需重复添加").show();
            }
        }
    }

    /**
     * Registered for event 20003 only just before the login page opens. It unregisters itself on
     * the first such event, so it reacts once per registration, and then reloads the page on the
     * UI thread.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventID, Object content) {
            if (eventID == 20003) {
                EventBus.getInstance().unregister(eventListener);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindViews();
                    }
                });
            }
            return 0;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closePage();
                break;
            case R.id.hitRanklist:
                if (groupInfo != null) {
                    final RankGroupInfo rankInfo = new RankGroupInfo();
                    rankInfo.gid = groupInfo.gid;
                    rankInfo.group_logo = groupInfo.group_logo;
                    rankInfo.group_name = groupInfo.group_name;
                    // ranklistNumber is groupRanklist minus one, so a group ranked 3 is passed as
                    // 2.
                    rankInfo.ranklistNumber = groupInfo.groupRanklist - 1;
                    ShareDialog shareDialog = new ShareDialog();
                    shareDialog.setTitleTarget("分享给好友，完成打榜", rankInfo, MenuType.ACTION_GROUP,
                            new ShareCallback() {
                                @Override
                                public void onSelected(int type) {
                                    switch (type) {
                                        // Share type 6 reports an event and copies the group's
                                        // link, built from its gid, to the clipboard; the other
                                        // types get no handling in this callback.
                                        case 6: {
                                            EventReporter.reportEvent("", "");
                                            String url = CommonUtils.buildGroupUrl(rankInfo.gid);
                                            CommonUtils.copyToClipboard(getActivity(), url);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    shareDialog.showDialog(getActivity());
                }
                break;
            case R.id.layShare: {//邀请
                // Opens the invitation page and passes the current groupInfo to it as parcelable
                // data.
                EventReporter.reportEvent("", "");
                RequestFragment f = new RequestFragment();
                f.putParcelableData(groupInfo);
                f.setClassName(GroupInvitationFragment.class);
                startFragment(f);
            }
            break;
            case R.id.layStar: {//进入对应的明星
                if (groupInfo != null) {
                    AppNavigator.openStarSearchResult(getActivity(), groupInfo.star_id, "");
                }
            }
            break;
            case R.id.layAddShortCut: {//添加桌面快捷方式
                // With a built icon, the shortcut uses that bitmap. Without one, a finished task
                // means no logo icon was produced, so the app icon resource is used instead; a
                // task that is missing or still running only gets a wait toast.
                if (shortcutIcon != null) {
                    CommonUtils.createShortcut(getActivity(), groupInfo.group_name, groupId, shortcutIcon, false);
                    ToastBuilder.with(getContext()).setText("已添加快捷方式").show();
                } else {
                    if (shortcutTask != null) {
                        if (shortcutTask.getStatus() == BackgroundTask.Status.FINISHED) {
                            LogHub.clearTrees();
                            Intent.ShortcutIconResource resource = Intent.ShortcutIconResource.fromContext(getContext(), R.mipmap.icon);
                            CommonUtils.createShortcut(getActivity(), groupInfo.group_name, groupId, resource, true);
                            ToastBuilder.with(getContext()).setText("已添加快捷方式").show();
                        } else {
                            ToastBuilder.with(getContext()).setText("请稍后再试～团数据加载完成后再添加快捷方式").show();
                        }
                    } else {
                        ToastBuilder.with(getContext()).setText("请稍后再试～团数据加载完成后再添加快捷方式").show();
                    }
                }
            }
            break;
            case R.id.layGroupProperty: {//团财产
                AppNavigator.openGroupProperty(getActivity(), groupId);
            }
            break;
            case R.id.layGroupAdmins: {//管理员
                // Opens the team members page with team id 0, the same target as tapping an admin
                // avatar.
                RequestFragment fragment = new RequestFragment();
                fragment.putIntExtra("group_team_id", 0);
                fragment.putIntExtra("group_id", groupId);
                fragment.setClassName(GroupTeamMembersFragment.class);
                startFragment(fragment);
            }
            break;
            case R.id.layGroupMembers: {//团员
                AppNavigator.openBasicGroupSettings(getActivity(), groupId, groupInfo);
            }
            break;
            case R.id.txtAddGroup: {//加入团
                if (groupInfo == null) {
                    return;
                }
                // The group's admin never joins or quits. With is_check 2 and no resubmit yet, the
                // tap posts a recheck for groupId; otherwise it opens group management.
                if(AccountManager.getInstance().getUid() == groupInfo.admin_uid) {
                    if (groupInfo.is_check == 2 && !rechecked) {
                        CommonParams params = new CommonParams();
                        params.put("", groupId);
                        SignedHttpClient.create().post("api/fans/group/recheck", params, recheckCallback);
                    } else {
                        // member_count is a string: "25" becomes 25, and a blank value becomes 0
                        // in the model passed to the management page.
                        int maxCount = StringUtils.isNotBlank(groupInfo.member_count) ? Integer.parseInt(groupInfo.member_count) : 0;
                        GroupTransferModel model = new GroupTransferModel(
                                groupId, groupInfo.group_logo,
                                groupInfo.level, groupInfo.group_name,
                                groupInfo.active_count,
                                maxCount, groupInfo.is_verify);
                        AppNavigator.openManagerGroupFromActivity(getActivity(), model);
                    }
                    return;
                }
                if (groupInfo != null) {
                    // Joined users must confirm before leaving. Only the positive button sends the
                    // quit request, and the dialog can be cancelled.
                    if (groupInfo.is_join == 1) {
                        EventReporter.reportEvent("");
                        EventReporter.reportEvent("");
                        com.afollestad.materialdialogs.MaterialDialog.Builder quitDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext()).cancelable(true)
                                .content("您确定要退团吗")
                                .positiveText("")
                                .negativeText("")
                                .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        dialog.dismiss();
                                        // Quit sends the group id as a JSON body through postJson,
                                        // while recheck uses form params and join goes through
                                        // GroupApi.
                                        JSONObject params = new JSONObject();
                                        params.put("", Integer.valueOf(groupId));
                                        SignedHttpClient.create().postJson(AppRuntime.getContext(), "api/fans/group/quit", params, quitCallback);
                                    }

                                    @Override
                                    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                        // 取消

                                    }
                                });
                        DialogBuilder.create(quitDialog).show();
                    } else {
                        // A guest is sent to login and the page listens for 20003. That event
                        // reloads the page but does not join, so the user taps join again after
                        // logging in.
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            EventBus.getInstance().register(20003, eventListener);
                            AppNavigator.openLogin(getActivity());
                            return;
                        }
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("", "");
                        EventReporter.reportEvent("", "", params);

                        // Joins this group with a null second argument; joinCallback updates the
                        // state and the button.
                        GroupApi.joinGroup(groupId, null, joinCallback);
                    }
                }
            }
            break;
        }
    }

    /**
     * Grid adapter shared by the admin and member previews; every item type uses the same avatar
     * holder.
     */
    private final class MemberAdapter extends MultiTypeAdapter {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int type) {
            View itemView = inflater.inflate(R.layout.group_intro_member_grid_holder, parent, false);
            return new MemberViewHolder(itemView);
        }

        private final class MemberViewHolder extends BaseViewHolder {
            SimpleDraweeView logoView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                logoView = (SimpleDraweeView) itemView.findViewById(R.id.imgLogo);
            }

            @Override
            public void bindData(Object item, int position) {
                // Only Member items get an avatar; any other item leaves the holder's image as it
                // was.
                if (item instanceof Member) {
                    Member memberItem = (Member) item;
                    ImageLoader.displayFileAuto(logoView, memberItem.photo_pic);
                }
            }
        }
    }


}
