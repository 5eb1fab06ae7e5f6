/*
 * Works like the recommended-groups row, but for stars. bindData passes a RecommendStarModule's
 * entries and its isLastCache flag to a RecommendStarPageLayout. The change-batch button asks that
 * layout for its next page, so the paging state is held by the layout.
 */
package com.garvolio.oops.fansgroup.viewholder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.fansgroup.model.RecommendStarModule;
import com.garvolio.oops.fansgroup.widget.RecommendStarPageLayout;

/**
 * Recommended stars, one page at a time; "换一批" shows the next page.
 */
public final class RecommendStarViewHolder extends BaseViewHolder {
    private final RecommendStarPageLayout pageLayout;

    public RecommendStarViewHolder(View itemView) {
        super(itemView);
        pageLayout = (RecommendStarPageLayout) itemView.findViewById(R.id.recommendStarPage);
        itemView.findViewById(R.id.changeBatch).setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLayout.showNextPage();
            }
        }));
    }

    @Override
    public void bindData(Object data, int position) {
        // Any other data type is ignored, and the layout keeps its current items.
        if (data instanceof RecommendStarModule) {
            RecommendStarModule module = (RecommendStarModule) data;
            pageLayout.setItems(module.getModules(), module.isLastCache);
        }
    }
}
