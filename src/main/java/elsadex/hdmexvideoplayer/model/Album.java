/*
 * Serializable so it can travel as an intent extra; bucketId ties it to the media-store folder its
 * videos share.
 */
package elsadex.hdmexvideoplayer.model;

import java.io.Serializable;

/**
 * A media-store video folder, handed to VideoGalleryActivity under the extra "album".
 */
public class Album implements Serializable {
    public long bucketId;
    public String name;
    public String path;
    public String size;
    public int videoCount;
}
