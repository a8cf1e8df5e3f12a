package ui.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.ui.panels.ButtonLabels;

/**
 * Posts the app's plain notifications on the service's channel "channel_01".
 */
public class NotificationHelper {

    /**
     * The same id as the service's channel, so both post to one channel.
     */
    private static final String CHANNEL_ID = "channel_01";
    /**
     * A fixed id: each notification posted from here replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Shows the title titleRes with the icon iconRes; a tap starts intent. The channel is
     * created here when the service has not created it yet.
     */
    public static void showNotification(Context context, int titleRes, int iconRes, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (API 26); older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(ButtonLabels.channelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 on every call: an intent equal by filterEquals gets back the existing
        // PendingIntent, whose extras are not replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(context.getString(titleRes))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
