/*
 * Read-only screen that shows one bill passed as the request's parcelable BillInfo: its number,
 * title, amount, description and first photo. initViews sizes the photo view before bindViews
 * loads the image at that size, so that order is needed. Tapping the photo opens a browser over
 * all of the bill's pictures.
 */
package com.garvolio.oops.raisefund.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.raisefund.pojo.BillInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BillDetailFragment extends BaseSwipeFragment implements View.OnClickListener {

    /**
     * 标题栏
     */
    private TitleBar titleBar;

    /**
     * 发票图片
     */
    private SimpleDraweeView photoView;

    /**
     * 使用详细说明
     */
    private TextView descText;

    /**
     * 票据编号
     */
    private TextView orderText;

    /**
     * 票据名称
     */
    private TextView billNameText;

    /**
     * 票据图片提示
     */
    private TextView photoTipText;

    /**
     * 花费金额
     */
    private TextView moneyText;

    /**
     * 右侧箭头
     */
    private ImageView arrowImage;

    /**
     * 票据对象
     */
    private BillInfo bill;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_bill_detail_layout, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.title_bar);
        photoView = (SimpleDraweeView) findViewInFragment(R.id.bill_photo);
        descText = (TextView) findViewInFragment(R.id.txt_desc);
        orderText = (TextView) findViewInFragment(R.id.txt_order);
        billNameText = (TextView) findViewInFragment(R.id.txt_bill_name);
        photoTipText = (TextView) findViewInFragment(R.id.txt_photo_tip);
        moneyText = (TextView) findViewInFragment(R.id.txt_money);
        arrowImage = (ImageView) findViewInFragment(R.id.img_right);
    }

    @Override
    public void initViews() {
        titleBar.setTitleText("公示票据详情");
        arrowImage.setVisibility(View.GONE);

        // Width is the screen width minus twice ScreenUtil.pxToDp of 14. Height is two thirds
        // of that in integer maths, e.g. 900 gives 600.
        int s = ScreenUtil.getScreenWidth() - ScreenUtil.pxToDp(getActivity(), 14) * 2;
        int photoHeight = s * 2 / 3;

        // The layout params are changed in place, and bindViews reads the same width and height
        // back when it loads the first picture.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        rp.width = s;
        rp.height = photoHeight;
    }

    @Override
    public void setListeners() {
        photoView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindViews() {
        // bill is null when no parcelable was passed, and then every view keeps its layout
        // defaults.
        bill = (BillInfo) delegate.getRequest().getParcelableData(BillDetailFragment.class.getClassLoader());

        if (bill != null) {
            orderText.setText(String.valueOf(bill.order));
            billNameText.setText(bill.title);
            // money is held in cents and divided by 100 as a float, so 1250 shows as 12.5元 and
            // 1200 as 12.0元.
            moneyText.setText("花费金额：" + String.valueOf(bill.money / 100.0F) + "元");
            descText.setText(bill.desc);

            if (bill.pics != null) {
                int imageSize = bill.pics.size();

                // Only the first picture is drawn, and the tip is visible only when there is more
                // than one. With an empty or null list, no image is loaded and the tip is hidden.
                if (imageSize > 0) {
                    ImageLoader.displayFileWithSize(photoView,
                            photoView.getLayoutParams().width,
                            photoView.getLayoutParams().height,
                            bill.pics.get(0));

                    if (imageSize <= 1) {
                        photoTipText.setVisibility(View.GONE);
                    } else {
                        photoTipText.setVisibility(View.VISIBLE);
                    }
                } else {
                    photoTipText.setVisibility(View.GONE);
                }
            } else {
                photoTipText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_photo:
                // Each picture becomes a PhotoData, in list order, with the bill's create_time_s
                // and fixed zero values. The whole list goes to the photo browser, so an empty
                // pics list opens it with no photos.
                if (bill != null && bill.pics != null) {
                    ArrayList<PhotoData> photos = new ArrayList<>();
                    for (int i = 0; i < bill.pics.size(); i++) {
                        photos.add(new PhotoData(bill.pics.get(i), 0, 0, "0", bill.create_time_s, 0));
                    }
                    AppNavigator.openPhotoBrowser(getActivity(), photos);
                }
                break;
        }
    }
}
