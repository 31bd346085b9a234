// Stand-in for Matisse's PathUtils (com.zhihu.matisse): a file path for a picked URI.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtils {
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver resolver = context.getContentResolver();
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
            } catch (RuntimeException ignored) {
            }
            // Matisse resolves document URIs and may return null; here a failed lookup copies the
            // content to the cache and returns the copy's path.
            File copy = new File(context.getCacheDir(), "picked_" + Math.abs(uri.toString().hashCode()) + "_" + uri.getLastPathSegment());
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return copy.getPath();
            } catch (Exception e) {
                copy.delete();
            }
        }
        return uri.getPath();
    }
}
