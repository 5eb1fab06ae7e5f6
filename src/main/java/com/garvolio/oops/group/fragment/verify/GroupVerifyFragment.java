/*
 * Runs the screen where a group owner applies for official group verification: it shows the group
 * header, collects name, phone, address, ID-card number, a note and three ID-card photos, then
 * uploads the photos and submits the form. The inherited photoUrls list holds one slot per photo;
 * a slot is filled when the user picks an image, or from a previous application that the server
 * returns. Submitting checks the four text fields and all three slots before it calls
 * uploadPhotos, and submitRequest then sends the form with the uploaded image value. The loading
 * view is shown only while an earlier application is being fetched.
 */
package com.garvolio.oops.group.fragment.verify;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupVerifyInfo;
import com.garvolio.oops.raisefund.BaseUploadSwipeFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Describe:申请团官方认证界面
 */
public class GroupVerifyFragment extends BaseUploadSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost {

    /**
     * Shared size of the guide image and the three card slots, worked out in onLoadingShow. The
     * photo picker in onClick gets the same numbers, so cropped images match the slot size.
     */
    private int imageWidth;
    private int imageHeight;

    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private SimpleDraweeView logoView;
    private ImageView levelView;
    private TextView groupNameView;
    private TextView hotView;
    private TextView activeView;
    private MaterialEditText nameInput;
    private MaterialEditText phoneInput;
    private MaterialEditText addressInput;
    private MaterialEditText cardNumberInput;
    private ImageView guideView;
    private SimpleDraweeView cardOneView;
    private SimpleDraweeView cardTwoView;
    private SimpleDraweeView cardThreeView;
    private LinearLayout onePreLayout;
    private LinearLayout twoPreLayout;
    private LinearLayout threePreLayout;
    private MaterialEditText sketchInput;
    private TextView ruleView;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_verify, container, false);
    }

    @Override
    public final void onLoadingStart() {
        // Every view used later is looked up here, so the later setup methods depend on this
        // having run first.
        titleBar = (TitleBar) findViewInFragment(R.id.title_bar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        logoView = (SimpleDraweeView) findViewInFragment(R.id.group_logo_view);
        levelView = (ImageView) findViewInFragment(R.id.group_level);
        groupNameView = (TextView) findViewInFragment(R.id.txt_group_name);
        hotView = (TextView) findViewInFragment(R.id.txt_group_hot);
        activeView = (TextView) findViewInFragment(R.id.txt_group_active);
        nameInput = (MaterialEditText) findViewInFragment(R.id.identity_name);
        phoneInput = (MaterialEditText) findViewInFragment(R.id.identity_phone);
        addressInput = (MaterialEditText) findViewInFragment(R.id.identity_address);
        cardNumberInput = (MaterialEditText) findViewInFragment(R.id.identity_card);
        guideView = (ImageView) findViewInFragment(R.id.card_guide);
        cardOneView = (SimpleDraweeView) findViewInFragment(R.id.card_one);
        cardTwoView = (SimpleDraweeView) findViewInFragment(R.id.card_two);
        cardThreeView = (SimpleDraweeView) findViewInFragment(R.id.card_three);
        onePreLayout = (LinearLayout) findViewInFragment(R.id.one_preLay);
        twoPreLayout = (LinearLayout) findViewInFragment(R.id.two_preLay);
        threePreLayout = (LinearLayout) findViewInFragment(R.id.three_preLay);
        sketchInput = (MaterialEditText) findViewInFragment(R.id.met_sketch);
        ruleView = (TextView) findViewInFragment(R.id.txt_rule);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setTitleText("申请团官方认证");

        // Puts three blank entries in photoUrls so that setCardImage can set index 0 to 2. Because
        // these blanks fail the submit check, the user must fill every slot.
        for (int i = 0; i < 3; i++) {
            photoUrls.add("");
        }

        // Two images sit side by side: take the screen width, subtract 14 dp margins on both sides
        // and a 12 dp gap, then halve it. Example: on a 1080 px screen where 14 dp is 42 px and 12
        // dp is 36 px, (1080 - 84 - 36) / 2 = 480 px wide and 480 * 2 / 3 = 320 px high.
        imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(getActivity(), 14.0f) * 2 - ScreenUtil.dpToPx(getActivity(), 12.0f)) / 2;
        imageHeight = imageWidth * 2 / 3;

        // Changes the existing layout params in place. The casts assume the guide view sits in a
        // LinearLayout and the card views sit in RelativeLayouts.
        LinearLayout.LayoutParams guideParams = (LinearLayout.LayoutParams) guideView.getLayoutParams();
        guideParams.width = imageWidth;
        guideParams.height = imageHeight;

        RelativeLayout.LayoutParams oneParams = (RelativeLayout.LayoutParams) cardOneView.getLayoutParams();
        oneParams.width = imageWidth;
        oneParams.height = imageHeight;

        RelativeLayout.LayoutParams twoParams = (RelativeLayout.LayoutParams) cardTwoView.getLayoutParams();
        twoParams.width = imageWidth;
        twoParams.height = imageHeight;

        RelativeLayout.LayoutParams threeParams = (RelativeLayout.LayoutParams) cardThreeView.getLayoutParams();
        threeParams.width = imageWidth;
        threeParams.height = imageHeight;
    }

    /**
     * Group being verified, read from the request in bindViews. Its gid is used for both the info
     * lookup and the submission.
     */
    private GroupTransferModel transferModel;

    @Override
    public final void bindViews() {
        // The model may be absent. The branches below and the header block check for null before
        // they use it.
        transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupVerifyFragment.class.getClassLoader());

        // An earlier application is fetched only when the request is flagged as a verify request
        // and a group id exists. In every other case the loading view is hidden right away.
        if (delegate.getRequest().getBooleanExtra("is_verify", false)) {
            if (transferModel != null) {
                loadingView.setVisibility(View.VISIBLE);
                CommonParams params = new CommonParams();
                params.put("gid", transferModel.gid);
                SignedHttpClient.getInstance().request("api/fans/group/verify/info", params, verifyInfoCallback);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }

        // Fills the group header from the passed model, separately from the fetch, so it shows
        // even when no earlier application is loaded.
        if (transferModel != null) {
            ImageLoader.displayFileAuto(logoView, transferModel.groupLogo);
            BitmapUtils.setImageFromResource(levelView, getResources(), CommonUtils.getGroupLevelDrawable(transferModel.groupLevel));
            groupNameView.setText(transferModel.groupName);
            hotView.setText("人气：" + transferModel.groupMemberNum);
            activeView.setText("活跃：" + transferModel.groupActive);

        }

        titleBar.setRightText("提交");
        titleBar.setRightTextColor(getResources().getColor(R.color.oops_2));
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks fields in order and stops at the first blank one, so each tap shows only
                // one toast. The sketch note is optional.
                if (StringUtils.isBlank(nameInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("姓名不可空奥~").show();
                } else if (StringUtils.isBlank(phoneInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("手机号不可为空奥~").show();
                } else if (StringUtils.isBlank(addressInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("地址不可为空奥~").show();
                } else if (StringUtils.isBlank(cardNumberInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("身份证号不可为空奥~").show();
                } else {
                    // Any blank photo slot stops the submit before uploading starts.
                    for (int i = 0; i < photoUrls.size(); i++) {
                        if (StringUtils.isBlank(photoUrls.get(i))) {
                            ToastBuilder.with(getActivity()).setText("请上传完整的身份证照片").show();
                            return;
                        }
                    }
                    uploadPhotos();
                }
            }
        });
    }

    @Override
    public final void onLoadingHide() {
        // Click listeners are attached only here. Every wrapped view ends up in onClick, which
        // switches on the view id.
        guideView.setOnClickListener(new DelegatingClickListener(this));
        cardOneView.setOnClickListener(new DelegatingClickListener(this));
        cardTwoView.setOnClickListener(new DelegatingClickListener(this));
        cardThreeView.setOnClickListener(new DelegatingClickListener(this));
        ruleView.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * Handles the earlier-application lookup. It pre-fills the form only when isVerify is 1 and
     * leaves it empty otherwise.
     */
    JsonHttpHandler<GroupVerifyInfo> verifyInfoCallback = new JsonHttpHandler<GroupVerifyInfo>() {
        @Override
        public final void onOk(GroupVerifyInfo response) {
            if (response.isVerify == 1) {
                setLocalOnly(true);
                nameInput.setText(response.name);
                phoneInput.setText(response.phone);
                addressInput.setText(response.address);
                cardNumberInput.setText(response.cardNumber);
                // The server list can hold fewer than three photos. Each index is guarded by a
                // size check and a blank check, so for example a two-element list fills only slots
                // 0 and 1.
                if (response.cardPhotos != null && response.cardPhotos.size() > 0) {
                    if (StringUtils.isNotBlank(response.cardPhotos.get(0))) {
                        ImageLoader.displayFileAuto(cardOneView, response.cardPhotos.get(0));
                        // Storing the server value in the slot means a photo loaded from an
                        // earlier application passes the submit check without being picked again.
                        setCardImage(onePreLayout, 0, response.cardPhotos.get(0));
                    }
                    if (response.cardPhotos.size() > 1 && StringUtils.isNotBlank(response.cardPhotos.get(1))) {
                        ImageLoader.displayFileAuto(cardTwoView, response.cardPhotos.get(1));
                        setCardImage(twoPreLayout, 1, response.cardPhotos.get(1));
                    }
                    if (response.cardPhotos.size() > 2 && StringUtils.isNotBlank(response.cardPhotos.get(2))) {
                        ImageLoader.displayFileAuto(cardThreeView, response.cardPhotos.get(2));
                        setCardImage(threePreLayout, 2, response.cardPhotos.get(2));
                    }
                }
                sketchInput.setText(response.reason);

            }
        }

        @Override
        protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            // Sends request errors to this fragment, which supplies the loading view through
            // getLoadingView.
            return GroupVerifyFragment.this;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 301, 302 and 303 come from the card clicks in onClick and map to slots 0,
        // 1 and 2. Results that were cancelled or have a blank path are ignored.
        switch (requestCode) {
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    String file = data.getStringExtra("pick_single_image");
                    if (StringUtils.isNotBlank(file)) {
                        // Shows the local file at the size set in onLoadingShow, then records it
                        // in the matching slot.
                        ImageLoader.displayFileWithSize(cardOneView, cardOneView.getLayoutParams().width, cardOneView.getLayoutParams().height, file);
                        setCardImage(onePreLayout, 0, file);
                    }
                }
                break;
            case 302:
                if (resultCode == Activity.RESULT_OK) {
                    String file = data.getStringExtra("pick_single_image");
                    if (StringUtils.isNotBlank(file)) {
                        ImageLoader.displayFileWithSize(cardTwoView, cardTwoView.getLayoutParams().width, cardTwoView.getLayoutParams().height, file);
                        setCardImage(twoPreLayout, 1, file);
                    }
                }
                break;
            case 303:
                if (resultCode == Activity.RESULT_OK) {
                    String file = data.getStringExtra("pick_single_image");
                    if (StringUtils.isNotBlank(file)) {
                        ImageLoader.displayFileWithSize(cardThreeView, cardThreeView.getLayoutParams().width, cardThreeView.getLayoutParams().height, file);
                        setCardImage(threePreLayout, 2, file);
                    }
                }
                break;
        }
        // Runs for every request code, including ones this switch does not handle, so the base
        // class still gets its results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the path at position and hides the placeholder overlay for that slot. Position must
     * be 0 to 2, the slots created in onLoadingShow.
     */
    private void setCardImage(LinearLayout preLayout, int position, String file) {
        photoUrls.set(position, file);
        preLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onProgress(int progress) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_guide:
                // Opens a help page titled as the ID-card example.
                AppNavigator.openFansWeb(getActivity(), "http://www.fansapp.example/help/tuan-Identity.shtml", "团认证身份证示例");
                break;
            case R.id.card_one:
                // Opens the cropping photo picker at the slot size. The final argument is the
                // request code that onActivityResult matches.
                AppNavigator.startChoosePhotoCropped(this, false, 60, imageWidth, imageHeight, 301);
                break;
            case R.id.card_two:
                AppNavigator.startChoosePhotoCropped(this, false, 60, imageWidth, imageHeight, 302);
                break;
            case R.id.card_three:
                AppNavigator.startChoosePhotoCropped(this, false, 60, imageWidth, imageHeight, 303);
                break;
            case R.id.txt_rule:
                // Opens the verification terms page.
                AppNavigator.openFansWeb(getActivity(), "http://www.fansapp.example/help/tuan-rule.shtml", "团认证条款");
                break;
        }
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    /**
     * Handle of the submit request in progress, kept so resetPage can cancel it.
     */
    private RequestHandle requestHandle;

    @Override
    public final void submitRequest(String uploadImage) {
        // Sends every form field as it is currently typed, together with uploadImage and the group
        // id. The text fields were checked to be non-blank before the upload, and the sketch may
        // be empty.
        requestHandle = GroupApi.applyGroupVerify(transferModel.gid,
                nameInput.getEditableText().toString(),
                phoneInput.getEditableText().toString(),
                addressInput.getEditableText().toString(),
                cardNumberInput.getEditableText().toString(),
                uploadImage,
                sketchInput.getEditableText().toString(), submitCallback);
    }

    /**
     * Handles the submission result. A success moves the control center to its third tab, shows a
     * waiting-for-review toast and posts an event.
     */
    JsonHttpHandler<Resp> submitCallback = new JsonHttpHandler<Resp>() {
        @Override
        public final void onOk(Resp response) {
            setTabIndex(ControlCenter.Tab.THIRD);
            ToastBuilder.with(getActivity()).setText("申请认证成功，请等待审核通过").show();
            // notify listeners that a verify request was submitted
            EventBus.getInstance().post(300023, null);
        }

        @Override
        public final void onFinish() {
            // Dismissing the progress in onFinish clears it after both success and failure.
            super.onFinish();
            dismissProgress();
        }
    };

    @Override
    public final void resetPage() {
        // Also cancels an unfinished submission, with interruption allowed, so its callback does
        // not act on a page that was reset.
        super.resetPage();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
