/*
 * Picks which add-element page to show from the int extra add_element_to_post and hosts it as the
 * root fragment in R.id.container. All of the intent's extras are forwarded to that page.
 */
package com.garvolio.oops.postandnews.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.AddMusicFragment;
import com.garvolio.oops.postandnews.fragment.AddPosterFragment;
import com.garvolio.oops.postandnews.fragment.AddRouteFragment;
import com.garvolio.oops.postandnews.fragment.AddVideoFragment;
import com.garvolio.oops.postandnews.fragment.AddVoteFragment;

/**
 * 根据要添加到帖子的元素类型分发到对应的Fragment
 */
public class PostDispatchActivity extends BaseSwipeActivity {

    @Override
    public final void initFragment() {
        ControlCenter master = getMaster();

        RequestFragment root = new RequestFragment();

        // Values 101 to 105 select video, music, poster, route and vote, in that order; for
        // example, 103 selects AddPosterFragment. The default 100, used when the extra is absent,
        // matches no case, and neither does any other value, so setClassName is not called for
        // them.
        switch (getIntent().getIntExtra("add_element_to_post", 100)) {

            case 101:
                root.setClassName(AddVideoFragment.class);
                break;

            case 102:
                root.setClassName(AddMusicFragment.class);
                break;

            case 103:
                root.setClassName(AddPosterFragment.class);
                break;

            case 104:
                root.setClassName(AddRouteFragment.class);
                break;

            case 105:
                root.setClassName(AddVoteFragment.class);
                break;
        }

        root.setExtras(getIntent().getExtras(), /* empty */ new ClassLoader[0]);

        master.addFragment(R.id.container, root);
    }
}
