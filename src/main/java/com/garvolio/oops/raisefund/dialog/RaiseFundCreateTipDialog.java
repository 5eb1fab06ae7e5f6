/*
 * Full-screen tip dialog that shows the content of a RaiseFundPrompt passed as the request's
 * parcelable data, and that closes when the OK button or the tip area is tapped.
 */
package com.garvolio.oops.raisefund.dialog;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.FullDialogFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.pojo.RaiseFundPrompt;

public class RaiseFundCreateTipDialog extends FullDialogFragment implements View.OnClickListener {

    /**
     * 提示布局
     */
    private View tipLayout;

    /**
     * 知道了
     */
    private Button okButton;

    /**
     * 提示内容
     */
    private TextView tipContentText;

    /**
     * 提示实体对象
     */
    private RaiseFundPrompt prompt;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_raise_fund_create_tip, container, false);
    }

    @Override
    public void findViews() {
        tipLayout = findViewInFragment(R.id.tip_layout);
        okButton = (Button) findViewInFragment(R.id.btn_ok);
        tipContentText = (TextView) findViewInFragment(R.id.txt_tip_content);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindViews() {
        // A parcelable of any other type is ignored. prompt then stays null, and the content view
        // keeps its layout text, as it also does when the content is blank.
        Parcelable p = delegate.getRequest().getParcelableData(RaiseFundCreateTipDialog.class.getClassLoader());
        if (p instanceof RaiseFundPrompt) {
            prompt = (RaiseFundPrompt) p;
        }
        if (prompt != null && StringUtils.isNotBlank(prompt.content)) {
            tipContentText.setText(prompt.content);
        }

    }

    @Override
    public void setListeners() {
        okButton.setOnClickListener(new DelegatingClickListener(this));
        tipLayout.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * The view id is not checked, so the OK button and the tip layout both close the page.
     */
    @Override
    public void onClick(View v) {
        closePage();
    }
}
