/*
 * Bottom-sheet menu with reply, report and delete actions for a post. newInstance stores three
 * flags in the arguments bundle. onCreate reads them back into fields, and createBody uses them to
 * decide which rows are visible. A click on any row dismisses the sheet, then passes a numeric
 * action code to the ShareCallback set through setActionListener: 0 for delete, 1 for reply, 2 for
 * report.
 */
package com.garvolio.oops.postandnews.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.dialog.BottomSheetDialog;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.share.ShareCallback;

public final class PostPopMenuFragment extends BottomSheetDialog implements View.OnClickListener {

    /**
     * 是否显示回复选项
     */
    private boolean showReplay;
    /**
     * 是否显示删除选项
     */
    private boolean showDelete;
    /**
     * 为 true 时隐藏举报选项及其分隔线
     */
    private boolean showReport;

    private TextView replayText;
    private TextView reportText;
    private TextView deleteText;
    private View reportDivider;

    private ShareCallback actionListener;

    /**
     * Reply is always requested as shown. The keys "replay", "delete" and "report" written here
     * must match the ones onCreate reads back.
     */
    public static PostPopMenuFragment newInstance(boolean showDelete, boolean showReport) {
        PostPopMenuFragment fragment = new PostPopMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean("replay", true);
        args.putBoolean("delete", showDelete);
        args.putBoolean("report", showReport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle all three flags stay false, so createBody hides the reply
        // and delete rows and leaves the report row as the layout declares it.
        if (getArguments() != null) {
            showReplay = getArguments().getBoolean("replay");
            showDelete = getArguments().getBoolean("delete");
            showReport = getArguments().getBoolean("report");
        }
    }

    public void setActionListener(ShareCallback listener) {
        this.actionListener = listener;
    }

    /**
     * Every handled case dismisses before notifying. With no listener set, a click only closes the
     * sheet, and ids other than the three rows do nothing here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.txtReplay:
                dismiss();
                if (actionListener != null) {
                    actionListener.onSelected(1);
                }
                break;
            case R.id.txtReport:
                dismiss();
                if (actionListener != null) {
                    actionListener.onSelected(2);
                }
                break;
            case R.id.txtDelete:
                dismiss();
                if (actionListener != null) {
                    actionListener.onSelected(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected View createBody(LayoutInflater inflater, ViewGroup body) {
        // With a non-null root and no attachToRoot flag, inflate attaches the layout to body and
        // returns body, so the findViewById calls below search inside body.
        View view = inflater.inflate(R.layout.fragment_post_pop_menu_layout, body);

        replayText = (TextView)view.findViewById(R.id.txtReplay);
        reportText = (TextView)view.findViewById(R.id.txtReport);
        deleteText = (TextView)view.findViewById(R.id.txtDelete);
        reportDivider = view.findViewById(R.id.dividerReport);

        // All three rows route through DelegatingClickListener to this fragment's onClick, which
        // tells them apart by view id.
        deleteText.setOnClickListener(new DelegatingClickListener(this));
        replayText.setOnClickListener(new DelegatingClickListener(this));
        reportText.setOnClickListener(new DelegatingClickListener(this));

        boolean showReplay = this.showReplay;
        boolean showDelete = this.showDelete;
        if (showReplay) {
            replayText.setVisibility(View.VISIBLE);
        } else {
            replayText.setVisibility(View.GONE);
        }
        if (showDelete) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }
        // The report row is only ever hidden here and is never set visible, so when the flag is
        // false it keeps whatever visibility the layout gives it.
        if (showReport) {
            reportText.setVisibility(View.GONE);
            reportDivider.setVisibility(View.GONE);
        }
        return view;
    }
}
