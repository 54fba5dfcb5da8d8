/*
 * Runs on the IntentService worker thread, which keeps the blocking token request off the UI
 * thread. On success it stores the token under "device_token" and sets "sentTokenToServer" to
 * true. On an IOException it only sets the flag to false and leaves any earlier token in place.
 * The broadcast goes out either way, so a receiver must read the flag to learn which case
 * happened.
 */
package elsadex.hdmexvideoplayer.gcm_notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import elsadex.hdmexvideoplayer.R;

/**
 * Gets the push token, keeps it in the default prefs with whether it was had, then tells the
 * album list through a local broadcast.
 */
public class RegistrationIntentService extends IntentService {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            sharedPreferences.edit().putString("device_token", token)
                    .putBoolean("sentTokenToServer", true).apply();
        } catch (IOException e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(REGISTRATION_COMPLETE));
    }
}
