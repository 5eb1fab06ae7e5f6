/*
 * Manages the song attachment in the post editor, stored in the static
 * CreatePostFragment.postParam. The add entry starts PostDispatchActivity with request code 101. A
 * Track returned in post_element_data is shown, copied into postParam's song fields, and followed
 * by event 40008. Event 40007 makes refreshMusic show the song already linked to a post being
 * edited, or the add entry otherwise. The listener is registered in onLoadingShow and unregistered
 * in onDestroy. Deleting clears every song field.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.activity.PostDispatchActivity;
import com.garvolio.oops.search.pojo.Track;
import com.facebook.drawee.view.SimpleDraweeView;

public class CreatePostSubMusicFragment extends BaseFragment implements View.OnClickListener {
    private View addMusicView;
    private View musicLayout;
    private ImageView deleteButton;

    private SimpleDraweeView coverView;
    private TextView titleView;
    private TextView singerView;
    private TextView albumView;
    private ImageView playButton;

    @Override
    public void bindViews() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_create_post_sub_music, viewGroup, false);
    }

    @Override
    public void onLoadingShow() {
        EventBus.getInstance().register(40007, musicEventListener);
    }


    @Override
    public void onLoadingStart() {
        addMusicView = findViewInFragment(R.id.music_add);
        musicLayout = findViewInFragment(R.id.musicLayout);
        coverView = (SimpleDraweeView) findViewInFragment(R.id.imgMusicIcon);
        titleView = (TextView) findViewInFragment(R.id.txtMusicTitle);
        singerView = (TextView) findViewInFragment(R.id.txtMusicSinger);
        albumView = (TextView) findViewInFragment(R.id.txtMusicAlbum);
        playButton = (ImageView) findViewInFragment(R.id.imgPlay);
        // Play is always hidden in this editor preview.
        playButton.setVisibility(View.GONE);
        musicLayout = findViewInFragment(R.id.musicLayout);
        deleteButton = (ImageView) findViewInFragment(R.id.imgMusicDelete);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onLoadingShow, so no further events reach a destroyed
        // fragment.
        EventBus.getInstance().unregister(musicEventListener);
        super.onDestroy();
    }

    @Override
    public void onLoadingHide() {
        addMusicView.setOnClickListener(new DelegatingClickListener(this));
        deleteButton.setOnClickListener(new DelegatingClickListener(this));
    }

    EventReceiver musicEventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object param) {
            if(eventId == 40007){
                LogHub.uprootAll();
                // refreshMusic changes views, so it is run on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMusic();
                    }
                });
            }
            return 0;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHub.uprootAll();
        Object[] logArgs = {requestCode, resultCode};
        LogHub.uprootAll();
        // 101 is the request code passed to startActivityForResult in onClick. Only an OK result
        // holding a Track is applied.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Parcelable parcelable = data.getParcelableExtra("post_element_data");
                if (parcelable instanceof Track){
                    Track track = (Track) parcelable;
                    setMusicVisible(false);
                    bindTrack(track);
                    saveTrackToEdit(track);

                    // Announced with a null payload only after postParam already holds the new
                    // song.
                    EventBus.getInstance().post(40008, (Object) null);
                }
            }
        }
    }

    private void bindTrack(Track track) {
        if(track != null) {
            ImageLoader.displayFileAuto(coverView, track.getPicture());
            albumView.setText(track.getAlbum_name() == null ? null : track.getAlbum_name());
            singerView.setText(track.getArtist() == null ? null : track.getArtist());
            titleView.setText(track.getTitle() == null ? null : track.getTitle());
        }
    }

    /**
     * Needs a non-null postParam, and overwrites all five song fields together.
     */
    private static void saveTrackToEdit(Track track) {
        CreatePostFragment.postParam.song_id = track.getId();
        CreatePostFragment.postParam.song_name = track.getTitle();
        CreatePostFragment.postParam.song_singer = track.getArtist();
        CreatePostFragment.postParam.song_pic = track.getPicture();
        CreatePostFragment.postParam.song_album = track.getAlbum_name();
    }

    private void setMusicVisible(boolean visible) {
        if (visible) {
            //删除音乐后的ui更新
            if (musicLayout.getVisibility() == View.VISIBLE) {
                musicLayout.setVisibility(View.GONE);
                addMusicView.setVisibility(View.VISIBLE);
            }
        } else {
            if (musicLayout.getVisibility() == View.GONE) {
                musicLayout.setVisibility(View.VISIBLE);
                addMusicView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the activity part, edit mode without a valid song (id 0 or less) also resets to the
     * add entry.
     */
    public void refreshMusic() {
        LogHub.uprootAll();
        if(CreatePostFragment.postParam != null){
            if(CreatePostFragment.postParam.isEdit) {
                if(CreatePostFragment.postParam.song != null && CreatePostFragment.postParam.song.song_id > 0){
                    setMusicVisible(false);
                    // Rebuilds a Track from the song stored on the post so the same bind and save
                    // path is used.
                    Track track = new Track(CreatePostFragment.postParam.song.song_id,
                            CreatePostFragment.postParam.song.song_pic,
                            CreatePostFragment.postParam.song.song_name,
                            CreatePostFragment.postParam.song.song_singer,
                            CreatePostFragment.postParam.song.song_album);
                    bindTrack(track);
                    saveTrackToEdit(track);
                }else{
                    setMusicVisible(true);
                }
            } else {
                setMusicVisible(true);
            }
        }else{
            setMusicVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_add:
                //添加或编辑信息
                Intent intent = new Intent(getActivity(), PostDispatchActivity.class);
                // 102 goes in add_element_to_post, and 101 is the request code checked in
                // onActivityResult.
                intent.putExtra("add_element_to_post", 102);
                startActivityForResult(intent, 101);
                break;
            case R.id.imgMusicDelete:
                //删除信息
                setMusicVisible(true);
                // Resets the id to 0 and the text fields to null, the same fields saveTrackToEdit
                // fills.
                CreatePostFragment.postParam.song_id = 0;
                CreatePostFragment.postParam.song_name = null;
                CreatePostFragment.postParam.song_singer = null;
                CreatePostFragment.postParam.song_pic = null;
                CreatePostFragment.postParam.song_album = null;
                break;
        }
    }
}
