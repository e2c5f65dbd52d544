/*
 * Posts app-upgrade notifications into one system slot, keyed by a fixed tag and id 0, so each
 * call replaces the one shown before and cancel removes it. Discovery and failure notifications
 * reopen UpgradeService with action code 2 and the upgrade info. Progress notifications open
 * MainActivity, and the success notification opens the downloaded file as an APK for installation.
 * The lazily created singleton holds the tag, and a static builder keeps the progress notification
 * across updates.
 */
package com.garlanix.cloud.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.main.MainActivity;

import java.io.File;

public class DownloadNotification {

    /**
     * volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private static volatile DownloadNotification instance;
    private final String notificationTag;
    /**
     * Built by the first notifyProgress call and reused afterwards. Its title text, ticker, icons
     * and tap intent stay as first set, so a later call with a different title does not change the
     * text shown.
     */
    private static NotificationCompat.Builder builder;

    private DownloadNotification(final String pNotificationTag) {
        this.notificationTag = pNotificationTag;
    }

    public static DownloadNotification getInstance() {
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (DownloadNotification.class) {
                if (instance == null) {
                    instance = new DownloadNotification("DownloadNotification");
                }
            }
        }
        return instance;
    }

    private void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post uses the same tag and id 0, so discovery, progress, error and success
        // notifications replace each other rather than stacking.
        nm.notify(notificationTag, 0, notification);
    }

    public void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationTag, 0);
    }

    public void notifyDiscoverUpgrade(Context context, final UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        // Tapping this notification sends the upgrade info back to UpgradeService with action code
        // 2.
        intent.putExtra("action", 2);
        intent.putExtra("upgradeInfo", upgradeInfo);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but swaps in these extras,
        // so the tap always carries the latest upgrade info.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.discover_upgrade))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.discover_upgrade))
                .setWhen(System.currentTimeMillis())
                .setLocalOnly(true)
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        notify(context, builder.build());
    }

    public void notifyError(final Context context, final UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("action", 2);
        intent.putExtra("upgradeInfo", upgradeInfo);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // FLAG_CANCEL_CURRENT cancels any earlier matching service PendingIntent before creating
        // this one. Auto-cancel is off, so the failure notice stays after it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(bitmap)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.download_file_failed))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLocalOnly(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setTicker(context.getString(R.string.download_file_failed))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setOngoing(false)
                .setAutoCancel(false);
        notify(context, builder.build());
    }

    public void notifyProgress(final Service service, final String title, final int progressPercent) {
        if (builder == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher);
            builder = new NotificationCompat.Builder(service)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setLocalOnly(true)
                    .setContentText(title)
                    .setTicker(service.getString(R.string.downloading) + " " + title)
                    .setOngoing(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Zero shows an indeterminate bar. For example, 0 gives a moving bar with no percentage,
        // while 45 gives a bar at 45 of 100 with the content info "45%".
        if (progressPercent == 0) {
            builder.setProgress(0, 0, true);
        } else {
            builder.setContentInfo(progressPercent + "%").
                    setProgress(100, progressPercent, false);
        }
        // The notification is ongoing, so the user cannot swipe it away; it lasts until a success
        // or error notification replaces it or cancel removes it.
        notify(service, builder.build());
    }

    public void notifySuccess(final Service service, final File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type makes the view intent open the package installer for the downloaded
        // file.
        intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
        );
        // NEW_TASK lets the installer activity start from the notification outside any existing
        // activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                .setLargeIcon(bitmap)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.download_file_finish_install))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setTicker(service.getString(R.string.download_file_finish_install))
                .setLocalOnly(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(false)
                .setAutoCancel(false);
        notify(service, builder.build());
    }
}
