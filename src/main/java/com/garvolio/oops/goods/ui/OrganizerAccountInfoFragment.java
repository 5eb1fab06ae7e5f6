/*
 * Edits a payee's account details and three ID-card photos, leaving onSubmit and the submit label
 * to subclasses. The lifecycle hooks find the views, size the photo slots, create three blank
 * photo paths and wire the click handlers, in that order. Account data comes from the request or
 * from the server for the current user, and fillForm copies it into the form. Each photo picked
 * through onClick returns in onActivityResult and fills its slot. On submit, every field and photo
 * is checked, local photos are uploaded if there are any, and the filled accountInfo goes to
 * onSubmit.
 */
package com.garvolio.oops.goods.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.PictureUploader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.fragment.manager.GroupManagerTitleBar;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.pojo.OrganizerAccountInfo;
import com.garvolio.oops.raisefund.pojo.RaiserInfoAcquire;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 收款人信息的编辑
 */
public abstract class OrganizerAccountInfoFragment extends BaseSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost {
    /**
     * Stays null until bindViews loads it from the request or the server; the submit handler
     * creates it if it is still null.
     */
    protected OrganizerAccountInfo accountInfo;
    private ImageView cardGuideImage;
    private SimpleDraweeView cardOneView, cardTwoView, cardThreeView;
    private MaterialEditText nameInput, alipayAccountInput, alipayNameInput, phoneInput, emailInput;
    /**
     * The placeholder layouts in front of each photo slot, in slot order; one is hidden once its
     * slot has a photo.
     */
    private LinearLayout[] preLayouts;
    /**
     * Parallel to preLayouts and cardPicPaths, so one index names the same slot in all three.
     */
    private SimpleDraweeView[] cardViews;
    private LoadingAndNoneView loadingView;
    private GroupManagerTitleBar titleBar;
    // 上传前的身份证路径
    private List<String> cardPicPaths;
    /**
     * Pixel size of every photo view, also passed as the crop size when a photo is picked.
     */
    private int imageWidth, imageHeight;
    /**
     * Both the number of photo slots and the most server photos shown; the three request codes and
     * arrays assume exactly three.
     */
    private final int maxCards = 3;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_organizer_account_info, container, false);
    }

    @Override
    public void bindViews() {
        // 收款人信息
        accountInfo = (OrganizerAccountInfo) delegate.getRequest().getParcelableExtra("organizerAccountInfo", OrganizerAccountInfo.class.getClassLoader());
        // Data passed in with the request takes priority; the server is asked only when none was
        // given.
        if (accountInfo != null) {
            fillForm();
        } else {
            // fetch from server
            RaiseFundApi.getOrganizerInfo(AccountManager.getInstance().getUid(), new JsonHttpHandler<RaiserInfoAcquire>() {
                @Override
                public void onOk(RaiserInfoAcquire acquire) {
                    // With no saved payee, a blank record for the current user is made and the
                    // form stays empty.
                    if (acquire == null || acquire.organizer == null) {
                        accountInfo = new OrganizerAccountInfo();
                        accountInfo.uid = AccountManager.getInstance().getUid();
                    } else {
                        accountInfo = acquire.organizer;
                        fillForm();
                    }
                }
            });
        }
    }

    /**
     * Relies on onLoadingStart having filled cardViews and preLayouts and on onLoadingShow having
     * created cardPicPaths with three entries, since set(i) needs those slots. Example: with five
     * saved photos only the first three are shown; a blank entry at index 1 is skipped, so that
     * slot keeps its placeholder and empty path.
     */
    void fillForm () {
        nameInput.setText(accountInfo.name);
        alipayAccountInput.setText(accountInfo.alipayAccount);
        alipayNameInput.setText(accountInfo.alipayName);
        phoneInput.setText(accountInfo.mobile);
        emailInput.setText(accountInfo.email);
        // A null list of photos leaves all three slots as they are.
        if (accountInfo.cardPics != null) {
            int picCount = accountInfo.cardPics.size();
            if (picCount > 0) {
                if (picCount > maxCards) {
                    picCount = maxCards;
                }
                for (int i=0;i<picCount;i++) {
                    String cardAddress = accountInfo.cardPics.get(i);
                    if (StringUtils.isNotBlank(cardAddress)) {
                        ImageLoader.displayFileAuto(cardViews[i], cardAddress);
                        cardPicPaths.set(i, cardAddress);
                        preLayouts[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingStart() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("添加收款人信息");
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightTextColor(getResources().getColor(R.color.oops_2));
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);

        nameInput = (MaterialEditText) findViewInFragment(R.id.met_name);
        alipayAccountInput = (MaterialEditText) findViewInFragment(R.id.met_alipay_account);
        alipayNameInput = (MaterialEditText) findViewInFragment(R.id.met_alipay_name);
        phoneInput = (MaterialEditText) findViewInFragment(R.id.identity_phone);
        emailInput = (MaterialEditText) findViewInFragment(R.id.identity_email);

        cardGuideImage = (ImageView) findViewInFragment(R.id.card_guide);
        cardOneView = (SimpleDraweeView) findViewInFragment(R.id.card_one);
        cardTwoView = (SimpleDraweeView) findViewInFragment(R.id.card_two);
        cardThreeView = (SimpleDraweeView) findViewInFragment(R.id.card_three);

        // 邮箱验证规则
        com.rengwuxian.materialedittext.validation.RegexpValidator emailValidator = new com.rengwuxian.materialedittext.validation.RegexpValidator("", "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        // The pattern only takes effect when validate() is called on submit, not while typing.
        emailInput.addValidator(emailValidator);
        // Built after the single finds so each array holds the live views, indexed 0 to 2 to match
        // the request codes.
        preLayouts = new LinearLayout[]{
                (LinearLayout) findViewInFragment(R.id.one_preLay),
                (LinearLayout) findViewInFragment(R.id.two_preLay),
                (LinearLayout) findViewInFragment(R.id.three_preLay)
        };
        cardViews = new SimpleDraweeView[]{
                cardOneView,cardTwoView,cardThreeView
        };
    }

    @Override
    public void onLoadingShow() {
        // 照片的图片
        int margin = ScreenUtil.dpToPx(getActivity(), 14);
        int split = ScreenUtil.dpToPx(getActivity(), 12);
        // Two photos share a row between a margin on each side and a gap. Example: if dpToPx gives
        // 42 and 36 on a 1080 px wide screen, the width is (1080 - 84 - 36) / 2 = 480 and the
        // height is 480 * 2 / 3 = 320.
        imageWidth = (ScreenUtil.getScreenWidth() - margin * 2 - split) / 2;
        imageHeight = (imageWidth * 2) / 3;
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) cardGuideImage.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageHeight;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) cardOneView.getLayoutParams();
        params1.width = imageWidth;
        params1.height = imageHeight;
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) cardTwoView.getLayoutParams();
        params2.width = imageWidth;
        params2.height = imageHeight;
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) cardThreeView.getLayoutParams();
        params3.width = imageWidth;
        params3.height = imageHeight;
        // 要传递的照片地址
        cardPicPaths = new ArrayList<>(3);
        for (int i=0;i< maxCards;i++) {
            cardPicPaths.add("");
        }
    }

    @Override
    public void onLoadingHide() {
        // Each photo view and the guide image go through a DelegatingClickListener into this
        // fragment's onClick, which picks the action by view id.
        cardGuideImage.setOnClickListener(new DelegatingClickListener(this));
        cardOneView.setOnClickListener(new DelegatingClickListener(this));
        cardTwoView.setOnClickListener(new DelegatingClickListener(this));
        cardThreeView.setOnClickListener(new DelegatingClickListener(this));
        // The throttled listener keeps rapid taps from submitting twice. Checks run in order and
        // stop at the first failure, each showing its own toast.
        titleBar.setRightText(getSubmitLabel(), new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (StringUtils.isBlank(nameInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("收款姓名不可空奥~").show();
                    return;
                }
                if (StringUtils.isBlank(alipayAccountInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("支付宝账号不可空奥~").show();
                    return;
                }
                if (StringUtils.isBlank(alipayNameInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("支付宝账号名称不可为空啊奥~").show();
                    return;
                }
                if (StringUtils.isBlank(phoneInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("手机号不可为空奥~").show();
                    return;
                }
                if (StringUtils.isBlank(emailInput.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("邮箱不可为空奥~").show();
                    return;
                }
                // Runs the email pattern added in onLoadingStart; it runs only after the blank
                // check, so an empty box gets the empty-field message.
                if (!emailInput.validate()) {
                    ToastBuilder.with(getActivity()).setText("请输入正确的邮箱").show();
                    return;
                }
                // The list is created with three entries, so it is the blank-path loop below that
                // finds a missing photo.
                if (cardPicPaths.size() < maxCards) {
                    ToastBuilder.with(getActivity()).setText("请上传完整的身份证照片").show();
                    return;
                }
                // 是否提交到server
                boolean needSend = false;
                // A photo that is not a network URL is a newly picked local file. One such photo
                // is enough to send the whole list through the uploader.
                for (String path : cardPicPaths) {
                    if (StringUtils.isBlank(path)) {
                        ToastBuilder.with(getActivity()).setText("请上传完整的身份证照片").show();
                        return;
                    } else {
                        if (!URLUtil.isNetworkUrl(path)) {
                            needSend = true;
                        }
                    }
                }
                // The form can be submitted before the server reply arrives, so a record for the
                // current user is made here if needed.
                if (accountInfo == null) {
                    accountInfo = new OrganizerAccountInfo();
                    accountInfo.uid = AccountManager.getInstance().getUid();
                }
                if (needSend) {
                    accountInfo.name = nameInput.getEditableText().toString();
                    accountInfo.alipayAccount = alipayAccountInput.getEditableText().toString();
                    accountInfo.alipayName = alipayNameInput.getEditableText().toString();
                    accountInfo.mobile = phoneInput.getEditableText().toString();
                    accountInfo.email = emailInput.getEditableText().toString();
                    // 提交服务器
                    PictureUploader.create(getActivity(), cardPicPaths, new PictureUploader.UploadCallback() {
                        @Override
                        public void onUploaded(List<String> processedPicPaths) {
                            accountInfo.cardPics = processedPicPaths;
                            onSubmit(accountInfo);
                        }
                    }).start();
                } else {
                    // All photos already have network URLs, so the path list is sent as it is,
                    // without upload.
                    accountInfo.cardPics = cardPicPaths;
                    accountInfo.name = nameInput.getEditableText().toString();
                    accountInfo.alipayAccount = alipayAccountInput.getEditableText().toString();
                    accountInfo.alipayName = alipayNameInput.getEditableText().toString();
                    accountInfo.mobile = phoneInput.getEditableText().toString();
                    accountInfo.email = emailInput.getEditableText().toString();
                    onSubmit(accountInfo);
                }
            }
        });
    }

    /**
     * Subclasses may override this to change the text of the right title-bar button.
     */
    protected String getSubmitLabel () {
        return "提交审核";
    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled pick, is ignored, and the base class is not called
        // then.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CardRequestCode.CARD_ONE:
                    onPickedImage(data, cardOneView, preLayouts[0], 0);
                    break;
                case CardRequestCode.CARD_TWO:
                    onPickedImage(data, cardTwoView, preLayouts[1], 1);
                    break;
                case CardRequestCode.CARD_THREE:
                    onPickedImage(data, cardThreeView, preLayouts[2], 2);
                    break;
            }
            // After the slot is updated, the base class also gets the result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理选择完照片的情况
     * @param intent
     * @param cardView
     */
    private void onPickedImage(Intent intent, SimpleDraweeView cardView, LinearLayout preLayout, int index) {
        // The chosen file path comes back under the extra "pick_single_image"; a blank or missing
        // path leaves the slot unchanged.
        String imgPath = intent.getStringExtra("pick_single_image");
        if (StringUtils.isNotBlank(imgPath)) {
            // The image is decoded at the view's set size, the same size used for the crop.
            ImageLoader.displayFileSized(cardView, cardView.getLayoutParams().width, cardView.getLayoutParams().height, imgPath);
            cardPicPaths.set(index, imgPath);// 更新
            preLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_guide:
                String url = "http://www.fanclub.example/help/tuan-Identity.shtml";
                AppNavigator.openFansWeb(getActivity(), url,"收款人身份证示例");
                break;
            case R.id.card_one:
                // Starts a cropped photo pick sized to the card views; the result returns to
                // onActivityResult under this slot's request code.
                AppNavigator.startChoosePhotoCropped(this, false, 60, imageWidth, imageHeight, CardRequestCode.CARD_ONE);
                break;
            case R.id.card_two:
                AppNavigator.startChoosePhotoCropped(this, false, 60, imageWidth, imageHeight, CardRequestCode.CARD_TWO);
                break;
            case R.id.card_three:
                AppNavigator.startChoosePhotoCropped(this, false, 60, imageWidth, imageHeight, CardRequestCode.CARD_THREE);
                break;
        }
    }

    /**
     * Gets the filled record once the checks pass and any upload has finished; sending it on is
     * left to the subclass.
     */
    protected abstract void onSubmit(OrganizerAccountInfo accountInfo);

    /**
     * Request codes for the three photo slots; onClick starts each pick with one, and
     * onActivityResult maps it back to that slot.
     */
    public static class CardRequestCode {
        public static final int CARD_ONE = 301;
        public static final int CARD_TWO = 302;
        public static final int CARD_THREE = 303;
    }
}
