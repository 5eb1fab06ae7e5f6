/*
 * Walks a group owner through handing the group to another member in three stages, each shown by
 * switching which of three layouts is visible: code entry, member picking, and a completion
 * notice. A code request starts a 60-second resend countdown on a Timer, and each tick is posted
 * back to the UI thread. Once the server accepts the typed code, the member list loads and the
 * confirm button is wired up. The chosen member's uid and nick live in fragment fields; the row
 * holders write them and the transfer request reads them. The request handlers and onDestroyView
 * each cancel the shared countdown timer.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.oops.common.pojo.Resp;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.GroupTeamQuery;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.widget.GroupBadge;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 群权限转让
 */
public class GroupSettingTransferFragment extends BaseSwipeFragment implements View.OnClickListener {
    TitleBar titleBar;
    TextView sureButton;
    View verifyLayout;
    Button verifyCodeButton;
    MaterialEditText verifyCodeEdit;
    View membersLayout;
    private RecyclerView memberList;
    View completeLayout;
    private TextView completeText;
    TextView contentText;
    private View nextButton;
    private LoadingAndNoneView loadingView;

    /**
     * Group id and name start as 0 and empty, and bindViews replaces them only when the transfer
     * model extra is present. The id goes into every request and the name into the completion
     * text.
     */
    int groupId = 0;
    String groupName = "";
    /**
     * Starts as an empty list in initViews. It is replaced by the server's member list only when
     * the team query returns a group team.
     */
    private List<Member> members;
    private TransferMemberAdapter adapter;
    /**
     * 0 means no member has been picked. btn_sure rejects any value of 0 or below, so a transfer
     * can only be posted after a row's choose icon is tapped.
     */
    private int selectedUid = 0;
    String selectedNick = "";

