/*
 * Transparent prompt opened from a download notification. It asks whether to cancel the running
 * download, and passes the user's choice to FansDownloadService as a command, along with the task
 * id, notification id and task taken from the launching intent. Every path closes the activity
 * after it acts.
 */
package com.garvolio.oops;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.common.DialogBuilder;

public class NotificationClickTipActivity extends Activity {

    private long taskId;

    private int notificationId;

    private DownloadAppTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_download_tip);
        if (getIntent() != null) {
            // Each id falls back to -1 when the extra is missing, and that value is sent to the
            // service unchanged.
            taskId = getIntent().getLongExtra("taskId", -1);
            String taskName = getIntent().getStringExtra("taskName");
            LogHub.d("" + taskId + "  taskName" + taskName);
            notificationId = getIntent().getIntExtra("notificationId", -1);
            downloadTask = (DownloadAppTask) getIntent().getParcelableExtra("downloadTask");

        }
        // Cancelling the dialog, for example with the back key, only closes the activity and sends
        // no command, so the download keeps running.
        DialogBuilder.create(new MaterialDialog.Builder(this).title("").content("是否取消正在下载的任务").positiveText("").cancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        LogHub.d();
                        dialogInterface.dismiss();
                        NotificationClickTipActivity.this.finish();
                    }
                }).negativeText("").callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                Intent intent = new Intent();
                // Setting the package makes the action resolve only to this app's own service.
                intent.setAction("com.garvolio.oops.FansDownloadService");
                intent.setPackage(getPackageName());
                Bundle bundle = new Bundle();
                // A "deleteTask" command asks the service to remove the task that taskId and
                // downloadTask identify, and its notification.
                bundle.putString("command", "deleteTask");
                bundle.putLong("taskId", taskId);
                bundle.putParcelable("downloadTask", downloadTask);
                bundle.putInt("notificationId", notificationId);
                intent.putExtras(bundle);
                // The application context starts the service, so the request does not depend on
                // this activity, which finishes right after.
                AppRuntime.getAppContext().startService(intent);
                dialog.dismiss();
                NotificationClickTipActivity.this.finish();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                Intent intent = new Intent();
                intent.setAction("com.garvolio.oops.FansDownloadService");
                intent.setPackage(getPackageName());
                Bundle bundle = new Bundle();
                // "continue" carries the same identifiers as deleteTask, so the service can resume
                // the same task and notification.
                bundle.putString("command", "continue");
                bundle.putInt("notificationId", notificationId);
                bundle.putParcelable("downloadTask", downloadTask);
                bundle.putLong("taskId", taskId);
                intent.putExtras(bundle);
                AppRuntime.getAppContext().startService(intent);
                dialog.dismiss();
                NotificationClickTipActivity.this.finish();
            }
        })).show();
    }
}
