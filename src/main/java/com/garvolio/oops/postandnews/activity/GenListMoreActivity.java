package com.garvolio.oops.postandnews.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.FragmentController;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.AllCommentsFragment;

public class GenListMoreActivity extends BaseSwipeActivity {
    @Override public final void attachFragments() {
        FragmentController controller = getController();
        RequestFragment fragment = new RequestFragment();
        fragment.setFragmentClass(AllCommentsFragment.class);
        // Passes the launching intent's extras on unchanged, so the comments fragment gets the
        // same parameters; this is null when the intent carried none.
        fragment.setExtras(getIntent().getExtras());
        controller.open(R.id.container, fragment);
    }

}
