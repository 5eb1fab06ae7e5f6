/*
 * Builds the discover entry grid in code: up to eight tiles, four to a TableRow, each with an
 * icon, a title and a "new" tag. The tag is shown when the preference under
 * discover_hit_store_<id> does not hold true for the entry's current version. A click hides the
 * tag, stores that version as clicked, reports an event and opens the entry's link. Tiles are
 * built only on the first bindData; the bound flag makes any later bind on the same holder do
 * nothing.
 */
package com.garvolio.oops.discover;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.link.LinkRouter;
import com.garvolio.oops.discover.model.EntryItem;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public final class EntryViewHolder extends BaseViewHolder {

    private TableLayout entryTable;
    /**
     * This is the row that receives tiles. It is replaced at tile 0 and tile 4 and only has
     * meaning during bindData.
     */
    TableRow currentRow;

    private int screenWidth;

    /**
     * Used as the row height, so each tile is about a quarter of the screen width in height.
     */
    private int itemWidth;


    /**
     * Once true, this holder never rebuilds, so different data bound to it later is ignored.
     */
    private boolean bound = false;

    public EntryViewHolder(View itemView) {
        super(itemView);
        int mSpace = (ScreenUtil.dpToPx(itemView.getContext(), 1));
        entryTable = (TableLayout) itemView.findViewById(R.id.entry_table);

        screenWidth = ScreenUtil.getScreenWidth();
        // For example, a 1080 px screen at density 3 gives a 3 px space, so (1080 - 12 + 1) / 4 =
        // 267 px.
        itemWidth = (screenWidth - mSpace * 4 + 1) / 4;
    }

    @Override
    public final void bindData(Object item, int position) {
        if (!bound) {
            // The unchecked cast relies on view type 1 in DiscoverFragment carrying a
            // List<EntryItem>.
            final List<EntryItem> items = (List<EntryItem>) item;
            if (items != null && items.size() > 0) {
                final int count = items.size();
                for (int i = 0; i < count; i++) {
                    // Indices 8 and up are dropped, so at most eight tiles, two rows of four, are
                    // shown.
                    if (i > 7) {
                        // 超过8个就不显示了
                        break;
                    }

                    // A new row starts at index 0 and index 4, and a 1 dp separator goes only
                    // before the second row. With 6 entries, row one has 4 tiles, then the line,
                    // then row two has 2 tiles.
                    if (i % 4 == 0) {
                        if (i == 4) {
                            View separateLine = new View(rootView.getContext());
                            separateLine.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.fans_11));
                            entryTable.addView(separateLine, new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    (ScreenUtil.dpToPx(rootView.getContext(), 1))));
                        }

                        currentRow = new TableRow(rootView.getContext());
                        // A vertical divider is drawn between tiles within a row.
                        currentRow.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
                        currentRow.setDividerDrawable(rootView.getContext().getResources().getDrawable(R.drawable.global_splitters_vertical));
                        entryTable.addView(currentRow, new TableLayout.LayoutParams());
                    }


                    RelativeLayout layout = new RelativeLayout(rootView.getContext());


                    layout.setBackgroundDrawable(rootView.getContext().getResources().getDrawable(R.drawable.bg_discover_entry_item));


                    LinearLayout itemLayout = new LinearLayout(layout.getContext());
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    // The icon is a fixed 41 dp square, centered horizontally above the label.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (ScreenUtil.dpToPx(rootView.getContext(), 41)),
                            (ScreenUtil.dpToPx(rootView.getContext(), 41)));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    SimpleDraweeView icon = new SimpleDraweeView(rootView.getContext());
                    icon.setLayoutParams(params);

                    final TextView label = new TextView(rootView.getContext());
                    label.setTextColor(rootView.getContext().getResources().getColor(R.color.fans_10));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    new StringBuilder("tiny id -- ").append(icon.getId());
                    LogHub.d();
                    labelParams.setMargins(0, ScreenUtil.dpToPx(rootView.getContext(), 4), 0, 0);
                    labelParams.gravity = Gravity.CENTER_HORIZONTAL;


                    itemLayout.addView(icon);
                    itemLayout.addView(label, labelParams);

                    // The "new" tag is a 33 x 24 dp badge pinned to the tile's top-right corner.
                    RelativeLayout.LayoutParams newItemParams = new RelativeLayout.LayoutParams(
                            (ScreenUtil.dpToPx(rootView.getContext(), 33)),
                            (ScreenUtil.dpToPx(rootView.getContext(), 24)));
                    newItemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    newItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    newItemParams.setMargins(0, 0, 0, (ScreenUtil.dpToPx(rootView.getContext(), 1)));
                    final ImageView tag = new ImageView(rootView.getContext());
                    tag.setImageResource(R.drawable.find_label_new);
                    // The tag stays hidden unless the hit check below finds that the current
                    // version has not been clicked.
                    tag.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    layout.addView(itemLayout, itemLayoutParams);
                    layout.addView(tag, newItemParams);

                    final EntryItem entry = items.get(i);
                    // Only entries whose link LinkRouter accepts get a title, icon and tag check;
                    // any other entry still gets a blank tile with a click listener.
                    if (entry != null && LinkRouter.isValidLink(entry.link)) {
                        label.setText(entry.title);
                        ImageLoader.displayFileAuto(icon, entry.icon);

                        // 控制点击状态
                        if (entry.id > 0) {
                            // For example, a stored {"v2":true} with entry.version "v3" is not a
                            // hit, so the tag is shown; a stored {"v3":true} hides it.
                            if (!isEntryHit(PreferenceWrapper.getInstance().getString("discover_hit_store".concat("_").concat(String.valueOf(entry.id)), ""), entry.version)) {
                                tag.setVisibility(View.VISIBLE);
                            } else {
                                tag.setVisibility(View.GONE);
                            }
                        }
                    }

                    // 实际处理点击
                    layout.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // A null entry makes the tile a no-op.
                            if (entry == null) {
                                return;
                            }
                            String link = entry.link;

                            // 隐藏红点
                            tag.setVisibility(View.GONE);

                            // 更新该入口的点击状态为最新的
                            JSONObject object = new JSONObject();
                            // This uses the same format as DiscoverFragment.updateEntryHit and
                            // overwrites any earlier version for this id.
                            object.put(entry.version, true);
                            PreferenceWrapper.getInstance().putString("discover_hit_store".concat("_").concat(String.valueOf(entry.id)), object.toJSONString());
                            PreferenceWrapper.getInstance().commit();

                            EventReporter.reportEvent("发现页面8大入口点击统计2.0", new StringBuffer(entry.title).append("入口点击").toString());

                            if (StringUtils.isNotBlank(link)) {
                                // Links containing this host get the common query string appended:
                                // a link ending in "?" gets the parameters directly, and any other
                                // gets "?" plus the parameters.
                                if (link.contains("fanapp.example")) {
                                    if (link.endsWith("?")) {
                                        link += CommonParams.buildQueryString();
                                    } else {
                                        link += ("?" + CommonParams.buildQueryString());
                                    }
                                }

                                // Blank links open nothing, but the tag is still cleared and the
                                // click is still reported.
                                AppNavigator.openUri(rootView.getContext(), link);
                            }
                        }
                    }));

                    // Tiles fill their cell's width and use itemWidth as their height.
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            itemWidth);
                    currentRow.addView(layout, layoutParams);
                }
            }

            bound = true;
        }
    }

    /**
     * Returns true only when target parses to a JSON object whose value at version is true. Blank,
     * unparsable or missing values give false, and parse errors are caught and printed rather than
     * thrown.
     */
    private static boolean isEntryHit(String target, String version) {
        boolean result = false;

        try {
            if (StringUtils.isNotBlank(target)) {
                JSONObject hitObject = JSON.parseObject(target);
                if (hitObject != null) {
                    Boolean bool = hitObject.getBoolean(version);
                    if (bool != null) {
                        result = TypeUtils.castToBoolean(bool);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
