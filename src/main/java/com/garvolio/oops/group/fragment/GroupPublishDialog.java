/*
 * Full-screen publish menu for a group page, built on a spring-animated base dialog. newInstance
 * packs groupId, transferModel and a pivot point into the arguments; onCreate reads the first two
 * back, and startEnterAnimation reads the pivot once the views are measured. initContent binds the
 * views, wires each item to a listener class in this package that reads groupId and transferModel
 * straight from the dialog, and shows the manager items according to cached permissions. Closing
 * from the background, the tool areas or the back key only calls hideRipple, and the dismiss comes
 * from the DismissOnRippleFinished callback.
 */
package com.garvolio.oops.group.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.garvolio.infrastructure.ui.dialog.BaseReboundDialog;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupManagePower;
import com.garvolio.oops.group.widget.RippleLayout;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

/**
 * 团主页面对话框 发布帖子
 */
public final class GroupPublishDialog extends BaseReboundDialog {
    private View backgroundView;
    private View managerToolLayout;
    private View publishToolLayout;
    private View sendActivityLayout;
    private View supportLayout;
    private View sendMessageLayout;
    private View typeLayout;
    private View videoLayout;
    private View musicLayout;
    private View posterLayout;
    private View routeLayout;
    private View voteLayout;
    private View publishButton;

    private RippleLayout rippleLayout;
    /**
     * Optional; while it is null, resume and dismiss notify no one. It is set only through
     * setVisibilityListener.
     */
    private VisibilityListener visibilityListener;
    /**
     * Package-private so the click listeners in this package can read it at click time; it is -1
     * when the arguments lack the key.
     */
    int groupId;
    /**
     * Carried through the arguments as a Parcelable; the goods-tips and message listeners pass it
     * on.
     */
    GroupTransferModel transferModel;

    /**
     * pivotX and pivotY are stored here but not read until startEnterAnimation, where they size
     * the ripple.
     */
    public static GroupPublishDialog newInstance(GroupTransferModel transferModel, int groupId, float centerX, float centerY) {
        GroupPublishDialog io = new GroupPublishDialog();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        args.putFloat("pivotX", centerX);
        args.putParcelable("transferModel", transferModel);
        args.putFloat("pivotY", centerY);
        io.setArguments(args);
        return io;
    }

