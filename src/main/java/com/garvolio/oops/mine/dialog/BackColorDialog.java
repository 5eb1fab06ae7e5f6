/*
 * Bottom sheet that lets the user pick a profile background color from six fixed entries shown in
 * a single horizontal row. setBackColor should be called before the body is created, so the
 * current color can be matched and marked with a check. Tapping a different entry shows a
 * cancelable progress dialog and sends the color through AccountApi.setProfile. On success the
 * color is written to the account user and saved, broadcast as event 20004, the list is redrawn
 * and the sheet is dismissed. Each bound row fades in and springs up from below.
 */
package com.garvolio.oops.mine.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.dialog.BottomSheetDialog;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.share.ShareCallback;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class BackColorDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Handle of the pending setProfile request, kept so that cancelling the progress dialog can
     * also cancel the request.
     */
    RequestHandle requestHandle;
    MaterialDialog progressDialog;
    /**
     * Entry whose colorValue equals the current color. ColorViewHolder reads it to draw the check
     * mark, and the click listener reads it to ignore taps on that entry.
     */
    ColorItem selectedItem;

    private ArrayList<TypedItem> colorItems;
    /**
     * Color string given through setBackColor and compared with each ColorItem.colorValue using
     * equals.
     */
    private String backColor;

    private ShareCallback shareInfo;

    private RecyclerView colorList;

    ColorAdapter colorAdapter;

    public static BackColorDialog newInstance() {
        return new BackColorDialog();
    }

    OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public final void onItemClick(BaseViewHolder holder, int position) {
            final ColorItem item = ((ColorViewHolder) holder).item;

            // Tapping the color that is already selected does nothing: no dialog opens and no
            // request is sent.
            if (selectedItem != null && selectedItem.colorValue.equals(item.colorValue)) {
                return ;
            }

            // The indeterminate progress dialog can be dismissed with back or by touching outside
            // it, and either way triggers the cancel listener below.
            progressDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                    .content(AppRuntime.getResString(R.string.account_modify_wait_tips))
                    .cancelable(true)
                    .canceledOnTouchOutside(true)
                    .progress(true, 0)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (requestHandle != null) {
                                requestHandle.cancel(true);
                            }

                            // Clearing the reference means a later onFinish will not try to
                            // dismiss a dialog that is already gone.
                            progressDialog = null;
                        }
                    })).show();

            try {
                // Only the fifth argument carries a value, the chosen colorValue; the others are
                // null or 0.
                requestHandle = AccountApi.setProfile(null, null, null, null, item.colorValue, 0, 0, new JsonHttpHandler<ProfileSet>() {
                    @Override
                    public void onOk(ProfileSet obj) {
                        // onFinish below dismisses the progress dialog only when this flag is
                        // true.
                        isTerminateNextProgress = true;

                        // selectedItem is updated before the list refresh, so rebinding moves the
                        // check mark to the new entry.
                        selectedItem = item;

                        AccountManager.getInstance().getUser().back_color = item.colorValue;
                        AccountManager.getInstance().saveUser(false);

                        // 通知背景颜色已修改
                        EventBus.getInstance().post(20004, item.colorValue);

                        // The refresh is posted with runOnUiThread, so it runs on the main thread
                        // whichever thread onOk runs on.
                        BackColorDialog.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新列表的选中状态
                                colorAdapter.notifyDataSetChanged();
                            }
                        });

                        BackColorDialog.this.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (isTerminateNextProgress) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                LogHub.enableTrees();
            }
        }
    };

    @Override
    public final void onClick(View v) {
        // Only the cancel image is handled; clicks with any other id are ignored.
        switch (v.getId()) {
            case R.id.imgCancel:
                dismiss();
                break;
        }
    }

    @Override
    protected final View createBody(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.user_backcolor_dialog, container);

        colorList = (RecyclerView) v.findViewById(R.id.recBackColor);
        colorAdapter = new ColorAdapter(getActivity());
        ArrayList<TypedItem> list = new ArrayList<>();
        // All six entries use type 1, and ColorAdapter ignores viewType, so every row gets a
        // ColorViewHolder. Each entry pairs a shape drawable with a string resource that becomes
        // its colorValue.
        list.add(new TypedItem(1, new ColorItem(R.drawable.user_backcolor_shape1, AppRuntime.getResString(R.string.user_backcolor_1))));
        list.add(new TypedItem(1, new ColorItem(R.drawable.user_backcolor_shape2, AppRuntime.getResString(R.string.user_backcolor_2))));
        list.add(new TypedItem(1, new ColorItem(R.drawable.user_backcolor_shape3, AppRuntime.getResString(R.string.user_backcolor_3))));
        list.add(new TypedItem(1, new ColorItem(R.drawable.user_backcolor_shape4, AppRuntime.getResString(R.string.user_backcolor_4))));
        list.add(new TypedItem(1, new ColorItem(R.drawable.user_backcolor_shape5, AppRuntime.getResString(R.string.user_backcolor_5))));
        list.add(new TypedItem(1, new ColorItem(R.drawable.user_backcolor_shape6, AppRuntime.getResString(R.string.user_backcolor_6))));

        int size = list.size();
        // The loop stops at the first entry equal to backColor. A null or unmatched backColor
        // leaves selectedItem unchanged, so no row shows a check.
        for (int i = 0; i < size; i++) {
            ColorItem item = (ColorItem) list.get(i).getData();
            if (item.colorValue.equals(backColor)) {
                selectedItem = item;
                break;
            }
        }

        colorItems = list;

        colorAdapter.setItems(colorItems);
        colorAdapter.setOnItemClickListener(itemListener);


        int itemWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.user_backcolor_item_width);
        // The minimum width is the item width times the entry count. For example, a 50px item
        // width with 6 entries gives 300px.
        colorList.setMinimumWidth(itemWidth * colorItems.size());

        // A grid with a span count of 1 in horizontal orientation lays the items out as one
        // horizontally scrolling row.
        colorList.setLayoutManager(new GridLayoutManager(
                getActivity(), 1, GridLayoutManager.HORIZONTAL, false));

        colorList.setAdapter(colorAdapter);
        return v;
    }

    public final void setBackColor(String backColor, ShareCallback shareCallback) {
        this.backColor = backColor;
        this.shareInfo = shareCallback;

    }

    public final class ColorItem {
        public String colorValue;
        public int drawableRes;

        /**
         * The argument order is drawable first and color string second.
         */
        ColorItem(int drawableRes, String colorValue) {
            this.drawableRes = drawableRes;
            this.colorValue = colorValue;
        }
    }

    final class ColorViewHolder extends BaseViewHolder {
        private ImageView colorView;
        public ColorItem  item;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.imgColor);
        }

        @Override
        public final void bindData(Object data, int index) {
            // Data that is not a ColorItem is skipped, leaving the view and item as they were.
            if (data == null || !(data instanceof ColorItem)) {
                return ;
            }

            this.item = (ColorItem) data;
            colorView.setBackgroundResource(item.drawableRes);

            if (selectedItem != null && selectedItem.colorValue.equals(item.colorValue)) {
                colorView.setImageResource(R.drawable.global_selected_w);
                colorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                // Clearing the image makes sure a recycled view does not keep the check mark from
                // another entry.
                colorView.setImageResource(0);
            }
        }
    }

    final class ColorAdapter extends MultiTypeAdapter {
        /**
         * One spring system is shared by all rows bound by this adapter.
         */
        SpringSystem springSystem = SpringSystem.create();

        public ColorAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.user_backcolor_grid_item, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(final BaseViewHolder holder, int index) {
            // The superclass binds the data first; the view is then reset to invisible and pushed
            // down 300 px before the animation starts.
            super.onBindViewHolder(holder, index);
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.rootView, 0.0f);
            com.nineoldandroids.view.ViewHelper.setTranslationY(holder.rootView, 300.0f);

            // 弹簧动画: 条目从下方弹入
            final Spring spring = springSystem.createSpring().setSpringConfig(com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(10.0, 15.0)).addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring currentSpring) {
                    // mapRange is called with bounds 500 and 0 to turn the spring value into a
                    // translation. As the spring heads toward its end value of 1, the row moves up
                    // toward 0.
                    float value = mapRange((float) currentSpring.getCurrentValue(), 500.0f, 0.0f);
                    com.nineoldandroids.view.ViewHelper.setTranslationY(holder.rootView, value);
                }
            });

            ValueAnimator valueAnimator = ObjectAnimator.ofFloat(new float[]{0.0f, 1.0f});
            valueAnimator.setDuration(200L);
            // The start is staggered by 30 ms per position: row 0 starts at once and row 3 after
            // 90 ms.
            valueAnimator.setStartDelay((long) (holder.getItemPosition() * 30));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float alpha = (Float) animation.getAnimatedValue();
                    holder.rootView.setAlpha(alpha);
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // The spring is released when the fade begins, so the slide and the fade start
                    // together after the delay.
                    spring.setEndValue(1.0);
                }
            });

            valueAnimator.start();
        }
    }
}
