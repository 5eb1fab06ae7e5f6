/*
 * Bundles a post with its display-ready pieces: styled title and content text, user-type and
 * post-type drawables, and the user-name and group colors.
 */
package com.garvolio.oops.group.model;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;

import com.garvolio.oops.postandnews.pojo.Post;

/**
 * 小组话题相关数据
 */
public class GroupPostWrapper {

  public Post post;
  public Drawable userTypeDrawable;
  public SpannableString postTitle;
  public SpannableString postContent;
  public GradientDrawable postTypeDrawable;

  public int userNameTextColor;
  public int groupColor;

}
