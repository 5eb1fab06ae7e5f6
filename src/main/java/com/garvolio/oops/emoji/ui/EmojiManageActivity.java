/*
 * Hosts one emoji-market screen chosen by the integer extra "manage_type": 2 detail, 3 mine, 4
 * author, 5 purchase records, and any other value, including the default 1 when the extra is
 * absent, the shop. The chosen fragment class is wrapped in a RequestFragment carrying the
 * intent's extras and added to the container.
 */
package com.garvolio.oops.emoji.ui;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;

/**
 * 表情市场入口
 */
public class EmojiManageActivity extends BaseSwipeActivity {

    @Override
    public final void onSwipeEnter() {
        Class<? extends com.garvolio.infrastructure.ui.base.BaseFragment> cls;
        int manageType = getIntent().getIntExtra("manage_type", 1);
        switch (manageType) {
            case 2:
                cls = EmojiDetailFragment.class;
                break;
            case 3:
                cls = EmojiMineFragment.class;
                break;
            case 4:
                cls = EmojiAuthorFragment.class;
                break;
            case 5:
                cls = EmojiPurchaseRecordsFragment.class;
                break;
            default:
                cls = EmojiShopFragment.class;
                break;
        }
        RequestFragment fragment = new RequestFragment(cls);
        fragment.setExtras(getIntent().getExtras());
        getMaster().addFragment(R.id.container, fragment);
    }

}
