/*
 * Posts two kinds of notification: one opens the app's store listing for a new version, and the
 * other is a premium prompt that opens InAppBilling at most once a week. The constructor must run
 * first: on Android 8.0 and later it creates both channels and stores the NotificationManager
 * fields that the 8.0-and-later branches use. From API 16 up to 8.0 the plain Notification.Builder
 * path posts with id 0. From 8.0 NotificationCompat posts with id 1, so a newer notification of
 * either kind replaces the earlier one.
 */
package com.zenberen.wageplus.others;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenberen.wageplus.InAppBilling;
import com.zenberen.wageplus.R;

public class UpdateNotifier {

    Context context;
    NotificationManager notificationManager;
    NotificationManager updateNotificationManager;

    /**
     * channelId carries the premium prompt and updateChannelId the update notice; the builders on
     * 8.0 and later must name one of them.
     */
    String channelId = "channel1";
    String channelName = "Notifications";

    String updateChannelId = "channel2";
    String updateChannelName = "New Version";

    public UpdateNotifier(Context context) {
        this.context = context;
        createNotificationChannels();
    }


    private void createNotificationChannels() {
        // Channels exist only on 8.0 and later; below that, both manager fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            //Update
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel updateChannel = new NotificationChannel(updateChannelId, updateChannelName, importance);
            updateChannel.enableLights(true);
            updateChannel.enableVibration(true);
            updateChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            updateNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            updateNotificationManager.createNotificationChannel(updateChannel);
        }
    }

    public void showUpdateNotification()
    {
        String appName = context.getResources().getString(R.string.app_name);
        String updateApp = "Update " + appName;

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // The request code comes from the current time cut to int, so calls made at different
        // times do not share a PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, ((int) System.currentTimeMillis()), intent, 0);

        // API 16 up to 7.1 uses the platform builder; below API 16 neither branch runs and nothing
        // is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            Notification notification  = new Notification.Builder(context)
                    .setContentTitle(updateApp)
                    .setContentText("New version available to download")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder builder = new  NotificationCompat.Builder(context, updateChannelId);

            builder.setContentTitle(updateApp);
            builder.setContentText("New version available to download");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pIntent);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // updateNotificationManager was set in the constructor on this same API range.
            updateNotificationManager.notify(1, notification);
        }
    }

    public void showSubscribeNotification()
    {
        PrefsHelper store = new PrefsHelper(context);

        // lpntime holds the last time this prompt ran, in milliseconds; 0 means never.
        Long lastNotifiedTime = store.getLong("lpntime", 0L);

        // The first call posts nothing and only stores the time, so the first prompt comes a week
        // later at the earliest.
        if (lastNotifiedTime != 0)
        {
            // 7 × 24 × 3600 × 1000 = 604,800,000 ms. If the stored time is T, any call before T +
            // 604,800,000 returns here and leaves the stored time unchanged.
            Long seven_days = 604800000L;

            if ((lastNotifiedTime + seven_days) > System.currentTimeMillis())
            {
                return; //don't notify
            }

            Intent intent = new Intent(context, InAppBilling.class);

            // With FLAG_IMMUTABLE, the intent's contents cannot be filled in when it is sent.
            PendingIntent pIntent = PendingIntent.getActivity(context, ((int) System.currentTimeMillis()), intent, PendingIntent.FLAG_IMMUTABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                Notification notification  = new Notification.Builder(context)
                        .setContentTitle("Subscribe Premium")
                        .setContentText("Premium features, No ads, Free updations..")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pIntent)
                        .build();

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, notification);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationCompat.Builder builder = new  NotificationCompat.Builder(context, channelId);

                builder.setContentTitle("Subscribe Premium");
                builder.setContentText("Premium features, No ads, Free updations..");
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentIntent(pIntent);

                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Posts through the general channel's manager field with id 1, the same id as the
                // update notice.
                notificationManager.notify(1, notification);
            }
        }

        //update last notified time
        store.putLong("lpntime", System.currentTimeMillis());
    }
}
