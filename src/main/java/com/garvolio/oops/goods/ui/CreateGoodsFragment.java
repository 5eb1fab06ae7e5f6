/*
 * Collects a new or edited goods item in a form and passes it to the next step. initData builds an
 * empty GoodsInfo from the request extras and the signed-in uid. The cover picker fills coverPath
 * through onActivityResult, and the deadline picker fills info.deadline through openFragment. The
 * Next button runs readForm, then uploadCover, which either keeps a network URL or uploads the
 * local file, and then submitGoods passes goodsInfo on. goodsInfo and coverPath are the state
 * these steps share with the upload callback, so readForm must succeed before uploadCover runs.
 */
package com.garvolio.oops.goods.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.TimerPickerFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.PictureUploader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.goods.model.CollectorAddress;
import com.garvolio.oops.goods.model.GoodsDescriptionInfo;
import com.garvolio.oops.goods.model.GoodsInfo;
import com.garvolio.oops.goods.model.GoodsSpecification;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发布/编辑团商品 (ManagerGroupActivity manager_type 5 and 6): the goods form. Next uploads the
 * cover (GoodsCoverUploadCallback gets the upload result) and then opens GoodsInfoFormConfirmFragment
 * with the goods, where the seller's payee information is filled in and the goods are published.
 * Event 150001 (goods published) closes this page too.
 */
public class CreateGoodsFragment extends BaseSwipeFragment implements View.OnClickListener {

    /**
     * These request codes tell the two pickers' results apart: the cover code comes back through
     * onActivityResult and the deadline code through openFragment.
     */
    private static final int COVER_REQUEST_CODE = 1;
    private static final int DEADLINE_REQUEST_CODE = 2;

    /**
     * Package-private so GoodsCoverUploadCallback can read isEdit and write goodsInfo.info.cover;
     * isEdit also picks the title and is passed on to the next page.
     */
    boolean isEdit;
    GoodsInfo goodsInfo;

    private TitleBar titleBar;
    private MaterialEditText nameEdit;
    private MaterialEditText priceEdit;
    private MaterialEditText stockEdit;
    private MaterialEditText postageEdit;
    private MaterialEditText descriptionEdit;
    private TextView deadlineText;
    private SimpleDraweeView coverImage;
    private SwitchCompat addressSwitch;
    private String coverPath;
    /**
     * Formats the picked deadline as a four-digit year, a two-digit month and a two-digit day
     * joined by hyphens.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_goods, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        nameEdit = (MaterialEditText) findViewInFragment(R.id.met_goods_name);
        priceEdit = (MaterialEditText) findViewInFragment(R.id.met_goods_price);
        stockEdit = (MaterialEditText) findViewInFragment(R.id.met_goods_stock);
        postageEdit = (MaterialEditText) findViewInFragment(R.id.met_goods_postage);
        descriptionEdit = (MaterialEditText) findViewInFragment(R.id.met_goods_desc);
        deadlineText = (TextView) findViewInFragment(R.id.txt_goods_deadline);
        coverImage = (SimpleDraweeView) findViewInFragment(R.id.sdv_goods_cover);
        addressSwitch = (SwitchCompat) findViewInFragment(R.id.switch_goods_address);
    }

    @Override
    public void initData() {
        isEdit = delegate.getRequest().getBooleanExtra("isEdit", false);
        goodsInfo = new GoodsInfo();
        // The id is forced to 0 unless editing, even if goods_id is present; a missing group_id
        // also becomes 0.
        goodsInfo.id = isEdit ? delegate.getRequest().getIntExtra("goods_id", 0) : 0;
        goodsInfo.gid = delegate.getRequest().getIntExtra("group_id", 0);
        goodsInfo.uid = AccountManager.getInstance().getUid();
        // The description, the specification list and the address are created here so that
        // readForm and the pickers can write into them without null checks.
        goodsInfo.info = new GoodsDescriptionInfo();
        goodsInfo.specification = new ArrayList<GoodsSpecification>();
        goodsInfo.address = new CollectorAddress();
        titleBar.setTitleText(isEdit ? "编辑商品" : "发布商品");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver stays on the bus after the fragment is gone.
        EventBus.getInstance().register(150001, publishedListener);
    }

    @Override
    public void setListeners() {
        titleBar.setRightText("下一步");
        // This handler serves three views: onClick treats any view that is neither the cover nor
        // the deadline text as the Next button.
        titleBar.setRightImageClickListener(this);
        coverImage.setOnClickListener(new DelegatingClickListener(this));
        deadlineText.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v == coverImage) {
            int width = ScreenUtil.getScreenWidth();
            // The crop box is the screen width by two thirds of it; for example, a width of 1080
            // gives 1080 by 720.
            AppNavigator.startChoosePhotoCropped(this, true, 60, width, width * 2 / 3, COVER_REQUEST_CODE);
        } else if (v == deadlineText) {
            startFragmentAt(TimerPickerFragment.class, DEADLINE_REQUEST_CODE);
        } else if (readForm()) {
            uploadCover();
        }
    }

    /**
     * Copies the form into goodsInfo; false (with a toast) when a required field is missing.
     */
    private boolean readForm() {
        String name = nameEdit.getText().toString().trim();
        String price = priceEdit.getText().toString().trim();
        String stock = stockEdit.getText().toString().trim();
        String error = null;
        // Checks run in order, and only the first failure is shown; a price of "0" or a stock of
        // "-1" fails. The deadline and the cover are checked last, since they come from pickers
        // rather than text fields.
        if (StringUtils.isBlank(name)) {
            error = "请输入商品名称";
        } else if (StringUtils.parseFloat(price) <= 0) {
            error = "请输入商品价格";
        } else if (StringUtils.parseInt(stock) <= 0) {
            error = "请输入商品库存";
        } else if (StringUtils.isBlank(goodsInfo.info.deadline)) {
            error = "请选择截止日期";
        } else if (StringUtils.isBlank(coverPath)) {
            error = "请选择商品封面";
        }
        if (error != null) {
            ToastBuilder.with(getActivity()).setText(error).show();
            return false;
        }
        goodsInfo.info.name = name;
        // Postage and description are optional and are copied as typed, so they may be empty.
        goodsInfo.info.postage = postageEdit.getText().toString().trim();
        goodsInfo.info.description = descriptionEdit.getText().toString().trim();
        // The form has one price and one stock, so the list is cleared and refilled with a single
        // entry named after the goods; clearing stops a second Next press from adding a duplicate.
        GoodsSpecification specification = new GoodsSpecification();
        specification.name = name;
        specification.price = price;
        specification.stock = stock;
        goodsInfo.specification.clear();
        goodsInfo.specification.add(specification);
        goodsInfo.address.isNeedReceiveAddress = addressSwitch.isChecked();
        return true;
    }

