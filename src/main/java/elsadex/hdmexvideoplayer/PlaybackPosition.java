/*
 * Holds one static index shared by the gallery and the player, which starts at 0.
 */
package elsadex.hdmexvideoplayer;

/**
 * Index in VideoGalleryActivity.videos of the video being played.
 */
public class PlaybackPosition {
    public static int currentIndex;
}
