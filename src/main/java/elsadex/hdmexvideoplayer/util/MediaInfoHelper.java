/*
 * Runs small media-store queries by folder or by video. queryFolder lists the ids of the videos in
 * one bucket; getVideoCount counts them. getThumbnailPath tries each id in turn through
 * queryMediaInfo, which looks it up in the thumbnails table. Every cursor is closed before
 * returning.
 */
package elsadex.hdmexvideoplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Look-ups in the media store beside the lists' own queries.
 */
public class MediaInfoHelper {
    private static Cursor queryFolder(Context context, long bucketId) {
        // Only the id column is fetched, since callers need no more than the row count or each id.
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{"" + bucketId}, null);
    }

    /**
     * The thumbnail path of the first video of the folder that has one, or null.
     */
    public static String getThumbnailPath(Context context, long bucketId) {
        Cursor cursor = queryFolder(context, bucketId);
        String path = null;
        // Stops at the first video that has a thumbnail, so a folder whose first video has none
        // still gets a picture from a later one.
        while (path == null && cursor.moveToNext())
            path = queryMediaInfo(context, cursor.getInt(0));
        cursor.close();
        return path;
    }

    public static int getVideoCount(Context context, long bucketId) {
        Cursor cursor = queryFolder(context, bucketId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The thumbnail path of one video, or null when the media store has none for it.
     */
    public static String queryMediaInfo(Context context, int videoId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{"" + videoId}, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
