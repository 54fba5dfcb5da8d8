/*
 * Wraps the default SharedPreferences in a lazily built singleton, so every caller reads and
 * writes the same store.
 */
package elsadex.hdmexvideoplayer.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default prefs, one manager per process.
 */
public class TokenManager {
    private static TokenManager instance;
    private final SharedPreferences prefs;

    private TokenManager(Context context) {
        // The application context is used so the singleton doesn't keep the first caller's
        // activity alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null)
            instance = new TokenManager(context);
        return instance;
    }

    /**
     * Null when the key was never set.
     */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later. A null value
        // removes the key, which is how the tests clear it.
        prefs.edit().putString(key, value).apply();
    }
}
