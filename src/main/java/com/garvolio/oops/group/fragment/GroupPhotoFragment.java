/*
 * Lists a group's photo albums in a two-column grid, with pull-to-refresh and paging. A first-page
 * load (loadPhotos or retry) sends time 0 to GroupApi, and photosCallback rebuilds items from
 * scratch. That list holds an add-photo tile when allowed, then the all-photos, top-10 and
 * member-photo albums when present, then the custom albums. For later pages, LoadMoreHelper calls
 * onPageRequested while canLoadMore sees fewer custom albums loaded than the server total; the
 * request continues from lastTime and loadMoreCallback appends. EventBus events trigger reloads,
 * and, when the cached photo-edit status is 0, one event can hide the add-photo button.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.adapter.GroupPhotoListAdapter;
import com.garvolio.oops.group.model.GroupAddPhotoItem;
import com.garvolio.oops.group.model.GroupPhoto;
import com.garvolio.oops.group.model.OnPhotoItemClickListener;
import com.garvolio.oops.group.pojo.GroupPhotos;
import com.garvolio.oops.group.pojo.Photo;
import com.garvolio.oops.group.pojo.PhotoList;
import com.garvolio.oops.stat.EventReporter;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupPhotoFragment extends BaseSwipeFragment implements
        JsonHttpHandler.ExceptionUiHost, LoadCondition, LoadMoreCallback {

    private LoadingAndNoneView loadingView;
    private RecyclerView photoList;
    private View addPhotoView;

    private GroupPhotoListAdapter adapter;
    private LoadMoreHelper listController;
    /**
     * One list shared by the adapter and LoadMoreHelper; it is cleared and refilled on each
     * first-page load and appended to on paging.
     */
    private List<TypedItem> items;

    /**
     * Counts only custom albums, not the add tile or the built-in albums. showPhotos sets it, each
     * extra page adds to it, and canLoadMore compares it with totalAlbums.
     */
    private int loadedAlbums;
    private int totalAlbums;
    private int groupId;

    /**
     * The server's last_time from the latest response, used as the cursor for the next page.
     */
    private long lastTime;
    /**
     * The same page size is used for the first page and every later page.
     */
    private int pageSize = 30;

    private PtrFrameLayout ptrFrame;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_group_photo, container, false);
        return rootView;
    }

    @Override
    public void findViews() {
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.containerLoading);
        photoList = (RecyclerView) findViewInFragment(R.id.viewContainer);
        addPhotoView = findViewInFragment(R.id.addPhoto);
        ptrFrame = (PtrFrameLayout) findViewInFragment(R.id.ptr_frame);
    }

    @Override
    public void initViews() {
        items = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        photoList.setLayoutManager(layoutManager);
        photoList.setHasFixedSize(true);
        adapter = new GroupPhotoListAdapter(getActivity());
        // The helper gets the same items list and adapter, so its paging and this fragment's
        // rebuilds act on one list.
        listController = LoadMoreHelper.create(photoList, this, items, adapter);
        listController.setLoadCondition(this);

        // refreshListener and reloadListener both just call loadPhotos.
        EventBus.getInstance().register(30006, refreshListener);
        EventBus.getInstance().register(30005, reloadListener);
        EventBus.getInstance().register(30009, refreshListener);
        EventBus.getInstance().register(30011, refreshListener);

        // -1 when the extra is missing.
        groupId = delegate.getRequest().getExtras().getInt("group_id", -1);
        // Only at status 0 is the add button shown and the empty-state listener registered.
        if (GroupPowerCache.getInstance().getPhotoEditStatus(groupId) == 0) {
            EventBus.getInstance().register(30008, emptyStateListener);
            addPhotoView.setVisibility(View.VISIBLE);
        }
        // The refresh header takes 2000 ms to close.
        ptrFrame.setDurationToCloseHeader(2000);
        final FansPullRequestHeaderView headerView = new FansPullRequestHeaderView(getContext());
        ptrFrame.setHeaderView(headerView);
        ptrFrame.addPtrUIHandler(headerView);
        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After 1500 ms the header is closed and bindViews runs again, which reattaches
                // the helper and reloads the first page.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                        bindViews();
                    }
                }, 1500);

            }
        });
    }

    @Override
    public void bindViews() {
        // The helper is attached before the first request, so paging is wired before data arrives.
        LogHub.clearTrees();
        listController.attach();
        loadPhotos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(refreshListener);
        EventBus.getInstance().unregister(reloadListener);
        EventBus.getInstance().unregister(emptyStateListener);
    }

    /**
     * Time 0 asks for the first page, and photosCallback replaces the whole list.
     */
    private void loadPhotos() {
        GroupApi.getGroupAlbums(groupId, 0, pageSize, photosCallback);
    }

    private JsonHttpHandler<GroupPhotos> loadMoreCallback = new JsonHttpHandler<GroupPhotos>() {
        @Override
        public void onOk(GroupPhotos groupPhotos) {
            // A null response or null album list leaves the counters unchanged, but
            // onProcessFinish still tells the helper the load ended.
            if (groupPhotos != null) {
                List<PhotoList> albums = groupPhotos.getAlbums_list();
                if (albums != null) {
                    lastTime = groupPhotos.last_time;
                    // Example: first page 30 of 45 albums, this page 15 more, so loadedAlbums
                    // becomes 45 and canLoadMore turns false.
                    loadedAlbums += albums.size();
                    totalAlbums = groupPhotos.albums_count;
                    appendAlbums(groupPhotos.getAlbums_list());
                }
            }
        }

        @Override
        public void onProcessFinish(boolean isSuccess) {
            super.onProcessFinish(isSuccess);
            finishLoading(isSuccess);
        }
    };


    JsonHttpHandler<GroupPhotos> photosCallback = new JsonHttpHandler<GroupPhotos>() {
        @Override
        public void onOk(GroupPhotos groupPhotos) {
            // Accepted only when dm_error is 0 and at least one section is present. An empty
            // custom-album list alone does not count, and otherwise the no-data view with retry is
            // shown.
            if (groupPhotos.dm_error == 0 && (groupPhotos.getAll_photo() != null
                    || groupPhotos.getTop10_photo() != null
                    || (groupPhotos.getAlbums_list() != null && groupPhotos.getAlbums_list().size() != 0)
                    || groupPhotos.getUser_photo() != null)) {
                loadingView.setVisibility(View.GONE);
                totalAlbums = groupPhotos.albums_count;
                lastTime = groupPhotos.last_time;
                showPhotos(groupPhotos);
                // The first good load attaches the adapter with items, and later loads signal a
                // change to the whole list.
                if (photoList.getAdapter() == null) {
                    adapter.setItems(items);
                    photoList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                LogHub.uprootAll();
            } else {
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryClickListener);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            super.onFailure(statusCode, headers, response, e);
            // A network failure shows the same no-data view as an empty result.
            loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryClickListener);
        }
    };

    private EventReceiver refreshListener = new EventReceiver() {
        @Override
        public int onEvent(int i, Object o) {
            loadPhotos();
            return 0;
        }
    };

    private EventReceiver reloadListener = new EventReceiver() {
        @Override
        public int onEvent(final int i, Object o) {
            loadPhotos();
            return 0;
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the spinner and repeats the first-page request, replacing the list through
            // photosCallback.
            loadingView.showLoading();
            GroupApi.getGroupAlbums(groupId, 0, pageSize, photosCallback);
        }
    };

    @Override
    public void setListeners() {
        addPhotoView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openCreatePhotos(getActivity(), groupId);
            }
        }));
    }

    @Override
    public void onPageRequested(int offset, int count) {
        // offset and count are ignored; paging goes only by lastTime with the fixed pageSize.
        GroupApi.getGroupAlbums(groupId, lastTime, pageSize, loadMoreCallback);
    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public boolean canLoadMore() {
        // Example: 30 loaded of 45 gives true; 45 of 45 gives false.
        return loadedAlbums < totalAlbums;
    }

    public void finishLoading(boolean success) {
        if (success) {
            listController.onLoadSuccess();
        } else {
            listController.onLoadFailure();
        }
    }

    public void showPhotos(GroupPhotos data) {
        // Cleared first so a reload does not duplicate tiles.
        items.clear();
        // The add tile is view type 1 and albums are type 2, so the adapter can tell them apart.
        if (GroupPowerCache.getInstance().getPhotoEditStatus(groupId) == 0) {
            items.add(new TypedItem(1, new GroupAddPhotoItem(groupId)));
        }

        PhotoList allPhotoList = data.getAll_photo();
        if (allPhotoList != null) {
            // A fixed creation-date string is stamped on each built-in album before conversion, so
            // its tile shows that value.
            allPhotoList.setCreate_date("2015-08-20");
            TypedItem allPhotoItem = createAlbumItem(allPhotoList, albumClickListener("团相册点击统计", "所有相册点击"));
            items.add(allPhotoItem);
        }

        PhotoList top10PhotoList = data.getTop10_photo();
        if (top10PhotoList != null) {
            top10PhotoList.setCreate_date("2015-08-20");
            TypedItem top10PhotoItem = createAlbumItem(top10PhotoList, albumClickListener("团相册点击统计", "最美top10点击"));
            items.add(top10PhotoItem);
        }

        PhotoList userPhotoList = data.getUser_photo();
        if (userPhotoList != null) {
            userPhotoList.setCreate_date("2015-08-20");
            // The member album opens the member photo list instead of the photo browser, and it
            // reports its own click event.
            TypedItem userPhotoItem = createAlbumItem(userPhotoList, new OnPhotoItemClickListener() {
                @Override
                public void onClick(GroupPhoto groupPhoto) {
                    EventReporter.reportEvent("团相册点击统计", "团成员相册点击");
                    AppNavigator.addMemberPhotosFragment((BaseActivity) getActivity(), GroupPhotoFragment.this, groupId);
                }
            });
            items.add(userPhotoItem);
        }

        List<PhotoList> albumList = data.getAlbums_list();
        if (albumList != null) {
            // Assigned rather than added, so a reload restarts the count from the first page.
            loadedAlbums = albumList.size();
            for (PhotoList photoList : albumList) {
                TypedItem albumItem = createAlbumItem(photoList, albumClickListener("团相册点击统计", "自定义相册点击"));
                items.add(albumItem);
            }
        }
    }

    public void appendAlbums(List<PhotoList> photoLists) {
        for (PhotoList photoList : photoLists) {
            TypedItem albumItem = createAlbumItem(photoList, albumClickListener("团相册点击统计", "自定义相册点击"));
            items.add(albumItem);
        }
    }

    /**
     * Each click reports the given category and action, then opens the photo browser. It passes
     * the album id, title, content and owner uid, and a download flag of 1 or 0 read from
     * GroupPowerCache at click time.
     */
    private OnPhotoItemClickListener albumClickListener(final String category, final String action) {
        return new OnPhotoItemClickListener() {
            @Override
            public void onClick(GroupPhoto groupPhoto) {
                EventReporter.reportEvent(category, action);
                AppNavigator.addGroupPhotoBrowserFragment((BaseActivity) getActivity(),
                        GroupPhotoFragment.this,
                        groupId,
                        groupPhoto.albumsId,
                        groupPhoto.photoName,
                        groupPhoto.content,
                        groupPhoto.uid,
                        GroupPowerCache.getInstance().canDownloadPhoto(groupId) ? 1 : 0);
            }
        };
    }

    /**
     * The cover is the first photo's URL, or an empty string when the album has no photos.
     */
    private static TypedItem createAlbumItem(PhotoList photoList, OnPhotoItemClickListener l) {
        List<Photo> photoItems = photoList.getPhoto_list();
        String photoCover = "";
        if (photoItems != null && photoItems.size() > 0) {
            Photo photo = photoItems.get(0);
            photoCover = photo.getPhoto_url();
        }
        GroupPhoto groupPhoto = new GroupPhoto();
        groupPhoto.albumsId = photoList.getAlbums_id();
        groupPhoto.uid = photoList.getUid();
        groupPhoto.photoName = photoList.getTitle();
        groupPhoto.content = photoList.getContent();
        groupPhoto.photoCover = photoCover;
        groupPhoto.photoNum = photoList.getPhoto_num();
        groupPhoto.photoTimestamp = photoList.getCreate_date();
        groupPhoto.setOnPhotoItemClickListener(l);

        return new TypedItem(2, groupPhoto);
    }

    EventReceiver emptyStateListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            // Acts only on event 30008 carrying an Integer equal to groupId while attached to an
            // activity; it then hides the add-photo view.
            if (eventId == 30008) {
                if (data instanceof Integer) {
                    if (getActivity() != null && ((Integer) data).intValue() == groupId) {
                        addPhotoView.setVisibility(View.GONE);
                        // With nothing listed yet, the no-data view is shown on the UI thread
                        // through runOnUiThread, and the listener unregisters itself.
                        if (items == null || items.size() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, retryClickListener);
                                }
                            });
                            EventBus.getInstance().unregister(emptyStateListener);
                        }

                    }
                }
            }
            return 0;
        }
    };
}
