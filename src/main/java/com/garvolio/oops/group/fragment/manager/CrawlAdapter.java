/*
 * Builds the rows of GroupCrawlFragment's crawl list from its items: view type 1 is a fixed tip, 2
 * a url input with an add button, and any other type a bound source. Adding calls
 * GroupApi.bindCrawlUrl and deleting calls GroupApi.unbindCrawlUrl, each with the fragment's
 * groupId. Each request passes a fresh handler from reloadHandler, which on success makes the
 * fragment run loadCrawlData again. The list therefore shows the server's state instead of being
 * edited locally.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.GroupCrawlUrl;

import java.io.UnsupportedEncodingException;

/**
 * Rows of the photo-crawl page: type 1 explains the tool, type 2 adds a source url, type 0 is a
 * bound source that can be unbound. Binding or unbinding reloads the page.
 */
final class CrawlAdapter extends MultiTypeAdapter {

    private final GroupCrawlFragment fragment;

    CrawlAdapter(GroupCrawlFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 or 2, including the 0 that CrawlDataCallback uses for sources,
        // gets a UrlHolder.
        switch (viewType) {
            case 1:
                return new TipHolder(inflater.inflate(R.layout.group_crawl_tip_item, parent, false));
            case 2:
                return new AddHolder(inflater.inflate(R.layout.group_crawl_add_item, parent, false));
            default:
                return new UrlHolder(inflater.inflate(R.layout.group_crawl_url_item, parent, false));
        }
    }

    /**
     * A new handler is made for each request. Only onOk is overridden, so the page reloads after a
     * successful bind or unbind and otherwise stays as it is.
     */
    private final JsonHttpHandler<Resp> reloadHandler() {
        return new JsonHttpHandler<Resp>() {
            @Override
            public void onOk(Resp data) {
                fragment.loadCrawlData();
            }
        };
    }

    /**
     * The tip text is constant, so the row's data is ignored.
     */
    final class TipHolder extends BaseViewHolder {
        TipHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data, int itemType) {
            ((TextView) itemView.findViewById(R.id.crawlTip)).setText("绑定图片来源地址后，新图片会自动抓取到团相册");
        }
    }

    final class AddHolder extends BaseViewHolder implements View.OnClickListener {
        /**
         * bindData leaves this input untouched, so rebinding does not reset what the user typed.
         */
        private final EditText urlInput;

        AddHolder(View itemView) {
            super(itemView);
            urlInput = (EditText) itemView.findViewById(R.id.crawlUrlInput);
            itemView.findViewById(R.id.crawlUrlAdd).setOnClickListener(this);
        }

        @Override
        public void bindData(Object data, int itemType) {
        }

        @Override
        public void onClick(View v) {
            // Trimmed first, so a url of only spaces counts as blank and gets the prompt instead
            // of a request.
            String url = urlInput.getText().toString().trim();
            if (StringUtils.isBlank(url)) {
                ToastBuilder.with(v.getContext()).setText("请输入抓取地址").show();
                return;
            }
            try {
                GroupApi.bindCrawlUrl(fragment.groupId, url, reloadHandler());
                // The input is cleared once the request is sent, without waiting for the reply. If
                // the encoding throws, this line is skipped and the text stays for another try.
                urlInput.setText("");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    final class UrlHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView urlText;
        /**
         * The source last bound to this row, null until bindData runs, which the click checks.
         */
        private GroupCrawlUrl crawlUrl;

        UrlHolder(View itemView) {
            super(itemView);
            urlText = (TextView) itemView.findViewById(R.id.crawlUrl);
            itemView.findViewById(R.id.crawlUrlDelete).setOnClickListener(this);
        }

        @Override
        public void bindData(Object data, int itemType) {
            crawlUrl = (GroupCrawlUrl) data;
            urlText.setText(crawlUrl.getUrl());
        }

        @Override
        public void onClick(View v) {
            if (crawlUrl == null) {
                return;
            }
            try {
                // The whole GroupCrawlUrl is passed, not just its url text.
                GroupApi.unbindCrawlUrl(fragment.groupId, crawlUrl, reloadHandler());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
