/*
 * Small panel with an add-photo button, an add-voice button, a photo count badge and a voice
 * indicator. Button taps go through onClick to the PhotoAndVoiceListener set by the host; with no
 * listener set, taps do nothing. The host calls setPhotoCount to update the badge.
 */
package com.garvolio.oops.postandnews.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;

public class PhotoAndVoiceFragment extends BaseFragment implements View.OnClickListener {

    View addPhotoButton;

    View addVoiceButton;

    TextView photoCountView;

    ImageView voiceIndicator;

    public interface PhotoAndVoiceListener {

        void onAddPhotoClick();
        void onAddVoiceClick();
    }

    /**
     * Stays null until setActionListener is called, so onClick checks it before each call.
     */
    private PhotoAndVoiceListener actionListener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_photo_and_voice, container, false);
    }

    @Override
    public void findViews() {
        addPhotoButton = findViewInFragment(R.id.addPhoto);
        addVoiceButton = findViewInFragment(R.id.addVoice);
        photoCountView = (TextView) findViewInFragment(R.id.photoNum);
        voiceIndicator = (ImageView) findViewInFragment(R.id.newVoice);
    }

    @Override
    public void initViews() {
        addPhotoButton.setOnClickListener(new DelegatingClickListener(this));
        addVoiceButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void bindViews() {

    }

    public final void setActionListener(PhotoAndVoiceListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addPhoto:
                if (actionListener != null) {
                    actionListener.onAddPhotoClick();
                }
                break;
            case R.id.addVoice:
                if (actionListener != null) {
                    actionListener.onAddVoiceClick();
                }
                break;
        }
    }

    public final void setPhotoCount(int count) {
        // A count of 0 hides the badge with INVISIBLE, so it keeps its space in the layout; any
        // other value is shown as text, for example 4 becomes "4".
        if (count == 0) {
            photoCountView.setVisibility(View.INVISIBLE);
        } else {
            photoCountView.setText(String.valueOf(count));
            photoCountView.setVisibility(View.VISIBLE);
        }
    }
}
