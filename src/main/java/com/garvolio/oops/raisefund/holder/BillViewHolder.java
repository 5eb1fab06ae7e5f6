/*
 * Base bill row that writes a BillInfo's order number, title and amount into three text views and
 * keeps the bound bill for getBill; BillDeleteViewHolder extends it and adds the ids needed for
 * deletion.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.pojo.BillInfo;

public class BillViewHolder extends BaseViewHolder {
    private TextView orderText;
    private TextView moneyText;
    private TextView titleText;
    private BillInfo bill;


    /**
     * Returns null until a BillInfo has been bound.
     */
    public final BillInfo getBill() {
        return this.bill;
    }


    public BillViewHolder(View view) {
        super(view);
        this.orderText = (TextView) view.findViewById(R.id.txt_order);
        this.titleText = (TextView) view.findViewById(R.id.txt_bill_name);
        this.moneyText = (TextView) view.findViewById(R.id.txt_money);
    }

    @Override
    public void bindData(Object dataObj, int position) {
        if (dataObj instanceof BillInfo) {
            this.bill = (BillInfo) dataObj;
            // The bound position is written back into the BillInfo itself, so the data object
            // carries the same order number that is displayed.
            this.bill.order = position;
            orderText.setText(String.valueOf(this.bill.order));
            titleText.setText(bill.title);
            // money is divided by 100 for display, so 1250 shows as 花费金额：12.5元.
            moneyText.setText("花费金额：" + String.valueOf(this.bill.money / 100f) + "元");
        }
    }
}
