/*
 * Builds the form for creating or editing a fund-raising activity for a group, checks what the
 * user typed, uploads any local pictures and passes the result to RaiserInfoCreateFragment.
 * initViews looks up the widgets, initData sizes the cover and registers an event listener, and
 * bindViews reads the request extras. In create mode bindViews fetches organizer info and the
 * upper amount limit; in edit mode it loads the existing record, and updateCallback fills the form
 * from it. The shared photoUrls list keeps the cover path at index 0 and the gallery paths after
 * it, and both picker results and submission rebuild it in that order. Submission runs from the
 * title bar's confirm button through submitListener, then through uploadImages or straight to
 * submitRaise.
 */
package com.garvolio.oops.raisefund.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.PictureUploader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.HorizontalImagesPickerView;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.TimerPickerFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.raisefund.BaseUploadSwipeFragment;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.pojo.OrganizerAccountInfo;
import com.garvolio.oops.raisefund.pojo.RaiseFundCreate;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfoUpdate;
import com.garvolio.oops.raisefund.pojo.RaiserInfoAcquire;
import com.facebook.drawee.view.SimpleDraweeView;
import android.support.v7.widget.SwitchCompat;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment handles the clicks on its own form fields and acts as the image picker's callback.
 * It also serves as the error UI host for the edit-mode request; submission is handled separately
 * by submitListener.
 */
public class RaiseFundCreateFragment extends BaseUploadSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost, HorizontalImagesPickerView.OnImagePickerCallback {
    private MaterialEditText titleEdit;
    private MaterialEditText needMoneyEdit;
    private MaterialEditText personMoneyEdit;
    private MaterialEditText expireTimeEdit;
    private MaterialEditText raiseUseEdit;
    private MaterialEditText descEdit;
    private TextView ruleText;
    private SimpleDraweeView coverPic;
    private ImageView uploadIcon;
    private View addressLayout;
    private SwitchCompat addressSwitch;
    private HorizontalImagesPickerView imagesPicker;
    private TextView imageCountText;
    private CancelTitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private SimpleDateFormat dateFormat;
    /**
     * Read from the "raise_fund_rid" extra. The existing record is fetched only when this is
     * positive, and it is forwarded unchanged to the next fragment.
     */
    private int raiseId;
    private int groupId;
    /**
     * Read from the "isVerify" extra and only passed on to RaiserInfoCreateFragment.
     */
    private int verifyState;
    private View container;

    /**
     * Collects the form values. raiseUse is set by the use dialog or by a loaded record; the other
     * fields are written only when validation succeeds.
     */
    private RaiseFundCreate raiseCreate;
    /**
     * The wrapper that is parceled to the next fragment. It carries organizerInfo and raiseCreate
     * together.
     */
    private RaiseFundInfoUpdate raiseInfoUpdate;
    private OrganizerAccountInfo organizerInfo;

    /**
     * Together with the next two values, these form the compression spec in uploadImages, which is
     * used only while needCompress is true.
     */
    private final int coverWidth = 800;
    private final int coverHeight = 800;
    private final int coverQuality = 400;

    /**
     * dateRequestCode is matched in openFragment for the date picker, and imageRequestCode is
     * matched in onActivityResult for the cropped cover.
     */
    private int dateRequestCode = 1;
    private int imageRequestCode = 2;

    private boolean isEdit = false;
    /**
     * A 1-based use type taken from a loaded record. The use dialog preselects raiseUseType - 1,
     * so the default of 0 in create mode gives index -1 and no item is preselected.
     */
    private int raiseUseType;
    /**
     * The upper limit compared against needMoney after it is scaled by 100. The default stays in
     * place until a server response replaces it with raiseMost.
     */
    private float maxRaiseMoney = 1E9F;

