package com.mitara.ai;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/** File facts of shared Uris. */
public final class RequestActivity {

    /**
     * {display name, size in bytes as text}: from OpenableColumns, else from the file itself for a
     * file Uri, else the Uri's last segment and -1 for an unknown size.
     */
    public static String[] getFileNameAndSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return new String[] {file.getName(), String.valueOf(file.length())};
        }
        String[] result = {String.valueOf(uri.getLastPathSegment()), "-1"};
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int name = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int size = c.getColumnIndex(OpenableColumns.SIZE);
                if (name >= 0 && !c.isNull(name)) result[0] = c.getString(name);
                if (size >= 0 && !c.isNull(size)) result[1] = String.valueOf(c.getLong(size));
            }
        } catch (RuntimeException ignored) {
            // A provider that refuses the query leaves the fallback values.
        }
        return result;
    }
}
