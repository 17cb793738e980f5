/*
 * Builds app notifications through NotificationBuilder, which wraps Notification.Builder with
 * chained setters and settles channel and alerting in build(). On API 26 and later the constructor
 * registers both channels each time; creating a channel that already exists does not reset its
 * importance. The sound flag can be set at any point before build and decides the channel, whether
 * repeated updates alert again and whether the default sound plays.
 */
package com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/** Notifications of the app. */
public final class NotificationHelper {

    public static final String PROGRESS_CHANNEL = "video_progress";
    public static final String READY_CHANNEL = "video_ready";

    /**
     * No instances: the class only holds the channel ids and the nested builder.
     */
    private NotificationHelper() {
    }

    /**
     * Fluent builder over Notification.Builder. On API 26 and later a quiet channel carries the
     * progress and a channel with sound the notifications built with sound(true).
     */
    public static class NotificationBuilder {
        private final Notification.Builder builder;
        private boolean sound;

        public NotificationBuilder(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Low importance shows without sound, so progress updates stay silent; default
                // importance may make a sound.
                manager.createNotificationChannel(new NotificationChannel(PROGRESS_CHANNEL, "Video progress", NotificationManager.IMPORTANCE_LOW));
                manager.createNotificationChannel(new NotificationChannel(READY_CHANNEL, "Video ready", NotificationManager.IMPORTANCE_DEFAULT));
                // This channel is only a starting value; build sets the final one from the sound
                // flag.
                builder = new Notification.Builder(context, PROGRESS_CHANNEL);
            } else {
                // Before API 26 there are no channels; sound then comes only from setDefaults in
                // build.
                builder = new Notification.Builder(context);
            }
        }

        public NotificationBuilder contentIntent(PendingIntent intent) {
            // Auto-cancel removes the notification once the user taps it.
            builder.setContentIntent(intent).setAutoCancel(true);
            return this;
        }

        public NotificationBuilder smallIconId(int resId) {
            builder.setSmallIcon(resId);
            return this;
        }

        public NotificationBuilder largeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public NotificationBuilder when(long time) {
            builder.setWhen(time).setShowWhen(true);
            return this;
        }

        public NotificationBuilder sound(boolean on) {
            sound = on;
            return this;
        }

        public NotificationBuilder title(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public NotificationBuilder body(String text) {
            builder.setContentText(text);
            return this;
        }

        public NotificationBuilder progress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification build() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // For example, sound(true) moves the notification to READY_CHANNEL, and
                // sound(false) keeps it on PROGRESS_CHANNEL.
                builder.setChannelId(sound ? READY_CHANNEL : PROGRESS_CHANNEL);
            }
            // Without sound, setOnlyAlertOnce keeps repeated progress updates of the same
            // notification from alerting again and defaults of 0 play nothing; with sound, the
            // default sound plays and each update may alert.
            builder.setOnlyAlertOnce(!sound).setDefaults(sound ? Notification.DEFAULT_SOUND : 0);
            return builder.build();
        }
    }
}
