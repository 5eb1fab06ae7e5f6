/*
 * Shows an invite screen for one group. It reads the group passed in the fragment request, builds
 * the group's invite URL and encodes it as a QR code with the app icon on a background thread.
 * From there the user can share, copy the link, save the QR image, or open the invite rankings and
 * rules. setListeners and bindViews use the view fields filled by findViews, and share relies on
 * the handler and progress dialog created in initViews. Share clicks go through onClick to share,
 * and shareCallback closes the dialog one second after the share helper reports ready.
 */
package com.garvolio.oops.group.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.barcode.QrCodeEncoder;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.activity.InviteRanklistActivity;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.share.DelayCallback;
import com.garvolio.oops.share.ShareHelper;
import com.garvolio.oops.share.model.ShareObject;
import com.garvolio.oops.stat.EventReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GroupInvitationFragment extends BaseSwipeFragment implements View.OnClickListener {

    private TitleBar titleBar;

    private TextView saveQrText;

    private LinearLayout shareCircle;
    private LinearLayout shareWechat;
    private LinearLayout shareWeibo;
    private LinearLayout shareQqzone;
    private LinearLayout shareQq;
    private LinearLayout shareLink;

    /**
     * These three are package-private. qrBitmap is written by the worker thread in bindViews and
     * read by the UI post and by SaveQrTask; it stays null until encoding returns a bitmap.
     */
    ImageView qrImage;
    String inviteUrl;
    Bitmap qrBitmap;
    /**
     * Stays 0 when the request carries no group info, and the invite URL is then built from 0.
     */
    private int gid;
    private String groupName;

    private BasicGroupInfo groupInfo;
    private View inviteRules;
    private View mineInvitationUsers;
    private View invitationRanklist;

    /**
     * Replaced by the prepared object once a share image has been fetched, so the share call uses
     * the prepared copy.
     */
    private ShareObject shareObject;
    /**
     * Created in initViews and used only to delay closing the progress dialog.
     */
    private Handler handler;
    private DialogBuilder progressDialog;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_invitation_group, container, false);
        return rootView;
    }

    @Override
    public void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("邀请用户");
        titleBar.setLeftImgVisible(View.VISIBLE);
        qrImage = (ImageView) findViewInFragment(R.id.show_qr_iv);
        shareCircle = (LinearLayout) findViewInFragment(R.id.share_circle);
        shareWechat = (LinearLayout) findViewInFragment(R.id.share_wechat);
        shareWeibo = (LinearLayout) findViewInFragment(R.id.share_weibo);
        shareQqzone = (LinearLayout) findViewInFragment(R.id.share_qqzone);
        shareQq = (LinearLayout) findViewInFragment(R.id.share_qq);
        shareLink = (LinearLayout) findViewInFragment(R.id.share_link);
        saveQrText = (TextView) findViewInFragment(R.id.saveQrText);
        inviteRules = findViewInFragment(R.id.inviteRules);
        mineInvitationUsers = findViewInFragment(R.id.mineInvitationUsers);
        invitationRanklist = findViewInFragment(R.id.invitationRanklist);
    }

    @Override
    public void initViews() {
        handler = new Handler();
        // progress(true, 0) makes an indeterminate spinner; it is shown at the start of every
        // share.
        progressDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title(R.string.share_dialog_tittle).content(R.string.please_wait).progress(true, 0));
    }

    @Override
    public void bindViews() {

        // This fragment's class loader is passed so the parcelled BasicGroupInfo can be rebuilt.
        groupInfo = (BasicGroupInfo) delegate.getRequest().getParcelableData(GroupInvitationFragment.class.getClassLoader());
        if (groupInfo != null) {
            gid = groupInfo.gid;
            groupName = groupInfo.group_name;
        }
        // Built even when groupInfo is null, from whatever gid holds.
        inviteUrl = CommonUtils.buildGroupUrl(gid);
        // Sizes are pixel values from dimension resources; they and the decoded logo are passed to
        // the encoder on the worker thread.
        final int imageWidth = getResources().getDimensionPixelSize(R.dimen.qr_width);
        final int imageHeight = getResources().getDimensionPixelSize(R.dimen.qr_height);
        final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);

        // Encoding runs off the main thread, and the bitmap is handed back through qrImage.post
        // because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                qrBitmap = QrCodeEncoder.encodeQrCode(inviteUrl, imageWidth, imageHeight,
                        logo);
                // On a null result the image view stays empty and a later save reports failure.
                if (qrBitmap != null) {
                    qrImage.post(new Runnable() {
                        @Override
                        public void run() {
                            qrImage.setImageBitmap(qrBitmap);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void setListeners() {
        // Every view gets its own DelegatingClickListener around this fragment, so all these
        // clicks reach onClick and are told apart by view id.
        titleBar.setOnClickListener(new DelegatingClickListener(this));
        shareCircle.setOnClickListener(new DelegatingClickListener(this));
        shareWechat.setOnClickListener(new DelegatingClickListener(this));
        shareWeibo.setOnClickListener(new DelegatingClickListener(this));
        shareQqzone.setOnClickListener(new DelegatingClickListener(this));
        shareQq.setOnClickListener(new DelegatingClickListener(this));
        shareLink.setOnClickListener(new DelegatingClickListener(this));
        inviteRules.setOnClickListener(new DelegatingClickListener(this));
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // One-item list; the selection callback ignores which item was picked and always
                // starts a save.
                String[] items = {"保存"};
                DialogBuilder qrDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title("请选择操作").items(items).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        new SaveQrTask().execute();
                    }
                }));
                qrDialog.show();
                // Returning true consumes the long press so it is not also treated as a normal
                // click.
                return true;
            }
        });
        mineInvitationUsers.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportEvent("邀请排行榜和我邀请的用户入口点击", "我邀请的用户");
                // Both ranking entries open the invite ranking for this gid and the current user's
                // uid; this one goes through AppNavigator.
                AppNavigator.openInviteRanklist(getActivity(), gid, AccountManager.getInstance().getUid());
            }
        }));
        invitationRanklist.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportEvent("邀请排行榜和我邀请的用户入口点击", "邀请排行榜");
                // Built by hand with invite_list_type 0 instead of through AppNavigator.
                Intent intent = new Intent(getActivity(), InviteRanklistActivity.class);
                intent.putExtra("gid", gid);
                intent.putExtra("uid", AccountManager.getInstance().getUid());
                intent.putExtra("invite_list_type", 0);
                startActivity(intent);
            }
        }));
    }

    @Override
    public void onClick(View view) {
        // Each share view maps to its own target code, 1 to 5, for share. The link view copies
        // inviteUrl, and the rules view opens the group rank rules. Other ids, such as the title
        // bar's, fall to default and do nothing here.
        switch (view.getId()) {
            case R.id.share_circle:
                share(1);
                break;
            case R.id.share_wechat:
                share(2);
                break;
            case R.id.share_weibo:
                share(3);
                break;
            case R.id.share_qqzone:
                share(4);
                break;
            case R.id.share_qq:
                share(5);
                break;
            case R.id.share_link:
                ToastBuilder.with(getActivity()).setText("团邀请链接已经复制").show();
                CommonUtils.copyToClipboard(getActivity(), inviteUrl);
                break;
            case R.id.inviteRules:
                AppNavigator.openGroupRankRules(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void share(final int from) {
        // Shown before the share object is built, and closed only through shareCallback.
        progressDialog.show();
        shareObject = ShareHelper.buildShareObject(groupInfo);
        if (shareObject != null) {
            // With an image URL, the image is prepared first and sharing continues in the callback
            // with the prepared object; without one, sharing starts at once.
            if (StringUtils.isNotBlank(shareObject.imageUrl)) {
                ShareHelper.prepareShareImage(shareObject, new ShareHelper.ShareObjectCallback() {
                    @Override
                    public void onShareObjectReady(ShareObject shareObject) {
                        GroupInvitationFragment.this.shareObject = shareObject;
                        ShareHelper.shareWithCallback(GroupInvitationFragment.this.shareObject, from, shareCallback);
                    }
                });
            } else {
                ShareHelper.shareWithCallback(shareObject, from, shareCallback);
            }
        }
    }

    private DelayCallback shareCallback = new DelayCallback() {
        @Override
        public void onReady() {
            // Waits 1000 ms after onReady before dismissing, so the spinner stays up for one more
            // second.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, 1000);
        }
    };

    /**
     * Inner, not static, so it can reach qrBitmap, groupName, saveQrText and getActivity.
     */
    final class SaveQrTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... params) {
            return saveQrImage();
        }

        @Override
        public final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            String message = result ? "保存成功" : "保存失败";
            if (result) {
                saveQrText.setText("二维码图片已经保存");
            }

            ToastBuilder.with(getActivity())
                    .setText(message)
                    .show();
        }

        private Boolean saveQrImage() {
            if (qrBitmap == null) {
                return false;
            }

            // Example: groupName "A/B" gives imageDir/A_B_<yyyy-MM-dd>.jpg, and a blank name gives
            // imageDir/<yyyy-MM-dd>.jpg. Slashes are replaced so the name cannot add a folder
            // level.
            StringBuilder sb = new StringBuilder(AppRuntime.getStoragePaths().imageDir.concat("/"));
            if (StringUtils.isNotBlank(groupName)) {
                sb.append(groupName.replace("/", "_")).append("_");
            }

            sb.append(DateUtils.formatNow("yyyy-MM-dd")).append(".jpg");
            String path = sb.toString();
            File file = new File(path);

            FileOutputStream out = null;
            try {
                // createNewFile does nothing for an existing file, and FileOutputStream truncates
                // it, so a second save for the same group on the same day overwrites the first.
                file.createNewFile();
                out = new FileOutputStream(file);
                // JPEG at quality 100.
                qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                // Hands the file to the gallery through the media scanner; both callbacks are
                // empty, so true is returned without waiting for the scan.
                BitmapUtils.insertImageToGallery(path, getActivity(), new MediaScannerConnection.MediaScannerConnectionClient() {

                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                return true;
            } catch (IOException e) {
                // Any IOException from creating, writing or scanning ends in the false return
                // below.
                LogHub.error();
            } finally {
                // The stream is closed whether the write succeeded or failed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogHub.error();
                    }
                }
            }
            return false;
        }
    }
}
