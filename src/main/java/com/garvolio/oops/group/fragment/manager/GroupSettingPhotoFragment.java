/*
 * Lets a group manager view and change who may access the group's photos. The choice is kept in
 * the shared level field: 0 means everyone, -1 means no one, and a positive value is a level typed
 * into the edit text. bindViews reads the group id from the request's GroupTransferModel, queries
 * the current setting and puts the red check on one of three rows. Row clicks, the edit text's
 * focus listener and the server reply all update level, customLevelSelected and the check images
 * together. The save button posts gid and level back to the server.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupPhotoPower;

import cz.msebera.android.httpclient.Header;

/**
 *  圈主管理 圈内图片访问权限
 */
public class GroupSettingPhotoFragment extends BaseSwipeFragment implements View.OnClickListener {


    private GroupManagerTitleBar titleBar;
    private EditText levelEditText;
    private LoadingAndNoneView loadingView;

    private ImageView allImage;
    private ImageView noImage;
    private ImageView levelImage;

    private View levelLayout;
    private View noLayout;
    private View allLayout;

    private TextView saveButton;

    /**
     * Group id read from the request in bindViews. It stays 0 if no GroupTransferModel is passed,
     * and both requests then send gid 0.
     */
    private int gid = 0;
    private int level; //权限级别，获取列表返回 用户点击保存的时候也传此字段
    /**
     * True while the custom-level row is checked. Save then reads the level from the edit text
     * instead of using the stored level.
     */
    private boolean customLevelSelected = false;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_photo, container, false);
    }

    /**
     * Only looks up widgets. The other hooks and all the listeners use these fields, so this must
     * run before them.
     */
    @Override
    public void onLoadingStart() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        levelEditText = (EditText) findViewInFragment(R.id.etLevel);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);

        allImage = (ImageView) findViewInFragment(R.id.imgAll);
        noImage = (ImageView) findViewInFragment(R.id.imgNo);
        levelImage = (ImageView) findViewInFragment(R.id.imgLevel);

        levelLayout = findViewInFragment(R.id.layLevel);
        noLayout = findViewInFragment(R.id.layNo);
        allLayout = findViewInFragment(R.id.layAll);

        saveButton = (TextView) findViewInFragment(R.id.btn_save);

    }

    @Override
    public void onLoadingShow() {

    }

    @Override
    public void onLoadingHide() {
        // Each option row and its check image both go to onClick, so tapping either one selects
        // the same option.
        allImage.setOnClickListener(new DelegatingClickListener(this));
        noImage.setOnClickListener(new DelegatingClickListener(this));
        levelImage.setOnClickListener(new DelegatingClickListener(this));

        allLayout.setOnClickListener(new DelegatingClickListener(this));
        noLayout.setOnClickListener(new DelegatingClickListener(this));
        levelLayout.setOnClickListener(new DelegatingClickListener(this));

        saveButton.setOnClickListener(saveClickListener);

        // Focusing the edit text counts as choosing the custom level. It moves the check to the
        // level row but leaves level unchanged until save parses the text.
        levelEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(!customLevelSelected) {
                        allImage.setImageResource(0);
                        noImage.setImageResource(0);
                        levelImage.setImageResource(R.drawable.global_select_red);
                        customLevelSelected = true;
                    }
                }

            }
        });

    }

    /**
     * Posts the chosen access level. The request runs asynchronously and reports its outcome only
     * by toast.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With the custom row checked, the typed value replaces level, so "5" saves 5. A
            // parsed value of 0 or below is rejected with a toast, and nothing is sent.
            if(customLevelSelected) {
                level = StringUtils.parseInt(levelEditText.getText().toString().trim());
                if(level <= 0) {
                    ToastBuilder.with(AppRuntime.getAppContext()).setText("等级不能小于1级").show();
                    return ;
                }
            }

            try {
                // Copies gid and level into locals so the request body uses the values current at
                // this click.
                int gid = GroupSettingPhotoFragment.this.gid;
                int photoLevel = level;
                JsonHttpHandler handler = new JsonHttpHandler<Resp>() {
                    @Override
                    public void onOk(Resp resp) {
                        String prompt = "修改成功！";
                        // A reply that is missing or carries a non-zero dm_error counts as a
                        // failure, even though the HTTP call itself succeeded.
                        if(resp == null || resp.dm_error != 0) {
                            prompt = "修改失败！";
                        }
                        ToastBuilder.with(AppRuntime.getAppContext()).setText(prompt).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastBuilder.with(AppRuntime.getAppContext()).setText("修改失败！").show();
                    }
                };

                JSONObject postData = new JSONObject();
                postData.put("gid", gid);
                postData.put("photo_download", photoLevel);

                // The body is the JSON text {gid, photo_download}, where photo_download carries
                // level: 0, -1 or the typed positive level.
                SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/photo/power/set", postData.toJSONString(), handler);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    @Override
    public void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_album_permit));
        titleBar.setLeftImgVisible(View.VISIBLE);

        GroupTransferModel model = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", ManagerGroupFragment.class.getClassLoader());
        if(model != null) {
            gid = model.gid;
        }

        // The spinner is hidden in both onSuccess and onFailure, so it clears whatever the
        // outcome.
        loadingView.showLoading();

        int gid = this.gid;
        JsonHttpHandler handler = new JsonHttpHandler<GroupPhotoPower>() {

            @Override
            public void onOk(GroupPhotoPower photoPower) {
                // A missing reply body is shown as no access, level -1.
                if(photoPower == null) {
                    level = -1;
                } else {
                    level = photoPower.photo_download;
                }

                // 0 checks the all row and -1 checks the no-access row. Any other value below 0
                // leaves every row unchecked. A positive value such as 3 checks the level row,
                // fills the edit text with "3" and sets customLevelSelected, so save re-reads it.
                if(level <= 0) {
                    allImage.setImageResource( level == 0 ? R.drawable.global_select_red : 0);
                    noImage.setImageResource(level == -1 ? R.drawable.global_select_red : 0);
                    levelImage.setImageResource(0);
                }
                else {
                    customLevelSelected = true;
                    levelImage.setImageResource(R.drawable.global_select_red);
                    levelEditText.setText(level + "");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                loadingView.hideAll();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadingView.hideAll();
            }
        };

        CommonParams params = new CommonParams();
        params.put("gid", gid);
        SignedHttpClient.create().get("api/fans/group/photo/power/query", params, handler);
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the soft keyboard on leaving, unless the window's soft input mode already asks for
        // it hidden. It only does so when some view holds focus, because that view supplies the
        // window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View view = getActivity().getCurrentFocus();
            if(view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), //隐藏键盘
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Moves the red check to the tapped option and updates level and customLevelSelected to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layAll:
            case R.id.imgAll:
                // The image is made focusable and takes focus so that focus does not fall back to
                // the edit text. If it did, the edit text's listener would switch the selection
                // back to the custom level.
                levelEditText.clearFocus();
                allImage.setFocusable(true);
                allImage.setFocusableInTouchMode(true);
                allImage.requestFocus();

                allImage.setImageResource(R.drawable.global_select_red);
                noImage.setImageResource(0);
                levelImage.setImageResource(0);
                level = 0;
                customLevelSelected = false;
                break;

            // Leaves level untouched, since the value is read from the edit text at save time.
            case R.id.layLevel:
            case R.id.imgLevel:
                allImage.setImageResource(0);
                noImage.setImageResource(0);
                levelImage.setImageResource(R.drawable.global_select_red);
                customLevelSelected = true;

                break;

            case R.id.layNo:
            case R.id.imgNo:
                // Same focus handling as the all option, for the same reason.
                levelEditText.clearFocus();
                noImage.setFocusable(true);
                noImage.setFocusableInTouchMode(true);
                noImage.requestFocus();

                allImage.setImageResource(0);
                noImage.setImageResource(R.drawable.global_select_red);
                levelImage.setImageResource(0);
                level = -1;
                customLevelSelected = false;
                break;
        }
    }
}
