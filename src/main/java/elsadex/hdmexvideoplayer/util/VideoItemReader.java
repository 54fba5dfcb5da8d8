/*
 * Copies one media-store cursor row into a new VideoItem without moving the cursor.
 */
package elsadex.hdmexvideoplayer.util;

import android.database.Cursor;
import android.provider.MediaStore;

import elsadex.hdmexvideoplayer.model.VideoItem;

public class VideoItemReader {
    /**
     * The video at the cursor's row. A video with no thumbnail gets the path "", which decodes to
     * no picture, as a missing thumbnail file does.
     */
    public static VideoItem read(Cursor cursor, String thumbnailPath) {
        VideoItem item = new VideoItem();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks
        // a column, so the caller's query must include all five.
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        item.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        // Size and duration are read as strings, so no number parsing happens here.
        item.size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        item.duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        item.thumbnailPath = thumbnailPath == null ? "" : thumbnailPath;
        return item;
    }
}
