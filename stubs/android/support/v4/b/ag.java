/*
 * Stand-in for the support-library NotificationCompat (shrunk name android.support.v4.b.ag):
 * ag.d, the notification builder, and ag.c, the big-text style, over android.app.Notification.
 */
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class ag {

    /** Big-text style: the long text shown when the notification is expanded. */
    public static class c {

        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    /** Notification builder. */
    public static class d {

        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Ticker text. */
        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Visibility on the lock screen. */
        public d c(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Sound. */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Vibration pattern. */
        public d a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** Lights: colour, on and off times in ms. */
        public d a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** Auto-cancel on tap. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d a(c style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
