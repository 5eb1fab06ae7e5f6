/*
 * Binds a RecommendGroupModule into a RecommendGroupPageLayout and lets the row's change-batch
 * button page through it. bindData passes the module's entries and its isLastCache flag to the
 * layout. The button only asks the layout for its next page, so the paging state is held by the
 * layout, not by this holder.
 */
package com.garvolio.oops.fansgroup.viewholder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.fansgroup.model.RecommendGroupModule;
import com.garvolio.oops.fansgroup.widget.RecommendGroupPageLayout;

/**
 * Recommended groups, one page at a time; "换一批" shows the next page (with the flip animation).
 */
public final class RecommendGroupViewHolder extends BaseViewHolder {
    private final RecommendGroupPageLayout pageLayout;

    public RecommendGroupViewHolder(View itemView) {
        super(itemView);
        pageLayout = (RecommendGroupPageLayout) itemView.findViewById(R.id.recommendGroupPage);
        itemView.findViewById(R.id.changeBatch).setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLayout.showNextPage();
            }
        }));
    }

    @Override
    public void bindData(Object data, int position) {
        // Data of any other type leaves the layout with the items it already has.
        if (data instanceof RecommendGroupModule) {
            RecommendGroupModule module = (RecommendGroupModule) data;
            pageLayout.setItems(module.getModules(), module.isLastCache);
        }
    }
}