    /**
     * Uploads the picked cover; GoodsCoverUploadCallback stores its URL and calls submitGoods. A
     * cover that is already a URL is kept as it is.
     */
    final void uploadCover() {
        // URLUtil.isNetworkUrl accepts http and https URLs; any other path goes to PictureUploader
        // as a one-element list.
        if (URLUtil.isNetworkUrl(coverPath)) {
            goodsInfo.info.cover = coverPath;
            submitGoods();
            return;
        }
        List<String> paths = new ArrayList<String>();
        paths.add(coverPath);
        PictureUploader.create(getContext(), paths, new GoodsCoverUploadCallback(this))
                .setTitle("正在上传商品封面").start();
    }

    /** Opens the payee form that publishes the goods. */
    final void submitGoods() {
        RequestFragment request = new RequestFragment(GoodsInfoFormConfirmFragment.class);
        // goodsInfo goes to the next page as a Parcelable extra, together with isEdit, so that
        // page works on what readForm and the upload stored.
        request.putParcelableExtra("goodsInfo", goodsInfo);
        request.putBooleanExtra("isEdit", isEdit);
        startFragment(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful cover pick with a non-null path replaces coverPath; a cancelled pick
        // keeps the previous cover.
        if (resultCode == Activity.RESULT_OK && requestCode == COVER_REQUEST_CODE && data != null) {
            String path = data.getStringExtra("pick_single_image");
            if (path != null) {
                coverPath = path;
                ImageLoader.displayFileAuto(coverImage, path);
            }
        }
    }

    @Override
    public void openFragment(int requestCode, int resultCode, RequestFragment data) {
        super.openFragment(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == DEADLINE_REQUEST_CODE && data != null) {
            // The deadline picker returns a CalendarDay as Parcelable data; its date is formatted
            // into info.deadline, the same field readForm checks, and is also shown in the text
            // view.
            CalendarDay date = (CalendarDay) data.getParcelableData(CalendarDay.class.getClassLoader());
            if (date != null) {
                goodsInfo.info.deadline = dateFormat.format(date.getDate());
                deadlineText.setText(goodsInfo.info.deadline);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(publishedListener);
    }

    private final EventReceiver publishedListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            // getView is checked because the event can arrive after the view is gone; the tab
            // switch is posted so it runs later on the UI thread, outside the event dispatch.
            if (eventId == 150001 && getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        setTabIndex(ControlCenter.Tab.AFTER_CREATE);
                    }
                });
            }
            return 0;
        }
    };
}
