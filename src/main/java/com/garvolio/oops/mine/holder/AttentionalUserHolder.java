/*
 * Row view for one followed user: bindData shows the avatar, name and gender and hides the chat
 * button on the signed-in user's own row. One click handler serves both the chat button and the
 * whole row, telling them apart by view id. The chat button leads to login or to the message
 * center, and any other view opens openMineStudio for that uid.
 */
package com.garvolio.oops.mine.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.mine.pojo.AttentionalUser;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我关注的好友
 */
public final class AttentionalUserHolder extends BaseViewHolder implements View.OnClickListener {
    private AttentionalUser user;
    private SimpleDraweeView avatar;
    private TextView nameText;
    private TextView sexText;
    private View chatButton;

    public AttentionalUserHolder(View itemView) {
        super(itemView);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.userAvatar);
        nameText = (TextView) itemView.findViewById(R.id.userName);
        sexText = (TextView) itemView.findViewById(R.id.userSex);
        chatButton = itemView.findViewById(R.id.chat);
        // Both listeners delegate to this holder's onClick, which routes the click by view id.
        chatButton.setOnClickListener(new DelegatingClickListener(this));
        itemView.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * 绑定数据
     *
     * @param data
     * @param position
     */

    @Override
    public void bindData(Object data, int position) {
        if (null != data && data instanceof AttentionalUser) {
            user =(AttentionalUser) data;
            if (user!=null&&user.uid== AccountManager.getInstance().getUid()){

                // INVISIBLE rather than GONE keeps the button's space, so own rows line up with
                // the others; every bind sets the visibility again because holders are reused.
                chatButton.setVisibility(View.INVISIBLE);
            }else {
                chatButton.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayFileAuto(avatar,user.img);
            nameText.setText(user.name);
            sexText.setText(CommonUtils.getGenderName(user.sex));
        }
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */

    @Override
    public void onClick(View v) {
        // A click before any bind has no user and does nothing.
        if(user!=null){
            switch (v.getId()) {
                // 点击聊天
                case R.id.chat:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        // The cast requires the row's context to be an Activity.
                        AppNavigator.openLogin((Activity) itemView.getContext());
                    } else {
                        AppNavigator.openMessageCenterSystem(itemView.getContext(), 1, user.uid, user.name);
                    }
                    break;
                default:
                    AppNavigator.openMineStudio(itemView.getContext(), user.uid);
                    break;
            }
        }
    }
}
