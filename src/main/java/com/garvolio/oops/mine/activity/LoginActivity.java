/*
 * Activity whose only setup is to place LoginFragment into its container view through the base
 * class's fragment controller.
 */
package com.garvolio.oops.mine.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.mine.fragment.signin.LoginFragment;

public class LoginActivity extends BaseSwipeActivity {

    @Override
    public final void initView() {
        getMaster().addFragment(R.id.container, new RequestFragment(LoginFragment.class));
    }
}
