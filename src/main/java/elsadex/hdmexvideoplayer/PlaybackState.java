/*
 * Holds, as statics, the player's last position in milliseconds and whether it was playing.
 */
package elsadex.hdmexvideoplayer;

/**
 * Where the player was, handed from the video list to Last_VideoView and kept by it on pause.
 */
public class PlaybackState {
    public static int currentPosition;
    public static boolean isPlaying;
}
