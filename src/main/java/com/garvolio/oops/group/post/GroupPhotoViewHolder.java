/*
 * Binds a GroupPhoto album entry: its cover image, its name, an optional count in parentheses and
 * its timestamp. A row tap calls the photo's own doClickAction with the photo itself.
 */
package com.garvolio.oops.group.post;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.group.model.GroupPhoto;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 相册项
 *
 */
public final class GroupPhotoViewHolder extends BaseViewHolder {

    private SimpleDraweeView cover;

    private TextView name;
    private TextView num;
    private TextView timestamp;

    public GroupPhotoViewHolder(View itemView) {
        super(itemView);
        this.cover = (SimpleDraweeView) itemView.findViewById(R.id.photoCover);
        this.name = (TextView) itemView.findViewById(R.id.photoName);
        this.num = (TextView) itemView.findViewById(R.id.photoNum);
        this.timestamp = (TextView) itemView.findViewById(R.id.photoTimestamp);
    }

    @Override
    public final void bindData(Object data, int position) {
        // Non-GroupPhoto data leaves the row with its previous values and click listener.
        if (data instanceof GroupPhoto) {
            final GroupPhoto photo = (GroupPhoto) data;
            ImageLoader.displayFileAuto(this.cover, photo.photoCover);

            this.name.setText(photo.photoName);
            // numlabel
            if (photo.photoNum <= 0) {
                // A count of zero or below hides the label. A positive count such as 5 shows as
                // "(5)".
                this.num.setVisibility(View.GONE);
            } else {
                this.num.setVisibility(View.VISIBLE);
                this.num.setText(new StringBuilder().append("(").append(photo.photoNum).append(")"));
            }

            this.timestamp.setText(photo.photoTimestamp);

            // Each bind installs a new listener that replaces the old one, so a tap always acts on
            // the photo from the most recent bind.
            this.itemView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo.doClickAction(photo);
                }
            }));
        }
    }
}
