/*
 * Stand-in for Android's media scanner, which Robolectric lacks: a shadow of
 * MediaScannerConnection.scanFile, named in robolectric.properties. For each path it drops the
 * media-store rows of files at or under it that are gone from disk, adds a row for each video file
 * there that has none, then calls the listener on a thread of its own, as the platform does, and
 * waits for it.
 */
package stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // The scan runs on the caller's thread and completes before scanFile returns, whereas the
        // platform scans in its own service and returns at once.
        ContentResolver resolver = context.getContentResolver();
        for (final String path : paths) {
            Set<String> known = new HashSet<>();
            Cursor rows = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID, Media.DATA},
                    Media.DATA + " = ? OR " + Media.DATA + " LIKE ?", new String[]{path, path + "/%"}, null);
            while (rows.moveToNext()) {
                if (new File(rows.getString(1)).exists())
                    known.add(rows.getString(1));
                else
                    resolver.delete(Media.EXTERNAL_CONTENT_URI, Media._ID + " = ?", new String[]{rows.getString(0)});
            }
            rows.close();
            Uri added = null;
            for (File file : videoFiles(new File(path), new ArrayList<File>())) {
                if (!known.contains(file.getPath()))
                    added = resolver.insert(Media.EXTERNAL_CONTENT_URI, rowOf(file));
            }
            // The listener gets the last row this path added, or null when nothing new was added,
            // even if the file already had a row; the platform's listener gets the scanned file's
            // own URI.
            final Uri uri = added;
            if (callback != null) {
                Thread listener = new Thread(() -> callback.onScanCompleted(path, uri));
                listener.start();
                try {
                    listener.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static List<File> videoFiles(File file, List<File> found) {
        File[] children = file.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children)
                videoFiles(child, found);
        } else if (file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type != null && type.startsWith("video/"))
                found.add(file);
        }
        return found;
    }

    private static ContentValues rowOf(File file) {
        File folder = file.getParentFile();
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getPath());
        row.put(Media.DISPLAY_NAME, file.getName());
        row.put(Media.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
        row.put(Media.BUCKET_DISPLAY_NAME, folder.getName());
        row.put(Media.SIZE, file.length());
        row.put(Media.DURATION, duration(file));
        return row;
    }

    /**
     * The duration in milliseconds as the platform's retriever reads it, 0 when it can't.
     */
    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
