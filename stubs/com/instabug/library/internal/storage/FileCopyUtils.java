// Stand-in for Instabug's file storage helper: copies an attachment into the app's files folder.
package com.instabug.library.internal.storage;

import android.content.Context;
import android.net.Uri;

import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopyUtils {
    private FileCopyUtils() {
    }

    /**
     * Copies the file behind uri into files/attachments under the given name (or the source's own
     * name when null) and returns the copy's file Uri, or null when it can't be read or written.
     */
    public static Uri copy(Context context, Uri uri, String name) {
        File dir = new File(context.getFilesDir(), "attachments");
        File target = new File(dir, name != null ? name : uri.getLastPathSegment());
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            InstabugSDKLogger.d(FileCopyUtils.class, "copy failed: " + e);
            return null;
        }
        return Uri.fromFile(target);
    }
}
