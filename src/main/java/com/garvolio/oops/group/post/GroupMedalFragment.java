/*
 * Shows a medal award as a rebound dialog. newInstance packs a GroupMedal into the arguments, and
 * onCreate copies its id, gid, name and pic into a fresh medal. initContent fills the image and
 * name, wires the two tap handlers and calls GroupApi.notifyMedalToast. initAnimations builds the
 * spring and the scale, reveal and rotation animators. startEnterAnimation starts the reveal and
 * scale animators after 100 ms, so it needs initAnimations to have run first. When the scale
 * animation ends, the star view is shown.
 */
package com.garvolio.oops.group.post;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.dialog.BaseReboundDialog;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupMedal;
import com.garvolio.oops.group.widget.StarAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 勋章
 */
public final class GroupMedalFragment extends BaseReboundDialog {

    private SimpleDraweeView medalImage;
    private View medalBackground;
    private TextView medalName;
    private View detailButton;
    private View container;
    private StarAnimationView starView;


    /**
     * Set in onCreate and never null after it. Its fields keep their defaults when the arguments
     * or the parcelable are missing.
     */
    private GroupMedal medal;

    private com.facebook.rebound.Spring spring;
    private ValueAnimator scaleAnimator;
    private ValueAnimator rotateAnimator;
    private ValueAnimator revealAnimator;

    public static GroupMedalFragment newInstance(GroupMedal medal) {
        final GroupMedalFragment dialog = new GroupMedalFragment();
        final Bundle bundle = new Bundle();
        // The "groupMedal" key must match the one read in onCreate.
        bundle.putParcelable("groupMedal", medal);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying four fields into a new object means nothing reads the argument instance after
        // this point. A missing argument yields a medal with default fields rather than null.
        this.medal = new GroupMedal();
        if (getArguments() != null) {
            final GroupMedal medal = (GroupMedal) getArguments().getParcelable("groupMedal");
            if (medal != null) {
                this.medal.id = medal.id;
                this.medal.gid = medal.gid;
                this.medal.name = medal.name;
                this.medal.pic = medal.pic;
            }
        }
    }

    @Override
    protected final void initContent(View contentView) {
        this.starView = (StarAnimationView) findContentView(R.id.starAnimationView);
        this.medalImage = (SimpleDraweeView) findContentView(R.id.medal_image);
        this.medalBackground = findContentView(R.id.medalBackground);
        this.medalName = (TextView) findContentView(R.id.medalName);
        this.detailButton = findContentView(R.id.gotoMedalDetail);
        this.container = findContentView(R.id.medalLayoutContainer);

        ImageLoader.displayFileAuto(this.medalImage, this.medal.pic);
        this.medalName.setText(this.medal.name);

        // A tap on the outer container closes the dialog. The detail button first opens the
        // sign-in record index for the current account's uid and the medal's gid, then closes it.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openSignInRecordIndex(getActivity(), AccountManager.getInstance().getUid(),medal.gid);
                dismiss();
            }
        });

        // Called on every run of initContent, with the medal's gid and id.
        GroupApi.notifyMedalToast(this.medal.gid, this.medal.id);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_dialog_group_medal;
    }

    @Override
    protected final void startEnterAnimation() {
        // handler comes from the base dialog. Both animators are dereferenced here, so a null from
        // skipping initAnimations would throw when the delayed runnable fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                revealAnimator.start();
                scaleAnimator.start();
            }
        }, 100);
    }

    @Override
    protected final void initAnimations() {
        // The spring uses origami tension 12 and friction 6. On each update, its current value
        // goes through mapRange with 3 and 1 to set the medal's scale, and reaching the end value
        // shows the star view.
        this.spring = this.springSystem.createSpring().setSpringConfig(
                com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(12, 6)).addListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring current) {
                if (current.getCurrentValue() == current.getEndValue()) {
                    starView.show();
                }
                float value = (float) current.getCurrentValue();
                float scaleFactor = mapRange(value, 3f, 1f);
                medalImage.setScaleX(scaleFactor);
                medalImage.setScaleY(scaleFactor);
            }
        });

        // Scales the medal from 4 down to 1 over the default duration. The OvershootInterpolator
        // makes it dip slightly below 1 before settling, and onAnimationEnd then shows the stars.
        this.scaleAnimator = ObjectAnimator.ofFloat(4f, 1f);
        this.scaleAnimator.setInterpolator(new OvershootInterpolator());
        this.scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float scaleValue = (Float) animation.getAnimatedValue();
                medalImage.setScaleX(scaleValue);
                medalImage.setScaleY(scaleValue);
            }
        });
        this.scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                starView.show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Over 50 ms, the same 0-to-1 value drives both setContentAlpha and setRootAlpha, so
        // content and root fade in together.
        this.revealAnimator = ObjectAnimator.ofFloat(0, 1);
        this.revealAnimator.setDuration(50);
        this.revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentAlpha((Float) animation.getAnimatedValue());
                setRootAlpha((Float) animation.getAnimatedValue());
            }
        });

        // Linear 0 to 720 degrees every 2000 ms, repeating indefinitely, gives two full turns of
        // the background per cycle, or 360 degrees per second.
        this.rotateAnimator = ObjectAnimator.ofFloat(0F, 720F);
        this.rotateAnimator.setDuration(2000L);
        this.rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.setRepeatMode(ValueAnimator.INFINITE);
        this.rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                medalBackground.setRotation((Float) animation.getAnimatedValue());
            }
        });
    }
}
