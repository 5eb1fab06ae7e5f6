/*
 * Lets the user email a fund's records. bindData stores the fund id, passed in as an Integer, and
 * the export button checks the typed address before calling RaiseFundApi.exportRecords. A blank
 * address, or one the regex validator rejects, only shows a toast. A response that reaches onOk
 * shows a success toast through exportCallback.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;
import android.widget.Button;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.rengwuxian.materialedittext.MaterialEditText;

public final class BillExportViewHolder extends BaseViewHolder implements View.OnClickListener {
    private Button exportButton;
    private MaterialEditText emailInput;
    private int raiseId;

    public BillExportViewHolder(View itemView) {
        super(itemView);
        this.exportButton = (Button) itemView.findViewById(R.id.btn_export);
        this.emailInput = (MaterialEditText) itemView.findViewById(R.id.edt_export);
        // 邮箱格式校验
        this.emailInput.addValidator(new com.rengwuxian.materialedittext.validation.RegexpValidator("", "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"));
        this.exportButton.setOnClickListener(this);
    }

    @Override
    public final void bindData(Object dataObj, int position) {
        // Any other object leaves raiseId unchanged, so the export uses the last fund id bound, or
        // 0 if none was bound.
        if (dataObj instanceof Integer) {
            this.raiseId = ((Integer) dataObj).intValue();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_export:
                // The blank check runs first, so an empty field gets its own message before
                // validate() is tried.
                if (StringUtils.isBlank(this.emailInput.getEditableText().toString())) {
                    ToastBuilder.with(AppRuntime.getAppContext()).setText("邮箱不可为空奥~").show();
                    return;
                } else if (!this.emailInput.validate()) {
                    ToastBuilder.with(AppRuntime.getAppContext()).setText("请输入正确的邮箱").show();
                    return;
                } else {
                    // The returned RequestHandle is not kept by this holder.
                    RaiseFundApi.exportRecords(raiseId, emailInput.getEditableText().toString(),exportCallback);
                    return;
                }
        }
    }


    /**
     * Only onOk is overridden here; any other outcome is left to JsonHttpHandler's own handling.
     */
    JsonHttpHandler<Resp> exportCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp resp) {
            ToastBuilder.with(AppRuntime.getAppContext()).setText("导出记录成功").show();
        }
    };

}