    /**
     * Seconds shown on the code button. Each timer tick displays the value and then decrements it,
     * and the tick that takes it below zero ends the countdown.
     */
    int countdown; //60秒后才能再次申请
    /**
     * Non-null only while a countdown runs. It is cleared when the countdown ends, when the code
     * check succeeds and when the view is destroyed, and the code request's onFinish reads it to
     * decide whether to re-enable the button.
     */
    Timer countdownTimer;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_transfer, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        verifyLayout = findViewInFragment(R.id.layVerifyCode);
        nextButton = findViewInFragment(R.id.txtNext);
        verifyCodeButton = (Button) findViewInFragment(R.id.btnVerifyCode);
        verifyCodeEdit = (MaterialEditText) findViewInFragment(R.id.etVerifyCode);
        memberList = (RecyclerView) findViewInFragment(R.id.viewContainer);
        completeLayout = findViewInFragment(R.id.layComplete);
        completeText = (TextView) findViewInFragment(R.id.txtComplete);
        contentText = (TextView) findViewInFragment(R.id.txtContent);
        membersLayout = findViewInFragment(R.id.layMembers);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNoneView);
        sureButton = (TextView) findViewInFragment(R.id.btn_sure);
    }

    @Override
    public void initViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_transfer));
        titleBar.setLeftImgVisible(View.VISIBLE);
        // Only the verification stage is shown at first. The member and completion layouts are
        // revealed by the check and transfer responses.
        verifyLayout.setVisibility(View.VISIBLE);
        membersLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(manager);
        members = new ArrayList<>();
        // The adapter starts with no items; the team query response sets them and attaches the
        // adapter to the list.
        adapter = new TransferMemberAdapter(getActivity());
        sureButton.setText("确定");
        completeText.setText("完成");
    }

    @Override
    public void setListeners() {
        // sureButton gets no listener here. It is attached only after the code check succeeds, so
        // the confirm button does nothing before verification.
        nextButton.setOnClickListener(new DelegatingClickListener(this));
        verifyCodeButton.setOnClickListener(new DelegatingClickListener(this));
        completeText.setOnClickListener(new DelegatingClickListener(this));
        // This validator only rejects an empty field. The 4-character minimum is enforced
        // separately, by hiding the next button.
        verifyCodeEdit.addValidator(new METValidator(AppRuntime.getResString(R.string.account_sign_mobile_captcha_null)) {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                return !isEmpty;
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = verifyCodeEdit.getEditableText().toString();
                // Next is shown only when the field is not blank and holds at least 4 characters,
                // e.g. "12" hides it and "1234" shows it.
                if (StringUtils.isNotBlank(code) && code.length() >= 4) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void bindViews() {
        // A class loader is passed so the parcelable can be unmarshalled. When the extra is
        // missing, groupId and groupName keep their defaults.
        GroupTransferModel model = (GroupTransferModel) delegate.getRequest()
                .getParcelableExtra("group_transfer_model",
                        ManagerGroupFragment.class.getClassLoader());
        if (model != null) {
            groupId = model.gid;
            groupName = model.groupName;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerifyCode:
                // The button stays disabled while the code request and countdown run. It is
                // enabled again when the countdown drops below zero, or when the request
                // finishes without starting a countdown.
                verifyCodeButton.setEnabled(false);
                // Asks the server to send a code for the group-transfer purpose. On success a
                // countdown starts, and onFinish decides whether the button comes back.
                GroupApi.getGroupCode(groupId, AccountApi.AccountIntent.TransGroup,
                        new JsonHttpHandler<Resp>() {
                            @Override
                            public final void onOk(Resp data) {
                                ToastBuilder.with(getActivity()).setText("验证码发送成功").show();
                                final InputMethodManager inputMethodManager
                                        = (InputMethodManager) getActivity()
                                        .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                // Forces the soft keyboard open on the code field so the code can
                                // be typed straight away.
                                inputMethodManager.showSoftInput(verifyCodeEdit,
                                        InputMethodManager.SHOW_FORCED);
                                // 开始倒计时
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                }
                                countdownTimer = new Timer("waitforcaptcha");
                                countdown = 60;
                                TimerTask ttask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // A TimerTask runs on the Timer's own thread, so the
                                        // button update is posted to the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String unit = "秒";
                                                // The value is shown before it is decremented.
                                                // Starting at 60, the first tick (at 0 ms) shows
                                                // "60秒". The 61st tick, about 60 seconds later,
                                                // shows "0秒", drops the count to -1 and is replaced
                                                // at once by the reset below.
                                                verifyCodeButton.setText(String.valueOf(countdown--) + unit);
                                                if (countdown < 0) {
                                                    verifyCodeButton.setText("获取验证码");
                                                    verifyCodeButton.setEnabled(true);
                                                    if (countdownTimer != null) {
                                                        countdownTimer.cancel();
                                                        countdownTimer = null;
                                                    }
                                                }
                                            }
                                        });

                                    }
                                };
                                // Delay 0 and period 1000 ms, so the first number appears
                                // immediately and then changes once a second.
                                countdownTimer.schedule(ttask, 0, 1000);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Without a running countdown the request failed, so another try is allowed.
                                if (countdownTimer == null) {
                                    verifyCodeButton.setEnabled(true);
                                }
                                // Focus moves to the code field whether the request succeeded or
                                // not.
                                verifyCodeEdit.requestFocus();
                            }
                        });
                break;
            case R.id.txtNext:
                // validate() runs the non-empty validator added in setListeners. An empty field
                // shows its error and nothing is sent.
                if (verifyCodeEdit.validate()) {
                    String code = verifyCodeEdit.getEditableText().toString();
                    CommonParams params = new CommonParams();
                    params.put("gid", groupId);
                    params.put("code", code);
                    // The typed code and group id are posted for checking, and only a successful
                    // answer moves on to member picking.
                    SignedHttpClient.getInstance().post("api/fans/group/code/check", params, new JsonHttpHandler<Resp>() {
                        @Override
                        public void onOk(Resp data) {
                            // The countdown is stopped because the verification stage is hidden
                            // from here on.
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            //隐藏键盘。
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) getActivity()).hideKeyboard();
                                }
                            });
                            verifyLayout.setVisibility(View.GONE);
                            membersLayout.setVisibility(View.VISIBLE);
                            completeLayout.setVisibility(View.GONE);
                            // The confirm button gets its click handler only now, after the code
                            // has been accepted.
                            sureButton.setOnClickListener(GroupSettingTransferFragment.this);
                            // Team id 0 is passed, and the response goes to groupTeamCallback,
                            // which fills the member list.
                            GroupApi.queryTeam(groupId, 0, groupTeamCallback);
                        }
                    });
                }
                break;
            case R.id.btn_sure:
                // Two guards run before posting. No selection (uid 0 or below) and picking the
                // current account's own uid each show a toast and stop.
                if (selectedUid <= 0) {
                    ToastBuilder.with(getActivity()).setText("请选择一个用户！").show();
                    break;
                } else if (selectedUid == AccountManager.getInstance().getUid()) {
                    ToastBuilder.with(getActivity()).setText("不能转让给自己哦！").show();
                    break;
                }
                FragmentActivity activity = getActivity();
                JSONObject json = new JSONObject();
                // Sent as a JSON body, with the chosen uid as to_user and the group id as gid.
                json.put("to_user", Integer.valueOf(selectedUid));
                json.put("gid", Integer.valueOf(groupId));
                SignedHttpClient.getInstance().postJson(activity, "api/fans/group/transfer", json, new JsonHttpHandler<Resp>() {
                    @Override
                    public void onOk(Resp data) {
                        // On success only the completion layout stays visible, the title bar's
                        // right text and click listener are cleared, and the message names the
                        // group and the chosen member's nick.
                        verifyLayout.setVisibility(View.GONE);
                        membersLayout.setVisibility(View.GONE);
                        completeLayout.setVisibility(View.VISIBLE);
                        titleBar.setRightText("");
                        titleBar.setRightImageClickListener(null);
                        contentText.setText("您已成功将\"" + groupName + "\"转让给 \"" + selectedNick + "\" ");
                    }
                });
                break;
            case R.id.txtComplete:
                // getActivity() returns null once the fragment is detached, so finish is only
                // called while it is attached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).hideKeyboard();
        // Cancelling here stops the timer thread from posting more ticks to views that are being
        // torn down.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Handles the team query sent after a successful code check. Both onSuccess and onFinish hide
     * the loading view, so it is cleared whatever the outcome.
     */
    JsonHttpHandler<GroupTeamQuery> groupTeamCallback = new JsonHttpHandler<GroupTeamQuery>() {
        @Override
        public void onOk(GroupTeamQuery groupTeamQuery) {
            GroupTeam groupTeam = groupTeamQuery.group_team;
            if (groupTeam != null) {
                // If the response has no group team, the empty list from initViews is kept and the
                // list shows no rows.
                members = groupTeam.member_list;
            }
            adapter.setItems(members);
            // The adapter is attached to the RecyclerView only here, after its items are set.
            memberList.setAdapter(adapter);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            super.onSuccess(statusCode, headers, response);
            loadingView.hideAll();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingView.hideAll();
        }
    };

    /**
     * Plain list adapter for the member rows. Every item uses the one holder type and is bound by
     * position.
     */
    private final class TransferMemberAdapter extends BaseListAdapter {

        public TransferMemberAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.group_setting_members_holder,
                    parent, false);
            return new TransferMemberHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's bindData decides what to show, so the item is passed through untyped.
            Object item = getItems().get(position);
            ((BaseViewHolder) holder).bindData(item, position);
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }
    }

    /**
     * One member row. Tapping the choose icon selects that member as the transfer target, and
     * tapping anywhere else on the row opens the member's studio page.
     */
    private final class TransferMemberHolder extends BaseViewHolder implements View.OnClickListener {
        private Context context;
        private SimpleDraweeView avatarView;
        private TextView nicknameText;
        private TextView contributionText;
        private TextView activeText;
        private ImageView chooseImage;
        private ImageView rightPicImage;
        private ImageView levelImage;
        private GroupBadge badgeLayout;

        private Member member;

        public TransferMemberHolder(View itemView) {
            super(itemView);
            View view = itemView;
            view.setOnClickListener(new DelegatingClickListener(this));
            context = view.getContext();
            avatarView = (SimpleDraweeView) view.findViewById(R.id.imgUser);
            nicknameText = (TextView) view.findViewById(R.id.txtNickname);
            contributionText = (TextView) view.findViewById(R.id.txtContribution);
            activeText = (TextView) view.findViewById(R.id.txtActive);
            chooseImage = (ImageView) view.findViewById(R.id.imgChoose);
            // The choose icon is forced visible, and the right picture and badge are hidden, so
            // the row reads as a pick-one list.
            chooseImage.setVisibility(View.VISIBLE);
            chooseImage.setOnClickListener(new DelegatingClickListener(this));
            rightPicImage = (ImageView) view.findViewById(R.id.imgRightPic);
            rightPicImage.setVisibility(View.GONE);
            levelImage = (ImageView) view.findViewById(R.id.imgLevel);
            badgeLayout = (GroupBadge) view.findViewById(R.id.layGroupBadge);
            badgeLayout.setVisibility(View.GONE);
        }

        @Override
        public void bindData(Object item, int position) {
            // Items that are null or not a Member are skipped, and the row keeps whatever it
            // showed before.
            if (item == null || !(item instanceof Member)) {
                return;
            }
            member = (Member) item;
            ImageLoader.displayFileAuto(avatarView, member.photo_pic);
            nicknameText.setText(member.nick);
            contributionText.setText("贡献: " + member.contribution);
            activeText.setText("活跃: " + member.activity);
            levelImage.setImageResource(CommonUtils.getUserLevelDrawable(member.level));
            // The icon is red only for rows whose uid matches selectedUid. Every rebind therefore
            // re-checks the selection.
            chooseImage.setImageResource(selectedUid == member.uid
                    ? R.drawable.global_select_red : R.drawable.unselect_grey);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgChoose) {
                // Tapping the member who is already selected does nothing, and there is no
                // deselect. The full notifyDataSetChanged rebinds every row, so the previously
                // selected one turns grey again.
                if (selectedUid != member.uid) {
                    chooseImage.setImageResource(R.drawable.global_select_red);
                    selectedUid = member.uid;
                    selectedNick = member.nick;
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Any other click, including on the row itself, opens the member's studio page by
                // uid.
                AppNavigator.openMineStudio(context, member.uid);
            }
        }
    }

}
