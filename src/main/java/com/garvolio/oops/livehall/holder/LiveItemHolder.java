/*
 * Base binding for a live-hall grid cell, shared by the live and replay holders. The constructor
 * looks up every child view once and wires the avatar to open a star fans dialog. bindData fills
 * the cover, star avatar and name, city, title and elapsed time, and keeps the info for
 * subclasses. Subclasses call this bind first, check info for null, then set status, audience,
 * countdown and icon tint themselves, using tintIcons for the four status icons.
 */
package com.garvolio.oops.livehall.holder;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.styling.text.TextStyler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.livehall.CountDownTextView;
import com.garvolio.oops.livehall.fragment.StarFansDialogFragment;
import com.garvolio.oops.livehall.model.BaseLiveInfo;
import com.garvolio.oops.livehall.model.LiveStarInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public class LiveItemHolder extends BaseViewHolder {
    /**
     * Holds the last live info bound, or null until any arrives; read by subclasses and the avatar
     * click.
     */
    protected BaseLiveInfo info;

    private SimpleDraweeView cover;
    protected TextView status;
    /**
     * Only the live holder starts this countdown or sets its listener.
     */
    public CountDownTextView countDown;
    private SimpleDraweeView avatar;
    private TextView name;
    private TextView location;
    protected TextView audience;
    private TextView title;
    protected TextView countDownDay;
    protected ImageView playIcon;
    protected ImageView liveStatusBg;
    private ImageView locationIcon;
    protected TextView elapsedTime;
    protected ImageView audienceIcon;
    protected ImageView elapsedTimeIcon;

    public LiveItemHolder(View view) {
        super(view);
        cover = (SimpleDraweeView) view.findViewById(R.id.cover);
        status = (TextView) view.findViewById(R.id.status);
        countDown = (CountDownTextView) view.findViewById(R.id.countDownTime);
        avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        name = (TextView) view.findViewById(R.id.name);
        location = (TextView) view.findViewById(R.id.location);
        audience = (TextView) view.findViewById(R.id.audience);
        title = (TextView) view.findViewById(R.id.title);
        countDownDay = (TextView) view.findViewById(R.id.countDownDay);
        playIcon = (ImageView) view.findViewById(R.id.playIcon);
        liveStatusBg = (ImageView) view.findViewById(R.id.liveStatusBg);
        locationIcon = (ImageView) view.findViewById(R.id.locationIcon);
        elapsedTime = (TextView) view.findViewById(R.id.elapsedTime);
        audienceIcon = (ImageView) view.findViewById(R.id.audienceIcon);
        elapsedTimeIcon = (ImageView) view.findViewById(R.id.elapsedTimeIcon);
        // The avatar click reads info at click time, so it follows the item bound last.
        avatar.setOnClickListener(new DelegatingClickListener(starListener));
        TextStyler.apply(status, 15.0F);
    }

    @Override
    public void bindData(Object object, int position) {
        // Data that is not live info returns early, leaving info and all views as they were.
        if (object == null || !(object instanceof BaseLiveInfo)) {
            return ;
        }
        this.info = (BaseLiveInfo)object;

        ImageLoader.displayFileAuto(cover, info.image);
        LiveStarInfo author = info.star;
        // With no star, the avatar and name are cleared.
        if (author != null) {
            ImageLoader.displayFileAuto(avatar, author.picture);
            name.setText(author.name);
        } else {
            // Clearing both is needed because cells are reused; otherwise the previous item's star
            // would stay visible.
            avatar.setImageURI((android.net.Uri) null);
            name.setText(null);
        }
        location.setText(info.city);
        title.setText(info.title);
        elapsedTime.setText(info.elapsedTime);

    }

    /**
     * SRC_IN keeps each icon's shape but fills it with the given colour. The argument is a
     * resolved colour value, not a resource id.
     */
    public final void tintIcons(int color) {
        liveStatusBg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        locationIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        audienceIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        elapsedTimeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    View.OnClickListener starListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog needs a star to show and an Activity for the fragment manager; otherwise
            // the click does nothing.
            if (info != null && info.star != null && itemView.getContext() instanceof Activity) {

                Activity activity = (Activity)itemView.getContext();

                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                // An existing dialog under the same tag is removed in this transaction before the
                // new one is shown.
                Fragment prev = activity.getFragmentManager().findFragmentByTag("star_dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                StarFansDialogFragment dialog = StarFansDialogFragment.newStarInstance(info.star.starId, info.star.name);
                // Putting the transaction on the back stack lets Back reverse it.
                ft.addToBackStack(null);
                dialog.show(ft, "star_dialog");
            }
        }
    };
}