    @Override
    protected void onDialogReady(Dialog dialog) {
        super.onDialogReady(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their Java defaults: groupId stays 0 and
        // transferModel stays null.
        if (getArguments() != null) {
            groupId = getArguments().getInt("groupId", -1);
            transferModel = getArguments().getParcelable("transferModel");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != visibilityListener) {
            visibilityListener.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first show, so onShow may fire several times before a
        // single onHide.
        if (null != visibilityListener) {
            visibilityListener.onShow();
        }
    }

    @Override
    protected void initContent(final View rootView) {
        // Root and content are made fully opaque up front; each item gets its own fade in
        // animateItemIn.
        setRootAlpha(1f);
        setContentAlpha(1f);

        rippleLayout = (RippleLayout) rootView.findViewById(R.id.rippleLayout);
        backgroundView = rootView.findViewById(R.id.backgroundView);
        managerToolLayout = rootView.findViewById(R.id.layManagerTool);
        publishToolLayout = rootView.findViewById(R.id.layPublishTool);
        sendActivityLayout = rootView.findViewById(R.id.laySendActivity);
        supportLayout = rootView.findViewById(R.id.laySupport);
        sendMessageLayout = rootView.findViewById(R.id.laySendMessage);
        typeLayout = rootView.findViewById(R.id.layType);
        videoLayout = rootView.findViewById(R.id.layVideo);
        musicLayout = rootView.findViewById(R.id.layMusic);
        posterLayout = rootView.findViewById(R.id.layPoster);
        routeLayout = rootView.findViewById(R.id.layRoute);
        voteLayout = rootView.findViewById(R.id.layVote);
        publishButton = rootView.findViewById(R.id.publish);

        // Each listener receives this dialog and reads groupId, transferModel and getActivity from
        // it when clicked, not when it is wired.
        sendActivityLayout.setOnClickListener(new DelegatingClickListener(new SendActivityClickListener(this)));
        sendMessageLayout.setOnClickListener(new DelegatingClickListener(new GroupMessageClickListener(this)));
        supportLayout.setOnClickListener(new DelegatingClickListener(new GoodsTipsClickListener(this)));

        typeLayout.setOnClickListener(new DelegatingClickListener(new TextPostClickListener(this)));
        videoLayout.setOnClickListener(new DelegatingClickListener(new VideoPostClickListener(this)));
        musicLayout.setOnClickListener(new DelegatingClickListener(new MusicPostClickListener(this)));
        posterLayout.setOnClickListener(new DelegatingClickListener(new PosterPostClickListener(this)));
        routeLayout.setOnClickListener(new DelegatingClickListener(new RoutePostClickListener(this)));
        voteLayout.setOnClickListener(new DelegatingClickListener(new VotePostClickListener(this)));

        // The three container views share one close listener, so a tap outside an item hides the
        // ripple instead of dismissing at once.
        backgroundView.setOnClickListener(closeClickListener);
        managerToolLayout.setOnClickListener(closeClickListener);
        publishToolLayout.setOnClickListener(closeClickListener);

        // Dismissal is hooked to the ripple callback; closeClickListener and interceptBackPress
        // only call hideRipple.
        rippleLayout.setRippleInAnimationListener(new DismissOnRippleFinished(this));

        // Manager items follow the cached GroupManagePower for this group; with no cache entry the
        // whole manager tool row is hidden.
        GroupManagePower power = GroupPowerCache.getInstance().getManagePower(groupId);
        if (null == power) {
            managerToolLayout.setVisibility(View.GONE);
        } else {
            // Example: publish_activity 1, send_all 0 and raise_fund 0 keep the row with only the
            // send-activity item visible; if all three are 0, the row is hidden.
            boolean visible = power.publish_activity == 1 || power.send_all == 1 || power.raise_fund == 1;
            if (!visible) {
                managerToolLayout.setVisibility(View.GONE);
            } else {
                sendActivityLayout.setVisibility(power.publish_activity == 1 ? View.VISIBLE : View.GONE);
                sendMessageLayout.setVisibility(power.send_all == 1 ? View.VISIBLE : View.GONE);
                supportLayout.setVisibility(power.raise_fund == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }


    /**
     * Shared by the background and both tool layouts; it does not call dismiss itself.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rippleLayout.hideRipple();
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_create_post;
    }

    @Override
    protected void initAnimations() {

    }

    @Override
    protected void startEnterAnimation() {
        // Depends on measured sizes and on the publish button's left and top, so it needs the
        // layout pass to have run.
        int w = rippleLayout.getMeasuredWidth();
        int h = rippleLayout.getMeasuredHeight();
        // The measured size is the fallback pivot when there are no arguments.
        float pivotX = w;
        float pivotY = h;
        Bundle args = getArguments();
        if (args != null) {
            pivotX = getArguments().getFloat("pivotX", pivotX);
            pivotY = getArguments().getFloat("pivotY", w);
        }

        // The final radius is the distance from the origin to the pivot: pivotX 300 and pivotY 400
        // give sqrt(90000 + 160000) = 500.
        rippleLayout.setFinalRadius((int) Math.sqrt(pivotX * pivotX + pivotY * pivotY));
        // The ripple grows from the publish button's centre, not from the pivot given to
        // newInstance; the halving uses integer division.
        rippleLayout.setRipplePivotX(publishButton.getLeft() + publishButton.getMeasuredWidth() / 2);
        rippleLayout.setRipplePivotY(publishButton.getTop() + publishButton.getMeasuredHeight() / 2);
        rippleLayout.showRipple();

        // The order values 1, 3, 5 and 7 delay each item by 20 ms per unit: vote, music and route
        // start at 20 ms, and sendActivity starts at 140 ms.
        animateItemIn(voteLayout, 1);
        animateItemIn(musicLayout, 1);
        animateItemIn(routeLayout, 1);
        animateItemIn(posterLayout, 3);
        animateItemIn(videoLayout, 3);
        animateItemIn(sendMessageLayout, 3);
        animateItemIn(typeLayout, 5);
        animateItemIn(supportLayout, 5);
        animateItemIn(sendActivityLayout, 7);
    }

    @Override
    protected boolean interceptBackPress() {
        // Back takes the same path as a tap outside: it hides the ripple and leaves the dismiss to
        // the ripple callback.
        rippleLayout.hideRipple();
        return true;
    }

    /**
     * Resets the item to hidden (alpha 0, 300 px down, scale 0), then fades it in over 100 ms
     * after a delay of order × 20 ms. Both springs get their end value of 1 only when the fade
     * starts, so that delay also staggers the slide and the scale.
     */
    private void animateItemIn(final View item, int order) {
        ViewHelper.setAlpha(item, 0f);
        ViewHelper.setTranslationY(item, 300);
        ViewHelper.setScaleX(item, 0f);
        ViewHelper.setScaleY(item, 0f);

        // Slide spring with tension 10 and friction 15; each update passes the spring's current
        // value through mapRange with 500 and 0 before setting translationY.
        final Spring translateSpring = springSystem
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(10, 15))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float val = (float) spring.getCurrentValue();
                        val = mapRange(val, 500, 0f);
                        ViewHelper.setTranslationY(item, val);
                    }
                });

        // Scale spring with tension 13 and lower friction (9) than the slide; X and Y get the same
        // value, so the item grows evenly.
        final Spring scaleSpring = springSystem
                .createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(13, 9))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float val = (float) spring.getCurrentValue();
                        val = mapRange(val, 0, 1f);
                        ViewHelper.setScaleX(item, val);
                        ViewHelper.setScaleY(item, val);
                    }
                });

        // ObjectAnimator.ofFloat has no target here, so it acts as a plain 0-to-1 value animator,
        // and the update listener writes the alpha itself.
        ValueAnimator alphaIn = ObjectAnimator.ofFloat(0f, 1f);
        alphaIn.setDuration(100);
        alphaIn.setStartDelay(order * 20);
        alphaIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        alphaIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The springs are started from here, so they inherit the alpha animator's start
                // delay.
                translateSpring.setEndValue(1);
                scaleSpring.setEndValue(1);
            }
        });
        alphaIn.start();
    }


    @Override
    public int getScrimColor() {
        return getResources().getColor(R.color.transparent_color);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * onShow is called on each resume and onHide on dismiss.
     */
    public interface VisibilityListener {
        void onShow();

        void onHide();
    }
}
