/*
 * Builds a row of icon tabs tagged with fragment classes, plus a parallel list of those classes.
 * createTabs makes five tabs: emoji, photo, music, video, and a topic tab whose tag is a plain
 * string. collectFragmentClasses lists classes only for the first four, so tab and class positions
 * line up only up to the topic tab. Subclasses call both methods and append their own tab and
 * class, which then sit one position further along in the tab list than in the class list.
 */
package com.garvolio.oops.postandnews.tabs;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.evrorel.widget.IconTabLayout;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.postandnews.fragment.CreatePostSubMusicFragment;
import com.garvolio.oops.postandnews.fragment.CreatePostSubPhotoFragment;
import com.garvolio.oops.postandnews.fragment.CreatePostSubVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class DefaultTabProvider implements TabProvider{
    /**
     * Kept in a field, so every createTabs call appends five more tabs to the same list.
     */
    private final List<IconTabLayout.Tab> tabs = new ArrayList<>();
    /**
     * Public; collectFragmentClasses fills it and subclasses append to it directly.
     */
    public List<Class<? extends BaseFragment>> fragmentClasses= new ArrayList<>();


    @Override
    public List<IconTabLayout.Tab> createTabs(final IconTabLayout tabLayout) {
        IconTabLayout.Tab emojiTab = tabLayout.newTab().setIcon(R.drawable.typebar_emoji_bg)
                .setContentDescription("表情").enableToggle().setTag(EmojiInputPanelFragment.class);
        tabs.add(emojiTab);


        IconTabLayout.Tab  photoTab = tabLayout.newTab().setIcon(R.drawable.typebar_pic_bg)
                .setContentDescription("照片").setTag(CreatePostSubPhotoFragment.class);
        tabs.add(photoTab);


        IconTabLayout.Tab  musicTab = tabLayout.newTab().setIcon(R.drawable.typebar_music_bg)
                .setContentDescription("音乐").setTag(CreatePostSubMusicFragment.class);
        tabs.add(musicTab);



        IconTabLayout.Tab  videoTab = tabLayout.newTab().setIcon(R.drawable.typebar_video_bg)
                .setContentDescription("视频").setTag(CreatePostSubVideoFragment.class);
        tabs.add(videoTab);


        IconTabLayout.Tab  topicTab = tabLayout.newTab().setIcon(R.drawable.typebar_topic_black)
                .setContentDescription("话题").setTag("话题");
        tabs.add(topicTab);

        return tabs;
    }



    @Override
    public List<Class<? extends BaseFragment>> collectFragmentClasses() {

        // Each call appends again, so calling it twice lists every class twice.
        fragmentClasses.add(EmojiInputPanelFragment.class);
        fragmentClasses.add(CreatePostSubPhotoFragment.class);
        fragmentClasses.add(CreatePostSubMusicFragment.class);
        fragmentClasses.add(CreatePostSubVideoFragment.class);

        return fragmentClasses;
    }

    @Override
    public final List<Class<? extends BaseFragment>> getFragmentClasses() {
        // Empty until collectFragmentClasses has run.
        return fragmentClasses;
    }
}
