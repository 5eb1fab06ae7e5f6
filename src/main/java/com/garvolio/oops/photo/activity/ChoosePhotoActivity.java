/*
 * Shows one of two photo fragments in R.id.container when the base activity calls initContent. The
 * choice depends on the launching intent. The fragment is described by a RequestFragment and
 * handed to the ControlCenter returned by getMaster.
 */
package com.garvolio.oops.photo.activity;

import android.content.Intent;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.photo.fragment.PhotosFragment;
import com.garvolio.oops.photo.fragment.UploadPhotoFragment;

public class ChoosePhotoActivity extends BaseSwipeActivity {

    @Override
    public final void initContent() {
        ControlCenter masterControl = getMaster();
        Intent intent = getIntent();

        // choose_mode 为 3 时进入上传页面
        if ((intent != null) && (intent.getIntExtra("choose_mode", 1) == 3)) {

            // All extras are forwarded, so the upload fragment sees the same keys that this
            // activity received, choose_mode included.
            RequestFragment uploadAblumControl = new RequestFragment();
            uploadAblumControl.setClassName(UploadPhotoFragment.class);
            uploadAblumControl.setExtras(getIntent().getExtras());
            masterControl.addFragment(R.id.container, uploadAblumControl);
        } else {

            // This branch runs for a null intent, for a missing choose_mode (read as 1) and for
            // any value other than 3.
            RequestFragment photosControl = new RequestFragment(PhotosFragment.class);
            photosControl.setExtras(getIntent().getExtras());
            masterControl.addFragment(R.id.container, photosControl);
        }
    }

}
