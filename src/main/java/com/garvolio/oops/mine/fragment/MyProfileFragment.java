/*
 * Shows the account's profile (avatar, nickname, uid, gender, birthday) and lets the user change
 * the avatar, gender and birthday, open nickname and address editing, or log out. bindViews fills
 * the fields from AccountManager's cached user, using the views found in onLoadingStart, and
 * reruns whenever event 20003 arrives. Gender and birthday edits first update the screen and then
 * call AccountApi.setProfile; their callbacks write the same value into the local profile. An
 * avatar change runs from the picker result to an upload through SignedHttpClient, then to
 * setProfile with the returned url, and one progress dialog stays open across both requests.
 */
package com.garvolio.oops.mine.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.CalendarHelper;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.mine.fragment.profile.EditNickFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MyProfileFragment extends BaseSwipeFragment implements
        View.OnClickListener {

    private SimpleDraweeView headImage;
    private TextView userNameText;
    private TextView uidText;
    private TextView nicknameText;
    private TextView addressText;
    TextView birthdayText;
    TextView genderText;

    private View headLayout;
    private View nickLayout;
    private View uidLayout;
    private View addressLayout;
    private View sexLayout;
    private View birthdayLayout;
    private Button logoutButton;

    private TitleBar titleBar;
    private int uid;

    private MaterialDialog progressDialog;
    /**
     * Url from the last successful upload response; avatarCallback stores it locally once
     * setProfile succeeds.
     */
    private String uploadedHeadUrl;
    /**
     * Starting date for the birthday picker: a fixed default from onLoadingShow, replaced by the
     * parsed stored birthday in bindViews and by each accepted pick.
     */
    CalendarDay birthdayDay;

    /**
     * Values sent to the server are kept in fields so the shared callbacks can write the same
     * value into the local profile.
     */
    String sexValue;
    String birthdayValue;
    JsonHttpHandler<ProfileSet> sexCallback = new JsonHttpHandler<ProfileSet>() {
        @Override
        public void onOk(ProfileSet data) {
            // The gender goes in the fourth slot, the same position it was passed to setProfile
            // in.
            AccountManager.getInstance().updateLocalProfile(null, null,
                    null, sexValue, false);
        }
    };

    JsonHttpHandler<ProfileSet> birthdayCallback = new JsonHttpHandler<ProfileSet>() {
        @Override
        public void onOk(ProfileSet data) {
            // The birthday goes in the third slot, matching its position in the setProfile call.
            AccountManager.getInstance().updateLocalProfile(null, null,
                    birthdayValue, null, false);
        }
    };

    @Override
    public final void onPreCreate() {
        this.setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.mine_profile_fragment, container,
                false);
        return view;
    }

    @Override
    public final void bindViews() {

        // With no cached user nothing is filled in, so the fields keep whatever they already
        // showed.
        if (AccountManager.getInstance().getUser() != null) {
            ImageLoader.displayFileAuto(headImage, AccountManager
                    .getInstance().getUser().photo_pic);
            LogHub.clearTrees();

            if(StringUtils.isBlank(AccountManager.getInstance().getUser().nick)){
                nicknameText.setText(AppRuntime.getResString(R.string.mine_profile_none_nickname));
            }else{
                nicknameText.setText(AccountManager.getInstance().getUser().nick);
            }


            // This overwrites the uid that onLoadingShow set from the request with the logged-in
            // user's uid.
            uidText.setText(String.valueOf(AccountManager.getInstance().getUid()));
            String[] sexItems = getResources().getStringArray(R.array.mine_sex_items);
            String sex = AccountManager.getInstance().getUser().sex;
            // "0" selects the first label, and any other value, null included, shows the second.
            genderText.setText("0".equals(sex) ? sexItems[0] : sexItems[1]);

            // The text and picker date are set only when the stored string parses as yyyy-MM-dd;
            // on failure both keep their previous values.
            if(AccountManager.getInstance().getUser().birthday!=null){
                try {
                    Date date = DateUtils.parseDate(AccountManager.getInstance().getUser().birthday,"yyyy-MM-dd");
                    birthdayText.setText(AccountManager.getInstance().getUser().birthday);
                    birthdayDay = new CalendarDay(date);
                } catch (ParseException e) {
                    LogHub.enableTrees();
                }

            }

        }
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);

        headLayout = findViewInFragment(R.id.layHead);
        headImage = (SimpleDraweeView) findViewInFragment(R.id.ivUserHead);
        nickLayout = findViewInFragment(R.id.layNick);
        uidLayout = findViewInFragment(R.id.layUid);
        addressLayout = findViewInFragment(R.id.layAddress);
        sexLayout = findViewInFragment(R.id.laySex);
        birthdayLayout = findViewInFragment(R.id.layBirthday);
        uidText = (TextView) findViewInFragment(R.id.txtUid);
        addressText = (TextView) findViewInFragment(R.id.txtAddress);
        genderText = (TextView) findViewInFragment(R.id.txtGender);
        birthdayText = (TextView) findViewInFragment(R.id.txtBirthday);
        userNameText = (TextView) findViewInFragment(R.id.txtUserName);
        nicknameText = (TextView) findViewInFragment(R.id.txtNickname);

        logoutButton = (Button) findViewInFragment(R.id.btnLogout);
    }

    @Override
    public final void onLoadingShow() {
        // Takes uid from the launching request, falling back to the logged-in user.
        uid = delegate.getRequest()
                .getIntExtra("uid", AccountManager.getInstance().getUid());
        uidText.setText(String.valueOf(uid));
        titleBar.setTitleText(AppRuntime.getResString(R.string.mine_profile_title));
        titleBar.setLeftImgVisible(View.VISIBLE);

        // Fallback picker date, used until bindViews parses a stored birthday.
        birthdayDay = new CalendarDay(1992,2,22);

        // Each 20003 event reruns bindViews on the UI thread; the receiver is removed in
        // onDestroyView.
        EventBus.getInstance().register(
                20003,
                eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(eventListener);
    }

    @Override
    public final void onLoadingHide() {
        // Each view gets its own DelegatingClickListener that forwards to onClick; the uid row
        // gets none, so tapping it does nothing.
        headLayout.setOnClickListener(new DelegatingClickListener(this));
        nickLayout.setOnClickListener(new DelegatingClickListener(this));
        addressLayout.setOnClickListener(new DelegatingClickListener(this));
        sexLayout.setOnClickListener(new DelegatingClickListener(this));
        birthdayLayout.setOnClickListener(new DelegatingClickListener(this));
        logoutButton.setOnClickListener(new DelegatingClickListener(this));
        headImage.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void openFragment(final int requestCode, final int tagId,
                                   final RequestFragment fragment) {
        super.openFragment(requestCode, tagId, fragment);
    }

    private String pickedImagePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches the one onClick passes to the cropped-photo picker; other
        // results, cancelled picks and blank paths are ignored.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("pick_single_image");
            if (StringUtils.isNotBlank(path) && headImage != null) {
                try {
                    pickedImagePath = path;
                    // headUploaded is reset so that uploadHandler's onFinish closes the dialog if
                    // this upload fails.
                    headUploaded = false;
                    SignedHttpClient.create().uploadImage(getActivity(),
                            new File(path), uploadHandler);
                } catch (FileNotFoundException e) {
                    LogHub.enableTrees();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUserHead: {//查看照片
                if(AccountManager.getInstance().getUser()!=null) {
                    // With an existing avatar, the tap opens it in the photo browser as a one-item
                    // list; without one, it starts the same picker as the head row.
                    if (StringUtils.isNotBlank(AccountManager.getInstance().getUser().photo_pic)) {
                        PhotoData data = PhotoData.simpleIns(AccountManager.getInstance().getUser().photo_pic);
                        ArrayList<PhotoData> list = new ArrayList<PhotoData>(Arrays.asList(data));
                        AppNavigator
                                .openPhotoBrowser(getActivity(), list);
                    }else{
                        AppNavigator.startChoosePhotoCropped(this, true, 60,
                                500,
                                500,
                                101);
                    }
                }
            }
            break;

            case R.id.layHead: {
                AppNavigator.startChoosePhotoCropped(this, true,
                        60,
                        500,
                        500,
                        101);
            }
            break;

            case R.id.layNick: {
                delegate.startFragment(new RequestFragment(EditNickFragment.class),
                        111, true, ControlCenter.Transition.SLIDE);
            }
            break;

            case R.id.layAddress: {
                AppNavigator.openAddressList(getActivity());
            }
            break;

            case R.id.laySex: {
                // Preselects index 0 only when the cached sex is "0", matching how bindViews
                // labels it.
                int selectedIndex = AccountManager.getInstance().getUser() != null
                        && "0".equals(AccountManager.getInstance().getUser().sex) ? 0 : 1;

                DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                        .title(R.string.mine_profile_sex)
                        .items(R.array.mine_sex_items)
                        .itemsCallbackSingleChoice(selectedIndex,
                                new MaterialDialog.ListCallbackSingleChoice() {

                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView,
                                            int which,
                                            CharSequence text) {
                                        if (text != null) {
                                            // The chosen index doubles as the stored value: the
                                            // first item sends "0" and the second sends "1".
                                            sexValue = String.valueOf(which);
                                            genderText.setText(text
                                                    .toString());
                                            // 更新服务器设置
                                            try {
                                                AccountApi.setProfile(null, null, null,
                                                        String.valueOf(which),
                                                        sexCallback);
                                            } catch (UnsupportedEncodingException e) {
                                                LogHub.enableTrees();
                                            }
                                        }
                                        return true;
                                    }

                                })).show();
            }
            break;

            case R.id.layBirthday: {
                CalendarHelper.showDatePicker(getActivity(), birthdayDay, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar birthCal = Calendar.getInstance();
                        // month is zero-based as the picker delivers it, and the time of day stays
                        // at the current time, so picking today is not rejected as a future date.
                        birthCal.set(year, month, day);
                        long birTime = birthCal.getTimeInMillis(); // 得到选中
                        long currTime = System.currentTimeMillis();
                        if (birTime > currTime) {
                            ToastBuilder.with(getActivity()).setText("生日不能超过当前时间").show();
                        } else {
                            birthdayDay = new CalendarDay(year,month,day);
                            // Adds 1 to the zero-based month and pads nothing: year 1990, month 0
                            // and day 5 give "1990-1-5".
                            String date = String.valueOf(year).concat("-").concat(String.valueOf(month+1).concat("-").concat(String.valueOf(day)));
                            birthdayText.setText(date);

                            try {
                                // Set before the request so that birthdayCallback writes this same
                                // string locally.
                                birthdayValue = date;
                                AccountApi.setProfile(null, null, date,
                                        null,
                                        birthdayCallback);
                            } catch (UnsupportedEncodingException e) {
                                LogHub.enableTrees();
                            }
                        }
                    }
                });

            }
            break;

            case R.id.btnLogout: {
                DialogBuilder
                        .create(new MaterialDialog.Builder(getActivity())
                                .title(R.string.common_tips)
                                .content(R.string.account_setting_dialog_logout)
                                .positiveText(R.string.common_confirm_ok)
                                .negativeText(R.string.common_confirm_cancel)
                                .callback(new MaterialDialog.ButtonCallback() {

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Logs out locally, posts event 20006 with no data, then
                                        // closes this page.
                                        AccountManager.getInstance().logout();
                                        EventBus.getInstance().post(20006, null);
                                        MyProfileFragment.this.finishPage();
                                    }
                                })).show();
            }
            break;

            default:
                break;
        }
    }

    private EventReceiver eventListener = new EventReceiver() {

        @Override
        public int onEvent(int eventId, Object data) {
            switch (eventId) {
                case 20003:
                    getActivity()
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    bindViews();
                                }
                            });
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    /**
     * Runs after setProfile for the new avatar; its onFinish closes the progress dialog that
     * uploadHandler leaves open after a successful upload.
     */
    private JsonHttpHandler<ProfileSet> avatarCallback = new JsonHttpHandler<ProfileSet>() {
        @Override
        public void onOk(ProfileSet data) {
            LogHub.clearTrees();

            // The last argument is true only for the avatar update; the gender and birthday
            // callbacks pass false.
            AccountManager.getInstance().updateLocalProfile(null, uploadedHeadUrl,
                    null, null, true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Set once an upload succeeds, so uploadHandler's onFinish leaves the dialog for
     * avatarCallback to close; reset before each new upload.
     */
    boolean headUploaded = false;

    private AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            // Cancelling clears progressDialog, so the later dismiss calls find null and skip.
            progressDialog = DialogBuilder
                    .create(new MaterialDialog.Builder(getActivity())
                            .content(AppRuntime
                                    .getResString(R.string.mine_update_user_head))
                            .cancelable(true)
                            .canceledOnTouchOutside(false)
                            .progress(true, 0)
                            .cancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    progressDialog = null;
                                }
                            })).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            ToastBuilder.with(getActivity()).setText("上传成功").show();

            try {
                // The body is read as UTF-8 JSON, and its url field is the address of the uploaded
                // image.
                String jsonString = new String(responseBody, "utf-8");
                LogHub.disableTrees();

                JSONObject user = JSONObject.parseObject(jsonString);
                uploadedHeadUrl = user
                        .getString("url");

                // 设置服务器属性
                AccountApi.setProfile(null, uploadedHeadUrl, null,
                        null, avatarCallback);
                if (!headUploaded) {
                    headUploaded = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            // The toast shows the HTTP status code of the failed upload.
            ToastBuilder.with(getActivity())
                    .setText("上传图片失败:" + statusCode)
                    .show();
            LogHub.enableTrees();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // After a failure the dialog is closed here, since no setProfile call follows; after a
            // success avatarCallback closes it instead.
            if (!headUploaded && progressDialog != null) {
                progressDialog.dismiss();
            }

        }

    };
}
