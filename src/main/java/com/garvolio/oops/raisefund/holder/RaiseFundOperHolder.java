/*
 * Management row that adds project operations below the content shown by RaiseManagerHolder. The
 * parent's bindData fills the content first. Then the operation view receives the project's group
 * id, project id, status, the row position given through setPosition and the fragment given
 * through setFragment.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;
import com.garvolio.oops.raisefund.ui.RaiseFundItemOperView;

/**
 * 管理项目操作
 */
public final class RaiseFundOperHolder extends RaiseManagerHolder {
    private RaiseFundItemOperView operView;

    /**
     * Set through setPosition and passed to the operation view. The position argument of bindData
     * is not used for this.
     */
    private int position;
    private BaseFragment fragment;

    public final void setPosition(int p) {
        this.position = p;
    }

    public RaiseFundOperHolder(View itemView) {
        super(itemView);
        operView = (RaiseFundItemOperView) itemView.findViewById(R.id.item_oper);
    }

    public final void setFragment(BaseFragment f) {
        this.fragment = f;
    }

    @Override
    public final void bindData(Object data, int position) {
        // Runs first, so the content view is filled even when the operation view is then skipped.
        super.bindData(data, position);

        if (data == null || !(data instanceof RaiseFundInfo)) return;
        RaiseFundInfo info = (RaiseFundInfo) data;

        operView.bindState(info.gid, info.rid, info.status, this.position);
        // The fragment is passed on at bind time, so setFragment must be called before bindData
        // for the operation view to receive it.
        operView.setSrcFragment(fragment);
    }
}
