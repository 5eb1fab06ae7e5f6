/*
 * Shows the pictures posted in a group as a three-column grid divided by day headings. bindViews
 * reads group_id, creates the adapter once over the items list, and requests one page of at most
 * 30 pictures with last_time 0. photosCallback rebuilds items from the response: one header per
 * day, followed by one item per picture of that day, and then refreshes the adapter. The same
 * items list drives the adapter's view types, the grid's span lookup and click handling.
 * Pull-to-refresh is turned off in onLoadData, and clicking a picture opens its post detail.
 */
package com.garvolio.oops.group.fragment.photos;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.pojo.photos.GroupPicsGet;
import com.garvolio.oops.group.pojo.photos.PicDay;
import com.garvolio.oops.group.pojo.photos.PostPic;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员照片列表
 */
public class MemberPhotosFragment extends RefreshListFragment implements OnItemClickListener {
    private int responseCount;// 本次请求返回的条目数
    private int restCount;// 后续条目数
    private int total;
    private int pageSize=30;// 每次请求的条目数
    /**
     * Stored from each response, but bindViews resets it to 0 before every request, so each bind
     * asks for the first page.
     */
    private long lastTime;// 上次返回的 last_time，作为下次请求参数

    private int groupId;
    private ArrayList<PhotoItem> items;

    /**
     * One row of the flattened list. Type 1 is a day header with pic null, and type 0 is a picture
     * with pic set. The type value serves as both the adapter view type and the span decision.
     */
    public static final class PhotoItem {
        public int type;            //0 普通图片 1 日期
        public String day;          //日期
        public PostPic pic;

        public PhotoItem(int type, String day, PostPic pic) {
            this.type = type;
            this.day = day;
            this.pic = pic;
        }
    }

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public void onLoadData() {
        setRefreshEnabled(false);
        getTitleBar().setLeftImgVisible(View.VISIBLE);
        getTitleBar().setTitleText(AppRuntime.getResString(R.string.group_member_photos_title));
    }

    @Override
    public void bindViews() {
        groupId = delegate.getRequest().getIntExtra("group_id", 0);
        lastTime = 0;
        // The adapter and list are created only once. Later binds reuse the same items instance,
        // which the adapter and span lookup still read.
        if (getRecyclerView().getAdapter() == null) {
            items = new ArrayList<>();
            PhotoAdapter adapter = new PhotoAdapter(getActivity(), items);
            getRecyclerView().setHasFixedSize(true);
            adapter.setOnItemClickListener(this);
            getRecyclerView().setAdapter(adapter);
        }
        CommonParams params = new CommonParams();
        params.put("last_time", lastTime);
        params.put("", groupId);
        params.put("count", pageSize);
        SignedHttpClient.getInstance().get("api/fans/group/post/pic/list", params, photosCallback);
    }

    private JsonHttpHandler<GroupPicsGet> photosCallback = new JsonHttpHandler<GroupPicsGet>() {
        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return MemberPhotosFragment.this;
        }

        @Override
        public void onOk(GroupPicsGet groupPics) {
            Object[] logArgs = {getResponseStr()};
            LogHub.clearTrees();
            // items is null until bindViews has created the adapter, so a response before that is
            // ignored.
            if (items != null) {
                responseCount = groupPics.response_count;
                restCount = groupPics.rest_count;
                total = groupPics.total;
                lastTime = groupPics.last_time;
                // Each response replaces the whole list rather than appending. Example: two days
                // with 3 and 1 pictures give 6 items: header, 3 pictures, header, 1 picture.
                items.clear();
                int size = groupPics.list.size();

                for (int i = 0; i < size; i++) {
                    PicDay picDay = groupPics.list.get(i);

                    PhotoItem photoItem = new PhotoItem(1, picDay.day, null);
                    items.add(photoItem);
                    // A day whose pic_day is null still gets its header row, just with no pictures
                    // under it.
                    if (groupPics.list.get(i).pic_day != null) {
                        int daysize = picDay.pic_day.size();
                        for (int j = 0; j < daysize; j++) {
                            PhotoItem dayItem = new PhotoItem(0, picDay.day, picDay.pic_day.get(j));
                            items.add(dayItem);
                        }
                    }
                }
                if (getRecyclerView().getAdapter() != null) {
                    getRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The background takes the shared cell size (width w, height w plus 3dp), while the image gets
     * its own square w by w params. That square size is then used to load the picture at display
     * size.
     */
    public final class PhotoViewHolder extends BaseViewHolder {
        private final SimpleDraweeView image;
        private final ImageView background;
        private final RelativeLayout.LayoutParams imageParams;

        public PhotoViewHolder(View itemView, RelativeLayout.LayoutParams params) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            background = (ImageView) itemView.findViewById(R.id.imgOneBg);

            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(params.width, params.width);
            image.setLayoutParams(imageLayoutParams);
            background.setLayoutParams(params);

            imageParams = imageLayoutParams;
        }

        @Override
        public void bindData(Object data, int pos) {
            if (data instanceof PhotoItem) {
                PhotoItem item = (PhotoItem) data;
                ImageLoader.displayFileWithSize(image, imageParams.width, imageParams.height, item.pic.first_pic);
            }
        }
    }

    public final class DayViewHolder extends BaseViewHolder {
        public TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.txtDay);
        }

        @Override
        public void bindData(Object data, int pos) {
            if (data instanceof PhotoItem) {
                PhotoItem item = (PhotoItem) data;
                dayText.setText(item.day);
            }
        }
    }

    public final class PhotoAdapter extends BaseListAdapter {
        private List<PhotoItem> items;
        private RelativeLayout.LayoutParams cellParams;

        public PhotoAdapter(Context context, List<PhotoItem> photos) {
            super(context);
            items = photos;
            // Cell width is the screen width minus four 4dp gaps, split by three. Example: on a
            // 1080px screen where dpToPx(4) is 12, (1080 − 48) / 3 = 344, giving a 344 by 353 cell
            // if 3dp is 9px.
            int imageWidth = context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dpToPx(context, 4.0F) * 4;
            imageWidth = imageWidth / 3;
            cellParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth + ScreenUtil.dpToPx(context, 3.0F));
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int type) {
            // View type 0 inflates a picture cell and type 1 a day header; any other type returns
            // null.
            if (type == 0) {
                View view = inflater.inflate(R.layout.group_photo_album_cell, parent, false);
                return new PhotoViewHolder(view, cellParams);
            } else if (type == 1) {
                View view = inflater.inflate(R.layout.group_member_photo_day, parent, false);
                return new DayViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int pos) {
            return items.get(pos).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Every row is passed to its holder as the PhotoItem itself; each holder ignores data that
         * is not a PhotoItem.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            ((BaseViewHolder) holder).bindData(items.get(pos), pos);
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void onItemClick(BaseViewHolder baseViewHolder, int position) {
        // The bounds check protects against a click arriving for a position the rebuilt list no
        // longer has.
        if (items != null && position < items.size()) {
            PhotoItem item = items.get(position);
            if (item.type == 0 && item.pic != null) {
                // The position passed on is the adapter position, which also counts the header
                // rows above the picture.
                AppNavigator.openPostDetail(getActivity(), item.pic.gid, item.pic.pid, position);
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header spans all 3 columns, so each day starts on a new row and its pictures
                // fill the rows below it three at a time.
                return items.get(position).type == 1 ? 3 : 1;
            }
        });
        return gridLayoutManager;
    }
}
