/*
 * Shows a horizontal strip of poster templates for one page and reports the tapped template's
 * image URL and id to a TemplateSelectListener. onLoadingShow builds the list and the adapter,
 * then loads page indicator + 1 from PosterApi. The results are appended to templates and the
 * first one becomes selected. selectedId is shared by the fragment and every view holder: binding
 * draws a border on the item whose id equals it, and a tap changes it and redraws the whole list.
 * On load the listener is called only for page 1; it is also called by selectFirstTemplate and on
 * each tap.
 */
package com.garvolio.oops.poster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.model.TemplateBundle;
import com.garvolio.oops.poster.view.BorderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 海报编辑模板选择页面
 */
public class TemplatesFragment extends BaseFragment {

    /**
     * Passed to every thumbnail's setBorderwidth.
     */
    private static final int BORDER_WIDTH = 6;//选择框的宽度

    private RecyclerView templateList;
    private LinearLayoutManager layoutManager;
    private TemplateAdapter adapter;
    /**
     * Filled only by appending in the load callback. The adapter reads this list directly for both
     * binding and item count.
     */
    private List<TemplateBundle> templates = new ArrayList<>();
    /**
     * Holds the page number sent to PosterApi, which is the indicator plus one. For example,
     * indicator 0 becomes page 1, the only page that reports its first template when loading.
     */
    private int position = 0;

    TemplateSelectListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TemplatesFragment.
     */
    public static TemplatesFragment newInstance(int indicator) {
        TemplatesFragment fragment = new TemplatesFragment();
        Bundle args = new Bundle();
        args.putInt("indicator", indicator);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setStatusBarTint(R.color.oops_15);
    }

    @Override
    public final void onLoadingStart() {
        templateList = (RecyclerView) findViewInFragment(R.id.tepmlateList);
    }

    @Override
    public final void onLoadingShow() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        templateList.setLayoutManager(layoutManager);

        adapter = new TemplateAdapter(getActivity());
        templateList.setAdapter(adapter);

        //拉去模板
        position = getArguments().getInt("indicator") + 1;
        getActivity();
        // The result is cast without a check to List<TemplateBundle>, so PosterApi must deliver
        // that type.
        PosterApi.getLayoutList(position, new PosterApi.PosterCallback() {
            @Override
            public void onResult(Object result) {
                List<TemplateBundle> bundles = (List<TemplateBundle>) result;
                templates.addAll(bundles);
                // An empty page leaves selectedId at 0, so no item is highlighted unless a
                // template's id is 0.
                if (templates.size() > 0) {
                    //首次构建，第一个模板被选中
                    selectedId = templates.get(0).id;
                    //第一页时回调选中事件
                    if (listener != null && position == 1) {
                        listener.onTemplateSelected(templates.get(0).imgurl2, selectedId);
                    }
                }
                // Notified after choosing the selection so the first row is drawn with its border.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // Errors only show a toast, and the list stays as it was.
                ToastBuilder.with(getActivity()).setText(error).show();
            }
        });
    }

    @Override
    public final void onLoadingHide() {

    }

    /**
     * Starts at 0 and is compared with each bundle.id during binding to decide which row is
     * highlighted.
     */
    private int selectedId;

    /**
     * Moves the selection back to the first template and notifies the listener whatever the page.
     * It does nothing on an empty list. A non-empty list implies onLoadingShow already created the
     * adapter.
     */
    public final void selectFirstTemplate() {
        if (templates.size() > 0) {
            TemplateBundle bundle = templates.get(0);
            selectedId = bundle.id;
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onTemplateSelected(bundle.imgurl2, bundle.id);
            }
        }
    }

    public final void setListener(TemplateSelectListener listener) {
        this.listener = listener;
    }


    /**
     * 模板列表适配器
     */
    final class TemplateAdapter extends BaseListAdapter {


        public TemplateAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_poster_template_list, parent, false);
            return new TemplateViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            BaseViewHolder holder = (BaseViewHolder) viewHolder;
            // Binds by index into the shared templates list, so that list must not change without
            // a notify.
            holder.bindData(templates.get(position), position);
        }

        @Override
        public final int getItemCount() {
            // Ties the row count to templates, so the strip is empty until the load callback
            // appends.
            return templates.size();
        }
    }


    /**
     * ViewHolder
     */
    final class TemplateViewHolder extends BaseViewHolder {

        private BorderImageView thumbnail;
        private ViewGroup imageContainer;
        TemplateBundle bundle;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            imageContainer = (ViewGroup) itemView.findViewById(R.id.imageContainer);
            thumbnail = (BorderImageView) itemView.findViewById(R.id.smallTempleThumbnail);
            // Every thumbnail gets the same border width; setShowBorder later decides whether it
            // is drawn.
            thumbnail.setBorderwidth(BORDER_WIDTH);
        }

        @Override
        public final void bindData(Object data, int pos) {
            bundle = (TemplateBundle) data;
            //加载缩略图
            ImageLoader.displayFileAuto(thumbnail, bundle.imgurl);
            //选中状态管理
            if (selectedId == bundle.id) {
                // The selected row shows its border at translation 0, while every other row is
                // shifted down by 1 pixel.
                thumbnail.setShowBorder(true);
                com.nineoldandroids.view.ViewHelper.setTranslationY(imageContainer, 0f);
            } else {
                thumbnail.setShowBorder(false);
                com.nineoldandroids.view.ViewHelper.setTranslationY(imageContainer, 1f);
            }

            // The listener is replaced on each bind, so it acts on the bundle now shown in this
            // holder.
            thumbnail.setOnClickListener(new DelegatingClickListener(v -> {
                    //选中后重新刷新List
                    selectedId = bundle.id;
                    // The whole list is redrawn so the previously selected row loses its border.
                    // The listener is then given imgurl2 rather than the thumbnail's imgurl.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    if (listener != null) {
                        listener.onTemplateSelected(bundle.imgurl2, bundle.id);
                    }
            }));
        }
    }


    /**
     * 模板选中监听器
     */
    public interface TemplateSelectListener {
        /**
         * Receives the template's imgurl2 and its id.
         */
        void onTemplateSelected(String url, int templateId);
    }
}
