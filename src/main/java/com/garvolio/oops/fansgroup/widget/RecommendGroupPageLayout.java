/*
 * Binds recommended groups into page slots, one holder per direct child view, each showing an
 * avatar, a name, a member count and a join button. For an animated page, each slot takes a dimmed
 * snapshot of its current info area and puts it on a mask view. It then binds the new group
 * underneath and flips the mask away about its bottom edge, one slot after another. The join
 * button calls GroupApi and, on success, updates the slot, marks the group joined and opens
 * JoinGroupDialog; tapping the slot opens the group.
 */
package com.garvolio.oops.fansgroup.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.fansgroup.model.RecommendGroupInfoWrapper;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.fragment.JoinGroupDialog;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw PageLayout, so items arrive in bindData as Object and are cast to
 * RecommendGroupInfoWrapper.
 */
public class RecommendGroupPageLayout extends PageLayout {

    public RecommendGroupPageLayout(Context context) {
        this(context, null);
    }

    public RecommendGroupPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendGroupPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public List<ViewHolder> getCachedViewHolder() {
        List<ViewHolder> ps = new ArrayList<>();
        // Each direct child becomes one slot, in child order, so the child count sets the page
        // size.
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            GroupViewHolder gvh = new GroupViewHolder();
            gvh.avatarView = (SimpleDraweeView) v.findViewById(R.id.groupAvatar);
            gvh.nameView = (TextView) v.findViewById(R.id.groupName);
            gvh.memberView = (TextView) v.findViewById(R.id.groupMember);
            gvh.joinButton = v.findViewById(R.id.joinGroup);
            gvh.animMask = v.findViewById(R.id.animMask);
            gvh.infoLayout = v.findViewById(R.id.groupInfoLayout);
            gvh.itemView = v;
            gvh.arrowIcon = v.findViewById(R.id.icArrows);
            ps.add(gvh);
        }
        return ps;
    }


    public static final class GroupViewHolder extends ViewHolder {

        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView memberView;
        private View joinButton;
        /**
         * Overlay that carries the dimmed snapshot and is the view that actually rotates.
         */
        private View animMask;
        private View infoLayout;
        private View itemView;
        private View arrowIcon;

        @Override
        public final View getItemView() {
            return itemView;
        }

        @Override
        public final void bindData(Object data, int postion) {
            final RecommendGroupInfoWrapper wrapper = (RecommendGroupInfoWrapper) data;
            new StringBuilder().append("------> pos: ").append(postion).append(" widthAnimation: ")
                    .append(widthAnimation);
            LogHub.disableTrees();
            // Without animation the new data is bound at once; showPrevPage and setItems take this
            // path.
            if (!widthAnimation) {
                bindInfo(wrapper);
                return;
            }
            // A snapshot cached on the wrapper from an earlier showing is reused instead of
            // drawing a new one.
            if (wrapper.animBitmap != null) {
                LogHub.disableTrees();
                animateIn(wrapper, postion);
                return;
            }
            LogHub.disableTrees();
            // The measured size is zero before the first layout pass; then no snapshot is made and
            // animateIn binds directly.
            int width = infoLayout.getMeasuredWidth();
            int height = infoLayout.getMeasuredHeight();
            Bitmap resultBitmap = null;
            if (width > 0 && height > 0) {
                // snapshot of the info layout, dimmed, used as the flip mask
                Bitmap b = null;
                View f = infoLayout;
                if (f != null) {
                    // Drawn before bindInfo runs, so the bitmap holds the item that was showing in
                    // this slot, not the new one.
                    b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    f.layout(0, 0, width, height);
                    f.draw(c);
                }
                Canvas c = new Canvas(b);
                // Paints the fans_black_20_alpha color over the snapshot to dim it.
                c.drawColor(animMask.getContext().getResources().getColor(R.color.fans_black_20_alpha));
                resultBitmap = b;
            }
            // Stored on the wrapper, so this item keeps this first snapshot for every later
            // animated showing.
            wrapper.animBitmap = resultBitmap;
            animateIn(wrapper, postion);
        }

        private void animateIn(final RecommendGroupInfoWrapper wrapper, int pos) {
            if (wrapper.animBitmap == null) {
                bindInfo(wrapper);
                return;
            }
            // A finished run leaves the mask at -90 degrees, so it is set flat again before
            // restarting.
            animMask.setRotationX(0f);
            animMask.setBackgroundDrawable(new BitmapDrawable(wrapper.animBitmap));
            // The pivot sits at the bottom center of the info area, so the mask folds away about
            // its lower edge.
            animMask.setPivotY(infoLayout.getMeasuredHeight());
            animMask.setPivotX(infoLayout.getMeasuredWidth() / 2);
            ObjectAnimator animator = ObjectAnimator.ofFloat(animMask, "rotationX", 0f, -90f);
            animator.setDuration(280);
            animator.setInterpolator(new LinearInterpolator());
            // Staggers the slots: at 280 ms each, slot 0 starts at once and slot 2 waits 560 ms,
            // so the flips run one after another.
            animator.setStartDelay(pos * 280);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The mask covers the slot while the new data binds beneath it, so the change
                    // stays hidden until the flip reveals it.
                    animMask.setVisibility(View.VISIBLE);
                    bindInfo(wrapper);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hidden at the end so the rotated mask does not stay over the info area.
                    animMask.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }

        private void bindInfo(final RecommendGroupInfoWrapper wrapper) {
            ImageLoader.displayFileAuto(avatarView, wrapper.recommendGroupInfo.groupLogo);
            nameView.setText(wrapper.recommendGroupInfo.groupName);
            Drawable groupTypeDrawable = wrapper.groupTypeDrawable;
            int type = wrapper.recommendGroupInfo.groupType;

            // The name color comes from CommonUtils.getTypeColor for the group type, with
            // R.color.oops_15 passed in.
            int color = CommonUtils.getTypeColor(type, R.color.oops_15);
            nameView.setTextColor(color);
            nameView.setCompoundDrawablePadding(ScreenUtil.dpToPx(AppRuntime.getAppContext(), 3.f));
            // setCompoundDrawables uses the drawable's own bounds, so the wrapper's drawable needs
            // its bounds set before this.
            nameView.setCompoundDrawables(groupTypeDrawable, null, null, null);
            memberView.setText("" + CountFormatter.formatCount(wrapper.recommendGroupInfo.memberCount));
            // The join button shows only for groups not yet joined, and the arrow only for joined
            // ones.
            if (wrapper.recommendGroupInfo.isJoin()) {
                joinButton.setVisibility(View.GONE);
            } else {
                joinButton.setVisibility(View.VISIBLE);
            }
            arrowIcon.setVisibility(
                    !wrapper.recommendGroupInfo.isJoin() ? View.GONE : View.VISIBLE);
            // Listeners are set again on each bind because the slot is reused for different
            // groups.
            joinButton.setOnClickListener((new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        // The slot's context is cast to Activity, so this layout must sit in an
                        // Activity.
                        AppNavigator
                                .openLogin((Activity) itemView.getContext());
                    } else {
                        GroupApi.joinGroup(wrapper.recommendGroupInfo.gid,
                                null, new JsonHttpHandler<GroupJoin>() {
                                    @Override
                                    public final void onOk(GroupJoin o) {
                                        // Only a dm_error of 0 counts as joined; any other reply
                                        // leaves the slot unchanged.
                                        if (o.dm_error == 0) {
                                            // INVISIBLE keeps the button's space here, while
                                            // bindInfo uses GONE for joined groups on later binds.
                                            joinButton.setVisibility(View.INVISIBLE);
                                            arrowIcon.setVisibility(View.VISIBLE);
                                            EventBus.getInstance()
                                                    .post(51077,
                                                            wrapper.recommendGroupInfo);
                                            // Marked on the shared info so later binds of this
                                            // item show it as joined.
                                            wrapper.recommendGroupInfo.setJoin(true);

                                            BasicGroupInfo groupInfo = new BasicGroupInfo();
                                            groupInfo.gid = wrapper.recommendGroupInfo.gid;
                                            groupInfo.group_name = wrapper.recommendGroupInfo.groupName;
                                            groupInfo.group_logo = wrapper.recommendGroupInfo.groupLogo;
                                            // BasicGroupInfo holds the counts as strings, so they
                                            // are converted by concatenation.
                                            groupInfo.member_count = wrapper.recommendGroupInfo.memberCount + "";
                                            groupInfo.active_count = wrapper.recommendGroupInfo.activeCount + "";

                                            JoinGroupDialog.show((Activity) itemView.getContext(), groupInfo, true);
                                        }
                                    }
                                });
                    }
                }
            })));
            itemView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openGroup(itemView.getContext(), wrapper.recommendGroupInfo.gid);
                    EventReporter.reportEvent("", "");
                }
            }));
        }
    }
}
