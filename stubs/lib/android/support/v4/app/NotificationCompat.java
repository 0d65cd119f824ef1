/*
 * Stand-in for the Android support library's NotificationCompat: its Builder hands each setting to
 * the framework Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Needs API 26, since it calls the framework builder's channel constructor; the
            // support builder also runs on older levels.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setWhen(long when) { builder.setWhen(when); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
        public Builder setGroup(String group) { builder.setGroup(group); return this; }

        public Notification build() {
            return builder.build();
        }
    }
}
