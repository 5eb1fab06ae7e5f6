/*
 * Runs the screen for creating a fan group tied to one star. The star comes either from the
 * STAR_ID, STAR_NAME and STAR_LOGO request extras or from a RelateStarFragment result. The code
 * row appears once the group name is 1 to 30 characters long. The OK button appears once the code
 * is 1 to 30 characters long. Requesting a code starts a 60-second countdown on the code button.
 * On OK, the name, starId and code go to GroupApi.createGroup, and a successful reply opens the
 * created-group screen with the new group id, the star picture and the name.
 */
package com.garvolio.oops.dynamic.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.dynamic.GroupApi;
import com.garvolio.oops.dynamic.pojo.CreateGroup;
import com.garvolio.oops.mine.fragment.setting.MyAccountBindFragment;
import com.garvolio.oops.search.pojo.Star;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建分团界面
 */
public class CreateGroupFragment extends BaseSwipeFragment implements View.OnClickListener {
    private CancelTitleBar titleBar;
    private TextView okText;
    private SimpleDraweeView headImage;
    private MaterialEditText groupNameEdit;
    private TextView promptText;
    private TextView starNameText;
    MaterialEditText codeEdit;
    Button codeButton;
    private View codeLayout;
    private TextView bindPhoneText;
    private View linkedStarLayout;
    private View addLinkedStarView;
    private View authInfoLayout;
    /**
     * Stays 0 until a star is chosen; the OK handler treats any value of 0 or less as no star and
     * refuses to create.
     */
    private int starId;
    /**
     * Set together with starId and read only in createGroupCallback, so the created-group screen
     * shows the picture of the last star chosen.
     */
    private String starPicture;
    /**
     * Captured from the edit box when OK is clicked, so the success callback uses the name that
     * was sent rather than whatever the box holds later.
     */
    private String groupName;
    /**
     * Seconds left on the code button; decremented by the timer task once per tick and checked
     * below zero to end the countdown.
     */
    int countdown;
    /**
     * Non-null only while a countdown runs; cancelled and replaced on each new code request,
     * nulled when the countdown ends, and cancelled in onDestroy.
     */
    Timer countdownTimer = null;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_group, container, false);
    }

    /**
     * Fills every view field; bindViews and setListeners dereference these fields, so they work
     * only after this has run.
     */
    @Override
    public final void initViews() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
        okText = (TextView) findViewInFragment(R.id.txtOk);
        headImage = (SimpleDraweeView) findViewInFragment(R.id.ivUserHead);
        groupNameEdit = (MaterialEditText) findViewInFragment(R.id.edtGroupName);
        promptText = (TextView) findViewInFragment(R.id.txtPrompt);
        codeEdit = (MaterialEditText) findViewInFragment(R.id.edtCode);
        codeButton = (Button) findViewInFragment(R.id.btnCode);
        bindPhoneText = (TextView) findViewInFragment(R.id.txtBindPhone);
        // The string resource holds HTML markup, so it is passed through Html.fromHtml to render
        // as styled text instead of raw tags.
        bindPhoneText.setText(Html.fromHtml(getString(R.string.create_group_bind_phone)));
        codeLayout = findViewInFragment(R.id.code_layout);
        starNameText = (TextView) findViewInFragment(R.id.txtName);
        addLinkedStarView = findViewInFragment(R.id.addLinkedStar);
        linkedStarLayout = findViewInFragment(R.id.linkedStarLayout);
        authInfoLayout = findViewInFragment(R.id.addAuthInfoLayout);
    }

    @Override
    public final void initData() {
        ((BaseActivity) getActivity()).setStatusBarTint(R.color.oops_15);
        titleBar.setTitleText("孵化一个团");
    }

    @Override
    public final void bindViews() {
        headImage.setOnClickListener(new DelegatingClickListener(this));
        // getIntExtra returns the default 0 when no STAR_ID extra is present, so the star section
        // is filled in only when a positive id was passed in.
        int i = delegate.getRequest().getIntExtra("STAR_ID", 0);
        if (i > 0) {
            starId = i;
            starNameText.setText(delegate.getRequest().getStringExtra("STAR_NAME"));
            String str = delegate.getRequest().getStringExtra("STAR_LOGO");
            starPicture = str;
            ImageLoader.displayFileAuto(headImage, str);
            // 8 and 0 are View.GONE and View.VISIBLE: the add-star prompt is hidden and the auth
            // info section is shown, the same switch openFragment makes.
            linkedStarLayout.setVisibility(8);
            authInfoLayout.setVisibility(0);
        }
    }

    @Override
    public final void setListeners() {
        addLinkedStarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Request code 101 must match the check in openFragment, or the chosen star is
                // never applied.
                delegate.startFragment(new RequestFragment(RelateStarFragment.class), 101, true, ControlCenter.Transition.SLIDE);
            }
        });
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                new StringBuilder("s == ").append(s.length());
                LogHub.uprootAll();
                // Example: a 31-character name hides the code row again, and so does clearing the
                // box to length 0.
                if (s.length() > 0 && s.length() <= 30) {
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    codeLayout.setVisibility(View.GONE);
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                new StringBuilder("phone s == ").append(s.length());
                LogHub.uprootAll();
                // Mirrors the name rule: the OK text shows only while the code has 1 to 30
                // characters.
                if (s.length() > 0 && s.length() <= 30) {
                    okText.setVisibility(View.VISIBLE);
                } else {
                    okText.setVisibility(View.GONE);
                }
            }
        });
        okText.setOnClickListener(new DelegatingClickListener(this));
        codeButton.setOnClickListener(new DelegatingClickListener(this));
        bindPhoneText.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void openFragment(final int requestCode, final int resultCode, final RequestFragment data) {
        super.openFragment(requestCode, resultCode, data);
        // Results are ignored unless the page was closed with RESULT_OK and the code is the 101
        // used when RelateStarFragment was started.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (data != null) {
                Star star = (Star) data.getParcelableData(Star.class.getClassLoader());
                // A missing star or one with a blank name changes nothing, so any star chosen
                // earlier stays in place.
                if (star != null && !StringUtils.isBlank(star.getName())) {
                    starId = star.getStar_Id();
                    starNameText.setText(star.getName());
                    starPicture = star.getPicture();
                    String starUrl = star.getPicture();
                    if (headImage != null) {
                        ImageLoader.displayFileAuto(headImage, starUrl);
                    }
                    linkedStarLayout.setVisibility(View.GONE);
                    authInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the task no longer posts button updates through getActivity()
        // once the fragment is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCode:
                JsonHttpHandler<Resp> codeCallback = new JsonHttpHandler<Resp>() {

                    @Override
                    public void onOk(Resp userDataResp) {
                        // A dm_error of 0 means the code was sent; any other value leaves the
                        // button and countdown untouched.
                        if (userDataResp.dm_error == 0) {
                            //开始倒计时
                            ScreenUtil.showKeyboard(getActivity(), codeEdit, 2);
                            countdown = 60;
                            // An older timer is cancelled first so two tasks never decrement the
                            // shared countdown at once.
                            if(countdownTimer != null)
                                countdownTimer.cancel();
                            countdownTimer = new Timer("createGroup");
                            TimerTask timeTask = new TimerTask() {
                                @Override
                                public void run() {
                                    getActivity().runOnUiThread(new Runnable() {
                                        // runOnUiThread updates the button on the UI thread
                                        @Override
                                        public void run() {
                                            codeButton.setEnabled(false);
                                            // The value is shown before it is decremented. The
                                            // first tick, at 0 ms, shows "60秒" and leaves 59. The
                                            // tick at about 60 s shows "0秒" and leaves -1, which
                                            // ends the countdown in the same run.
                                            String text = String.valueOf(countdown--);
                                            codeButton.setText(text + "秒");
                                            // The tick that drops countdown to -1 re-enables the
                                            // button and puts back the request label. As this
                                            // happens in the same UI run, "0秒" is replaced at
                                            // once.
                                            if (countdown < 0) {
                                                countdownTimer.cancel();
                                                countdownTimer = null;
                                                codeButton.setEnabled(true);
                                                codeButton.setText(String.valueOf("获取验证码"));
                                            }
                                        }
                                    });
                                }
                            };

                            // Delay 0 and period 1000 ms: the first tick runs immediately, then
                            // one per second until the task cancels itself.
                            countdownTimer.schedule(timeTask, 0, 1000);
                        }
                    }



                    @Override
                    public void onStart() {
                        super.onStart();
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }



                    @Override
                    public void onFailedByServerResponse(int code, String message, Resp data) {
                        super.onFailedByServerResponse(code, message, data);
                    }
                };
                AccountApi.AccountIntent intent = AccountApi.AccountIntent.CreateGroup;
                CommonParams params = new CommonParams();
                // The code request carries the CreateGroup account intent code as its "intent"
                // parameter.
                params.put("intent", intent.getCode());
                SignedHttpClient.create().request("api/fans/group/code/get", params, codeCallback);
                break;
            case R.id.txtOk:
                // The star check comes first, so with no star chosen the toast is shown even if
                // the name and code are filled in.
                if (starId  <= 0) {
                    ToastBuilder.with(getActivity()).setText("请选择要关联的明星").show();
                    return;
                }
                // groupNameEdit.validate() runs after the not-blank check and is skipped for a
                // blank name because && short-circuits.
                groupName = groupNameEdit.getEditableText().toString();
                // The create request is sent only when the name is not blank, groupNameEdit.validate() is
                // true and the code is not blank. Otherwise the click does nothing and shows no
                // message.
                if (StringUtils.isNotBlank(groupName) && groupNameEdit.validate()){
                    if (StringUtils.isNotBlank(codeEdit.getEditableText().toString())) {
                        //创建分团
                        GroupApi.createGroup(groupName,starId,codeEdit.getEditableText().toString(),createGroupCallback);
                    }
                }
                break;
            case R.id.txtBindPhone:
                // Opens the phone-binding settings page.
                startFragmentAt(MyAccountBindFragment.class, -1);

                break;
        }

    }

    /**
     * Created together with the fragment and reused by every OK click. A null response or a
     * nonzero dm_error leaves the user on this screen.
     */
    JsonHttpHandler<CreateGroup> createGroupCallback = new JsonHttpHandler<CreateGroup>() {

        @Override
        public void onOk(CreateGroup resp) {
            // On success, resp.gid identifies the new group; GroupCreatedStarter gets it with the
            // starPicture and groupName saved by this fragment.
            if (resp != null && resp.dm_error ==0) {
                GroupCreatedStarter.create(resp.gid, starPicture,groupName).start(getActivity());
            }
        }
    };
}
