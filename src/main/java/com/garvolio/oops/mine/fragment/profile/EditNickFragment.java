/*
 * Lets the user change their nickname on a page that slides vertically. The field is filled from
 * the stored user, checked by two validators when Save is pressed, and sent to the server with the
 * other profile fields left null. The sent value is kept in sentNick so that the success handler
 * can write that same value into the local profile before closing the page.
 */
package com.garvolio.oops.mine.fragment.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.io.UnsupportedEncodingException;

/**
 * 编辑昵称页面
 */
public class EditNickFragment extends VerticalSlideFragment implements View.OnClickListener {

    /**
     * 编辑昵称EditText
     */
    private MaterialEditText nicknameEdit;

    private Button saveButton;
    private TitleBar titleBar;

    /**
     * Nickname sent with the latest save request.
     */
    private String sentNick;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_profile_edit_nick_fragment, container, false);
    }

    @Override
    public final void bindViews() {
        // With no stored user the field stays empty, and the validators block saving until
        // something is typed.
        if (AccountManager.getInstance().getUser() != null) {
            nicknameEdit.setText(AccountManager.getInstance().getUser().nick);
        }
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleCancelBar);
        nicknameEdit = (MaterialEditText) findViewInFragment(R.id.etNickname);
        saveButton = (Button) findViewInFragment(R.id.btnSave);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.mine_edit_nickname_title));
    }

    @Override
    public final void onLoadingHide() {
        saveButton.setOnClickListener(new DelegatingClickListener(this));
        // The first validator rejects empty and whitespace-only text: "   " is not empty, but it
        // is blank, so it fails here.
        nicknameEdit.addValidator(
            new METValidator(AppRuntime.getResString(R.string.mine_edit_nickname_null)) {
                @Override
                public final boolean isValid(CharSequence text, boolean isEmpty) {
                    return !isEmpty && !StringUtils.isBlank(text.toString());
                }
            });

        // The second limits length to 1 to 16 as counted by CharSequence.length, which counts
        // UTF-16 units: 16 letters pass, 17 fail, and a character outside the Basic Multilingual
        // Plane counts as two.
        nicknameEdit.addValidator(new METValidator("昵称字数为1~16个字符)") {
            @Override
            public final boolean isValid(CharSequence text, boolean isEmpty) {
                if (isEmpty) {
                    return false;
                }
                int length = text.length();
                if (length <= 0 || length > 16) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSave:
                // The button is disabled while validation and the request call run, and it is
                // enabled again as soon as setProfile returns, without waiting for the server
                // response.
                v.setEnabled(false);
                try {
                    if (nicknameEdit.validate()) {
                        sentNick = nicknameEdit.getEditableText().toString();
                        AccountApi.setProfile(sentNick, null, null, null, profileUpdateListener);
                    }
                    v.setEnabled(true);
                } catch (UnsupportedEncodingException e) {
                    LogHub.error();
                    v.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A new SlideVerticalTransition is created on each call.
     */
    @Override
    public final PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    /**
     * Only onOk is overridden, so nothing in this class reacts to other outcomes of the request.
     */
    private JsonHttpHandler<ProfileSet> profileUpdateListener = new JsonHttpHandler<ProfileSet>() {
        @Override
        public final void onOk(ProfileSet data) {
            // The local profile changes only after the server reports success, and the page closes
            // afterwards. The nickname stored is the value sent, not the field's current text.
            AccountManager.getInstance().updateLocalProfile(sentNick, null, null, null, true);
            closePage();
        }
    };
}
