/*
 * Binds one post row in search results, from either a Post or a SquareNodePage. bindData fills the
 * title, content, source, date, praise and reply counts and up to three thumbnails, and saves the
 * ids that onClick uses to open the detail page. Which ids are set decides the click target: a
 * positive nodeId opens the node, otherwise a positive postId opens the post.
 */
package com.garvolio.oops.search.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.ColorUtil;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.group.GroupPraise;
import com.garvolio.oops.plaza.pojo.SquareNodePage;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 搜索 帖子
 */
public final class PostViewHolder extends BaseViewHolder implements View.OnClickListener {
    SimpleDraweeView picture1View;
    SimpleDraweeView picture2View;
    SimpleDraweeView picture3View;
    View picturesLayout;
    ImageView praiseImage;
    TextView titleView;
    TextView contentView;
    TextView sourceView;
    TextView dateView;
    TextView zanNumView;
    TextView replyNumView;

    /**
     * Set only from a Post; used for the post click target and for the praise lookups.
     */
    private int postId;

    private int groupId;
    /**
     * Positive only for a SquareNodePage; reset to 0 for a Post so onClick takes the post branch.
     */
    private int nodeId;
    /**
     * The adapter position, passed on to the detail page.
     */
    private int position;
    /**
     * Starts empty, so the keyword event in onClick runs only if this field is given a non-blank
     * value.
     */
    private String keyword = "";

    Context context;

    public PostViewHolder(View view) {
        super(view);
        context = view.getContext();
        view.setOnClickListener(new DelegatingClickListener(this));

        picture1View = (SimpleDraweeView) view.findViewById(R.id.image_1);
        picture2View = (SimpleDraweeView) view.findViewById(R.id.image_2);
        picture3View = (SimpleDraweeView) view.findViewById(R.id.image_3);
        picturesLayout = view.findViewById(R.id.image_content);

        titleView = (TextView) view.findViewById(R.id.txtTitle);
        contentView = (TextView) view.findViewById(R.id.txtContent);
        // Content text is drawn at 40% opacity of oops_15.
        contentView.setTextColor(
                ColorUtil.withAlpha(context.getResources().getColor(R.color.oops_15), 0.4f));
        sourceView = (TextView) view.findViewById(R.id.txtSource);
        dateView = (TextView) view.findViewById(R.id.txtDate);
        zanNumView = (TextView) view.findViewById(R.id.txtZanNum);
        praiseImage = (ImageView) view.findViewById(R.id.imgPostPraise);
        replyNumView = ((TextView) view.findViewById(R.id.txtReplyNum));
    }

