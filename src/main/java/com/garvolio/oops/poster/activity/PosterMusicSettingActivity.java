/*
 * Lets the user pick a background music track for a poster and returns the choice to the caller.
 * loadData fetches the music categories from the server and flattens them into one list. That list
 * starts with a "no music" placeholder row, and loadData installs PosterMusicAdapter on it with
 * sticky category headers. MusicViewHolder rows share the activity's musicId, musicName and
 * selectedIndex: a tap updates them and refreshes the old and new rows. For a real track, the tap
 * also looks up its media URL and starts a preview through the MediaPlayerManager singleton. The
 * title bar's right-hand control sends music_id and music_name back with RESULT_OK, and leaving
 * the screen stops playback.
 */
package com.garvolio.oops.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolio.infrastructure.media.audio.MediaPlayerManager;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.poster.model.MusicInfo;
import com.garvolio.oops.poster.model.PosterMusic;
import com.garvolio.oops.poster.model.PosterMusicList;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.GTracks;
import com.garvolio.videolibrary.callback.RecorderCallback;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class PosterMusicSettingActivity extends BaseSwipeActivity {

    /**
     * Holds the activity itself so that anonymous listeners and callbacks, where this means the
     * inner object, can pass it as a Context.
     */
    private PosterMusicSettingActivity activityRef;
    private TitleBar titleBar;
    RecyclerView recyclerView;
    PosterMusicAdapter musicAdapter;

    /**
     * Read from the intent in loadData, overwritten by each tap, and compared with every bound row
     * to decide which checkbox appears selected.
     */
    private int musicId; // music_id 为0时表示无配乐
    /**
     * Only assigned when a row is tapped, so confirming without any tap returns a null music_name
     * extra.
     */
    private String musicName; //配乐名称
    /**
     * Position that was selected before the latest tap; it is kept only so that row can be
     * refreshed to drop its check mark.
     */
    private int previousIndex;
    /**
     * Adapter position of the checked row: set to 0 in loadData when there is no music, then
     * updated whenever a bound row matches musicId and on every tap.
     */
    int selectedIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poster_music;
    }

    @Override
    public void initViews() {
        setStatusBarTint(R.color.oops_15);
        activityRef = this;
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText("选择背景音乐");
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightText("确定");
        titleBar.setRightTextColor(getResources().getColor(R.color.oops_2));

        recyclerView = (RecyclerView) findViewById(R.id.posterMusicList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration.Builder(this).setDefaultColor()
                .setSizeOnePx().setLeftPaddingDp().setRightPaddingDp().build();
        // Only the divider is added here; the sticky-header decoration is added later in loadData,
        // because it is built from the adapter, which does not exist yet.
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void initListeners() {

        // Confirm: stops any preview, hands the current musicId and musicName back with RESULT_OK,
        // and closes the screen.
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerManager.getInstance().stop();
                Intent intent = new Intent();
                intent.putExtra("music_id",musicId);
                intent.putExtra("music_name",musicName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops immediately on the calling thread, while release of the shared player
        // runs on a new background thread so onDestroy returns without waiting for it.
        MediaPlayerManager.getInstance().stop();

        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayerManager.getInstance().release();
            }
        }).start();

    }

    @Override
    public void loadData() {
        // The default of 0 means a caller that passes no id starts with the placeholder row
        // selected.
        musicId = getIntent().getIntExtra("music_id", 0);
        if (musicId == 0) {//无配乐
            selectedIndex = 0;
        }
        // The request is asynchronous; the list is only built once onOk receives the parsed
        // PosterMusicList.
        SignedHttpClient.create().get("api/fans/group/post/music/list", new CommonParams(),
                new JsonHttpHandler<PosterMusicList>() {
                    @Override
                    public void onOk(PosterMusicList musicList) {
                        List<PosterMusic> list = musicList.list;

                        final List<Object> items = new ArrayList<>();
                        items.add(new PosterMusicSettingActivity.MusicListItem(new MusicInfo()));/// 第一个添加一个空对象 表示 无配乐模块
                        if(list != null && list.size() >0) {
                            for (int i = 0; i < list.size(); i++) {
                                PosterMusic musicCategory = list.get(i);
                                List<MusicInfo> musicInfoList = musicCategory.music_list;
                                if(musicInfoList != null && list.size() >0) {
                                    for (MusicInfo musicInfo : musicInfoList) {
                                        MusicListItem musicListItem = new MusicListItem();
                                        // sectionIndex is the category's position plus one, so the
                                        // header ids run 1, 2, and so on. For example, categories
                                        // A (two songs) and B (one song) give rows [placeholder,
                                        // A1, A2, B1] with header ids [-1, 1, 1, 2].
                                        musicListItem.sectionIndex = i+1;
                                        musicListItem.typeName = musicCategory.type_name;
                                        musicListItem.musicInfo = musicInfo;
                                        musicListItem.playing = false;
                                        items.add(musicListItem);
                                    }

                                }
                            }

                        }

                        // Creating the adapter and attaching it are posted to the RecyclerView so
                        // they run on the UI thread after the response callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                musicAdapter = new PosterMusicAdapter(activityRef);
                                musicAdapter.setItems(items);
                                recyclerView.setAdapter(musicAdapter);

                                // Created after the adapter so the decoration can query it for
                                // header ids and header views.
                                StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(musicAdapter);
                                recyclerView.addItemDecoration(headersDecor);
                            }
                        });

                    }
                });
    }

    /**
     * Binds a category header from a row of its section, showing that row's typeName.
     */
    final class HeaderViewHolder extends BaseViewHolder {
        TextView headerText;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.headerText);
        }

        @Override
        public void bindData(Object item, final int position) {
            if (item instanceof MusicListItem) {
                MusicListItem musicListItem = (MusicListItem) item;
                headerText.setText(musicListItem.typeName);
            }
        }
    }

    final class MusicViewHolder extends BaseViewHolder {
        private TextView musicNameView; //配乐名称
        private ImageButton checkBox;
        private ProgressBar progressBar;

        public MusicViewHolder(final View itemView) {
            super(itemView);
            musicNameView = (TextView) itemView.findViewById(R.id.musicName);
            checkBox = (ImageButton)itemView.findViewById(R.id.musicCheckBox);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
        }

        @Override
        public void bindData(Object item, final int position) {

            if (item instanceof MusicListItem) {
                final MusicListItem musicListItem = (MusicListItem) item;
                // Row 0 is the placeholder and shows the fixed no-music label instead of a name
                // from its empty MusicInfo.
                if (position == 0) {
                    musicNameView.setText("无配乐");
                } else {
                    musicNameView.setText(musicListItem.musicInfo.music_name);
                }

                // Binding doubles as selection tracking: whichever row is bound while its id
                // equals musicId stores its position in selectedIndex, so the next tap knows which
                // row to clear.
                if (musicId == musicListItem.musicInfo.music_id) {
                    checkBox.setSelected(true);
                    selectedIndex = position;
                } else {
                    checkBox.setSelected(false);
                }

                // The spinner appears only while playing is set and the row is the selected one.
                // playing is set on a tap and cleared in onStart, in onRelease or when the URL is
                // blank.
                if (musicListItem.playing && musicId == musicListItem.musicInfo.music_id) {
                    progressBar.setVisibility(View.VISIBLE);
                }else {
                    progressBar.setVisibility(View.GONE);
                }

                // The checkbox and the whole row (set up below) run the same selection logic. The
                // checkbox uses the position captured at bind time, and the row listener uses the
                // index it is called with.
                checkBox.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with row 3 selected, tapping row 5 sets previousIndex to 3 and
                        // selectedIndex to 5, and refreshing both rows moves the check mark from 3
                        // to 5.
                        MediaPlayerManager.getInstance().stop();
                        musicId = musicListItem.musicInfo.music_id;
                        musicName = musicListItem.musicInfo.music_name;
                        previousIndex = selectedIndex;
                        selectedIndex = position;
                        musicAdapter.notifyItemChanged(previousIndex);
                        musicAdapter.notifyItemChanged(selectedIndex);
                        // Only real tracks are previewed; tapping the placeholder instead forces
                        // musicId to 0.
                        if(position!=0) {
                            progressBar.setVisibility(View.VISIBLE);
                            // Shows the spinner right away on this holder and flags the item, so
                            // the rebind that follows the notifyItemChanged calls keeps the
                            // spinner visible.
                            musicListItem.playing = true;
                            // Looks up the track's playable URL. Playback starts only when
                            // dm_error is 0, tracks is present and media_url is not blank.
                            PostNewsApi.getTrackInfo(musicListItem.musicInfo.music_id,
                                    new JsonHttpHandler<GTracks>() {
                                        @Override
                                        public void onOk(GTracks tracks) {
                                            if(tracks.dm_error==0 && tracks.tracks!=null) {
                                                if(StringUtils.isNotBlank(tracks.tracks.media_url)){
                                                    LogHub.uprootAll();
                                                    // The media_url goes through resolveUrl before being
                                                    // parsed into the Uri passed to the player.
                                                    Uri laUri = Uri.parse(MediaPlayerManager.resolveUrl(tracks.tracks.media_url));
                                                    // Stops the player again right before play, since
                                                    // another preview may have started while this lookup
                                                    // was in flight.
                                                    MediaPlayerManager.getInstance().stop();
                                                    MediaPlayerManager.getInstance().play(activityRef, laUri, new RecorderCallback() {
                                                        @Override
                                                        public void onStart() {
                                                            // Playback has begun, so the loading flag is cleared
                                                            // and the selected row is rebound to hide its
                                                            // spinner.
                                                            musicListItem.playing = false;
                                                            musicAdapter.notifyItemChanged(selectedIndex);
                                                        }

                                                        @Override
                                                        public void onStop() {
                                                        }

                                                        @Override
                                                        public void onRelease() {
                                                            // When the player is released, the flag is cleared
                                                            // the same way, so the spinner cannot remain after
                                                            // playback ends.
                                                            musicListItem.playing = false;
                                                            musicAdapter.notifyItemChanged(selectedIndex);
                                                        }
                                                    });
                                                }else {
                                                    // A blank URL cannot be played, so the user sees an
                                                    // error toast and the loading state is cleared.
                                                    ToastBuilder.with(activityRef).setText("播放地址出错").show();
                                                    musicListItem.playing = false;
                                                    musicAdapter.notifyItemChanged(selectedIndex);
                                                }
                                            }
                                        }
                                    }
                            );
                        }else {
                            musicId = 0;
                        }

                    }
                }));


                // Row-wide click handler with the same steps as the checkbox, keyed on the index i
                // passed in by the listener.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseViewHolder baseViewHolder, int i) {
                        MediaPlayerManager.getInstance().stop();
                        musicId = musicListItem.musicInfo.music_id;
                        musicName = musicListItem.musicInfo.music_name;
                        previousIndex = selectedIndex;
                        selectedIndex = i;
                        musicAdapter.notifyItemChanged(previousIndex);
                        musicAdapter.notifyItemChanged(selectedIndex);
                        // As with the checkbox, index 0 is the placeholder and clears musicId
                        // instead of starting a preview.
                        if(i!=0) {
                            progressBar.setVisibility(View.VISIBLE);
                            musicListItem.playing = true;
                            PostNewsApi.getTrackInfo(musicListItem.musicInfo.music_id,
                                    new JsonHttpHandler<GTracks>() {
                                        @Override
                                        public void onOk(GTracks tracks) {
                                            // Any response other than dm_error 0 with tracks
                                            // present is ignored here.
                                            if(tracks.dm_error==0 && tracks.tracks!=null) {
                                                if(StringUtils.isNotBlank(tracks.tracks.media_url)){
                                                    LogHub.uprootAll();
                                                    Uri laUri = Uri.parse(MediaPlayerManager.resolveUrl(tracks.tracks.media_url));
                                                    MediaPlayerManager.getInstance().stop();
                                                    MediaPlayerManager.getInstance().play(activityRef, laUri, new RecorderCallback() {
                                                        @Override
                                                        public void onStart() {
                                                            musicListItem.playing = false;
                                                            musicAdapter.notifyItemChanged(selectedIndex);
                                                        }

                                                        @Override
                                                        public void onStop() {
                                                        }

                                                        @Override
                                                        public void onRelease() {
                                                            musicListItem.playing = false;
                                                            musicAdapter.notifyItemChanged(selectedIndex);
                                                        }
                                                    });
                                                }else {
                                                    ToastBuilder.with(activityRef).setText("播放地址出错").show();
                                                    musicListItem.playing = false;
                                                    musicAdapter.notifyItemChanged(selectedIndex);
                                                }
                                            }
                                        }
                                    }
                            );
                        }else {
                            musicId = 0;
                        }
                    }
                });
            }
        }
    }


    /**
     * One list row. The placeholder uses the one-argument constructor with an empty MusicInfo;
     * track rows use the no-argument constructor, and loadData assigns every field.
     */
    final class MusicListItem {
        String typeName; //音乐的类型
        /**
         * For the placeholder this stays 0, which is why getHeaderId special-cases position 0
         * instead of reading it.
         */
        int sectionIndex; //根据此sectionIndex 划分分类
        MusicInfo musicInfo;
        /**
         * True from a tap until playback starts or fails; drives the row's spinner.
         */
        boolean playing;

        public MusicListItem(MusicInfo musicInfo) {
            this.musicInfo = musicInfo;
        }

        public MusicListItem() {
        }
    }

    /**
     * Flat list adapter that also supplies sticky headers: every row uses the music item layout,
     * and header grouping comes from each row's sectionIndex.
     */
    final class PosterMusicAdapter extends BaseListAdapter implements StickyRecyclerHeadersAdapter {

        public PosterMusicAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // viewType is not consulted, so the placeholder and track rows share one layout and
            // one holder type.
            View view = inflater.inflate(R.layout.poster_music_item,parent,false);
            return new PosterMusicSettingActivity.MusicViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poster_music_header_item, parent, false);
            return new PosterMusicSettingActivity.HeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
            // Items are stored as Object; each holder checks for MusicListItem with instanceof
            // before reading it.
            baseViewHolder.bindData(getItems().get(position),position);
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same id are grouped under one header. The placeholder returns -1, so
            // it never groups with a category, whose ids start at 1.
            return position==0 ? -1 : ((MusicListItem)getItems().get(position)).sectionIndex;
        }

        /**
         * Receives the position of a row in the section and shows that row's typeName through
         * HeaderViewHolder.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PosterMusicSettingActivity.HeaderViewHolder)holder)
                    .bindData(getItems().get(position), position);
        }

        @Override
        public int getItemCount() {
            // Counts every row, including the placeholder.
            return getItems().size();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the preview when the user backs out, so music does not keep playing after the
        // screen closes.
        MediaPlayerManager.getInstance().stop();
    }
}
