/*
 * A plain holder of one video's fields, filled by VideoItemReader from a media-store cursor row.
 */
package elsadex.hdmexvideoplayer.model;

/**
 * One media-store video: size in bytes and duration in milliseconds, both as text.
 */
public class VideoItem {
    public long id;
    public String name;
    public String path;
    public String size;
    public String duration;
    public String thumbnailPath;
}