    @Override
    public final void bindData(Object object, int position) {
        // A null item leaves the row as it was.
        if (object == null) {
            return;
        }
        this.position = position;
        if (object instanceof Post) {
            Post post = (Post) object;
            nodeId = 0;
            groupId = post.gid;
            postId = post.pid;
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(post.title);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(post.content);
            sourceView.setText(post.group_name);
            dateView.setText("" + post.display_time);
            if (post.stat != null) {
                replyNumView.setText("" + post.stat.reply);
                // getPraiseCount is called statically; the value -1 means there is no local count.
                GroupPraise.getInstance();
                int approv = GroupPraise.getPraiseCount(postId);
                // A local count replaces the server's count, shows the red icon and disables the
                // praise button so the same post cannot be praised twice from this row.
                if (approv != -1) {
                    zanNumView.setText(String.valueOf(approv));
                    praiseImage.setImageResource(R.drawable.global_essay_data_like_red);
                    praiseImage.setEnabled(false);
                } else {
                    zanNumView.setText("" + post.stat.praise);
                    praiseImage.setImageResource(R.drawable.global_essay_data_like_grey);
                    praiseImage.setEnabled(true);
                }
            } else {
                // Without stats both counts are blanked and the grey icon is shown.
                zanNumView.setText("");
                replyNumView.setText("");
                praiseImage.setImageResource(R.drawable.global_essay_data_like_grey);
            }
            // Shows up to three thumbnails. Example: two pictures shows slots one and two, and
            // slot three is INVISIBLE so the row keeps its layout; no pictures hides the whole
            // strip.
            if (post.pic != null && post.pic.size() > 0) {
                picturesLayout.setVisibility(View.VISIBLE);
                picture1View.setVisibility(View.VISIBLE);
                ImageLoader.displayFileAuto(picture1View, post.pic.get(0));
                if (post.pic.size() > 1) {
                    picture2View.setVisibility(View.VISIBLE);
                    ImageLoader.displayFileAuto(picture2View, post.pic.get(1));
                } else {
                    picture2View.setVisibility(View.INVISIBLE);
                }

                if (post.pic.size() > 2) {
                    picture3View.setVisibility(View.VISIBLE);
                    ImageLoader.displayFileAuto(picture3View, post.pic.get(2));
                } else {
                    picture3View.setVisibility(View.INVISIBLE);
                }
            } else {
                picturesLayout.setVisibility(View.GONE);
            }
        } else if (object instanceof SquareNodePage) {
            SquareNodePage squareNodePage = (SquareNodePage) object;
            // A page sets nodeId, so clicks go to the node, not the post.
            nodeId = squareNodePage.id;
            groupId = squareNodePage.gid;
            // Blank title or content hides that view instead of leaving an empty gap.
            if (StringUtils.isBlank(squareNodePage.name)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(squareNodePage.name);
            }
            if (StringUtils.isBlank(squareNodePage.content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(squareNodePage.content);
            }
            sourceView.setText(squareNodePage.from);
            dateView.setText(squareNodePage.time);
            if (squareNodePage.approval != null) {
                // A positive count stored under the praise key wins over the page's approval text;
                // an empty approval text shows nothing.
                if (PreferenceWrapper.getInstance().getInt(CommonUtils.buildPraiseKey(groupId ,postId), 0) > 0) {
                    zanNumView.setText(String.valueOf(PreferenceWrapper.getInstance().getInt(CommonUtils.buildPraiseKey(groupId ,postId), 0)));
                } else if (!squareNodePage.approval.equals("")) {
                    zanNumView.setText(String.valueOf(squareNodePage.approval));
                } else {
                    zanNumView.setText("");
                }
            } else {
                zanNumView.setText("");
            }
            praiseImage.setImageResource(R.drawable.global_little_like);
            // reply must be a decimal integer string, or parseInt throws; "0" shows blank, and any
            // other value is shown as it is.
            if (Integer.parseInt(squareNodePage.reply) == 0) {
                replyNumView.setText("");
            } else {
                replyNumView.setText(squareNodePage.reply);
            }
            List<String> picUrls = squareNodePage.pics;
            if (picUrls == null || picUrls.size() == 0) {
                picturesLayout.setVisibility(View.GONE);
                // Returns early because nothing else follows the picture handling for pages.
                return;
            }
            picturesLayout.setVisibility(View.VISIBLE);
            picture1View.setVisibility(View.VISIBLE);
            ImageLoader.displayFileAuto(picture1View, picUrls.get(0));
            if (picUrls.size() > 1) {
                picture2View.setVisibility(View.VISIBLE);
                ImageLoader.displayFileAuto(picture2View, picUrls.get(1));
            } else {
                picture2View.setVisibility(View.INVISIBLE);
            }

            if (picUrls.size() > 2) {
                picture3View.setVisibility(View.VISIBLE);
                ImageLoader.displayFileAuto(picture3View, picUrls.get(2));
            } else {
                picture3View.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Node clicks come first; if nodeId and postId are both 0 or less, the click does nothing.
        if (nodeId > 0) {
            EventReporter.reportEvent("");
            AppNavigator.openPostDetail(context, groupId, nodeId, position);
        } else if (postId > 0) {
            if (StringUtils.isNotBlank(keyword)) {
                EventReporter.reportEvent(keyword + "");
            }
            AppNavigator.openPostDetail(context, groupId, postId, position);

        }
    }
}
