/*
 * Compound tab button that inflates an icon, a title and a small "new" marker into itself, taking
 * the initial title and icon from its XML attributes.
 */
package com.garvolio.infrastructure.ui.widget.fanstab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.oops.R;

public class FansTabButton extends RelativeLayout {
  private ImageView iconView;
  private ImageView newIconView;
  private TextView titleView;

  public FansTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  public FansTabButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    // The layout is inflated with this view as its parent, so the lookups below search this
    // button's own children.
    View view = LayoutInflater.from(context).inflate(R.layout.tab_button, this);
    iconView = (ImageView) view.findViewById(com.wang.avi.R.id.image);
    titleView= (TextView) view.findViewById(R.id.tab_button);
    newIconView = (ImageView) view.findViewById(R.id.new_icon);

    // Index 2 of the styleable is read as the icon drawable and index 0 as the title text.
    TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.tab_button);
    Drawable topDrawable = typedArray.getDrawable(2);
    String str = typedArray.getString(0);

    titleView.setText(str);
    iconView.setImageDrawable(topDrawable);

    // The TypedArray must be recycled after reading so the shared attribute storage is released.
    typedArray.recycle();
  }

  public void setTopDrawable(Drawable drawable) {
    iconView.setImageDrawable(drawable);
  }

  public final void setNewIconVisible(boolean bVisible)
  {
    // GONE removes the marker from layout entirely, not just from view.
    newIconView.setVisibility(bVisible ? VISIBLE : GONE);
  }


  @Override
  public void setSelected(boolean selected) {
    // ViewGroup.setSelected also passes the selected state to the child views, so icon and title
    // selectors follow it.
    super.setSelected(selected);
  }
}
