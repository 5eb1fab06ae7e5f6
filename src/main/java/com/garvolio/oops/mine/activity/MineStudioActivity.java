/*
 * Picks one of the user-page fragments from the "my_type" intent extra and hosts it in the
 * container view. The target user id comes from the "uid" extra and falls back to the signed-in
 * user's id from AccountManager.
 */
package com.garvolio.oops.mine.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.fragment.AttentionalUserFragment;
import com.garvolio.oops.mine.fragment.MineFragment;
import com.garvolio.oops.mine.fragment.MyGroupListFragment;
import com.garvolio.oops.mine.fragment.MyPostFragment;
import com.garvolio.oops.mine.fragment.MyProfileFragment;

public class MineStudioActivity extends BaseSwipeActivity {

    @Override
    public final void initView() {
        //要显示的用户id, 默认为当前用户
        int uid = getIntent().getIntExtra("uid", AccountManager.getInstance().getUid());

        //页面类型
        final Class mineStudioClazz;

        // A missing my_type defaults to 5, the profile page. Values without their own case, such
        // as 2, fall to MineFragment, the same as 1.
        switch (getIntent().getIntExtra("my_type", 5)) {
            case 1:
                mineStudioClazz = MineFragment.class;
                break;
            case 3:
                mineStudioClazz = MyPostFragment.class;
                break;
            case 4:
                mineStudioClazz = MyGroupListFragment.class;
                break;
            case 5:
                //个人资料
                mineStudioClazz = MyProfileFragment.class;
                break;
            case 6:
                //关注
                mineStudioClazz = AttentionalUserFragment.class;
                break;
            default:
                mineStudioClazz = MineFragment.class;
        }

        RequestFragment requestFragment = new RequestFragment(mineStudioClazz);
        //不同fragment传值
        requestFragment.putIntExtra("uid", uid);
        getMaster().addFragment(R.id.container, requestFragment);
    }

}
