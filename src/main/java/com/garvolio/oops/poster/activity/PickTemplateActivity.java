/*
 * Lets the user pick a poster template from three pages of templates, then either starts a new
 * poster or returns the choice to the caller. Each TemplatesFragment reports a pick through
 * onTemplateSelected on the pager adapter. That callback stores the id, shows the template image
 * in the large thumbnail and unlocks the two confirm controls. Tapping the thumbnail or the use
 * button runs the same logic. With an "action" extra of new_poster or new_poster_for_result it
 * saves a default poster through PosterApi and opens EditActivity; with no action it returns the
 * id as "lid" with RESULT_OK.
 */
package com.garvolio.oops.poster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.widget.springindicator.ScrollerViewPager;
import com.garvolio.infrastructure.ui.widget.springindicator.SpringIndicator;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.NavigationBarUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.fragment.TemplatesFragment;
import com.garvolio.oops.poster.model.UpdatePosterBundle;

import java.util.Map;

public class PickTemplateActivity extends BaseActivity {

    private View backButton;
    private View useButton;
    private TemplatePagerAdapter pagerAdapter;
    private ScrollerViewPager pager;
    private SpringIndicator indicator;
    private ImageView thumbnail;
    /**
     * Id of the last template a fragment reported. It stays 0 until a pick, which is why both
     * confirm handlers check templateChosen first.
     */
    int templateId;
    /**
     * Set by onTemplateSelected and never cleared; while it is false, both confirm handlers show a
     * prompt toast and return.
     */
    private boolean templateChosen = false;
    /**
     * One fragment per pager page, with the array index equal to the page position. It is created
     * in initContent and refreshed in instantiateItem.
     */
    private TemplatesFragment[] fragments;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_pick_template;
    }

    @Override
    public final void initListeners() {
        backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final
            void onClick(View v) {
                finish();
            }
        }));

        thumbnail.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final
            void onClick(final View v) {
                // Without a pick templateId would still be 0, so the click only prompts and stops.
                if (!templateChosen)
                {
                    ToastBuilder.with(getBaseContext()).setText("请选择模板").show();
                    return;
                }

                // The action extra decides the path; a non-blank action other than the two
                // new-poster values makes the click do nothing.
                final String action = getIntent().getStringExtra("action");
                if (StringUtils.isNotBlank(action)) {
                    if (action.equals("new_poster") || action.equals("new_poster_for_result")) {
                        // The same default bundle is sent to the server as JSON and later handed
                        // to EditActivity as a Parcelable, so both receive the same poster
                        // content.
                        final UpdatePosterBundle bundle = UpdatePosterBundle.createDefaultPoster();
                        final String s = JSON.toJSONString(bundle);
                        PosterApi.savePages(PickTemplateActivity.this, 0, templateId, s, "", new PosterApi.PosterCallback() {
                            @Override
                            public final
                            void onResult(Object result) {
                                Map map = (Map) result;
                                // pid is parsed from its string form, so an integer or a numeric
                                // string in the response map both work.
                                int pid = Integer.parseInt(String.valueOf(map.get("pid")));
                                String url = String.valueOf(map.get("url"));
                                Intent intent = new Intent(PickTemplateActivity.this, EditActivity.class);
                                intent.putExtra("pid", pid);
                                intent.putExtra("url", url);
                                intent.putExtra("lid", templateId);
                                Bundle b = new Bundle();
                                b.putParcelable("UpdatePosterBundle", bundle);
                                intent.putExtras(b);
                                // The caller's mode is carried on: new_poster_for_result becomes
                                // post_new_edit_for_result, and new_poster becomes post_new_edit.
                                if (action.equals("new_poster_for_result")) {
                                    intent.putExtra("action", "post_new_edit_for_result");
                                } else {
                                    intent.putExtra("action", "post_new_edit");
                                }
                                startActivity(intent);
                                // The picker closes only after the save succeeds; on error it
                                // stays open with the message toasted, so the user can press
                                // again.
                                finish();
                            }

                            @Override
                            public final
                            void onError(String msg) {
                                ToastBuilder.with(PickTemplateActivity.this).setText(msg).show();
                            }
                        });
                    }
                } else {
                    // With no action the picker acts as a result screen, and the caller reads the
                    // chosen template id from the lid extra.
                    Intent intent = new Intent();
                    intent.putExtra("lid", templateId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }));

        // Behaves exactly like the thumbnail click, so either control confirms the pick.
        useButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final
            void onClick(final View v) {
                if (!templateChosen)
                {
                    ToastBuilder.with(getBaseContext()).setText("请选择模板").show();
                    return;
                }

                final String action = getIntent().getStringExtra("action");
                if (StringUtils.isNotBlank(action)) {
                    if (action.equals("new_poster") || action.equals("new_poster_for_result")) {
                        final UpdatePosterBundle bundle = UpdatePosterBundle.createDefaultPoster();
                        final String s = JSON.toJSONString(bundle);
                        PosterApi.savePages(PickTemplateActivity.this, 0, templateId, s, "", new PosterApi.PosterCallback() {
                            @Override
                            public final
                            void onResult(Object result) {
                                Map map = (Map) result;
                                int pid = Integer.parseInt(String.valueOf(map.get("pid")));
                                String url = String.valueOf(map.get("url"));
                                Intent intent = new Intent(PickTemplateActivity.this, EditActivity.class);
                                intent.putExtra("pid", pid);
                                intent.putExtra("url", url);
                                intent.putExtra("lid", templateId);
                                Bundle b = new Bundle();
                                b.putParcelable("UpdatePosterBundle", bundle);
                                intent.putExtras(b);
                                if (action.equals("new_poster_for_result")) {
                                    intent.putExtra("action", "post_new_edit_for_result");
                                } else {
                                    intent.putExtra("action", "post_new_edit");
                                }
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public final
                            void onError(String msg) {
                                ToastBuilder.with(PickTemplateActivity.this).setText(msg).show();
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("lid", templateId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final
            void onPageSelected(int position) {
                super.onPageSelected(position);
                // Asks the fragment of the newly shown page to select its first template. This
                // relies on fragments[position] being the attached instance, which instantiateItem
                // keeps up to date.
                fragments[position].selectFirstTemplate();
            }

            @Override
            public final
            void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);
            }
        });
    }


    @Override
    protected
    void onStop() {
        super.onStop();
        // Asks ToastBuilder to hide its toast once the activity is no longer visible.
        ToastBuilder.with(this).hide();
    }

    @Override
    public final void initContent() {
        // The array must exist before the adapter is built, because the adapter constructor fills
        // every slot. Its length of 3 matches getCount and the three titles.
        fragments = new TemplatesFragment[3];
        pagerAdapter = new TemplatePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.fixScrollSpeed();
        indicator.setViewPager(pager);
    }

    @Override
    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public final void initViews() {
        setStatusBarTint(R.color.oops_3);
        // The navigation bar is hidden only on devices where NavigationBarUtil reports a smart
        // bar.
        if (NavigationBarUtil.isSmartBarPresent()) {
            NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
        }
        backButton = findViewById(R.id.back);
        useButton = findViewById(R.id.use);
        pager = (ScrollerViewPager) findViewById(R.id.view_pager);
        indicator = (SpringIndicator) findViewById(R.id.indicator);
        thumbnail = (ImageView) findViewById(R.id.bigTempleThumbnail);
        pager.setScrollable(false);
        // A limit of 3 exceeds the two neighbours a three-page pager can have, so every page's
        // fragment stays attached.
        pager.setOffscreenPageLimit(3);
        // Turning off padding and child clipping lets page content draw into the pager's padding
        // and beyond each child's bounds.
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
    }

    /**
     * Supplies the three template pages and receives each page's template pick, writing it into
     * the activity's fields.
     */
    final class TemplatePagerAdapter extends FragmentPagerAdapter implements TemplatesFragment.TemplateSelectListener {
        String[] titles = {"一张", "二张", "三张"};

        public
        TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
            // Fragments are created up front with their page index and this adapter as listener,
            // so getItem only hands back array entries.
            for (int i = 0; i < fragments.length; i++) {
                TemplatesFragment fragment = TemplatesFragment.newInstance(i);
                fragment.setListener(this);
                fragments[i] = fragment;
            }
        }

        @Override
        public final
        CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public final
        Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public final
        Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can reuse a fragment the FragmentManager already holds, for
            // example after re-creation, instead of calling getItem. The listener is therefore
            // re-attached here and the array entry replaced with the instance actually shown.
            TemplatesFragment fragment = (TemplatesFragment) super.instantiateItem(container, position);
            fragment.setListener(this);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public final
        int getCount() {
            return 3;
        }

        @Override
        public final
        void onTemplateSelected(String url, int lid) {
            // Any pick unlocks the confirm controls and shows the template image from url in the
            // thumbnail. templateId takes lid, the value later returned as lid or passed to
            // savePages.
            templateChosen = true;
            ImageDisplayHelper.display(new DisplayRequest(url), thumbnail);
            templateId = lid;
        }
    }
}
