/*
 * Checks the push-registration path without a network. Opening the album list is expected to start
 * RegistrationIntentService, whose handler is then run directly with that same intent, so its
 * token must reach AppData and the default preferences. The InstanceID stub supplies the token, or
 * an IOException once it is set unavailable; tearDown clears that static flag so that later tests
 * get tokens again.
 */
package elsadex.hdmexvideoplayer.gcm_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import elsadex.hdmexvideoplayer.Activity.VideoAlbumListActivity;
import elsadex.hdmexvideoplayer.AppData;
import elsadex.hdmexvideoplayer.MediaFixture;

/**
 * The album list starts the registration; the service is run with the intent that it started.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Before
    public void setUp() {
        MediaFixture.setUp();
        // Starting from an empty string lets the failure test show that the handler left the token
        // untouched.
        AppData.deviceToken = "";
        // A process has one application; each test here has its own, so the manager that hands
        // receivers the application context is made anew.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        InstanceID.setUnavailable(false);
    }

    private void registerFromTheAlbumList() {
        Robolectric.buildActivity(VideoAlbumListActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // buildIntentService only creates the service; onHandleIntent runs here on the test
        // thread, and idle() then delivers whatever it broadcast or posted to the main looper.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        MediaFixture.idle();
    }

    @Test
    public void theTokenReachesTheAlbumList() {
        registerFromTheAlbumList();
        assertNotNull(AppData.deviceToken);
        assertEquals(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("device_token", null), AppData.deviceToken);
        // The stub's token is a 36-character UUID, a colon and the sender ID, so this length shows
        // that the app asked with that sender ID.
        assertEquals(36 + 1 + "sender-placeholder".length(), AppData.deviceToken.length());
    }

    @Test
    public void noTokenToastsErrorAndLeavesItEmpty() {
        InstanceID.setUnavailable(true);
        registerFromTheAlbumList();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppData.deviceToken);
    }
}
