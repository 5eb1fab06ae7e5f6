/*
 * Row view for one fan group in MyGroupListFragment's list. The constructor finds the views and
 * sets the in-group level label once from the uid passed at creation. bindData then fills the
 * name, logo, counts, the user's level icon, the group level icon and a status icon from each
 * ExpandGroupInFo. A click on the row, once a group has been bound, reports two statistics events
 * and opens that group by gid.
 */
package com.garvolio.oops.mine.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的团
 */
public final class MyGroupHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * 跳转按钮
     */
    private ImageView gotoImage;
    /**
     * 头像
     */
    private SimpleDraweeView logoImage;
    /**
     * 团状态
     */
    private ImageView statusImage;
    /**
     * 团名称
     */
    private TextView nameText;
    /**
     * 人气
     */
    private TextView hotText;
    /**
     * 活跃
     */
    private TextView activityText;
    /**
     * 等级
     */
    private SimpleDraweeView levelImage;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 数据
     */
    private ExpandGroupInFo group;
    /**
     * 团内等级标题
     */
    private TextView myGroupLevelText;

    /**
     * 团等级
     */
    private SimpleDraweeView groupTmpImage;

    /**
     * 构造
     *
     * @param view
     */
    public MyGroupHolder(final View view, int uid) {
        super(view);
        context = view.getContext();
        view.setOnClickListener(new DelegatingClickListener(this));
        gotoImage = (ImageView) view.findViewById(R.id.imgGoto);
        logoImage = (SimpleDraweeView) view.findViewById(R.id.imgLogo);
        statusImage = (ImageView) view.findViewById(R.id.imgStatus);
        nameText = (TextView) view.findViewById(R.id.txtName);
        hotText = (TextView) view.findViewById(R.id.txtHot);
        activityText = (TextView) view.findViewById(R.id.txtActivity);
        groupTmpImage = (SimpleDraweeView)view.findViewById(R.id.group_tmp);
        levelImage = (SimpleDraweeView)view.findViewById(R.id.level);
        myGroupLevelText = (TextView) view.findViewById(R.id.txtMyGroupLevel);
        // Compared only once, at creation, so the label reflects the uid given then and later
        // binds never change it.
        if(uid==AccountManager.getInstance().getUid()){
            myGroupLevelText.setText("偶的团内等级:");
        }else {
            myGroupLevelText.setText("TA的团内等级:");
        }

    }

    /**
     * 绑定数据
     *
     * @param object
     * @param position
     */

    @Override
    public void bindData(Object object, int position) {
        // Anything other than an ExpandGroupInFo leaves the row as it was.
        if (object != null && object instanceof ExpandGroupInFo) {
            group = (ExpandGroupInFo) object;
            ImageLoader.displayFileAuto(logoImage, group.group_logo);
            nameText.setText(group.group_name);
            nameText.setTextColor(CommonUtils.getTypeColor(group.group_type, R.color.oops_3));
            CommonUtils.applyBadgeIcon(nameText,group.group_type);

            // The counts are concatenated with "" so setText receives a string; an int would be
            // taken as a resource id.
            hotText.setText(group.member_count +"");
            activityText.setText(group.active_count +"");
            levelImage.setBackgroundResource(CommonUtils.getUserLevelDrawable(group.user_level));
            // Reset on every bind, because the admin branch below hides it and a reused holder
            // would otherwise keep it hidden.
            gotoImage.setVisibility(View.VISIBLE);
            // is_check is tested first, and admin ownership matters only for values other than 2
            // and 0; every branch sets the status visibility, so a reused row never keeps a stale
            // icon.
            if (group.is_check == 2) {
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.group_fail);
            } else if (group.is_check == 0) {
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.group_audit);
            } else {
                // The positive-uid test means a uid of 0 or below never matches admin_uid; on the
                // admin's own group the home icon replaces the goto arrow.
                if (AccountManager.getInstance().getUid()>0&& group.admin_uid == AccountManager.getInstance().getUid()) {
                    gotoImage.setVisibility(View.GONE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.global_home);
                } else {
                    statusImage.setVisibility(View.GONE);
                }
            }
            groupTmpImage.setBackgroundResource(CommonUtils.getGroupLevelDrawable(group.group_level));
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */

    @Override
    public void onClick(View v) {
        // Clicks before any bind do nothing; the two statistics reports are sent around the
        // navigation call.
        if (null != group) {
            EventReporter.reportEvent("进团主页的入口点击", "偶的团头像");
            AppNavigator.openGroup(context, group.gid);
            //统计
            EventReporter.reportEvent("团入口点击统计2.0","偶的-偶的粉丝团");
        }
    }
}
