/*
 * Opens the ranking screen for a "ranking" link. open maps the extra's value either to a prebuilt
 * RanklistTab under "ranklist_tab" or to a numeric "ranklist_type", then starts
 * RanklistSetActivity. buildTab creates the tab data for the three tabbed rankings.
 */
package com.garvolio.oops.link.handler;

import android.content.Context;
import android.content.Intent;

import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.link.LinkParams;
import com.garvolio.oops.link.OpenHandler;
import com.garvolio.oops.plaza.activity.RanklistSetActivity;
import com.garvolio.oops.plaza.pojo.RanklistTab;

import java.util.ArrayList;
import java.util.List;

public final class RankingLinkHandler implements OpenHandler {
    @Override
    public final LinkParams getParams() {
        return new LinkParams("ranking", "ranking", new String[]{"ranking"});
    }

    @Override
    public final void open(Context context, Intent intent) {
        String ranking = intent.getStringExtra("ranking");
        // Any non-blank value starts the activity. Unknown values fall to default and start it
        // with neither extra.
        if (!StringUtils.isBlank(ranking)) {
            Intent ranklistIntent = new Intent(context, RanklistSetActivity.class);
            // The tabbed rankings are "24hour" with type 5, "star" with type 3 and "user" with
            // type 4. "newgroup", "hotgroup" and "fund" send only the type numbers 6, 7 and 2.
            switch (ranking) {
                case "24hour":
                    ranklistIntent.putExtra("ranklist_tab", buildTab(5, "\u70ed\u56e2\u65e5\u699c"));
                    break;
                case "star":
                    ranklistIntent.putExtra("ranklist_tab", buildTab(3, "\u5076\u50cf\u6392\u884c\u699c"));
                    break;
                case "newgroup":
                    ranklistIntent.putExtra("ranklist_type", 6);
                    break;
                case "hotgroup":
                    ranklistIntent.putExtra("ranklist_type", 7);
                    break;
                case "user":
                    ranklistIntent.putExtra("ranklist_tab", buildTab(4, "\u7528\u6237\u6392\u884c\u699c"));
                    break;
                case "fund":
                    ranklistIntent.putExtra("ranklist_type", 2);
                    break;
                default:
                    break;
            }
            context.startActivity(ranklistIntent);
        }
    }

    // User rankings (type 4) have their own tabs; the others are split by region
    private static RanklistTab buildTab(int type, String tabTitle) {
        RanklistTab ranklistTab = new RanklistTab();
        ranklistTab.type = type;
        ranklistTab.tabTitle = tabTitle;
        // Selected id 0 makes the first item, whose id is 0, the initial tab.
        ranklistTab.selectedTabId = 0;
        // Only type 4 gets the user item list. Every other type, such as 3 for "star" or 5 for
        // "24hour", gets the four region items.
        if (type == 4) {
            // Item ids run from 0 to 3 in insertion order in both lists, so each id matches its
            // list position.
            List<RanklistTab.TabItem> arrayList = new ArrayList<>();
            arrayList.add(new RanklistTab.TabItem(0, "\u6253\u8d4f"));
            arrayList.add(new RanklistTab.TabItem(1, "\u53d1\u5e16"));
            arrayList.add(new RanklistTab.TabItem(2, "\u8d22\u5bcc"));
            arrayList.add(new RanklistTab.TabItem(3, "\u9b45\u529b"));
            ranklistTab.items = arrayList;
        } else {
            List<RanklistTab.TabItem> arrayList = new ArrayList<>();
            arrayList.add(new RanklistTab.TabItem(0, "全部"));
            arrayList.add(new RanklistTab.TabItem(1, "华语"));
            arrayList.add(new RanklistTab.TabItem(2, "日韩"));
            arrayList.add(new RanklistTab.TabItem(3, "欧美"));
            ranklistTab.items = arrayList;
        }
        return ranklistTab;
    }
}
