/*
 * Shows one group album's photos in a three-column grid, with an optional description header and
 * an empty-album row, and lets users who may edit the album switch into a selection mode to
 * download or delete photos. bindViews asks for the first page through photoQueryCallback, which
 * clears items and refills them. Later pages come from onPageRequested through pageCallback, which
 * only appends, as long as canLoadMore reports fewer rows than totalNum. selectMode,
 * selectedPhotos and items are shared by the holders, the adapter, the click handlers and the
 * callbacks, so each change to them is followed by a notifyDataSetChanged. onLoadData creates
 * items and the adapter and reads the album parameters that every request and callback later uses.
 */
package com.garvolio.oops.group.fragment.photos;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.download.DownloadTask;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.ListPopupHelper;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.group.pojo.Photo;
import com.garvolio.oops.group.pojo.photos.PhotoQuery;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 粉团相册图片浏览页
 */
public class GroupPhotoBrowserFragment extends RefreshListFragment
        implements View.OnClickListener, OnItemClickListener, LoadCondition, LoadMoreCallback {

    /**
     * Mutable holder for the album description shown by the type-1 header row. albumUpdateListener
     * edits its desc field in place, so the header can be redrawn without replacing the item.
     */
    final class DescData {
        public String desc;

        public DescData(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Current photo count and upload cap, taken from the latest page response. onClick compares
     * them before it opens the photo chooser.
     */
    int photoNum;
    int photoLimit;
    /**
     * Photo count reported by the first page. canLoadMore compares items.size() against it, and
     * that size counts the header row and the empty row as entries.
     */
    private int totalNum;
    private View actionBarLayout;
    private CheckBox selectAllCheck;
    TextView downloadText;
    private TextView moreText;
    /**
     * Backing list shared with the adapter. Index 0 holds the description header when one exists,
     * and it is followed by photo rows or by a single empty row.
     */
    private List<TypedItem> items;
    private PhotoAdapter adapter;
    private ListPopupHelper popupMenu;
    private MaterialDialog downloadDialog;
    /**
     * True while the grid shows check marks. toggleSelectMode flips it and swaps the bottom-bar
     * labels.
     */
    private boolean selectMode = false;
    /**
     * Read only by the 30006 event handler as the offset of its reload. Nothing here changes it
     * from 0.
     */
    private int pageOffset = 0;
    /**
     * Page length for every album request. onPageRequested multiplies it by the page index, so
     * page 2 starts at offset 60.
     */
    private int pageSize = 30;
    /**
     * Read from the request's photo_browse_down extra and passed unchanged to the full-screen
     * browser.
     */
    private int browseDownFlag = 0;
    private String albumName;
    String albumsId;
    private String albumDesc;
    /**
     * Owner uid. It comes first from the request, or -1 when that extra is missing, and is then
     * replaced by each first-page response. updateActionBar compares it with the signed-in uid.
     */
    private int albumOwnerId;
    int groupId;

    /**
     * Selected photos, keyed by URL with the photo id as the value. The LinkedHashMap keeps
     * insertion order, which is the order the ids are joined for the delete request and the order
     * of the map handed to DownloadTask.
     */
    public LinkedHashMap<String, Integer> selectedPhotos = new LinkedHashMap<>();

    /**
     * Runs after a successful delete. It drops each photo row whose URL is in the selection,
     * clears the selection, refetches the first page through bindViews and posts event 30005.
     */
    JsonHttpHandler<Resp> deleteCallback = new JsonHttpHandler<Resp>() {
        @Override
        public final void onOk(final Resp data) {
            ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.group_photo_del_ok)).show();
            Iterator<TypedItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                TypedItem item = iterator.next();
                // An exception while reading an item ends the scan early. The rows after it stay
                // in place until the bindViews reload clears and rebuilds items.
                try {
                    Object obj = item.getData();
                    if (obj instanceof Photo) {
                        if (selectedPhotos.containsKey(((Photo) obj).getPhoto_url())) iterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            // The selection is cleared only after the scan, because containsKey on it decides
            // which rows are removed.
            selectedPhotos.clear();
            bindViews();
            EventBus.getInstance().post(30005, null);
        }
    };

    /**
     * Receives one onFinish per finished download task. Each call advances the progress dialog by
     * one, so with three selected photos the dialog reaches its end after the third finish,
     * whether or not each task succeeded.
     */
    DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public final void onFinish(final DownloadTask task) {
            // the log call only evaluates its arguments
            if (task.getState() == 0) {
                Object[] logArgs = {task.getPath()};
                LogHub.clearTrees();
            } else {
                new StringBuilder("download failed--").append(task.getPath()).append(" failcause:");
                Object[] logArgs = {task.getError()};
                LogHub.clearTrees();
            }
            // The UI step is skipped when the fragment has no activity or no dialog was ever
            // built, since there would be nothing to post to or advance.
            if (getActivity() == null || downloadDialog == null) return;

            // The dialog changes are posted with runOnUiThread, so they run on the main thread
            // whichever thread delivers onFinish.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    downloadDialog.incrementProgress(1);
                    // The maximum was set to selectedPhotos.size() when the dialog was built.
                    // Below it only the bar moves; the finish that reaches it switches the text to
                    // the completion message and changes the positive button.
                    if (downloadDialog.getCurrentProgress() < downloadDialog.getMaxProgress()) return;

                    downloadDialog.setContent(getString(R.string.group_photos_down_complete));

                    downloadDialog.setActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE, "");
                }
            });
        }

        @Override
        public final void onProgress(long current, long total) {}
    };

    /**
     * View holder for item type 1. It binds only DescData and leaves the text unchanged for any
     * other data.
     */
    public final class AlbumDescHolder extends BaseViewHolder {
        private TextView descView;

        public AlbumDescHolder(View object) {
            super(object);
            descView = (TextView) object.findViewById(R.id.albumDesc);
        }

        @Override
        public final void bindData(Object data, int position) {
            if (data instanceof DescData) {
                descView.setText(((DescData)data).desc);
            }
        }
    }

    /**
     * Handles first-page responses, which come from bindViews, from the error-view refresh and
     * from event 30006. Each one rebuilds items from scratch and refreshes the title and owner.
     */
    JsonHttpHandler<PhotoQuery> photoQueryCallback = new JsonHttpHandler<PhotoQuery>() {
        @Override
        public final boolean isNullResult(PhotoQuery photoQuery) {
            if (photoQuery == null) {
                return true;
            }
            if (StringUtils.isBlank(albumDesc) && (photoQuery.photo_list == null || photoQuery.photo_list.size() == 0)) {
                return true;
            }
            return false;
        }

        @Override
        public final void onOk(PhotoQuery photoQuery) {
            // the log call only evaluates its arguments
            Object[] logArgs = {getResponseStr()};
            LogHub.clearTrees();
            albumOwnerId = photoQuery.uid;
            albumName = photoQuery.title;
            totalNum = photoQuery.photo_num;
            if (StringUtils.isNotBlank(albumName)) getTitleBar().setTitleText(albumName);
            // Clearing first means a repeated first-page load replaces the rows instead of
            // appending duplicates after the old ones.
            if (items != null) items.clear();

            loadMore();
            // The header is added right after the clear, so it lands at index 0, which
            // getSpanSize, onItemClick and albumUpdateListener all expect.
            if(StringUtils.isNotBlank(albumDesc)) items.add(new TypedItem(1, new DescData(albumDesc)));
            if(items != null) {
                // Setting selectMode to true and then toggling leaves it false. An empty album
                // therefore always ends in browse mode with select-all unchecked, and the type-2
                // row follows the optional header.
                if(photoQuery.photo_list == null || photoQuery.photo_list.size() == 0) {
                    selectMode = true;
                    selectAllCheck.setChecked(false);
                    toggleSelectMode();
                    updateActionBar();
                    items.add(new TypedItem(2, null));
                } else {
                    // The limit and the count are stored for the upload check in onClick.
                    photoLimit = photoQuery.limit;
                    photoNum = photoQuery.photo_num;
                    if(photoQuery.photo_list != null && photoQuery.photo_list.size() > 0) {
                        for (Iterator iterator = photoQuery.photo_list.iterator(); iterator.hasNext(); ) {
                            items.add(new TypedItem(0, (Photo) iterator.next()));
                        }
                        getRecyclerView().getAdapter().notifyDataSetChanged();
                    }
                }
            }
            // Called again because albumOwnerId may have changed with this response.
            updateActionBar();
        }

        // A refresh tap on the error view repeats the whole first-page load.
        @Override
        public final void clickForRefresh() {
            bindViews();
        }

        // Request errors are shown through this fragment's own error UI.
        @Override
        protected final JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return GroupPhotoBrowserFragment.this;
        }
    };

    /**
     * On event 30006 the first page is fetched again through photoQueryCallback, which replaces
     * all rows. Any other code reaching this receiver is ignored.
     */
    private EventReceiver actionListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventCode, Object data) {
            if (eventCode == 30006){
                GroupApi.getAlbumPhotos(groupId, albumsId, pageOffset, pageSize, photoQueryCallback);
            }
            return 0;
        }
    };

    /**
     * Handles every page after the first. It only appends photo rows and leaves the header and the
     * earlier rows where they are.
     */
    private JsonHttpHandler<PhotoQuery> pageCallback = new JsonHttpHandler<PhotoQuery>() {
        @Override
        public final boolean isNullResult(PhotoQuery object) {
            // Any empty page counts as no result. This is unlike the first-page check, because no
            // header has to be drawn here.
            return object == null || object.photo_list == null || object.photo_list.size() == 0;
        }

        @Override
        public final void onOk(PhotoQuery data) {
            if (items != null) {
                photoLimit = data.limit;
                photoNum = data.photo_num;
                if (data.photo_list != null && data.photo_list.size() > 0) {
                    for (Photo object : data.photo_list) {
                        items.add(new TypedItem(0, object));
                    }
                    getRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }
        }

        @Override
        public final void onProcessFinish(boolean success) {
            super.onProcessFinish(success);
            if (success) {
                reloadMore();
            } else {
                resetMore();
            }
        }
    };

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    /**
     * Puts the title bar and the bottom bar into browse state, registers both event receivers,
     * wires the adapter to items and reads the album parameters from the request. Pull-to-refresh
     * is turned off, so reloads come from bindViews, the delete callback and event 30006.
     */
    @Override
    public final void onLoadData() {
        setRefreshEnabled(false);
        getTitleBar().setLeftImgVisible(0);
        getTitleBar().setRightText("");
        getTitleBar().setRightTextColor(getResources().getColor(R.color.fans_2));
        getTitleBar().setRightImgVisible(0);
        getTitleBar().setTitleText(AppRuntime.getResString(R.string.group_photo_all_title));
        // Visibility 4 is View.INVISIBLE, so in browse mode the select-all box is hidden but keeps
        // its space in the bar.
        selectAllCheck.setVisibility(4);
        downloadText.setText(AppRuntime.getResString(R.string.group_photo_upload_text));
        moreText.setText("");
        // Both receivers are removed in onDestroy, which ties their lifetime to this fragment.
        EventBus.getInstance().register(30006, actionListener);
        EventBus.getInstance().register(30011, albumUpdateListener);
        items = new ArrayList<>();
        adapter = new PhotoAdapter(getActivity());
        setupAdapter(items, adapter, this);
        setLoadMoreListener(this);
        getRecyclerView().setHasFixedSize(true);
        adapter.setOnItemClickListener(this);
        adapter.setItems(items);
        getRecyclerView().setAdapter(adapter);
        groupId = delegate.getRequest().getIntExtra("group_id", 0);
        albumsId = delegate.getRequest().getStringExtra("albums_id");
        albumName = delegate.getRequest().getStringExtra("albums_name");
        albumDesc = delegate.getRequest().getStringExtra("albums_desc");
        // This default is replaced by the uid from the first page response.
        albumOwnerId = delegate.getRequest().getIntExtra("group_album_owner", -1);
        browseDownFlag = delegate.getRequest().getIntExtra("photo_browse_down", 0);
    }

    /**
     * The receivers are unregistered after super, so the EventBus stops calling into this fragment
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(actionListener);
        EventBus.getInstance().unregister(albumUpdateListener);
    }

    /**
     * The branch depends on the mode being left. Leaving select mode restores the upload label and
     * hides select-all; entering it shows select-all and the download and delete labels. The whole
     * grid is then rebound, so each PhotoHolder shows or hides its check button.
     */
    public final void toggleSelectMode() {
        if (selectMode) {
            selectAllCheck.setVisibility(4);
            downloadText.setText(AppRuntime.getResString(R.string.group_photo_upload_text));
            moreText.setText("");
        } else {
            selectAllCheck.setVisibility(0);
            downloadText.setText(AppRuntime.getResString(R.string.group_photo_select_down));
            moreText.setText(AppRuntime.getResString(R.string.group_photo_select_del));
        }
        selectMode = !selectMode;
        RecyclerView.Adapter mainAdapter = getRecyclerView().getAdapter();
        if (mainAdapter != null && mainAdapter instanceof PhotoAdapter) {
            ((PhotoAdapter) mainAdapter).notifyDataSetChanged();
        }
    }

    /**
     * Three-column grid in which each photo takes one span and full-width rows take all three.
     */
    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                boolean flag = true;
                boolean bHeader = false;
                // Position 0 counts as the header only when albumDesc is not blank.
                if (!StringUtils.isNotBlank(albumDesc) || position != 0) {
                    bHeader = false;
                } else {
                    bHeader = true;
                }
                // header, type MAX_VALUE and the empty-album row fill the whole line
                if (bHeader ||
                        items.get(position).getItemType() == Integer.MAX_VALUE ||
                        (items != null && items.size() == 2 && items.get(1).getItemType() == 2)) {
                    flag = false;
                }
                // With a description and two photos, position 0 returns 3 and positions 1 and 2
                // return 1. With a header plus the empty row, the list has size 2 with type 2 at
                // index 1, so every position returns 3.
                return flag ? 1 : 3;
            }
        });
        return layoutManager;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.group_photo_browser_fragment;
    }

    /**
     * Refreshes the action bar and the title from the current fields, then asks for the first page
     * at offset 0. photoQueryCallback rebuilds items from the result.
     */
    @Override
    public final void bindViews() {
        updateActionBar();
        if (StringUtils.isNotBlank(albumName)) {
            getTitleBar().setTitleText(albumName);
        }
        GroupApi.getAlbumPhotos(groupId, albumsId, 0, pageSize, photoQueryCallback);
    }

    /**
     * Shows the bottom action bar and the title-bar menu icon when the signed-in user owns the
     * album or the group grants photo editing. Album ids "-1" and "-2" hide both in every case.
     */
    private void updateActionBar() {
        if ((AccountManager.getInstance().getUid() == albumOwnerId || GroupPowerCache.getInstance().canEditPhoto(groupId))
                && !"-1".equals(albumsId)
                && !"-2".equals(albumsId)) {
            actionBarLayout.setVisibility(View.VISIBLE);
            getTitleBar().setRightImgVisible(View.VISIBLE);
            return;
        }
        actionBarLayout.setVisibility(View.GONE);
        getTitleBar().setRightImgVisible(View.GONE);
    }

    /**
     * View holder for item type 0. It keeps the bound photo's URL and id, so onItemClick can
     * toggle the selection without looking the photo up in items.
     */
    public final class PhotoHolder extends BaseViewHolder {
        private SimpleDraweeView photoView;
        private ImageButton checkButton;

        private FrameLayout.LayoutParams cellLayoutParams;

        private View itemView;

        public String photoUrl;
        public int photoId;

        /**
         * All cells share the single LayoutParams built by PhotoAdapter, which gives each image a
         * third of the screen width.
         */
        public PhotoHolder(View obj, FrameLayout.LayoutParams cellLayoutParams) {
            super(obj);
            photoView = (SimpleDraweeView) obj.findViewById(R.id.ivImage);
            photoView.setLayoutParams(cellLayoutParams);
            this.cellLayoutParams = cellLayoutParams;
            checkButton = (ImageButton) obj.findViewById(R.id.ibCheck);
            itemView = obj;
        }

        @Override
        public final void bindData(Object data, int position) {
            if(data instanceof Photo) {
                com.facebook.common.logging.FLog.d("onGetData", "View %d " + itemView.hashCode());
                Photo photoData = (Photo) data;
                photoUrl = photoData.getPhoto_url();
                photoId = photoData.getPhoto_id();
                itemView.setTag(photoUrl);
                // Outside select mode the check button is GONE (8). In select mode its selected
                // state matches whether the URL is in selectedPhotos, so rebinding after
                // select-all or a clear shows the right marks.
                if (!selectMode) {
                    checkButton.setVisibility(8);
                } else {
                    checkButton.setVisibility(0);
                    if (selectedPhotos.containsKey(photoUrl)) {
                        checkButton.setSelected(true);
                    } else {
                        checkButton.setSelected(false);
                    }
                }
                // The image is requested at the cell's width and height.
                ImageLoader.displayFileWithSize(photoView, cellLayoutParams.width, cellLayoutParams.height, photoUrl);
            }
        }
    }

    /**
     * Holder for item type 2, the row shown when an album has no photos. It has nothing to bind.
     */
    public final class EmptyPhotoHolder extends BaseViewHolder {
        public EmptyPhotoHolder(View object) {
            super(object);
        }

        @Override
        public final void bindData(Object data, int position) {
        }
    }

    /**
     * Maps item types to holders: 0 is a photo cell, 1 the description header and 2 the empty row.
     */
    public final class PhotoAdapter extends MultiTypeAdapter {
        private FrameLayout.LayoutParams cellLayoutParams;

        public PhotoAdapter(Context context) {
            super(context);
            // Each cell is a square one third of the screen width, plus a 1 dp margin on every
            // side. On a 1080-pixel-wide screen that is 360 by 360.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            cellLayoutParams = new FrameLayout.LayoutParams(screenWidth/3, screenWidth/3);
            int dpToPx = ScreenUtil.dpToPx(context, 1.0F);
            cellLayoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int n) {
            BaseViewHolder baseViewHolder = null;
            // Any other type leaves the holder null.
            switch (n) {
                case 0:
                    View cellView = inflater.inflate(R.layout.photo_image_cell, viewGroup, false);
                    baseViewHolder = new PhotoHolder(cellView, cellLayoutParams);
                    break;
                case 1:
                    View headerView = inflater.inflate(R.layout.photo_image_header_desc, viewGroup, false);
                    baseViewHolder= new AlbumDescHolder(headerView);
                    break;
                case 2:
                    View emptyView = inflater.inflate(R.layout.photo_image_none_photo, viewGroup, false);
                    baseViewHolder= new EmptyPhotoHolder(emptyView);
                    break;
            }
            return baseViewHolder;
        }
    }

    /**
     * super.findViews runs first, then the four bottom-bar views are looked up. onLoadData,
     * toggleSelectMode and the listeners read these views.
     */
    @Override
    protected final void findViews() {
        super.findViews();
        actionBarLayout = findViewInFragment(R.id.layPhotoActionBar);
        selectAllCheck = (CheckBox) findViewInFragment(R.id.cbSelectAll);
        downloadText = (TextView) findViewInFragment(R.id.txtSelectDown);
        moreText = (TextView) findViewInFragment(R.id.txtSelectMore);
    }

    /**
     * Wires the back arrow, the title menu, the select-all box and the two bottom-bar labels. Both
     * labels are routed to onClick.
     */
    @Override
    public final void initListeners() {
        getTitleBar().setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // In select mode the back arrow leaves select mode instead of closing the page,
                // just as onKeyDown does for the back key.
                if (selectMode) {
                    getTitleBar().setRightText("");
                    toggleSelectMode();
                } else {
                    closePage();
                }
            }
        });
        getTitleBar().setRightImageClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // In browse mode the right icon opens a two-entry popup. Entry 0 enters select
                // mode; entry 1 opens GroupAlbumEditFragment for a result with request code 111,
                // passing the album's current name, description, group and id. In select mode the
                // icon just leaves select mode.
                if (!selectMode) {
                    popupMenu = ListPopupHelper.create(getActivity(), v, new String[]{"", ""}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (popupMenu != null) {
                                popupMenu.dismiss();
                            }
                            switch (position) {
                                case 0:
                                    EventReporter.reportEvent("", "");
                                    toggleSelectMode();
                                    getTitleBar().setRightText("");
                                    break;
                                case 1:
                                    EventReporter.reportEvent("", "");
                                    RequestFragment editFragment = new RequestFragment(GroupAlbumEditFragment.class);
                                    editFragment.putStringExtra("albums_name", albumName);
                                    editFragment.putStringExtra("albums_desc", albumDesc);
                                    editFragment.putIntExtra("group_id", groupId);
                                    editFragment.putStringExtra("albums_id", albumsId);
                                    delegate.startFragment(editFragment, 111, true, ControlCenter.AnimType.FOR_RESULT);
                                    break;
                            }
                        }
                    });
                    popupMenu.setBackgroundRes(R.drawable.bg_popupwindow_right);
                    popupMenu.show(0, -ScreenUtil.dpToPx(getActivity(), 16.0F), 5);
                    return;
                }
                getTitleBar().setRightText("");
                toggleSelectMode();
            }
        });
        selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (items == null) {
                    return;
                }

                // Checking adds every photo row that is loaded now; photos on pages not yet
                // fetched are not added. Unchecking clears the whole selection.
                if (isChecked) {
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        Object data = items.get(i).getData();
                        if (data instanceof Photo) {
                            Photo object = (Photo) data;
                            selectedPhotos.put(object.getPhoto_url(), object.getPhoto_id());
                        }
                    }
                } else {
                    selectedPhotos.clear();
                }

                // Rebinding lets each PhotoHolder read selectedPhotos again for its check mark.
                RecyclerView.Adapter mainAdapter = getRecyclerView().getAdapter();
                if (mainAdapter != null && mainAdapter instanceof PhotoAdapter) {
                    ((PhotoAdapter) mainAdapter).notifyDataSetChanged();
                }
            }
        });
        downloadText.setOnClickListener(new DelegatingClickListener(this));
        moreText.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * In select mode a tap toggles the photo in selectedPhotos and its check button directly. In
     * browse mode it builds a PhotoData list of all loaded photos and opens the full-screen
     * browser at the tapped photo.
     */
    @Override
    public final void onItemClick(BaseViewHolder object, int position) {
        if(object instanceof PhotoHolder) {
            PhotoHolder photoHolder = (PhotoHolder) object;
            if (selectMode) {
                // The button's selected state, set in bindData from selectedPhotos, decides
                // whether this tap removes the photo or adds it.
                if (photoHolder.checkButton.isSelected()) {
                    selectedPhotos.remove(photoHolder.photoUrl);
                    photoHolder.checkButton.setSelected(false);
                } else {
                    selectedPhotos.put(photoHolder.photoUrl, photoHolder.photoId);
                    photoHolder.checkButton.setSelected(true);
                }
            } else {
                ArrayList<PhotoData> photoIndex = new ArrayList<>();
                int size = this.items.size();
                // A type-1 item at index 0 shifts the photo positions by one. With a header,
                // tapping adapter position 3 opens index 2 of photoIndex.
                boolean hasHeader = items.size() > 0 && items.get(0).getItemType() == 1;
                for (int i = 0; i < size; i++) {
                    Object data = items.get(i).getData();
                    if (data instanceof Photo) {
                        Photo photo = (Photo) data;
                        photoIndex.add(new PhotoData(photo.getPhoto_url(), photo.getPhoto_id(), groupId, albumsId, photo.getCreate_date(), photo.getUp_num()));
                    }
                }
                // the description header is not part of the photo list
                AppNavigator.openPhotoBrowserWithMode(getActivity(), photoIndex, hasHeader ? position - 1 : position, browseDownFlag);
            }
        }
    }

    /**
     * Handles the two bottom-bar labels. In select mode the left label downloads the selection and
     * the right one deletes it. In browse mode the left label starts the upload flow and the right
     * one does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSelectDown:
                if (selectMode) {
                    // An empty selection only shows a toast.
                    if (selectedPhotos.size() <= 0) {
                        ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.group_photo_browse_down_null)).show();
                    } else {
                        // The label stays disabled while the progress dialog is open and is
                        // enabled again on dismiss, so the label cannot start another batch while
                        // one runs.
                        downloadText.setEnabled(false);
                        // The progress maximum is the selection size, matching one increment per
                        // finished task. The downloads are enqueued from the show listener, so
                        // they start once the dialog appears.
                        downloadDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity()).content(R.string.group_photos_down_dialog_title).contentGravity(com.afollestad.materialdialogs.GravityEnum.CENTER).progress(false, selectedPhotos.size(), true).showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public final void onShow(DialogInterface dialogInterface) {
                                DownloadTask.enqueue(selectedPhotos, downloadListener);
                            }
                        }).dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                downloadText.setEnabled(true);
                            }
                        })).show();
                        // Touches outside the dialog do not close it.
                        downloadDialog.setCanceledOnTouchOutside(false);
                        return;
                    }
                } else {
                    // A warning appears once the count is within 9 of the limit; with a limit of
                    // 100, counts from 91 up trigger it. Confirming opens the chooser only while
                    // photoNum is still below the limit, so at 100 of 100 confirming does nothing.
                    if (photoLimit > 0 && photoNum >= photoLimit - 9) {
                        DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title(R.string.common_tips).content("\u4e0a\u4f20\u56fe\u7247\u9650\u5236" + photoLimit + "" + photoNum + "").positiveText(R.string.common_confirm_ok).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public final void onPositive(MaterialDialog dialog) {
                                if (photoNum >= photoLimit) {
                                    return;
                                }

                                AppNavigator.startChoosePhotoInAlbum(GroupPhotoBrowserFragment.this, groupId, albumsId);
                            }
                        })).show();
                        return;
                    }
                    // A limit of 0 or less skips the check, and the chooser opens at once.
                    AppNavigator.startChoosePhotoInAlbum(this, groupId, albumsId);
                }
                break;
            case R.id.txtSelectMore:
                if (!selectMode) {
                    break;
                } else {
                    int size = selectedPhotos.size();
                    if (size <= 0) {
                        if (selectedPhotos.size() <= 0) {
                            ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.group_photo_browse_del_null)).show();
                            return;
                        }
                    } else {
                        // The delete is sent only after the user confirms. deleteCallback then
                        // removes the rows, while cancelling only reports an event.
                        DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title(R.string.common_tips).content("" + size + "").positiveText(R.string.common_confirm_ok).negativeText(R.string.common_confirm_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                EventReporter.reportEvent("", "");
                                // Ids are joined in selection order with a comma after each one,
                                // so ids 12 and 34 give "12,34," for the photo_id field.
                                String photoIds = "";
                                for (Integer num : selectedPhotos.values()) {
                                    photoIds = photoIds.concat(String.valueOf(num.intValue())).concat(",");
                                }
                                FragmentActivity activity = getActivity();
                                JSONObject params = new JSONObject();
                                params.put("albums_id", albumsId);
                                params.put("", Integer.valueOf(groupId));
                                params.put("photo_id", photoIds);
                                SignedHttpClient.getInstance().post(activity, "api/fans/photo/photo_delete", params, deleteCallback);
                            }
                        }).cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                EventReporter.reportEvent("", "");
                            }
                        })).show();
                        return;
                    }
                }
            default:
                return;
        }
    }

    /**
     * Handles event 30011 when the data is a String[] holding the new name and then the new
     * description. It updates the title and keeps the header row in step with the description on
     * the UI thread.
     */
    private EventReceiver albumUpdateListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventCode, Object data) {
            if (data instanceof String[]) {
                final String[] updatedInfo = (String[]) data;
                albumName = updatedInfo[0];
                albumDesc = updatedInfo[1];
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        getTitleBar().setTitleText(albumName);
                        if (items != null) {
                            // A non-blank description edits the existing header or inserts one at
                            // index 0. When items is empty it adds a header plus the empty row. A
                            // blank description removes any header.
                            if (StringUtils.isNotBlank(albumDesc)) {
                                if (items.size() > 0) {
                                    TypedItem item = items.get(0);
                                    if (item.getItemType() == 1) {
                                        ((DescData) item.getData()).desc = albumDesc;
                                    } else {
                                        item = new TypedItem(1, new DescData(albumDesc));
                                        items.add(0, item);
                                    }
                                } else {
                                    TypedItem item = new TypedItem(1, new DescData(albumDesc));
                                    items.add(item);
                                    items.add(new TypedItem(2, null));
                                }
                            } else {
                                if (items.size() > 0 && items.get(0).getItemType() == 1) {
                                    items.remove(0);
                                }
                            }
                            // The loading view is hidden (8 is View.GONE) and the grid is rebound
                            // to show the new header state.
                            getLoadingView().setVisibility(8);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Another page is allowed while items hold fewer entries than totalNum. With totalNum 65 and
     * no header, 30 and 60 loaded rows allow another page, and 65 rows stop paging.
     */
    @Override
    public final boolean canLoadMore() {
        return items != null && items.size() < totalNum;
    }

    /**
     * Only the first argument is used, as the page index; index 1 asks for offset 30 with a
     * pageSize of 30. The result goes to pageCallback, which appends it.
     */
    @Override
    public final void onPageRequested(int n, int n2) {
        GroupApi.getAlbumPhotos(groupId, albumsId, pageSize * n, pageSize, pageCallback);
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK. In select mode the back key leaves select mode and
     * consumes the event; otherwise the base class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4 && selectMode) {
            getTitleBar().setRightText("");
            toggleSelectMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
