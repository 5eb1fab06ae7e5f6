/*
 * Creates a photo album for the group whose id comes in the request extra group_id. The
 * description field is limited to 150 characters by an input filter, and the name must be
 * non-blank and pass the field's own validation before PostNewsApi.createPhotoAlbum is called. On
 * a successful reply, the new album is posted on the event bus as event 30009. When it has an id
 * and a positive group id, the current activity is finished and the group photo browser is opened.
 */
package com.garvolio.oops.postandnews.fragment;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.Album;
import com.garvolio.oops.postandnews.pojo.AlbumList;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 创建相册页面
 */
public class CreatePhotosFragment extends BaseSwipeFragment implements View.OnClickListener {
    private CancelTitleBar titleBar;
    private MaterialEditText contentEdit;
    private MaterialEditText nameEdit;
    private TextView submitButton;

    private AlbumList albumList;
    private int groupId;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_create_photos, viewGroup, false);
    }

    @Override
    public void bindViews() {
        // Defaults to 0 when the request has no group_id.
        groupId = delegate.getRequest().getIntExtra("group_id", 0);
    }

    @Override
    public void onLoadingStart() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.cancelTitleBar);
        contentEdit = (MaterialEditText) findViewInFragment(R.id.PhotosContent);
        nameEdit = (MaterialEditText) findViewInFragment(R.id.PhotosName);
        submitButton = (TextView) findViewInFragment(R.id.txtCreatePhotos);
        // Only the description gets the 150-character filter; the name is checked in onClick
        // through validate().
        contentEdit.setFilters(new InputFilter[]{maxLengthFilter});
    }

    @Override
    public void onLoadingShow() {
        titleBar.setTitleText("创建相册");
    }

    @Override
    public void onLoadingHide() {
        submitButton.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * 相册描述字数限制
     */
    InputFilter maxLengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning null keeps the typed text as it is, as the InputFilter contract allows.
            CharSequence result = null;
            int destLen = dest.length() - (dend - dstart);
            // The length leaves out the selected text being replaced, so a replacement is judged
            // against the text that remains.
            if (destLen >= 150) {
                // No room left, so the insertion is dropped.
                result = "";
            } else {
                // Example: 145 characters kept and 10 pasted gives overplus 5; end 10 is greater
                // than 5, so only the first 5 pasted characters are kept.
                int overplus = 150 - destLen;
                if (end > overplus) {
                    result = source.subSequence(0, overplus);
                }
            }
            return result;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCreatePhotos:
                // The blank check comes first, so an empty name gets its own message before
                // validate() runs.
                if (StringUtils.isBlank(nameEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("相册名称不可为空").show();
                    break;
                }
                // A failed validate() on the name field is reported as going over the length
                // limit.
                if (!nameEdit.validate()) {
                    ToastBuilder.with(getActivity()).setText("相册名称超过字数限制").show();
                    break;
                }
                // Sends the group id, name and description; albumListCallback handles the reply.
                PostNewsApi.createPhotoAlbum(groupId, nameEdit.getEditableText().toString() ,
                        contentEdit.getEditableText().toString(),albumListCallback);
                break;
        }

    }

    JsonHttpHandler<AlbumList> albumListCallback = new JsonHttpHandler<AlbumList>() {
        @Override
        public void onOk(AlbumList result) {
            // Only a reply with dm_error 0 is acted on; anything else is silently ignored here.
            if(result.dm_error == 0){
                albumList = result;
                Album album = albumList.getAlbums() == null ? null : albumList.getAlbums();
                if(album != null) {
                    // Event 30009 is posted for any returned album, before the id checks below.
                    EventBus.getInstance().post(30009, album);
                    // Navigation needs a non-blank album id and a positive group id; otherwise the
                    // page stays open after the event.
                    if(StringUtils.isNotBlank(album.getAlbums_id()) && album.getGroup_id() > 0) {
                        getActivity().finish();
                        AppNavigator.addGroupPhotoBrowserFragment((BaseActivity) getActivity(), CreatePhotosFragment.this, groupId, album.getAlbums_id(), album.getTitle(), album.getContent(), album.getUid(), 1);
                    }
                }
            }
        }
    };
}
