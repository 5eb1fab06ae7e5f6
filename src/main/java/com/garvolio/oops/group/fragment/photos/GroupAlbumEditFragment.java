/*
 * Lets the user edit or delete one existing group photo album. initData fills the name and
 * description fields from the launching request's extras and keeps the group id and album id that
 * both requests send. Tapping the title bar's right image checks that the name is not empty and
 * posts the new title and content to the save endpoint. The delete button first asks for
 * confirmation in a dialog, then posts to the delete endpoint. On success, save closes the page
 * and broadcasts the edited texts, while delete shows a toast, finishes the activity and posts its
 * own event.
 */
package com.garvolio.oops.group.fragment.photos;

import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.stat.EventReporter;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

/**
 * 编辑专辑
 */
public class GroupAlbumEditFragment extends VerticalSlideFragment implements View.OnClickListener {
    private int groupId;
    private String albumId;
    private MaterialEditText nameEdit, descEdit;
    // titlebar
    private TitleBar titleBar;
    private Button deleteButton;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.group_photot_album_edit, container, false);
    }

    @Override public void bindViews() {
        // no data to load
    }

    @Override public void findViews() {
        nameEdit = (MaterialEditText) findViewInFragment(R.id.etName);
        descEdit = (MaterialEditText) findViewInFragment(R.id.etDesc);
        titleBar = (TitleBar) findViewInFragment(R.id.titleCancelBar);
        deleteButton = (Button) findViewInFragment(R.id.btnDelete);
        // Only the description gets the 150-character filter; the name field has no length limit
        // set here.
        descEdit.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override public void initData() {
        // Missing string extras come back as null, which the isNotBlank checks below skip, so the
        // fields keep their inflated text; a missing group_id gives 0.
        String name = delegate.getRequest().getStringExtra("albums_name");
        String desc = delegate.getRequest().getStringExtra("albums_desc");
        groupId = delegate.getRequest().getIntExtra("group_id", 0);
        albumId = delegate.getRequest().getStringExtra("albums_id");
        titleBar.setTitleText("");
        titleBar.setRightText("");
        titleBar.setRightTextColor(getResources().getColor(R.color.fans_2));
        if (StringUtils.isNotBlank(name)) {
            nameEdit.setText(name);
        }
        if (StringUtils.isNotBlank(desc)) {
            descEdit.setText(desc);
        }
    }

    @Override public void setListeners() {
        deleteButton.setOnClickListener(new DelegatingClickListener(this));
        // 保存
        titleBar.setRightImageClickListener(new ThrottledClickListener() {
            @Override public void onThrottledClick(View v) {
                // The validator returns the negation of isEmpty, so the isEmpty flag from the edit
                // text alone decides whether the name passes; on failure the field shows the
                // group_photo_name_null string.
                boolean valid = nameEdit.validateWith(new METValidator(AppRuntime.getResString(R.string.group_photo_name_null)) {
                    @Override public boolean isValid(CharSequence text, boolean isEmpty) {
                        return !isEmpty;
                    }
                });
                if (valid) {
                    // Delete stays disabled while the save request is pending, so the two requests
                    // do not overlap; saveCallback.onFinish turns it back on.
                    deleteButton.setEnabled(false);
                    FragmentActivity activity = getActivity();
                    int uid = AccountManager.getInstance().getUid();
                    JSONObject params = new JSONObject();
                    params.put("", Integer.valueOf(groupId));
                    params.put("albums_id", albumId);
                    params.put("uid", Integer.valueOf(uid));
                    params.put("title", nameEdit.getEditableText().toString());
                    params.put("content", descEdit.getEditableText().toString());
                    SignedHttpClient.getInstance().post(activity, "api/fans/photo/albums_set", params, saveCallback);
                }

            }
        });
    }

    private JsonHttpHandler<Resp> saveCallback = new JsonHttpHandler<Resp>() {
        @Override public void onOk(Resp ok) {
            // The page is closed first, then the event carries a two-element array of name and
            // description, read back from the edit fields.
            closePage();
            // 回传新的相册名称和描述

            EventBus.getInstance().post(30011, new String[]{nameEdit.getEditableText().toString(), descEdit.getEditableText().toString()});
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after the request ends, whether or not it succeeded, so the button
            // comes back even when the save fails.
            if (deleteButton != null) {
                deleteButton.setEnabled(true);
            }
        }
    };

    /**
     * Caps the description at 150 characters. Example: with 148 characters and no selection,
     * typing 5 gives destCount 148 and 148 + 5 > 150, so only source.subSequence(0, 2) goes in. At
     * 150 the empty string blocks input. Replacing a 10-character selection in a full field gives
     * destCount 140, so up to 10 characters fit.
     */
    InputFilter lengthFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int maxLength = 150;
            // 输入前的长度，不含将被替换的选中文字
            int destCount = dest.length() - (dend - dstart);
            // Returning null accepts the source unchanged, so input into an empty field is never
            // trimmed by this filter.
            if (dest.length() == 0) {//为空不做处理
                return null;
            }
            //超过上限不允许输入
            if (destCount >= maxLength) {
                return "";
            }
            //始终保持在maxLenght之内
            if ((destCount + end) > maxLength) {
                return source.subSequence(0, maxLength - destCount);
            }
            return null;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:// 删除
                // Nothing is sent until the user confirms; the negative button only closes the
                // dialog.
                DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title(R.string.common_tips)
                        .content("删除操作不可恢复，确定永久删除该相册吗？").positiveText(R.string.common_confirm_ok).negativeText(R.string.common_confirm_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                EventReporter.reportEvent("", "");
                                FragmentActivity activity = getActivity();
                                JSONObject params = new JSONObject();
                                params.put("albums_id", albumId);
                                params.put("", Integer.valueOf(groupId));
                                SignedHttpClient.getInstance().post(activity, "api/fans/photo/albums_delete", params, deleteCallback);
                            }
                        })).show();
                break;
        }
    }

    /**
     * On success this finishes the whole hosting activity, not just the page, then posts its event
     * with a null payload.
     */
    private JsonHttpHandler<Resp> deleteCallback = new JsonHttpHandler<Resp>() {

        @Override
        public void onOk(Resp ok) {
            ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.group_photo_del_ok)).show();
            getActivity().finish();
            EventBus.getInstance().post(30009, null);
        }
    };

}
