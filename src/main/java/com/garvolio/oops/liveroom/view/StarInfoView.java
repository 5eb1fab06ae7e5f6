/*
 * Card showing a star's avatar, name, popularity and group count, plus a hint line inviting the
 * user to join any of the star's groups to follow their latest news.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.R;
import com.garvolio.oops.search.pojo.Star;
import com.facebook.drawee.view.SimpleDraweeView;

public class StarInfoView extends CustomBaseViewLinear {
    private TextView           nameView;
    private SimpleDraweeView avatarView;
    private TextView         hotView;
    private TextView         memberNumView;
    private TextView         hintView;

    public StarInfoView(Context context) {
        super(context);
    }

    public StarInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.star_info_view;
    }

    @Override
    protected final void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        hotView = (TextView) findViewById(R.id.hot);
        memberNumView = (TextView) findViewById(R.id.groupMemberNum);
        hintView = (TextView)findViewById(R.id.hintText);
    }

    public void setStarName(String name) {
        // The name fills both the hint sentence and the name view; a null name prints as null in
        // the hint.
        hintView.setText(String.format("加入%s任意团,实时了解TA的最新动态",name));
        nameView.setText(name);
    }

    public final void bindStar(Star star) {
        // A null star leaves the avatar, popularity and group count as they were. Otherwise each
        // number goes through String.valueOf into its labelled template, while the name and hint
        // are set only by setStarName.
        if (star != null) {
            ImageLoader.displayFileAuto(avatarView, star.getPicture());
            hotView.setText(String.format("人气: %s", String.valueOf(star.getHot())));
            memberNumView.setText(String.format("团数量: %s", String.valueOf(star.getGroupnum())));
        }
    }

}
