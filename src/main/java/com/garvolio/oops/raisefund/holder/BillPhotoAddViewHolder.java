/*
 * Holds the add-photo tile; bindData ignores its arguments and the view is shown just as it was
 * inflated.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

public final class BillPhotoAddViewHolder extends BaseViewHolder {
    @Override
    public final void bindData(Object obj, int i) {
    }

    public BillPhotoAddViewHolder(View view) {
        super(view);
    }
}
