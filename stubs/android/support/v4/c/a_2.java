/*
 * Stand-in for the support-library ContextCompat (shrunk name android.support.v4.c.a_2; the long
 * name android.support.v4.content.ContextCompat extends it): drawables and colours from a context.
 */
package android.support.v4.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return a(context, id);
    }

    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    public static int getColor(Context context, int id) {
        return c(context, id);
    }
}
