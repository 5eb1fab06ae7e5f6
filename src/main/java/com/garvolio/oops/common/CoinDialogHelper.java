/*
 * Shows a dialog that lets a logged-in user pick a coin amount for an item and sends that reward
 * to the server. The enum's single constant is the shared entry point. showCoinDialogWithCallback
 * sends logged-out users to the login screen. Otherwise it fills a CoinAdapter with the amounts
 * from the post_coin string array and hands it to a MaterialDialog wrapped by DialogBuilder. When
 * the positive button is pressed, the adapter's current choice is sent through
 * PostNewsApi.rewardPost. On a server response the code posts a PostReward event when dm_error is
 * 0, then calls the optional listener.
 */
package com.garvolio.oops.common;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.model.PostReward;
import com.garvolio.oops.postandnews.PostNewsApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打赏弹出框
 */
public enum CoinDialogHelper {

    INSTANCE;

    /**
     * Lists the coin amounts as rows and remembers which single row is chosen. selectedIndex
     * starts at 0, so the first amount is chosen until a row is tapped.
     */
    final class CoinAdapter extends MultiTypeAdapter {
        private List<TypedItem> coinOptions;
        private int selectedIndex = 0;

        public CoinAdapter(Context context) {
            super(context);

            // Each array entry becomes an item of view type 0 whose data is the amount as text.
            // getSelectedCoins later parses that text, so every entry must be a plain integer
            // string or parseInt throws NumberFormatException.
            List<String> options = Arrays.asList(context.getResources().getStringArray(R.array.post_coin));
            coinOptions = new ArrayList<>();
            for (String option : options) {
                coinOptions.add(new TypedItem(0, option));
            }
            setItems(coinOptions);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.post_coins_layout, parent, false);
            CoinViewHolder holder = new CoinViewHolder(view);
            return holder;
        }

        /**
         * Parses the amount at selectedIndex; for example, entries "1", "5", "10" with row 2
         * chosen give 10. An empty array would make get(0) throw IndexOutOfBoundsException.
         */
        public int getSelectedCoins() {
            return Integer.parseInt((String) coinOptions.get(selectedIndex).getData());
        }

        /**
         * Binds one amount row and turns taps on the whole row into a selection change.
         */
        final class CoinViewHolder extends BaseViewHolder implements View.OnClickListener {
            public TextView beforeText;
            public TextView afterText;
            public ImageView checkIcon;

            public CoinViewHolder(View itemView) {
                super(itemView);
                beforeText = (TextView) itemView.findViewById(R.id.txtBefor);
                afterText = (TextView) itemView.findViewById(R.id.txtAfter);
                checkIcon = (ImageView) itemView.findViewById(R.id.imgChoose);
                itemView.setOnClickListener(this);
            }

            @Override
            public final void bindData(Object data, int position) {
                // Items hold the amount string, shown as "X5" on the left and "5 偶币" on the right
                // for an amount of 5; other data leaves the row untouched.
                if (data instanceof String) {
                    String amount = (String) data;
                    beforeText.setText("X" + amount);
                    afterText.setText(amount + " 偶币");
                    // Only the chosen row shows the check mark. INVISIBLE keeps the icon's space,
                    // so rows don't shift when the choice moves.
                    if (selectedIndex == position) {
                        checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        checkIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public final void onClick(View v) {
                // A full rebind is needed because the previously chosen row must hide its check
                // mark as well as this row showing it.
                selectedIndex = getAdapterPosition();
                CoinAdapter.this.notifyDataSetChanged();
            }
        }
    }



    /**
     * Same as showCoinDialogWithCallback with no listener.
     */
    public final void showCoinDialog(Context context, final int id, final int type) {
        showCoinDialogWithCallback(context, id, type, null);
    }

    public final void showCoinDialogWithCallback(Context context, final int id, final int type, final CoinSelectListener callback) {
        // Logged-out users get the login screen and no dialog. In that case context must be an
        // Activity, or the cast throws ClassCastException.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin((Activity) context);
            return;
        }

        // A fresh adapter per dialog, so each dialog opens with the first amount chosen.
        final CoinAdapter adapter = new CoinAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DialogBuilder builder = DialogBuilder.create(
                new MaterialDialog.Builder(context).adapter(adapter, layoutManager)
                .positiveText(R.string.coin_choose)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        // Read when the button is pressed, so the amount is whichever row is
                        // chosen at that moment.
                        final int coins = adapter.getSelectedCoins();
                        final int rewardType = type;
                        PostNewsApi.rewardPost(id, type, coins, new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp resp) {
                                // Event 70008 with id, type and coins is posted only when dm_error
                                // is 0. The listener below is called for every response reaching
                                // onOk, whatever dm_error is.
                                if (resp.dm_error == 0) {
                                    EventBus.getInstance().post(70008, new PostReward(id, rewardType, coins));
                                }
                                if (callback != null) {
                                    callback.onCoinSelected(coins);
                                }
                            }

                            @Override
                            public void onFinish() {
                                new StringBuilder("samLee ---").append(getResponseStr());
                                LogHub.view();
                            }
                        });
                    }
                }));

        builder.show();
    }

    /**
     * 打赏弹窗监听回调
     */
    public interface CoinSelectListener {
        void onCoinSelected(int coin);
    }
}
