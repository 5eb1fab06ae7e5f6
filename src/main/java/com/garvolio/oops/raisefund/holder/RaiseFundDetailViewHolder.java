/*
 * Header row of the fund detail screen: it passes the fund from a RaiseFundDetailAcquire to the
 * content view and the praise view, and sets the bill-records caption according to whether any
 * bills exist. The RaiseFundListener is attached to the praise view once, in the constructor, so
 * every later bind reuses it.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.callback.RaiseFundListener;
import com.garvolio.oops.raisefund.pojo.ContributorList;
import com.garvolio.oops.raisefund.pojo.RaiseFundDetailAcquire;
import com.garvolio.oops.raisefund.ui.RaiseFundDetailContentView;
import com.garvolio.oops.raisefund.ui.RaiseFundPraiseView;

public final class RaiseFundDetailViewHolder extends BaseViewHolder {
    private RaiseFundDetailContentView detailView;
    private RaiseFundPraiseView praiseView;
    private TextView recordsText;

    /**
     * 绑定监听事件
     */
    public RaiseFundDetailViewHolder(View view, RaiseFundListener listener) {
        super(view);
        this.detailView = (RaiseFundDetailContentView) view.findViewById(R.id.detail_content_view);
        this.praiseView = (RaiseFundPraiseView) view.findViewById(R.id.praise_contributors_view);
        this.recordsText = (TextView) view.findViewById(R.id.txt_bills_record);
        this.praiseView.setListener(listener);
    }

    @Override
    public final void bindData(Object dataObj, int position) {
        if (dataObj instanceof RaiseFundDetailAcquire) {
            RaiseFundDetailAcquire raiseFundDetailAcquire = (RaiseFundDetailAcquire) dataObj;
            // Without raise, the content and praise views are not updated and keep their earlier
            // data, but the caption below is still set.
            if (raiseFundDetailAcquire.raise != null) {
                this.detailView.setData(raiseFundDetailAcquire.raise);
                ContributorList raiseUserList = raiseFundDetailAcquire.raiseUserList;
                // The praise view receives the fund's group id, fund id and praise value.
                this.praiseView.setPraiseData(raiseFundDetailAcquire.raise.gid, raiseFundDetailAcquire.raise.rid, raiseFundDetailAcquire.raise.praise);
            }
            // A null bill list and an empty one both give 暂无票据记录; one or more bills give 公开票据记录.
            if (raiseFundDetailAcquire.raiseBillList == null || raiseFundDetailAcquire.raiseBillList.size() <= 0) {
                this.recordsText.setText("暂无票据记录");
            } else {
                this.recordsText.setText("公开票据记录");
            }
        }
    }
}
