/*
 * Collects the payee's details and three ID-card photos for a fund raise, then sends them to
 * create a new raise or to update an existing one. bindViews reads a RaiseFundInfoUpdate and some
 * flags from the launching request and pre-fills the form from its organizer. Tapping a card slot
 * starts a cropped photo pick, and onActivityResult routes the result by request code into that
 * slot's entry of the inherited photoUrls list. The title bar's submit action checks the required
 * fields and that all three slots hold a path, then calls the inherited uploadPhotos.
 * submitRequest copies its comma-separated url argument and the form text into the organizer and
 * calls the create or the update API, chosen by editMode.
 */
package com.garvolio.oops.raisefund.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.fragment.manager.GroupManagerTitleBar;
import com.garvolio.oops.raisefund.BaseUploadSwipeFragment;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.pojo.OrganizerAccountInfo;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfoUpdate;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import java.util.ArrayList;

/**
 * Serves as its own click listener for the guide image and the three card images, and as a
 * JsonHttpHandler.ExceptionUiHost that exposes loadingView through getLoadingView.
 */
public class RaiserInfoCreateFragment extends BaseUploadSwipeFragment
        implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost {

    /**
     * Id of the raise being edited, read from the raise_fund_rid extra with default 0; only the
     * update call in edit mode uses it.
     */
    private int raiseFundRid;
    /**
     * Read from the isEdit extra; false sends submitRequest down the create path and true down the
     * update path.
     */
    private boolean editMode;
    private int verifyStatus;

    /**
     * Handle of the last create or update request, cancelled in onDestroy if a request was sent.
     */
    private RequestHandle requestHandle;

    /**
     * Payload passed in by the launching request; it carries the raise data and the organizer,
     * which pre-fills the form and is written back before sending.
     */
    private RaiseFundInfoUpdate updateInfo;

    private GroupManagerTitleBar titleBar;
    private LoadingAndNoneView loadingView;

    private MaterialEditText nameEdit, alipayAccountEdit, alipayNameEdit, mobileEdit,
            emailEdit, addressEdit, idNumberEdit;

    /**
     * Pixel size shared by the guide image, the three card previews and the crop size requested
     * from the photo picker.
     */
    private int imageWidth, imageHeight;

    private ImageView cardGuideImage;

    private SimpleDraweeView cardOneImage, cardTwoImage, cardThreeImage;
    private LinearLayout cardOneLayout, cardTwoLayout, cardThreeLayout;
    /**
     * Index-aligned with cardImages and photoUrls: slot i uses cardLayouts[i], cardImages[i] and
     * photoUrls.get(i).
     */
    private LinearLayout[] cardLayouts;
    private SimpleDraweeView[] cardImages;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_riaser_info_create, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        nameEdit = (MaterialEditText) findViewInFragment(R.id.met_name);
        alipayAccountEdit = (MaterialEditText) findViewInFragment(R.id.met_alipay_account);
        alipayNameEdit = (MaterialEditText) findViewInFragment(R.id.met_alipay_name);
        mobileEdit = (MaterialEditText) findViewInFragment(R.id.identity_phone);
        emailEdit = (MaterialEditText) findViewInFragment(R.id.identity_email);
        addressEdit = (MaterialEditText) findViewInFragment(R.id.identity_address);
        idNumberEdit = (MaterialEditText) findViewInFragment(R.id.identity_card);
        cardGuideImage = (ImageView) findViewInFragment(R.id.card_guide);
        cardOneImage = (SimpleDraweeView) findViewInFragment(R.id.card_one);
        cardTwoImage = (SimpleDraweeView) findViewInFragment(R.id.card_two);
        cardThreeImage = (SimpleDraweeView) findViewInFragment(R.id.card_three);
        cardOneLayout = (LinearLayout) findViewInFragment(R.id.one_preLay);
        cardTwoLayout = (LinearLayout) findViewInFragment(R.id.two_preLay);
        cardThreeLayout = (LinearLayout) findViewInFragment(R.id.three_preLay);
        cardLayouts = new LinearLayout[]{cardOneLayout, cardTwoLayout, cardThreeLayout};
        cardImages = new SimpleDraweeView[]{cardOneImage, cardTwoImage, cardThreeImage};
    }

    @Override
    public void setupViews() {
        // Seeds three blank entries so that photoUrls.set(index, ...) in markCardUploaded has a
        // slot to replace, and so the submit check sees blanks for cards that were never picked.
        for (int i = 0; i < 3; i++) {
            photoUrls.add("");
        }
        // Two images fit side by side: the screen width minus a 14dp margin on each side and a
        // 12dp gap, halved. For example, on a 1080px screen where 14dp is 42px and 12dp is 36px,
        // this gives (1080 - 84 - 36) / 2 = 480px wide.
        imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(getActivity(), 14.0F) * 2
                - ScreenUtil.dpToPx(getActivity(), 12.0F)) / 2;
        // Keeps a 3:2 aspect ratio, so 480px wide gives 320px high.
        imageHeight = imageWidth * 2 / 3;

        // The casts assume the guide image sits in a LinearLayout and the card images sit in
        // RelativeLayouts; the params are changed in place before layout.
        LinearLayout.LayoutParams guideParams =
                (LinearLayout.LayoutParams) cardGuideImage.getLayoutParams();
        guideParams.width = imageWidth;
        guideParams.height = imageHeight;

        RelativeLayout.LayoutParams cardOneParams =
                (RelativeLayout.LayoutParams) cardOneImage.getLayoutParams();
        cardOneParams.width = imageWidth;
        cardOneParams.height = imageHeight;
        RelativeLayout.LayoutParams cardTwoParams =
                (RelativeLayout.LayoutParams) cardTwoImage.getLayoutParams();
        cardTwoParams.width = imageWidth;
        cardTwoParams.height = imageHeight;
        RelativeLayout.LayoutParams cardThreeParams =
                (RelativeLayout.LayoutParams) cardThreeImage.getLayoutParams();
        cardThreeParams.width = imageWidth;
        cardThreeParams.height = imageHeight;
    }

    @Override
    public void setListeners() {
        // Each image routes its clicks through DelegatingClickListener back to onClick here, which
        // dispatches on the view id.
        cardGuideImage.setOnClickListener(new DelegatingClickListener(this));
        cardOneImage.setOnClickListener(new DelegatingClickListener(this));
        cardTwoImage.setOnClickListener(new DelegatingClickListener(this));
        cardThreeImage.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindViews() {
        titleBar.setTitleText("添加收款人信息");
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightText("确认提交", titleBarClickListener);
        titleBar.setRightTextColor(getResources().getColor(R.color.oops_2));

        // Email pattern checked by emailEdit.validate() in the submit action.
        emailEdit.addValidator(new RegexpValidator("",
                "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*" +
                        "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"));
        // Accepts 18 characters (17 digits plus a digit, X or x) or 15 characters (14 digits plus
        // one more).
        idNumberEdit.addValidator(new RegexpValidator("",
                "^((\\d{17}|\\d{14})([0-9]|X|x))$"));

        // The class's own loader is passed so the Parcelable type can be unmarshalled; anything
        // that is not a RaiseFundInfoUpdate leaves updateInfo unchanged.
        Parcelable parcelable = delegate.getRequest().getParcelableData(RaiserInfoCreateFragment.class.getClassLoader());
        if (parcelable instanceof RaiseFundInfoUpdate) {
            updateInfo = (RaiseFundInfoUpdate) parcelable;
        }
        raiseFundRid = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
        editMode = delegate.getRequest().getBooleanExtra("isEdit", false);
        verifyStatus = delegate.getRequest().getIntExtra("isVerify", 0);

        // Pre-fill only happens when the payload already has an organizer; otherwise the form
        // starts empty and submitRequest creates the organizer.
        if (updateInfo.organizer != null) {
            setLocalOnly(true);
            if (updateInfo.organizer != null) {
                nameEdit.setText(updateInfo.organizer.name);
                alipayAccountEdit.setText(updateInfo.organizer.alipayAccount);
                alipayNameEdit.setText(updateInfo.organizer.alipayName);
                mobileEdit.setText(updateInfo.organizer.mobile);
                emailEdit.setText(updateInfo.organizer.email);
                addressEdit.setText(updateInfo.organizer.address);
                idNumberEdit.setText(updateInfo.organizer.numberId);

                if (updateInfo.organizer.cardPics != null) {
                    int size = updateInfo.organizer.cardPics.size();
                    if (size > 0) {
                        // At most three pictures are shown, one per slot: a list of 5 fills slots
                        // 0 to 2 and ignores the rest. A blank entry leaves its slot's prompt
                        // visible and its photoUrls entry blank.
                        int length = (size > 3) ? 3 : size;
                        for (int i = 0; i < length; i++) {
                            String pic = updateInfo.organizer.cardPics.get(i);
                            if (StringUtils.isNotBlank(pic)) {
                                ImageLoader.displayFileAuto(cardImages[i], pic);
                                // Recording the existing path lets the submit check pass without
                                // picking that card again.
                                markCardUploaded(cardLayouts[i], i, pic);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks name, account, account name, mobile and email in that order. It shows a toast for the
     * first failure and stops there; address and ID number are not checked here.
     */
    View.OnClickListener titleBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StringUtils.isBlank(nameEdit.getEditableText().toString())) {
                ToastBuilder.with(getActivity()).setText("收款姓名不可空奥~").show();
            } else if (StringUtils.isBlank(alipayAccountEdit.getEditableText().toString())) {
                ToastBuilder.with(getActivity()).setText("支付宝账号不可空奥~").show();
            } else if (StringUtils.isBlank(alipayNameEdit.getEditableText().toString())) {
                ToastBuilder.with(getActivity()).setText("支付宝账号名称不可为空啊奥~").show();
            } else if (StringUtils.isBlank(mobileEdit.getEditableText().toString())) {
                ToastBuilder.with(getActivity()).setText("手机号不可为空奥~").show();
            } else if (StringUtils.isBlank(emailEdit.getEditableText().toString())) {
                ToastBuilder.with(getActivity()).setText("邮箱不可为空奥~").show();
            } else if (!emailEdit.validate()) {
                ToastBuilder.with(getActivity()).setText("请输入正确的邮箱").show();
            } else {
                // Any blank photoUrls entry, meaning a slot that was neither picked nor
                // pre-filled, stops the submission.
                for (int i = 0; i < photoUrls.size(); i++) {
                    if (StringUtils.isBlank(photoUrls.get(i))) {
                        ToastBuilder.with(getActivity()).setText("请上传完整的身份证照片").show();
                        return;
                    }
                }
                // Inherited upload step; submitRequest below expects a comma-separated url string.
                uploadPhotos();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 301 to 303 match those passed in onClick and map to slots 0 to 2; any
        // other code only goes to the superclass.
        switch (requestCode) {
            case 301:
                handlePickResult(resultCode, data, cardOneImage, cardOneLayout, 0);
                break;
            case 302:
                handlePickResult(resultCode, data, cardTwoImage, cardTwoLayout, 1);
                break;
            case 303:
                handlePickResult(resultCode, data, cardThreeImage, cardThreeLayout, 2);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handlePickResult(int resultCode, Intent data,
                                  SimpleDraweeView iv, LinearLayout prompt, int index) {
        // A cancelled pick or a blank path leaves the slot untouched.
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("pick_single_image");
            if (StringUtils.isNotBlank(path)) {
                // Decodes the image at the slot's current layout size, which setupViews set.
                ImageLoader.displayFileSized(
                        iv, iv.getLayoutParams().width, iv.getLayoutParams().height, path);
                markCardUploaded(prompt, index, path);
            }
        }
    }

    /**
     * Shared by the pre-fill and the pick results; index must be 0 to 2, since photoUrls holds
     * three seeded entries.
     */
    private void markCardUploaded(LinearLayout prompt, int index, String path) {
        // 记录这一位置选好的图片，并隐藏上传提示
        photoUrls.set(index, path);
        prompt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_guide:
                AppNavigator.openFansWeb(getActivity(),
                        "http://www.app.example/help/tuan-Identity.shtml", "收款人身份证示例");
                break;
            case R.id.card_one:
                // Starts a cropped photo pick at the card size; the last argument is the request
                // code that onActivityResult uses to find the slot.
                AppNavigator.startChoosePhotoCropped(
                        this, false, 60, imageWidth, imageHeight, 301);
                break;
            case R.id.card_two:
                AppNavigator.startChoosePhotoCropped(
                        this, false, 60, imageWidth, imageHeight, 302);
                break;
            case R.id.card_three:
                AppNavigator.startChoosePhotoCropped(
                        this, false, 60, imageWidth, imageHeight, 303);
                break;
        }
    }

    @Override
    public void submitRequest(String url) {
        // Creates the organizer if the payload had none, then replaces cardPics with the split
        // urls so old pictures are not kept. For example, "a,b,c" yields three entries, and an
        // empty string yields one empty entry.
        if (updateInfo.organizer == null) {
            updateInfo.organizer = new OrganizerAccountInfo();
        }
        String[] urls = url.split(",");
        if (updateInfo.organizer.cardPics != null) {
            updateInfo.organizer.cardPics.clear();
        } else {
            updateInfo.organizer.cardPics = new ArrayList<>();
        }
        for (int i = 0; i < urls.length; i++) {
            updateInfo.organizer.cardPics.add(urls[i]);
        }
        // Every form field overwrites the organizer, including address and ID number even when
        // they are empty.
        updateInfo.organizer.name = nameEdit.getEditableText().toString();
        updateInfo.organizer.alipayAccount = alipayAccountEdit.getEditableText().toString();
        updateInfo.organizer.alipayName = alipayNameEdit.getEditableText().toString();
        updateInfo.organizer.mobile = mobileEdit.getEditableText().toString();
        updateInfo.organizer.email = emailEdit.getEditableText().toString();
        updateInfo.organizer.address = addressEdit.getEditableText().toString();
        updateInfo.organizer.numberId = idNumberEdit.getEditableText().toString();

        // The raise data and the organizer go to create when not editing, and otherwise to update
        // for raiseFundRid.
        if (!editMode) {
            requestHandle = RaiseFundApi.createRaiseFund(updateInfo.raise, updateInfo.organizer, createCallback);
        } else {
            requestHandle = RaiseFundApi.updateRaiseFund(raiseFundRid, updateInfo.raise, updateInfo.organizer, updateCallback);
        }
    }

    /**
     * On success, both callbacks show a toast, post event 140001 with no payload on the EventBus
     * and switch to the AFTER_CREATE tab.
     */
    JsonHttpHandler<Resp> createCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp resp) {
            Log.d("tiny", "创建一个新的应援成功");
            ToastBuilder.with(getActivity()).setText("应援创建成功，进入审核状态").show();
            EventBus.getInstance().post(140001, (Object) null);
            setTabIndex(ControlCenter.Tab.AFTER_CREATE);
        }

        // Dismisses the progress shown for the request once the request finishes.
        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgress();
        }
    };

    JsonHttpHandler<Resp> updateCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp resp) {
            ToastBuilder.with(getActivity()).setText("应援修改成功，进入审核状态").show();
            EventBus.getInstance().post(140001, (Object) null);
            setTabIndex(ControlCenter.Tab.AFTER_CREATE);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgress();
        }
    };

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    /**
     * Cancels the create or update request, if one was sent, when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
