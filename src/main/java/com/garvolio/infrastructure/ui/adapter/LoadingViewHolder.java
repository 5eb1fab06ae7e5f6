/*
 * Holder for the loading-more footer row, which looks up a title, a loading layout and a subtitle
 * in the inflated view.
 */
package com.garvolio.infrastructure.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.R;

public final class LoadingViewHolder extends BaseViewHolder {


    private LinearLayout loadingLayout;
    private TextView     subtitleView;
    private TextView     titleView;


    public LoadingViewHolder(View itemView) {
        super(itemView);
        // The title id comes from the com.wang.avi library's R class, while the other two ids come
        // from the app's own R class.
        titleView = (TextView) itemView.findViewById(R.id.title);
        loadingLayout = (LinearLayout) itemView.findViewById(com.garvolio.oops.R.id.loading_lay);
        subtitleView = (TextView) itemView.findViewById(com.garvolio.oops.R.id.subtitle);
    }


    @Override
    public final void bindData(Object object, int itemType) {
        // Only String data changes the row, by setting the subtitle; null and other types leave it
        // as it is.
        if (object != null) {
            if (object instanceof String) {
                subtitleView.setText((String) object);
            }
        }
    }
}
