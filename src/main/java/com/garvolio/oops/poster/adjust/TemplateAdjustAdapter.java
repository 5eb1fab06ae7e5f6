/*
 * Backs a drag-sortable RecyclerView with two parallel lists, templates and ready-made thumbnail
 * layouts, which must stay the same length and order. move and delete change both lists at the
 * same index. Item ids are template hash codes; DragSortAdapter uses them to find the dragged
 * item, and bind uses them to hide the dragged row. Thumbnails are existing views that are moved
 * into each row's container on bind and removed when the row is recycled. A long press starts a
 * drag and, if a listener is set, snapshots that thumbnail on a background thread.
 */
package com.garvolio.oops.poster.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ViewSnapshot;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.poster.model.Template;

import java.util.List;

public final class TemplateAdjustAdapter extends com.makeramen.dragsortadapter.DragSortAdapter {
   private Context context;
    /**
     * Called on the background thread started by a long press, not on the UI thread.
     */
    public static interface BitmapCallback{
        public void onBitmapReady(Bitmap bitmap);
    }
    /**
     * Optional; when it is null, a long press only starts the drag.
     */
    public BitmapCallback listener;
   /**
    * Entry i here is the thumbnail for templates entry i.
    */
   List<RelativeLayout> thumbnails;
   List<Template> templates;
   public TemplateAdjustAdapter(Context context,RecyclerView recyclerView, List<Template> templates,List<RelativeLayout> thumbnails) {
        super(recyclerView);
        this.context = context;
        this.templates = templates;
        this.thumbnails = thumbnails;
    }

    /**
     * Templates with equal hash codes get the same id, and getPositionForId then returns the first
     * of them.
     */
    @Override
    public long getItemId(int position) {
        return templates.get(position).hashCode();
    }

    /**
     * Scans the list linearly, comparing each int hash code widened to long with the id; returns
     * -1 when nothing matches.
     */
    @Override
    public int getPositionForId( long id) {
        int i= (int) id;
        for(int j=0;j<templates.size();j++){
            if(templates.get(j).hashCode()==id){return j;}
        }
        return -1;
    }

    /**
     * Removes at from, then inserts at to. Example: [A,B,C] with move(0,2) becomes [B,C] and then
     * [B,C,A]. It always reports success.
     */
    @Override
    public boolean move(int from, int to) {
        Object[] positions = {from, to};
        LogHub.debug();
        // Both lists get the same remove-then-insert, which keeps them aligned.
        thumbnails.add(to,thumbnails.remove(from));
        templates.add(to,templates.remove(from));
        return true;
    }

    @Override
    public int getItemCount() {
        return  templates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_poster_adjust_tepmlate_item, parent, false);
        return new TemplateViewHolder(this, v);
    }

    /**
     * A view can have only one parent, so the thumbnail's previous parent container is cleared
     * before it is attached to this row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TemplateViewHolder h = (TemplateViewHolder) holder;
        /*
         * Set item contents
         */
        ViewGroup v =thumbnails.get(position);
        if(v.getParent()!=null) {
            ((RelativeLayout) v.getParent()).removeAllViews();
        }
        h.thumbnailLayout.addView(v);

        /*
         * Set ghosting
         */
        if (templates.get(position).hashCode()==getDraggingId()) {
            h.templateContainer.setVisibility(View.INVISIBLE);
        } else {
            h.templateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        TemplateViewHolder h = (TemplateViewHolder) holder;
        super.onViewRecycled(h);
        // Emptying the container frees the thumbnail so another row can attach it.
        h.thumbnailLayout.removeAllViews();
        View view = h.thumbnailLayout.getChildAt(0);
        if(view instanceof  RelativeLayout)h.thumbnailLayout.removeView(view);

    }

    final class TemplateViewHolder extends com.makeramen.dragsortadapter.DragSortAdapter.ViewHolder {

       View templateContainer;
        View deleteButton;
        RelativeLayout thumbnailLayout;

        public TemplateViewHolder(com.makeramen.dragsortadapter.DragSortAdapter<?> adapter, View v) {
            super(adapter, v);
            /*
             * Find views
             */
           templateContainer = v.findViewById(R.id.container);
            thumbnailLayout = (RelativeLayout) v.findViewById(R.id.layoutContainer);
            deleteButton = v.findViewById(R.id.templateDelete);

            /*
             * Handle template thumbnail click.
             */
            thumbnailLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The thumbnail is looked up by the holder's current adapter position at the
                    // moment of the long press.
                    startDrag(); //Start dragging
                    final RelativeLayout layout = thumbnails.get(getAdapterPosition());

                    if(listener!=null){
                        // The snapshot and the callback both run on a new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapReady(ViewSnapshot.captureView(layout));
                            }
                        }).start();
                    }

                    // Returning true consumes the long click.
                    return true;
                }
            });
            deleteButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting needs more than one entry in both lists; otherwise only an info
                    // dialog is shown.
                    if(thumbnails.size()>1&&templates.size()>1) {
                        DialogBuilder.create(new MaterialDialog.Builder(context)
                                .title("提示")
                                .content("是否删除这张模板?")
                                .negativeText("取消")
                                .positiveText("确定")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        // Both removals use the same position, because the holder
                                        // is not rebound before notifyDataSetChanged runs, which
                                        // refreshes every row.
                                        thumbnails.remove(TemplateViewHolder.this.getAdapterPosition());
                                       templates.remove(TemplateViewHolder.this.getAdapterPosition());
                                        TemplateAdjustAdapter.this.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onNegative(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                    }
                                })
                        ).show();
                    }else{
                        DialogBuilder.create(new MaterialDialog.Builder(context)
                                .title("提示")
                                .content("最后一张模块无法删除")
                                .positiveText("确定")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                    }
                                })
                        ).show();
                    }
                }
            }));
        }

    }
}
