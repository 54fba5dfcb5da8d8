/*
 * Stand-in for Android's media store, which Robolectric lacks: a provider for the authority
 * "media" with a SQLite table behind MediaStore.Video.Media.EXTERNAL_CONTENT_URI and one behind
 * MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI. Like the platform's, it refuses reads unless
 * storage may be read. Tests and the start register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER,"
                + " kind INTEGER, _data TEXT)");
        return true;
    }

    /**
     * Any URI without a thumbnails segment reads the video table, whereas the platform keeps
     * separate tables for images and audio.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "video";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("reading the media store needs READ_EXTERNAL_STORAGE");
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws, whereas the platform's media store updates rows.
        throw new UnsupportedOperationException("the app updates no media-store row");
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, whereas the platform reports a MIME type.
        return null;
    }
}
