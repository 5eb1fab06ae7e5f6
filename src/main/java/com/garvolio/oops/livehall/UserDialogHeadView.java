/*
 * Header view for a user dialog, with an avatar, user name, origin text and a follow button that
 * flips between follow and unfollow. loadAttentionStatus records the user id and sets the button
 * icon and the attended flag from the server reply; a tap on the button then calls either the
 * cancel or the add request, depending on that flag. When nobody is logged in, a tap opens the
 * login screen if an Activity can be found from the view's context, and posts an event on the
 * shared EventBus.
 */
package com.garvolio.oops.livehall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.liveroom.view.CustomBaseViewLinear;
import com.garvolio.oops.mine.pojo.AttentionStatus;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;

/**
 * 用户Item信息的DialogItem头部设置
 */
public class UserDialogHeadView extends CustomBaseViewLinear implements View.OnClickListener{

    private SimpleDraweeView avatarView;        //头像
    private ImageView  addAttentionButton;      //【+-】关注或取消按钮
    private TextView nameView;                  //用户名
    private TextView fromView;                  //用户来源

    /**
     * Stays 0 until loadAttentionStatus is called, so a tap before that sends its request for user
     * 0.
     */
    private int userId;                         //用户id
    /**
     * Starts false, so a tap before the status reply arrives sends an add request.
     */
    private boolean attended = false;           //关注状态

    public UserDialogHeadView(Context context) {
        super(context);
    }

    public UserDialogHeadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected int getLayoutId() {
        return R.layout.user_dialog_head_view;
    }

    @Override protected final void initViews() {
        avatarView   = (SimpleDraweeView) findViewById(R.id.avatar);
        addAttentionButton  = (ImageView)   findViewById(R.id.img_add_attention);
        nameView     = (TextView) findViewById(R.id.txt_name);
        fromView     = (TextView) findViewById(R.id.txt_user_from);
        // The button's clicks go through a DelegatingClickListener to this view's onClick.
        addAttentionButton.setOnClickListener(new DelegatingClickListener(this));
    }
    public void setAvatar(String avatarUrl) {
        ImageLoader.displayFileAuto(avatarView, avatarUrl);
    }
    public void setUserName(String userName) {
        nameView.setText(userName);
    }
    /**
     * 显示或隐藏【+-】关注按钮
     */
    public void setAddAttentionVisible(boolean displayWhenHaveRight) {
        // GONE hides the button without keeping its space in the layout.
        addAttentionButton.setVisibility( displayWhenHaveRight?View.VISIBLE:View.GONE);
    }
    /**
     * 请求并加载关注的状态
     */
    public final void loadAttentionStatus(int userId) {
        this.userId = userId;
        // The reply arrives asynchronously; until then the button keeps the icon set in the
        // layout.
        AccountApi.getAttentionStatus(userId, new JsonHttpHandler<AttentionStatus>() {
            @Override public final void onOk(final AttentionStatus res) {
                // Only status 1 counts as following; a null reply or any other status shows the
                // add icon.
                if (res != null && res.status==1) {
                    // 设置关注状态
                    // "已关注"
                    BitmapUtils.setImageFromResource(addAttentionButton,getResources(),R.drawable.yet_attention);
                    attended = true;
                } else {
                    // 设置关注状态
                    // "加关注"
                    BitmapUtils.setImageFromResource(addAttentionButton,getResources(),R.drawable.add_attention);
                    attended = false;
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            /* 点击关注或取消关注 */
            case R.id.img_add_attention:
                // The login check is made on every tap, so the follow requests are only sent while
                // logged in.
                if (AccountManager.getInstance().isLoggedIn()) {
                    if (attended) {
                        try {
                            // The icon and the flag change only after the server confirms, so a
                            // failed request leaves both as they were.
                            AccountApi.cancelAttention(userId, new JsonHttpHandler<Resp>() {
                                @Override public final void onOk(final Resp data) {
                                    ToastBuilder.with(getContext()).setText("您已取消关注").show();
                                    // "加关注"
                                    BitmapUtils.setImageFromResource(addAttentionButton,getResources(),R.drawable.add_attention);
                                    attended = false;
                                    // Tells EventBus subscribers of event 100001 which user was
                                    // unfollowed; a successful follow posts no matching event.
                                    EventBus.getInstance().post(100001, userId);
                                }

                                @Override public final void onFailedByServerResponse(final int code, final String message, final Resp resp) {
                                    super.onFailedByServerResponse(code, message, resp);
                                    // The server's error_msg is preferred, and a fixed message is
                                    // the fallback when the reply or its message is null.
                                    final String text = (resp == null || resp.error_msg == null) ? "取消关注失败"
                                            : resp.error_msg;
                                    ToastBuilder.with(getContext()).setText(text).show();
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            // The request methods can throw this while the call is being set up,
                            // before any callback, so the failure toast is shown here instead.
                            e.printStackTrace();
                            ToastBuilder.with(getContext()).setText("取消关注失败").show();
                        }
                    } else {
                        try {
                            // A successful follow sets the same icon and flag that a status of 1
                            // gives in loadAttentionStatus.
                            AccountApi.addAttention(userId, new JsonHttpHandler<Resp>() {
                                @Override public final void onOk(final Resp data) {
                                    ToastBuilder.with(getContext()).setText("关注成功").show();
                                    BitmapUtils.setImageFromResource(addAttentionButton,getResources(),R.drawable.yet_attention);
                                    attended = true;
                                }

                                @Override public final void onFailedByServerResponse(final int code, final String message, final Resp resp) {
                                    super.onFailedByServerResponse(code, message, resp);
                                    final String text = (resp == null || resp.error_msg == null) ? "关注失败"
                                            : resp.error_msg;
                                    ToastBuilder.with(getContext()).setText(text).show();
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            ToastBuilder.with(getContext()).setText("关注失败").show();
                        }
                    }
                }else {
                    // Activity 本身也是 ContextThemeWrapper，需先判断
                    if (getContext() instanceof Activity){
                        // The Activity check has to come before the ContextThemeWrapper check,
                        // because every Activity is also a ContextThemeWrapper.
                        AppNavigator.openLogin((Activity) getContext());
                    }else if(getContext() instanceof ContextThemeWrapper
                            && ((ContextThemeWrapper)getContext()).getBaseContext() instanceof Activity){
                        // A view inflated with a themed wrapper context still finds its Activity
                        // through the wrapper's base context; any other context opens no login
                        // screen.
                        AppNavigator.openLogin((Activity) ((ContextThemeWrapper)getContext()).getBaseContext());
                    }
                    // Event 130001 is posted with a null payload whether or not a login screen was
                    // opened.
                    EventBus.getInstance().post(130001,null);
                }

                break;
        }
    }
}
