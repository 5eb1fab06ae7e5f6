/*
 * Empty-state panel for fundraising results. getLayoutId names the layout to inflate, and
 * initViews looks up the tip text and the create button and routes the button's clicks to this
 * view through a DelegatingClickListener. A listener set with setOnCreateListener is stored in a
 * field and replaces any earlier one.
 */
package com.garvolio.oops.raisefund.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;

public class NoneResultView extends CustomBaseViewRelative implements View.OnClickListener {
    private Button createButton;
    private TextView tipText;
    private OnCreateListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.raise_fund_none_result;
    }

    @Override
    protected final void initViews() {
        tipText = (TextView) findViewById(R.id.tip_none_result);
        createButton = (Button) findViewById(R.id.btn_create);
        // Clicks reach onClick below through the wrapping DelegatingClickListener, not directly.
        createButton.setOnClickListener(new DelegatingClickListener(this));
    }

    public void setOnCreateListener(OnCreateListener onCreateListener) {
        this.listener = onCreateListener;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    protected NoneResultView() {
        super(null);
    }

    public interface OnCreateListener {
    }
}
