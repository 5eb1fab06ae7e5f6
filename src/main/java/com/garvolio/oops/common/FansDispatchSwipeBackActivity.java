/*
 * Hosts a fragment chosen through the intent. initContent reads the GotoTarget stored under
 * "goto_item" and hands its class and the remaining intent extras to a RequestFragment. It then
 * adds that fragment to the container through the control center.
 */
package com.garvolio.oops.common;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;

/**
 * 侧滑返回的承载页：从 intent 中的 {@link com.garvolio.oops.common.GotoTarget} 取得要显示的 fragment 类，
 * 连同 intent 的参数一起交给 {@link RequestFragment} 显示。
 */
public class FansDispatchSwipeBackActivity extends BaseSwipeActivity {

    @Override
    public final void initContent() {
        ControlCenter fragmentSwitcher = getMaster();
        RequestFragment fragment = new RequestFragment();

        GotoTarget target = getIntent().getParcelableExtra("goto_item");
        // A missing target, or one without a class, stops setup with an exception.
        if (target == null || target.targetClass == null) {
            throw new IllegalArgumentException("请传入正确的 GotoItem ");
        }
        fragment.setClassName(target.targetClass);
        fragment.setExtras(getIntent().getExtras(), new ClassLoader[0]);
        // The target is dropped from the copied extras so the fragment receives only its own
        // arguments.
        fragment.removeExtra("goto_item");
        fragmentSwitcher.addFragment(R.id.container, fragment);
    }
}
