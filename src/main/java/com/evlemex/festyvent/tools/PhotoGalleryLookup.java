/*
 * Queries the device media store for images added during an event and returns a cursor sorted by
 * date added, newest first unless desc is false. DATE_ADDED is stored in seconds, so the event's
 * millisecond times are divided by 1000; e.g. 1,234,567,890,123 ms becomes 1,234,567,890.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evlemex.festyvent.model.search.Events;

public class PhotoGalleryLookup {

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;

    public static Cursor getImagesForEvent(Context context, Events myEvent) {
        return getImagesForEvent(context, myEvent, true);
    }

    public static Cursor getImagesForEvent(Context context, Events myEvent, boolean desc) {
        String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE };

        // MEDIA_TYPE restricts the files table to images, and BETWEEN includes both ends of the
        // event.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " AND " + MediaStore.Files.FileColumns.DATE_ADDED +
                " BETWEEN '" + (myEvent.getOfficialStart().getTime() / 1000L) + "' AND '" + (myEvent.getOfficialEnd().getTime() / 1000L) + "'";

        Uri queryUri = MediaStore.Files.getContentUri("external");

        String orderString = "ASC";
        if (desc) {
            orderString = "DESC";
        }

        CursorLoader cursorLoader = new CursorLoader(context, queryUri, projection, selection, null,
                MediaStore.Images.Media.DATE_ADDED + " " + orderString);

        // loadInBackground runs the query synchronously on the calling thread. The caller owns the
        // returned cursor, which may be null, and must close it.
        Cursor cursor = cursorLoader.loadInBackground();

        return cursor;
    }
}
