/*
 * Binds one Track row in the music picker, showing its title and artist, and shows a check image
 * when its id equals the static AddMusicFragment.selectedTrack. The bound Track is kept for
 * callers through getTrack().
 */
package com.garvolio.oops.postandnews.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.AddMusicFragment;
import com.garvolio.oops.search.pojo.Track;

/**
 * 音乐
 */
public final class TrackHolder extends BaseViewHolder {

    private ImageView chooseImage;
    private TextView nameText, singerText;
    /**
     * Last Track given to bindData; null until the first bind with a Track.
     */
    private Track track;

    public Track getTrack() {
        return track;
    }

    public TrackHolder(View view) {
        super(view);
        chooseImage = (ImageView) view.findViewById(R.id.imgChoose);
        nameText = (TextView) view.findViewById(R.id.txtMusicName);
        singerText = (TextView) view.findViewById(R.id.txtMusicSinger);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data instanceof Track) {

            track = (Track) data;
            nameText.setText(track.getTitle() == null ? null : track.getTitle());
            String center = track.getArtist() == null ? null : track.getArtist();
            singerText.setText(center);
            // Compares ids with == against the static selection, which must be set before rows
            // bind. Both branches exist so that recycled rows drop a stale check.
            if (track.getId() == AddMusicFragment.selectedTrack.getId()) {
                // Toggles between VISIBLE and INVISIBLE, so the check keeps its space even when
                // hidden.
                if (chooseImage != null && chooseImage.getVisibility() == View.INVISIBLE) {
                    chooseImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (chooseImage != null && chooseImage.getVisibility() == View.VISIBLE) {
                    chooseImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
