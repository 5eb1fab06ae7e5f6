/*
 * A download control for one emoji package that stacks an icon over a wheel progress view and
 * mirrors the package's download state. bind attaches the control to a package and first detaches
 * it from any previous one, so a reused control follows only its current package. The package
 * calls back through the DownloadStateListener methods to swap the icon or move the wheel. A click
 * deletes a downloaded package, or starts, pauses or resumes the download, or opens the detail
 * page, depending on the state.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.EmojiPackage.DownloadState;
import com.garvolio.oops.emoji.model.EmojiPackage.DownloadStateListener;

import junit.framework.Assert;

public class EmojiDownloadButton extends FrameLayout implements OnClickListener, DownloadStateListener {

    private ButtonClickListener clickListener;
    private ImageView iconView;
    private WheelProgressView progressView;
    private EmojiPackage emojiPackage;
    /**
     * Used only in the log line of updateView.
     */
    private int position;

    public EmojiDownloadButton(Context context) {
        super(context);
        initViews();
    }

    public EmojiDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        clickListener = listener;
    }

    /**
     * Both children fill the frame and are not clickable, so taps reach the frame's own listener;
     * the wheel starts hidden.
     */
    private void initViews() {
        setOnClickListener(new DelegatingClickListener(this));

        iconView = new ImageView(getContext());
        iconView.setClickable(false);
        progressView = new WheelProgressView(getContext());
        progressView.setClickable(false);
        progressView.setVisibility(GONE);

        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(iconView, layoutParams);
        addView(progressView, layoutParams);
    }

    /**
     * Removes this listener from the previous package so a reused control stops reacting to it.
     * The wheel is then reset and restored from the new package's progress before this control
     * starts listening.
     */
    public final void bind(EmojiPackage emojiPackage, int position) {
        if (this.emojiPackage != null) {
            this.emojiPackage.removeDownloadStateListener(this);
        }
        this.emojiPackage = emojiPackage;
        this.position = position;
        updateView();
        progressView.reset();
        progressView.setProgress(emojiPackage.getDownloadProgress());
        emojiPackage.setDownloadStateListener(this);
    }

    private void updateView() {
        com.facebook.common.logging.FLog.i("EmojiDownloadButton", "updateImage: " + position + ", id: "
                + emojiPackage.id + ", state: " + emojiPackage.getDownloadState());
        // The downloaded flag overrides the state: builtin packages show the finished icon and
        // others show the delete icon. Otherwise Pending and Downloading show only the wheel, and
        // each other state shows its own icon.
        if (emojiPackage.downloaded) {
            if (emojiPackage.builtin) {
                iconView.setImageResource(R.drawable.mine_emojimanage_finish);
            } else {
                iconView.setImageResource(R.drawable.emoj_delete_new);
            }
            progressView.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
        } else {
            switch (emojiPackage.getDownloadState()) {
                case WithCost:
                    progressView.setVisibility(GONE);
                    iconView.setVisibility(VISIBLE);
                    iconView.setImageResource(R.drawable.mine_emojimanage_money);
                    break;
                case Ready:
                    progressView.setVisibility(GONE);
                    iconView.setVisibility(VISIBLE);
                    iconView.setImageResource(R.drawable.mine_emojimanage_download);
                    break;
                case Pending:
                case Downloading:
                    progressView.setVisibility(VISIBLE);
                    iconView.setVisibility(GONE);
                    break;
                case Paused:
                    progressView.setVisibility(GONE);
                    iconView.setVisibility(VISIBLE);
                    iconView.setImageResource(R.drawable.emoj_pause_new);
                    break;
                case Failed:
                    progressView.setVisibility(GONE);
                    iconView.setVisibility(VISIBLE);
                    iconView.setImageResource(R.drawable.emoj_redownload);
                    break;
                case Finished:
                    progressView.setVisibility(GONE);
                    iconView.setVisibility(VISIBLE);
                    iconView.setImageResource(R.drawable.mine_emojimanage_finish);
                    break;
            }
        }
    }

    @Override
    public void onDownloadStateChanged(EmojiPackage.DownloadState state) {
        updateView();
        // Finished and Failed also reset the wheel after the icon is redrawn.
        if (state == DownloadState.Finished || state == EmojiPackage.DownloadState.Failed) {
            progressView.reset();
        }
    }

    @Override
    public void onDownloadProgressChanged(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        // Without a network, every tap is dropped with a toast, including a delete.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastBuilder.with(getContext()).setText("当前网络不可用，请检查网络!").show();
            return;
        }

        // Taps on downloaded builtin packages do nothing, and other downloaded packages are
        // deleted locally. WithCost opens the package's detail page, and Failed starts a new
        // download the same way Ready does.
        if (emojiPackage.downloaded) {
            if (!emojiPackage.builtin) {
                emojiPackage.deleteLocal();
            }
        } else {
            switch (emojiPackage.getDownloadState()) {
                case WithCost:
                    AppNavigator.openEmojiDetail(getContext(), emojiPackage.id);
                    break;
                case Ready:
                case Failed:
                    Assert.assertNotNull(emojiPackage);
                    emojiPackage.beginDownload();
                    break;
                case Pending:
                case Downloading:
                    emojiPackage.pauseDownload();
                    break;
                case Paused:
                    emojiPackage.resumeDownload();
                    break;
            }
            // Redraws right after the action instead of waiting for the package's callback.
            updateView();
        }
    }

    public interface ButtonClickListener {
    }
}
