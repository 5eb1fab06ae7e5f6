/*
 * Lets the logged-in user choose whether their groups and their posts are public, and shows each
 * current choice as a row label. Views are looked up in onLoadingStart, bindViews reads
 * public_group and public_post from the account's user into the labels and the preselected
 * indices, and onLoadingHide wires both rows to onClick. Tapping a row opens a single-choice
 * dialog. A pick shows a cancellable progress dialog and sends the value through
 * AccountApi.setProfile, and only the success callback updates the cached user, the stored index
 * and the label. Both rows share saveRequest and progressDialog.
 */
package com.garvolio.oops.mine.fragment.setting;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.garvolio.oops.mine.pojo.User;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;

/**
 * 隐私设置
 */
public class PrivacySettingFragment extends BaseSwipeFragment implements View.OnClickListener{

    /**
     * User read from AccountManager in bindViews; stays null when the login checks there return
     * early.
     */
    private User currentUser;
    private TitleBar titleBar;
    private View myGroupLayout;
    private View myPostLayout;
    /**
     * Handle of the most recent setProfile call, shared by both rows, so cancelling the progress
     * dialog cancels whichever request was stored last.
     */
    RequestHandle saveRequest;
    /**
     * Progress dialog of the pending save. The cancel listener sets it to null so onFinish does
     * not dismiss a dialog that is already gone.
     */
    MaterialDialog progressDialog;
    TextView myGroupText;
    TextView myPostText;
    /**
     * Index into mine_setting_group to preselect: 0 for public (value 1), 1 for anything else.
     * Both stay 0 if bindViews returned early.
     */
    int myGroupChoice;
    int myPostChoice;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_settings_privacy_fragment, container, false);
    }

    @Override
    public final void bindViews() {
        // Needs onLoadingStart to have found the text views first, since both labels are written
        // below. With no login or no user it opens the login screen and returns with the labels
        // unset.
        if(! AccountManager.getInstance().isLoggedIn()){
         AppNavigator.openLogin(getActivity());
            return;
        }
        currentUser = AccountManager.getInstance().getUser();
        if (currentUser == null) {
            AppNavigator.openLogin(getActivity());
            return;
        }
        // Both rows reuse one array, so index 0 is the public label and index 1 the other; the
        // dialogs show the same list.
        String[] array = getResources().getStringArray(R.array.mine_setting_group);
        // Only exactly 1 counts as public; -1, 0 or any other value maps to index 1. Example:
        // public_group -1 gives choice 1 and label array[1].
        if (currentUser.public_group == 1) {
            myGroupChoice = 0;
            myGroupText.setText(array[0]);
        } else {
            myGroupChoice = 1;
            myGroupText.setText(array[1]);
        }
        if (currentUser.public_post == 1) {
            myPostChoice = 0;
            myPostText.setText(array[0]);
        } else {
            myPostChoice = 1;
            myPostText.setText(array[1]);
        }
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (TitleBar)findViewInFragment(R.id.titleBar);
        myGroupLayout = findViewInFragment(R.id.layMyGroup);
        myPostLayout = findViewInFragment(R.id.layMyPost);
        myGroupText = (TextView)findViewInFragment(R.id.txtMyGroup);
        myPostText = (TextView)findViewInFragment(R.id.txtMyPost);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setLeftImgVisible(View.VISIBLE);
    }

    @Override
    public final void onLoadingHide() {
        // DelegatingClickListener forwards to onClick, where the view id decides which setting is
        // edited.
        myGroupLayout.setOnClickListener(new DelegatingClickListener(this));
        myPostLayout.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layMyGroup:
                // Opens the list with the current choice preselected. The saved value and the
                // label change only after the server call succeeds.
                DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                        .title(R.string.mine_setting_mygroup)
                        .items(R.array.mine_setting_group)
                        .itemsCallbackSingleChoice(myGroupChoice, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // first item means public (1), otherwise hidden (-1)
                                int group = position == 0 ? 1 : -1;
                                // Label captured now so onOk can show it without reading the
                                // dialog again.
                                final String s = text.toString();
                                // Cancelling this dialog, by back or by an outside touch, aborts
                                // the pending request.
                                progressDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                        .content(AppRuntime.getResString(R.string.account_modify_wait_tips))
                                        .cancelable(true)
                                        .canceledOnTouchOutside(true)
                                        .progress(true, 0)
                                        .cancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                if (saveRequest != null)
                                                    saveRequest.cancel(true);
                                                progressDialog = null;
                                            }
                                        }))
                                        .show();

                                try {
                                    // Final copy so the anonymous handler can read the chosen
                                    // value.
                                    final int finalGroup = group;
                                    // The group value goes in the seventh argument with 0 in the
                                    // sixth; the post row swaps these two slots.
                                    saveRequest = AccountApi.setProfile(null, null, null, null, null, 0, group, new JsonHttpHandler<ProfileSet>(){
                                        @Override
                                        public void onOk(ProfileSet result) {
                                            // In this handler only onOk sets this flag, and
                                            // onFinish dismisses the progress dialog only when it
                                            // is set.
                                            isTerminateNextProgress = true;
                                            AccountManager.getInstance().getUser().public_group= finalGroup;
                                            // Converts back to a dialog index the same way
                                            // bindViews does: group 1 gives 0, group -1 gives 1.
                                            myGroupChoice = finalGroup==1? 0 :1;
                                            // Saves the user held by AccountManager after its
                                            // field was changed in place.
                                            AccountManager.getInstance().saveUser(false);
                                            myGroupText.setText(s);
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            // progressDialog is null if the user cancelled, so
                                            // nothing is dismissed then.
                                            if(isTerminateNextProgress && progressDialog!=null)
                                                progressDialog.dismiss();
                                        }
                                    });
                                } catch (UnsupportedEncodingException e) {
                                    // The error is only logged, and saveRequest keeps its previous
                                    // value because the assignment never happens.
                                    LogHub.e();
                                }
                                // Returning true accepts the pick in the single-choice list.
                                return true;
                            }
                        })
                ).show();
                break;
            // Same flow as the group row, but it writes public_post, myPostChoice and myPostText.
            case R.id.layMyPost:
                DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                        .title(R.string.mine_setting_post)
                        .items(R.array.mine_setting_group)
                        .itemsCallbackSingleChoice(myPostChoice, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // first item means public (1), otherwise hidden (-1)
                                int post = position == 0 ? 1 : -1;
                                final String s = text.toString();
                                progressDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                        .content(AppRuntime.getResString(R.string.account_modify_wait_tips))
                                        .cancelable(true)
                                        .canceledOnTouchOutside(true)
                                        .progress(true, 0)
                                        .cancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                if (saveRequest != null)
                                                    saveRequest.cancel(true);
                                                progressDialog = null;
                                            }
                                        }))
                                        .show();

                                try {
                                    final int finalPost = post;
                                    // Post value in the sixth argument with 0 in the seventh, the
                                    // group slot.
                                    saveRequest = AccountApi.setProfile(null, null, null, null, null, post, 0, new JsonHttpHandler<ProfileSet>(){
                                        @Override
                                        public void onOk(ProfileSet result) {
                                            isTerminateNextProgress = true;
                                            AccountManager.getInstance().getUser().public_post= finalPost;
                                            // Post 1 maps to index 0 and post -1 to index 1, so
                                            // the next dialog preselects the saved choice.
                                            myPostChoice = finalPost==1? 0 :1;
                                            AccountManager.getInstance().saveUser(false);
                                            myPostText.setText(s);
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            if(isTerminateNextProgress && progressDialog!=null)
                                                progressDialog.dismiss();
                                        }
                                    });
                                } catch (UnsupportedEncodingException e) {
                                    LogHub.e();
                                }
                                return true;
                            }
                        })
                ).show();
                break;
            default:
                break;
        }
    }
}
