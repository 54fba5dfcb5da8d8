/*
 * Holds static lists of strings and the push token, shared by every screen for as long as the
 * process lives, so a value set by one screen is what the next one reads.
 */
package elsadex.hdmexvideoplayer;

import java.util.ArrayList;

/**
 * Process-wide data shared by the screens. The album list empties the first three on every create
 * and the exit screen the cached ones.
 */
public class AppData {
    public static ArrayList<String> videoList = new ArrayList<>();
    public static ArrayList<String> folderList = new ArrayList<>();
    public static ArrayList<String> thumbnailList = new ArrayList<>();
    public static ArrayList<String> cachedItems = new ArrayList<>();
    public static ArrayList<String> cachedTitles = new ArrayList<>();
    public static ArrayList<String> cachedUrls = new ArrayList<>();
    /**
     * The push token, copied in by the album list once RegistrationIntentService has one.
     */
    public static String deviceToken = "";
}
