/*
 * Binds one goods entry of a manager list into a row showing the name, order count, income, end
 * time, status image and two action buttons. bindData stores the item, formats its fields, then
 * turns the item's status code into an ActionState and pushes that onto the two button views. The
 * row click and every button listener read the stored item through hasItem, so they act on
 * whichever item was bound last. Delete and stop first ask for confirmation, then call GoodsApi
 * and report success over the EventBus instead of updating the row themselves.
 */
package com.garvolio.oops.goods.manager;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.goods.GoodsApi;
import com.garvolio.oops.goods.model.GoodsManagerItem;
import com.garvolio.oops.goods.model.GoodsSellStopEvent;
import com.garvolio.oops.goods.model.GoodsSellStopResponse;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class GoodsManagerViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView nameView;
    private TextView incomeView;
    private TextView purchaseNumView;
    private TextView deadlineView;
    private SimpleDraweeView statusImageView;
    private TextView leftActionView;
    private TextView rightActionView;
    /**
     * Created once per holder and reused on every bind; the deadline is shown to the minute in the
     * device's default time zone.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;

    /**
     * Last bound entry, null until the first bind with a GoodsManagerItem, which is the case
     * hasItem guards against.
     */
    private GoodsManagerItem item;
    /**
     * Replaced on every bind by buildActionState; the instance made in the constructor matters
     * only before the first bind.
     */
    private ActionState actionState;

    /**
     * Holds the text, enabled flag and click listener of the left and right buttons;
     * buildActionState fills it and updateActionView reads it.
     */
    public final class ActionState {
        public ActionState() {
            left = new ButtonState();
            right = new ButtonState();
        }

        /**
         * Fields start as null, false and null, so a side the switch leaves unset shows no text,
         * is disabled and has no listener.
         */
        final class ButtonState {
            public String text;
            public boolean enabled;
            public View.OnClickListener listener;
        }

        public ButtonState left;
        public ButtonState right;
    }

    /**
     * Looks up the child views once so each bind only sets values on them.
     */
    public GoodsManagerViewHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.goodsName);
        incomeView = (TextView) view.findViewById(R.id.goodsIncome);
        purchaseNumView = (TextView) view.findViewById(R.id.goodsPurchaseNum);
        deadlineView = (TextView) view.findViewById(R.id.goodsDeadline);
        statusImageView = (SimpleDraweeView) view.findViewById(R.id.goodsStatusImage);
        leftActionView = (TextView) view.findViewById(R.id.goodsActionLeft);
        rightActionView = (TextView) view.findViewById(R.id.goodsActionRight);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        calendar = Calendar.getInstance();
        actionState = new ActionState();

        // A tap on the whole row opens the goods detail; the two action views get their own
        // listeners in updateActionView.
        view.setOnClickListener(this);
    }

    @Override
    public void bindData(Object itemData, int position) {
        // Any other data type is ignored, so the views and the stored item from the previous bind
        // stay as they were.
        if (itemData instanceof GoodsManagerItem) {
            item = (GoodsManagerItem) itemData;

            nameView.setText(item.name);
            purchaseNumView.setText(String.format("已订购: %d笔", item.purchaseNum));
            // Income is stored in hundredths, so 1250 shows as 12.5; the ternary mixes 0 with a
            // floating value, so a zero or negative income prints as 0.0.
            incomeView.setText("收入: " + (item.income <= 0 ? 0 : item.income / 100.f) + "元");

            // deadline is read as epoch milliseconds, and the shared Calendar is reset to it
            // before formatting.
            calendar.setTimeInMillis(item.deadline);
            deadlineView.setText(String.format("结束时间：%s", dateFormat.format(calendar.getTime())));

            ImageLoader.displayFileAuto(statusImageView, item.statusImage);

            // The state must be rebuilt before updateActionView reads it, or a recycled row would
            // keep the buttons of its previous item.
            buildActionState(item.status);
            updateActionView();
        }
    }

    /**
     * Maps the status code to each button's text, enabled flag and listener. Codes 0 and 2 to 5
     * put the order button on the right, enabled with orderListener except under 0, and vary only
     * the left button; 3 alone enables withdrawal, 1 alone offers stopping the sale, and -1 alone
     * switches to delete and re-edit. A code outside -1..5 matches no case and leaves both buttons
     * blank and disabled.
     */
    private void buildActionState(int state) {
        // A fresh instance on each call keeps a text or listener from a previous status out of
        // this one.
        actionState = new ActionState();

        switch (state) {
            case -1:
                actionState.left.text = "删除";
                actionState.left.enabled = true;
                actionState.left.listener = deleteListener;
                actionState.right.text = "重新编辑";
                actionState.right.enabled = true;
                actionState.right.listener = editListener;
                break;
            // Same labels as status 2, but both buttons are disabled and have no listener.
            case 0:
                actionState.left.text = "提现";
                actionState.left.enabled = false;
                actionState.right.text = "订单管理";
                actionState.right.enabled = false;
                break;
            case 1:
                actionState.left.text = "终止售卖";
                actionState.left.enabled = true;
                actionState.left.listener = stopListener;
                actionState.right.text = "订单管理";
                actionState.right.enabled = true;
                actionState.right.listener = orderListener;
                break;
            case 2:
                actionState.left.text = "提现";
                actionState.left.enabled = false;
                actionState.right.text = "订单管理";
                actionState.right.enabled = true;
                actionState.right.listener = orderListener;
                break;
            case 3:
                actionState.left.text = "提现";
                actionState.left.enabled = true;
                actionState.left.listener = withdrawListener;
                actionState.right.text = "订单管理";
                actionState.right.enabled = true;
                actionState.right.listener = orderListener;
                break;
            case 4:
                actionState.left.text = "提现中";
                actionState.left.enabled = false;
                actionState.right.text = "订单管理";
                actionState.right.enabled = true;
                actionState.right.listener = orderListener;
                break;
            case 5:
                actionState.left.text = "已提现";
                actionState.left.enabled = false;
                actionState.right.text = "订单管理";
                actionState.right.enabled = true;
                actionState.right.listener = orderListener;
                break;
        }
    }

    /**
     * Copies the state onto both views; the null listener of an unset side clears whatever
     * listener the previous bind attached.
     */
    private void updateActionView() {
        leftActionView.setText(actionState.left.text);
        leftActionView.setEnabled(actionState.left.enabled);
        leftActionView.setOnClickListener(actionState.left.listener);

        rightActionView.setText(actionState.right.text);
        rightActionView.setEnabled(actionState.right.enabled);
        rightActionView.setOnClickListener(actionState.right.listener);
    }

    /**
     * Guard for every click path: on a null item it shows an error toast and returns false, so the
     * caller does nothing.
     */
    final boolean hasItem() {
        if (null == item) {
            ToastBuilder.with(itemView.getContext()).setText("商品信息异常，无法进行此操作").show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (hasItem()) {
            AppNavigator.openGroupGoodsDetail(itemView.getContext(), item.id);
        }
    }

    /**
     * The listener fields are set when the holder is constructed, before any bind, so
     * buildActionState never hands out a null listener for an enabled side.
     */
    View.OnClickListener orderListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (hasItem()) {
                AppNavigator.openGroupGoodsOrders(itemView.getContext(), item.id);
            }
        }
    };

    View.OnClickListener deleteListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (hasItem()) {
                // The id is copied before the dialog opens, so if the row is rebound while the
                // dialog is shown, the request still targets the item the user confirmed.
                final int id = item.id;
                MaterialDialog.Builder builder = new MaterialDialog.Builder(itemView.getContext())
                        .title("您确定删除此商品吗?")
                        .negativeText("取消")
                        .positiveText("确定")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                GoodsApi.deleteGoods(id, new JsonHttpHandler<Resp>() {
                                    @Override
                                    public void onOk(Resp response) {
                                        // Success needs both a non-null response and dm_error 0;
                                        // the row is left unchanged here, and only the deleted id
                                        // is posted under event code 150000 for its listeners.
                                        if (null != response && response.dm_error == 0) {
                                            EventBus.getInstance().post(150000, Integer.valueOf(id));
                                        } else {
                                            ToastBuilder.with(itemView.getContext()).setText("商品删除失败，请重试").show();
                                        }
                                    }

                                    // Both error flags return true on this handler, the same as in
                                    // the stop request below.
                                    @Override
                                    public boolean isAutoToastNetError() {
                                        return true;
                                    }

                                    @Override
                                    public boolean isAutoToastServerError() {
                                        return true;
                                    }
                                });
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        });

                DialogBuilder.create(builder).show();
            }
        }
    };

    /**
     * Re-editing passes the group id as well as the goods id.
     */
    View.OnClickListener editListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (hasItem()) {
                AppNavigator.openManagerGroupGoods(itemView.getContext(), item.gid, item.id);
            }
        }
    };

    /**
     * Withdrawal only opens another screen with the goods id; no request is sent from here.
     */
    View.OnClickListener withdrawListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (hasItem()) {
                AppNavigator.openGoodsDispatch(itemView.getContext(), item.id);
            }
        }
    };

    View.OnClickListener stopListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (hasItem()) {
                // Copied before the dialog for the same reason as in deleteListener.
                final int id = item.id;

                MaterialDialog.Builder builder = new MaterialDialog.Builder(itemView.getContext())
                        .title("您确定终止售卖此商品吗?")
                        .negativeText("取消")
                        .positiveText("确定")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);

                                GoodsApi.stopSell(id, new JsonHttpHandler<GoodsSellStopResponse>() {
                                    @Override
                                    public void onOk(GoodsSellStopResponse response) {
                                        // Here any non-null response counts as success, with no
                                        // dm_error check; its end time, status and status image
                                        // travel in the event posted under 150002, again leaving
                                        // the row for a listener to refresh.
                                        if (response != null) {
                                            GoodsSellStopEvent event = new GoodsSellStopEvent(id, response.endTime,
                                                    response.status, response.statusImage);
                                            EventBus.getInstance().post(150002, event);
                                        } else {
                                            ToastBuilder.with(itemView.getContext()).setText("终止商品失败，请重试").show();
                                        }
                                    }

                                    @Override
                                    public boolean isAutoToastServerError() {
                                        return true;
                                    }

                                    @Override
                                    public boolean isAutoToastNetError() {
                                        return true;
                                    }
                                });
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        });

                DialogBuilder.create(builder).show();
            }
        }
    };
}
