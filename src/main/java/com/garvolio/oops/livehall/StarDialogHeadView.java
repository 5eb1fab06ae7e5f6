/*
 * Header view for a star dialog, showing an avatar, the name, popularity, group count and a guide
 * line built from the name. The base class supplies the layout through getLayoutId, and initViews
 * fills the view fields; both setters write to those fields, so they only work after initViews has
 * run. The name and the guide text come only from setStarName, while bindStar fills the picture
 * and the counts, so a full header needs both calls.
 */
package com.garvolio.oops.livehall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.view.CustomBaseViewLinear;
import com.garvolio.oops.search.pojo.Star;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 *  明星对话框头部视图
 */
public class StarDialogHeadView extends CustomBaseViewLinear {

    private SimpleDraweeView avatarView;        //头像
    private TextView nameView;                  //明星名
    private TextView hotView;                   //人气
    private TextView memberNumView;             //团数量
    private TextView guideView;                 //引导文案

    public StarDialogHeadView(Context context) {
        super(context);
    }

    public StarDialogHeadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected int getLayoutId() {
        return R.layout.star_dialog_head_view;
    }

    @Override protected final void initViews() {
        avatarView   = (SimpleDraweeView) findViewById(R.id.avatar);
        nameView     = (TextView) findViewById(R.id.name);
        hotView      = (TextView) findViewById(R.id.hot);
        memberNumView = (TextView) findViewById(R.id.groupMemberNum);
        guideView    = (TextView) findViewById(R.id.guideText);
    }

    public void setStarName(String name){
        // The name is placed into the guide sentence as given; a null name is formatted as the
        // text "null".
        String guideStr = String.format("加入%s任意团,实时了解TA的最新动态", name);
        guideView.setText(guideStr);
        nameView.setText(name);
    }

    public final void bindStar(final Star model) {
        // A null model leaves the avatar and both counts as they were.
        if (model != null) {
            ImageLoader.displayFileAuto(avatarView, model.getPicture());
            // String.valueOf turns the value into text before formatting, so whatever getHot
            // returns is shown as its string form.
            String hotStr = String.format("人气: %s", String.valueOf(model.getHot()));
            hotView.setText(hotStr);

            String memberStr = String.format("团数量: %s", String.valueOf(model.getGroupnum()));
            memberNumView.setText(memberStr);
        }
    }

}
