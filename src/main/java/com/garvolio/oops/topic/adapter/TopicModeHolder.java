/*
 * Topic search result row whose highlighting and click action depend on mode. In "add" mode it
 * highlights the keyword held in TopicAddFragment.searchKeyword, and a click publishes the topic
 * and opens it through the host fragment. In "hot" mode it highlights
 * HotTopicFragment.searchKeyword, and a click opens the topic detail screen. bindData builds
 * '#name#', wraps the first keyword match in a colored HTML font tag and stores the name in
 * topicName for onClick. The keyword source is chosen at bind time, so setMode has to run before
 * binding.
 */
package com.garvolio.oops.topic.adapter;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.topic.fragment.HotTopicFragment;
import com.garvolio.oops.topic.fragment.TopicAddFragment;
import com.garvolio.oops.topic.pojo.TopicInfo;

/**
 *
 *   根据 mode 的不同，高亮的搜索词以及点击后的操作不同
 *
 */
public final class TopicModeHolder extends TopicNavHolder {

    private TextView attentionNumView;
    private TextView nameView;
    /**
     * The add check in bindData ignores letter case, but onClick matches add and hot exactly; any
     * other mode binds with no highlight, and clicks then do nothing.
     */
    private String mode = "add";

    public TopicModeHolder(View itemView) {
        super(itemView);

        attentionNumView = (TextView) itemView.findViewById(R.id.topic_attention_num);
        nameView = (TextView) itemView.findViewById(R.id.topic_name);
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public final void bindData(Object model, int position) {
        if (model instanceof TopicInfo) {
            try {
                String searchKeyword = "";
                if (mode.equalsIgnoreCase("add")) {
                    searchKeyword = TopicAddFragment.searchKeyword;
                } else if (mode.equals("hot")) {
                    searchKeyword = HotTopicFragment.searchKeyword;
                }
                TopicInfo info = (TopicInfo) model;
                topicName = info.name;
                attentionNumView.setText(String.valueOf(info.readNum));
                String content = new String("#" + info.name + "#");

                Editable nameChild = new SpannableStringBuilder("");
                if (StringUtils.isNotBlank(searchKeyword)) {
                    // Only the first match is highlighted, and matching is case-sensitive.
                    // Example: keyword "ca" in "#cat#" gives start 1, producing "#", then a
                    // colored "ca", then "t#".
                    int start = content.indexOf(searchKeyword, 0);
                    if (start != -1) {
                        nameChild.append(content.substring(0, start));
                        // The matched text is HTML-escaped before it is wrapped in the font tag,
                        // so characters such as < or & in a topic name are shown as text and not
                        // read as markup.
                        nameChild.append(Html.fromHtml("<font color='#FFEB2449'>" + TextUtils.htmlEncode(content.substring(start, start + searchKeyword.length())) + "</font>"));
                        nameChild.append(content.substring(start + searchKeyword.length()));
                    } else {
                        nameChild.append(content);
                    }
                } else {
                    nameChild.append(content);
                }
                nameView.setText(nameChild);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onClick(View v) {
        // Same steps as TopicNavHolder.onClick, and they run only when a host fragment has been
        // set with setFragment.
        if (mode.equals("add")) {
            if (fragment != null) {
                RequestFragment f = new RequestFragment();
                f.putStringData(topicName);
                EventBus.getInstance().post(70000, topicName);
                fragment.showFragmentAt(-1, f);
                fragment.closePage();
            }
        } else if (mode.equals("hot")) {
            AppNavigator.openTopicDetail(itemView.getContext(), topicName);
        }
    }

}