    /**
     * Set from the multi-picker result. When it is false, uploadImages passes null options instead
     * of the size and quality spec.
     */
    private boolean needCompress = true;
    /**
     * Tracks the cover on its own so photoUrls can be rebuilt with the cover first. submitRequest
     * also uses it to find the cover among the uploaded entries.
     */
    private String coverPath = "";

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the returned view is not added to parent here.
        return inflater.inflate(R.layout.fragment_riase_fund_create, parent, false);
    }

    @Override
    public final void initViews() {
        container = findViewInFragment(R.id.raise_container);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleBar);
        titleEdit = (MaterialEditText) findViewInFragment(R.id.mdt_title);
        needMoneyEdit = (MaterialEditText) findViewInFragment(R.id.mdt_money_need);
        personMoneyEdit = (MaterialEditText) findViewInFragment(R.id.mdt_money_person);
        expireTimeEdit = (MaterialEditText) findViewInFragment(R.id.mdt_expire_time);
        raiseUseEdit = (MaterialEditText) findViewInFragment(R.id.mdt_raise_use);
        descEdit = (MaterialEditText) findViewInFragment(R.id.met_desc);
        ruleText = (TextView) findViewInFragment(R.id.txt_rule);
        coverPic = (SimpleDraweeView) findViewInFragment(R.id.sdv_raise_pic);
        uploadIcon = (ImageView) findViewInFragment(R.id.img_upload);
        addressLayout = findViewInFragment(R.id.lay_add_address);
        addressSwitch = (SwitchCompat) findViewInFragment(R.id.switch_address);
        imagesPicker = (HorizontalImagesPickerView) findViewInFragment(R.id.goodsImagesPickerView);
        imageCountText = (TextView) findViewInFragment(R.id.txt_current_count);
    }

    @Override
    public final void initData() {
        // index 0 is reserved for the cover picture
        photoUrls.add(0, "");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        raiseInfoUpdate = new RaiseFundInfoUpdate();
        raiseCreate = new RaiseFundCreate();
        // The cover width is the screen width minus two margins from ScreenUtil.pxToDp(..., 14).
        // The height is two thirds of the width by integer division, so a width of 1000 gives 666,
        // the same 3:2 ratio the cover crop requests.
        int coverPicWidth = ScreenUtil.getScreenWidth() - 2 * ScreenUtil.pxToDp(getActivity(), 14);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverPic.getLayoutParams();
        layoutParams.width = coverPicWidth;
        layoutParams.height = coverPicWidth * 2 / 3;
        // This registration is removed in onDestroy, so the listener does not outlive the
        // fragment.
        EventBus.getInstance().register(140001, eventListener);
    }

    @Override
    public final void initListeners() {
        // Each view gets a DelegatingClickListener wrapping this fragment, and onClick dispatches
        // on the view id.
        expireTimeEdit.setOnClickListener(new DelegatingClickListener(this));
        raiseUseEdit.setOnClickListener(new DelegatingClickListener(this));
        ruleText.setOnClickListener(new DelegatingClickListener(this));
        coverPic.setOnClickListener(new DelegatingClickListener(this));
        imagesPicker.setOnImagePickerCallback(this);
    }

    @Override
    public final void bindViews() {
        titleBar.setCancelText("取消");
        titleBar.setConfirmButton("确定", submitListener);
        titleBar.setConfirmTextColor(getResources().getColor(R.color.fans_2));
        // The extras are read here rather than in initData, and they decide between create mode
        // and edit mode.
        isEdit = delegate.getRequest().getBooleanExtra("isEdit", false);
        verifyState = delegate.getRequest().getIntExtra("isVerify", 0);
        groupId = delegate.getRequest().getIntExtra("group_id", 0);
        raiseId = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
        // A non-positive group id only shows a toast. The title text is not set and neither
        // request is sent.
        if (groupId <= 0) {
            ToastBuilder.with(getActivity()).setText("无效的团").show();
        } else {
            if (!isEdit) {
                titleBar.setTitleText("添加应援活动");
                loadingView.setVisibility(View.GONE);
                setLocalOnly(false);
                // Create mode has nothing to prefill. It only loads the organizer info and
                // raiseMost for the current user.
                RaiseFundApi.getOrganizerInfo(AccountManager.getInstance().getUid(), acquireCallback);
            } else {
                titleBar.setTitleText("编辑应援活动");
                loadingView.setVisibility(View.VISIBLE);
                setLocalOnly(true);
                if (raiseId > 0) {
                    CommonParams params = new CommonParams();
                    params.put("rid", raiseId);
                    // The response goes to updateCallback, which fills every form field from the
                    // stored record.
                    SignedHttpClient.getInstance().request("api/fans/raise/fund/info", params, updateCallback);
                }
            }
            // The rule text's selected state shows whether the rules link has been opened before.
            // submitListener checks the same preference key.
            boolean isRoleClicked = PreferenceWrapper.getInstance().getBoolean("support_role_click", false);
            ruleText.setSelected(isRoleClicked);
        }
    }

    /**
     * Handles the create-mode response. A null body leaves maxRaiseMoney at its default and
     * organizerInfo unset.
     */
    JsonHttpHandler<RaiserInfoAcquire> acquireCallback = new JsonHttpHandler<RaiserInfoAcquire>() {
        @Override
        public final void onOk(RaiserInfoAcquire acquire) {
            if (acquire != null) {
                maxRaiseMoney = acquire.raiseMost;
                organizerInfo = new OrganizerAccountInfo();
                organizerInfo = acquire.organizer;
            }
        }
    };

    /**
     * Request errors are shown through this fragment's getLoadingView. onOk copies the limit and
     * organizer, then the record's fields, into the form.
     */
    JsonHttpHandler<RaiseFundInfoUpdate> updateCallback = new JsonHttpHandler<RaiseFundInfoUpdate>() {
        @Override
        protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return com.garvolio.oops.raisefund.fragment.RaiseFundCreateFragment.this;
        }

        @Override
        public final void onOk(RaiseFundInfoUpdate updateInfo) {
            maxRaiseMoney = updateInfo.raiseMost;
            organizerInfo = updateInfo.organizer;
            RaiseFundCreate create = updateInfo.raise;
            if (create != null) {
                raiseUseType = create.raiseUse;
                titleEdit.setText(create.title);
                // The server sends amounts in fen, so they are divided by 100 for display in yuan.
                // Whole amounts are shown without decimals; fractional ones in full: 12345 fen
                // shows as "123.45".
                needMoneyEdit.setText(CountFormatter.formatNumber(create.needMoney / 100));
                personMoneyEdit.setText(CountFormatter.formatNumber(create.personMoney / 100));
                // The stored date is converted from dots to dashes to match the yyyy-MM-dd text
                // that the date picker writes.
                expireTimeEdit.setText(create.expireTime.replace(".", "-"));
                raiseUseEdit.setText(CommonUtils.getSupportTypeName(create.raiseUse));
                descEdit.setText(create.desc);
                // Copied into raiseCreate because submitListener never sets raiseUse. Without this
                // line, an edit that skips the dialog would lose the use type.
                raiseCreate.raiseUse = create.raiseUse;
                if (StringUtils.isNotBlank(create.raisePic)) {
                    coverPath = create.raisePic;
                    // The cover replaces the empty placeholder at index 0, so the cover stays
                    // first.
                    photoUrls.set(0, create.raisePic);
                    uploadIcon.setVisibility(View.GONE);
                    ImageLoader.displayFileWithSize(coverPic, coverPic.getLayoutParams().width, coverPic.getLayoutParams().height, create.raisePic);
                } else {
                    coverPath = "";
                    uploadIcon.setVisibility(View.VISIBLE);
                }
                if (create.raisePics != null && create.raisePics.size() > 0) {
                    imagesPicker.setImages(create.raisePics);
                    // The gallery is inserted from index 1, after the cover.
                    photoUrls.addAll(1, create.raisePics);
                }
            }
        }
    };

    @Override
    public final void openFragment(int requestCode, int resultCode, RequestFragment data) {
        super.openFragment(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == dateRequestCode && data != null && data.getParcelableData(CalendarDay.class.getClassLoader()) != null) {
            CalendarDay date = (CalendarDay) data.getParcelableData(CalendarDay.class.getClassLoader());
            String text = dateFormat.format(date.getDate());
            expireTimeEdit.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == imageRequestCode) {
                String path = data.getStringExtra("pick_single_image");
                // A null path shows the upload icon again but leaves coverPath and photoUrls as
                // they were.
                if (path != null) {
                    coverPath = path;
                    photoUrls.set(0, path);
                    uploadIcon.setVisibility(View.GONE);
                    ImageLoader.displayFileSized(coverPic, coverPic.getLayoutParams().width, coverPic.getLayoutParams().height, path);
                } else {
                    uploadIcon.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 103) {
                // The picker's compression choice is stored here for the next uploadImages call.
                needCompress = data.getBooleanExtra("need_compress", true);
                ArrayList<String> imagePaths = data.getStringArrayListExtra("pick_images");
                imagesPicker.setImages(imagePaths);
                // The list is rebuilt from scratch as cover first, then the picker's current
                // paths, which keeps index 0 for the cover.
                photoUrls.clear();
                photoUrls.add(coverPath);
                photoUrls.addAll(imagesPicker.getImagePaths());
                imageCountText.setText(imagePaths.size() + "");
            }
        }
    }

    /**
     * Event 140001 is handled by posting to the container view. The tab switch therefore runs
     * later on the view's thread rather than inside the event dispatch; onEvent always returns 0.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventID, Object eventData) {
            if (eventID == 140001) {
                container.post(new Runnable() {
                    @Override
                    public final void run() {
                        setTabIndex(ControlCenter.Tab.AFTER_CREATE);
                    }
                });
            }
            return 0;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mdt_expire_time:
                startFragmentAt(TimerPickerFragment.class, dateRequestCode);
                break;
            case R.id.mdt_raise_use:
                // The single-choice dialog is 0-based while the stored use type is 1-based.
                // Choosing the second item stores raiseUse 2, shows its label, and reveals the
                // address option.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.raise_fund_use_title)
                        .items(R.array.raise_fund_use_items)
                        .itemsCallbackSingleChoice(raiseUseType - 1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public final boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                raiseCreate.raiseUse = which + 1;
                                raiseUseEdit.setText(text);
                                addressLayout.setVisibility(View.VISIBLE);
                                return true;
                            }
                        })
                        .negativeText(R.string.raise_fund_use_choose)
                        .show();
                break;
            case R.id.sdv_raise_pic:
                int pickerWidth = ScreenUtil.getScreenWidth();
                // The crop size is the full screen width by two thirds of it, matching the 3:2
                // shape of the cover view.
                AppNavigator.startChoosePhotoCropped(this, true, 60, pickerWidth, pickerWidth * 2 / 3, imageRequestCode);
                break;
            case R.id.txt_rule:
                // Opening the rules marks them as read, both in the view and in preferences.
                // submitListener refuses to submit until that preference is true.
                ruleText.setSelected(true);
                PreferenceWrapper.getInstance().putBoolean("support_role_click",true);
                PreferenceWrapper.getInstance().commit();
                AppNavigator.openFansWeb(getActivity(), "http://www.fansapp.example/help/support-role.shtml", "应援活动发布须知");
                break;
        }
    }

    /**
     * The checks run in a fixed order: rules read, then each required field non-blank, then the
     * amounts parse, then the amount ranges. The first failure shows a toast and stops; isAllowed
     * becomes true only when every check passes.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            boolean isSupportClick = PreferenceWrapper.getInstance().getBoolean("support_role_click",false);
            boolean isAllowed = false;
            if (!isSupportClick) {
                ToastBuilder.with(getActivity()).setText("请查看应援活动发布须知后重新提交").show();
            } else {
                if (StringUtils.isBlank(titleEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("应援标题不可为空").show();
                } else if (StringUtils.isBlank(needMoneyEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("应援费用不可为空").show();
                } else if (StringUtils.isBlank(personMoneyEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("最低贡献金额不可为空").show();
                } else if (StringUtils.isBlank(expireTimeEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("应援终止时间不可为空").show();
                } else if (StringUtils.isBlank(raiseUseEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("应援用途不可为空").show();
                } else if (StringUtils.isBlank(descEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("应援说明不可为空").show();
                } else {
                    // amounts are entered in yuan and stored in fen
                    float needMoney, personMoney;
                    try {
                        // The text is scaled by 100, so "12.5" becomes 1250.0. Text that does not
                        // parse reuses the empty-field toast and returns.
                        needMoney = Float.parseFloat(needMoneyEdit.getEditableText().toString()) * 100;
                    } catch (NumberFormatException ex) {
                        ToastBuilder.with(getActivity()).setText("应援费用不可为空").show();
                        return;
                    }
                    try {
                        personMoney = Float.parseFloat(personMoneyEdit.getEditableText().toString()) * 100;
                    } catch (NumberFormatException ex) {
                        ToastBuilder.with(getActivity()).setText("最低贡献金额不可为空").show();
                        return;
                    }
                    // needMoney must be greater than 0 and at most maxRaiseMoney. personMoney must
                    // be greater than 0 and strictly below needMoney, so a contribution of 100
                    // against a total of 100 (10000 each after scaling) is rejected.
                    if (needMoney <= 0) {
                        ToastBuilder.with(getActivity()).setText("应援费用需大于0元").show();
                    } else if (needMoney > maxRaiseMoney) {
                        ToastBuilder.with(getActivity()).setText("应援费用需小于最大应援金额" + maxRaiseMoney / 100 + "元").show();
                    } else if (personMoney <= 0) {
                        ToastBuilder.with(getActivity()).setText("每次贡献金额需大于0元").show();
                    } else if (personMoney >= needMoney) {
                        ToastBuilder.with(getActivity()).setText("每次贡献金额需小于应援费用").show();
                    } else {
                        // Only this branch copies the form into raiseCreate. raiseUse comes
                        // earlier from the dialog or the loaded record.
                        isAllowed = true;
                        raiseCreate.gid = groupId;
                        raiseCreate.raiserUid = AccountManager.getInstance().getUid();
                        raiseCreate.title = titleEdit.getEditableText().toString();
                        raiseCreate.needMoney = needMoney;
                        raiseCreate.personMoney = personMoney;
                        raiseCreate.expireTime = expireTimeEdit.getEditableText().toString();
                        raiseCreate.desc = descEdit.getEditableText().toString();
                        raiseCreate.isAddAddress = addressSwitch.isChecked();
                    }
                }
            }
            if (!isAllowed) {
                return;
            }
            // photoUrls is rebuilt from coverPath and the picker so it reflects the current screen
            // rather than older picker results.
            if (photoUrls != null && photoUrls.size() > 0) {
                photoUrls.clear();
                photoUrls.add(coverPath);
                photoUrls.addAll(imagesPicker.getImagePaths());
                // local paths have to be uploaded before submitting
                boolean needUpload = false;
                // One entry that is not an http or https URL is enough to send the whole list
                // through the uploader. Otherwise the existing URLs are submitted as they are.
                for (int i = 0, size = photoUrls.size(); i < size; i++) {
                    if (!URLUtil.isNetworkUrl(photoUrls.get(i))) {
                        needUpload = true;
                        break;
                    }
                }
                if (needUpload) {
                    uploadImages();
                } else {
                    submitRaise(photoUrls);
                }
            } else {
                List<String> empty = new ArrayList<>();
                submitRaise(empty);
            }
        }
    };

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(eventListener);
        super.onDestroy();
    }

    public final void uploadImages() {
        // Without compression, null options are passed and the size and quality spec is skipped.
        IntTriple spec = needCompress ? new IntTriple(coverWidth, coverHeight, coverQuality) : null;
        PictureUploader.UploadCallback callback = new PictureUploader.UploadCallback() {
            @Override
            public final void onUploaded(List<String> photoUrls) {
                submitRaise(photoUrls);
            }
        };
        // The whole photoUrls list is given to the uploader, cover first.
        PictureUploader.create(getContext(), photoUrls, callback).setOptions(spec).setTitle("正在上传应援封面").start();
    }

    @Override
    public final void submitRequest(String uploadedImageUrls) {
        if (raiseCreate != null) {
            dismissProgress();
            List<String> finalImages = new ArrayList<>(Arrays.asList(uploadedImageUrls.split(",")));
            // move the cover picture to the front
            int indexForRemove = finalImages.indexOf(coverPath);
            if (indexForRemove != -1) {
                finalImages.add(0, finalImages.remove(indexForRemove));
            }
            if (StringUtils.isNotBlank(finalImages.get(0))) {
                submitRaise(finalImages);
            } else {
                ToastBuilder.with(getActivity()).setText("应援配图没有上传成功，请确认上传成功").show();
            }
        }
    }

    /**
     * Index 0 becomes raisePic and the rest become raisePics, so [c, a, b] gives cover c and
     * gallery [a, b]. A null or empty list gives a blank cover and an empty gallery. The result
     * then goes to RaiserInfoCreateFragment together with the organizer, raiseId, the edit flag
     * and the verify state.
     */
    public final void submitRaise(List<String> result) {
        int imageSize;
        if (result == null || result.size() == 0) {
            raiseCreate.raisePic = "";
            raiseCreate.raisePics = new ArrayList<>();
        } else {
            raiseCreate.raisePic = result.get(0);
            if ((imageSize = result.size()) > 0) {
                // An existing list is cleared first so that repeated submits do not add the same
                // pictures twice.
                if (raiseCreate.raisePics != null) {
                    raiseCreate.raisePics.clear();
                } else {
                    raiseCreate.raisePics = new ArrayList<>();
                }
                for (int i = 1; i < imageSize; i++) {
                    raiseCreate.raisePics.add(result.get(i));
                }
            }
        }
        RequestFragment fragment = new RequestFragment();
        fragment.setClassName(RaiserInfoCreateFragment.class);
        // organizerInfo may still be unset if neither request has returned, and it is forwarded as
        // it is.
        raiseInfoUpdate.organizer = organizerInfo;
        raiseInfoUpdate.raise = raiseCreate;
        fragment.putParcelableData(raiseInfoUpdate);
        fragment.putIntExtra("raise_fund_rid", raiseId);
        fragment.putBooleanExtra("isEdit", isEdit);
        fragment.putIntExtra("isVerify", verifyState);
        startFragment(fragment);
    }

    @Override
    public final void onTabReset() {
        // Opens the multi-image picker under request 103 along with the current image count.
        // onActivityResult handles its result.
        AppNavigator.startChoosePhotoLimited((Fragment) this, 103, imagesPicker.getCurrentImageSize());
    }
}
