/*
 * Screen for publishing a spending bill: the user enters a purpose, an amount and a description,
 * and picks up to nine receipt photos. photoItems backs the photo grid. It holds type 1 items with
 * image paths, followed, while there is room, by one type 0 item that opens the picker. On submit,
 * the inputs are checked, the type 1 paths go into photoUrls and uploadPhotos runs. submitRequest
 * then sends the record, and uploadCallback posts event 140003 and closes the page. Event 140002
 * removes a photo that was deleted in preview.
 */
package com.garvolio.oops.raisefund.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.raisefund.BaseUploadSwipeFragment;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.adapter.RaiseFundAdapter;
import com.garvolio.oops.raisefund.holder.BillPhotoAddViewHolder;
import com.garvolio.oops.raisefund.ui.AdaptiveGridLayoutManager;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class BillAddFragment extends BaseUploadSwipeFragment implements View.OnClickListener,
        OnItemClickListener{

    /**
     * 标题栏
     */
    private TitleBar titleBar;

    /**
     * 提交按钮
     */
    private Button submitButton;

    /**
     * 资金用途
     */
    private MaterialEditText titleEdit;

    /**
     * 花费金额
     */
    private MaterialEditText moneyEdit;

    /**
     * 使用详细说明
     */
    private MaterialEditText descEdit;

    /**
     * 应援目标id
     */
    private int raiseFundRid;

    /**
     * 图片容器
     */
    private RecyclerView photoRecycler;

    /**
     * 图片容器适配器
     */
    private RaiseFundAdapter photoAdapter;

    /**
     * 图片项
     */
    private List<TypedItem> photoItems;

    /**
     * 支出金额
     */
    private float money;

    /**
     * 添加记录监听
     */
    JsonHttpHandler<Resp> uploadCallback = new JsonHttpHandler<Resp>() {
        // Event 140003 is posted before the page is closed. The close goes through runOnUiThread,
        // so it runs on the UI thread.
        @Override
        public void onOk(Resp response) {
            // 140003: 票据添加成功事件
            EventBus.getInstance().post(140003, null);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePage();
                }
            });

            ToastBuilder.with(getActivity()).setText("票据添加成功").show();
        }

        // dismissProgress sits in onFinish, not in onOk, so it is tied to the end of the request
        // rather than to success alone.
        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgress();
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_add_bill_layout, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.title_bar);
        submitButton = (Button) findViewInFragment(R.id.submit);
        titleEdit = (MaterialEditText) findViewInFragment(R.id.mdt_title);
        moneyEdit = (MaterialEditText) findViewInFragment(R.id.mdt_money);
        descEdit = (MaterialEditText) findViewInFragment(R.id.met_desc);
        photoRecycler = (RecyclerView) findViewInFragment(R.id.photoContainer);
        photoRecycler.setHasFixedSize(true);
    }

    @Override
    public void initViews() {
        titleBar.setTitleText("发布公示票据");

        // The grid has three columns, so the nine-item cap fills at most three rows.
        AdaptiveGridLayoutManager staggeredGridLayoutManager = new AdaptiveGridLayoutManager(getActivity(), 3);
        photoRecycler.setLayoutManager(staggeredGridLayoutManager);

        // 初始化photoItems，类型0为添加图片项
        photoItems = new ArrayList<>();
        // The list starts with only the add item, so size 1 means no photos yet. Submit requires
        // more than one item.
        photoItems.add(new TypedItem(Integer.valueOf(0)));

        // The first call attaches the adapter to the grid.
        onTabReset();

        // 140002: 预览中删除图片事件
        EventBus.getInstance().register(140002, resultListener);
    }

    @Override
    public void bindViews() {
        // raiseFundRid defaults to 0 when the extra is missing, and submitRequest sends it as it
        // is.
        raiseFundRid = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, pairing the registration made in initViews.
        EventBus.getInstance().unregister(resultListener);
        super.onDestroyView();
    }

    @Override
    public void setListeners() {
        submitButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onItemClick(BaseViewHolder vh, int position) {
        // Only the add item opens the picker, and only while the list has at most nine items. The
        // third argument is size minus one, e.g. 3 with four items (three photos plus the add
        // item).
        if (vh instanceof BillPhotoAddViewHolder) {
            if (photoItems.size() <= 9) {
                AppNavigator.startChoosePhotoLimited(BillAddFragment.this,
                        101, photoItems.size() - 1);
            } else {
                ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(
                        R.string.photo_choose_over_limit_tips)).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked path becomes a type 1 item inserted just before the last item, which keeps
        // the add item at the end. When the list grows past nine, its last item is removed. For
        // example, with eight photos plus the add item, a ninth photo makes ten items, and the add
        // item is dropped, leaving nine photos.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Extract photoList item.
                ArrayList<String> imagePaths = data.getStringArrayListExtra("pick_images");
                if (photoItems != null && photoItems.size() > 0) {
                    int maxCount = imagePaths.size();
                    for (int i = 0; i < maxCount; i++) {
                        TypedItem typedItem = new TypedItem(1, imagePaths.get(i));
                        photoItems.add(photoItems.size() - 1, typedItem);
                        if (photoItems.size() > 9) {
                            photoItems.remove(photoItems.size() - 1);
                        }
                    }
                }

                // The grid is laid out again and the adapter refreshed, because the list changed
                // in place.
                photoRecycler.requestLayout();
                onTabReset();
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    LogHub.uprootAll();
                }
            }
        }
    }

    /**
     * Creates the adapter once and hands it photoItems on the first call. Later calls only notify
     * the adapter after photoItems has been changed in place.
     */
    private void onTabReset() {
        if (photoAdapter == null) {
            photoAdapter = new RaiseFundAdapter(getActivity());
            //set PostList onItemClickListener.
            photoAdapter.setOnItemClickListener(this);
        }
        if (photoRecycler.getAdapter() == null) {
            photoAdapter.setItems(photoItems);
            photoRecycler.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Time of the last accepted submit tap, used to ignore taps that come within two seconds of
     * it.
     */
    private long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Taps less than 2000 ms after the last accepted one are ignored. An accepted tap
                // records its time before validating, so a tap rejected for missing input still
                // starts a new two-second window.
                if ((System.currentTimeMillis() - lastClickTime) > 2000L) {
                    lastClickTime = System.currentTimeMillis();

                    if (StringUtils.isBlank(titleEdit.getEditableText().toString())) {
                        ToastBuilder.with(getActivity()).setText("资金用途不可为空").show();
                    } else if (StringUtils.isBlank(moneyEdit.getEditableText().toString())) {
                        ToastBuilder.with(getActivity()).setText("应援费用不可为空").show();
                    } else if (StringUtils.isBlank(descEdit.getEditableText().toString())) {
                        ToastBuilder.with(getActivity()).setText("票据使用详细说明不可为空").show();
                    } else {
                        // More than one item means at least one photo besides the add item. The
                        // amount is kept in cents, e.g. "12.5" becomes 1250.0, and stays in money
                        // for submitRequest, which runs after the upload.
                        if (photoItems != null && photoItems.size() > 1) {
                            try {
                                money = Float.parseFloat(moneyEdit.getEditableText().toString()) * 100;
                            } catch (NumberFormatException ex) {
                                ToastBuilder.with(getActivity()).setText("应援费用不可为空").show();
                                return;
                            }

                            // photoUrls is refilled from scratch with only the type 1 paths, in
                            // grid order, before uploadPhotos is called.
                            if (photoUrls != null) {
                                photoUrls.clear();
                            }
                            for (TypedItem typedItem : photoItems) {
                                if (typedItem.getItemType() == 1) {
                                    photoUrls.add((String) typedItem.getData());
                                }
                            }

                            uploadPhotos();
                        } else {
                            ToastBuilder.with(getActivity()).setText("请上传票据图片").show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Splits uploadUrl on commas, e.g. "a,b" becomes [a, b]. It sends the cents amount saved in
     * onClick and the title and description as they read at this point.
     */
    @Override
    public void submitRequest(String uploadUrl) {
        List<String> picsUrl = new ArrayList<>();
        for (String s : uploadUrl.split(",")) {
            picsUrl.add(s);
        }

        RaiseFundApi.addRecord(raiseFundRid, money, titleEdit.getEditableText().toString(),
                descEdit.getEditableText().toString(), picsUrl, uploadCallback);
    }

    /**
     * 预览中删除图片后，移除对应图片项并按需恢复添加图片项
     */
    EventReceiver resultListener = new EventReceiver() {

        @Override
        public int onEvent(int id, final Object data) {
            if (id == 140002) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Integer index is checked against photoItems before removal. The list
                        // is changed on the UI thread, where the grid is refreshed as well.
                        if (data instanceof Integer) {
                            Integer index = (Integer) data;
                            if (index >= 0 && index < photoItems.size()) {
                                photoItems.remove((int) index);

                                // A size of 8 after a removal is the case where the add item may
                                // be missing: nine photos without an add item drop to eight, and
                                // one add item is appended at the end. If an add item is present,
                                // needAdd becomes true and nothing is added.
                                if (photoItems.size() == 8) {
                                    boolean needAdd = false;
                                    for (TypedItem item : photoItems) {
                                        if (item.getItemType() == 0) {
                                            needAdd = true;
                                        }
                                    }
                                    if (!needAdd) {
                                        photoItems.add(photoItems.size(), new TypedItem(Integer.valueOf(0)));
                                    }
                                }
                            }
                            // The adapter is refreshed for any Integer payload, even when the
                            // index was out of range.
                            onTabReset();
                        }
                    }
                });
            }
            // Returns 0 for every event.
            return 0;
        }
    };
}
