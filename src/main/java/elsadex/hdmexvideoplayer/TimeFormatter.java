/*
 * Turns a duration in milliseconds into clock text, showing hours only when there is at least one.
 */
package elsadex.hdmexvideoplayer;

import java.util.Locale;

public class TimeFormatter {
    /**
     * "m:ss" under an hour, "h:mm:ss" from an hour on. For example, 65000 gives "1:05" and
     * 3723000 gives "1:02:03".
     */
    public static String formatDuration(int milliseconds) {
        // Partial seconds are truncated, so 1999 gives "0:01".
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
