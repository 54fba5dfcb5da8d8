/*
 * Checks the hand-over from SplashScreen to VideoAlbumListActivity by advancing the main looper's
 * clock instead of waiting in real time. It then starts the album list from the very intent the
 * splash sent.
 */
package elsadex.hdmexvideoplayer.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import elsadex.hdmexvideoplayer.MediaFixture;
import elsadex.hdmexvideoplayer.R;

/**
 * The start: the launcher opens SplashScreen, which hands over to the album list after 6 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashOpensTheAlbumListAfterSixSeconds() {
        MediaFixture.setUp();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.findViewById(R.id.splash).isShown());

        // At 5900 ms nothing has started. 100 ms more reaches the 6-second delay, when the splash
        // starts the album list and finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VideoAlbumListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // No videos were added after MediaFixture.setUp, so the album list is shown but has no
        // rows.
        VideoAlbumListActivity albums = Robolectric.buildActivity(VideoAlbumListActivity.class, next).setup().get();
        MediaFixture.idle();
        assertTrue(albums.findViewById(R.id.gcGridViewServices).isShown());
        assertEquals(0, ((ListView) albums.findViewById(R.id.gcGridViewServices)).getAdapter().getCount());
    }
}
