/*
 * Robolectric tests of Last_activity, the exit screen, run against a local HttpServer on a free
 * port that ServerRequest finds through the "catalog.url" property. Each test seeds or clears the
 * cached list under "exit_json" and its fetch time under "time_of_get_app_EXIT", starts the
 * screen, and reads the grid rows through MediaFixture. Together they fix the 12-hour cache rule,
 * the offline fallback, failure handling, the tap, the rate and exit buttons, and the double back
 * press.
 */
package elsadex.hdmexvideoplayer.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elsadex.hdmexvideoplayer.MediaFixture;
import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.gcm_notification.TokenManager;
import stubs.CatalogServer;

/**
 * The exit screen against the catalog server stand-in on loopback, which serves three apps.
 */
@RunWith(RobolectricTestRunner.class)
public class Last_activityTest {
    /**
     * One app with a name, a market link and an icon, in the JSON shape the screen reads. Tests
     * compare the stored value with it to prove nothing overwrote it.
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached App\","
            + "\"application_link\":\"market://details?id=com.example.cached\",\"icon\":\"cached.png\"}]}";
    /**
     * The names CatalogServer serves, in the order the grid must show them.
     */
    private static final List<String> SERVED = Arrays.asList("Music Player", "Photo Editor", "File Manager");
    private HttpServer server;
    private String baseUrl;
    private TokenManager prefs;
    private GridView grid;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back on the next line.
        server = CatalogServer.start(0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("catalog.url", baseUrl);
        prefs = TokenManager.getInstance(RuntimeEnvironment.getApplication());
        // Clearing both keys makes each test begin with no cached list unless it calls cache.
        prefs.setValue("exit_json", null);
        prefs.setValue("time_of_get_app_EXIT", null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("catalog.url");
    }

    /**
     * Caches the one-app list as fetched that many hours ago.
     */
    private String cache(int hoursAgo) {
        // The long factor keeps the product in long; 12 hours ago is 43,200,000 ms before now.
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
        prefs.setValue("exit_json", CACHED);
        prefs.setValue("time_of_get_app_EXIT", time);
        return time;
    }

    private Last_activity start() {
        Last_activity activity = Robolectric.buildActivity(Last_activity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.gvAppList);
        MediaFixture.idle();
        return activity;
    }

    /**
     * Waits for the fetch thread to hand the grid its list.
     */
    private void awaitGrid() throws InterruptedException {
        // Polls at most 200 times at 25 ms, about 5 s in all, since the list is set from the fetch
        // thread at a moment the test can't predict.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(25);
            MediaFixture.idle();
        }
        MediaFixture.idle();
    }

    @Test
    public void withNoCacheTheListIsFetchedShownInOrderAndSaved() throws Exception {
        start();
        awaitGrid();
        assertEquals(SERVED, MediaFixture.rows(grid));
        assertTrue(prefs.getValue("exit_json").contains("Music Player"));
        assertTrue(prefs.getValue("time_of_get_app_EXIT") != null);
    }

    /**
     * The fetch path hands the grid its list only later, from its thread; a cached list is there at once.
     */
    @Test
    public void aCacheUnderTwelveHoursIsShownWithoutAsking() {
        // Eleven hours is inside the 12-hour window, so the stored time must come back unchanged,
        // showing that no fetch replaced it.
        String time = cache(11);
        start();
        assertEquals(Collections.singletonList("Cached App"), MediaFixture.rows(grid));
        assertEquals(time, prefs.getValue("time_of_get_app_EXIT"));
    }

    @Test
    public void anOlderCacheIsFetchedOnlineAndShownOffline() throws Exception {
        // Exactly 12 hours already counts as stale, so the served list replaces the cached one.
        cache(12);
        start();
        awaitGrid();
        assertEquals(SERVED, MediaFixture.rows(grid));

        // The cache is written back as stale and then the network is removed. With no active
        // network the old list is shown even though it is stale.
        cache(12);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(Collections.singletonList("Cached App"), MediaFixture.rows(grid));
    }

    /**
     * Asked once each, a 500 and an empty 200 leave the stored list and time as they were.
     */
    @Test
    public void aServerErrorOrAnEmptyAnswerLeavesTheOldList() throws Exception {
        for (int status : new int[]{500, 200}) {
            final AtomicInteger asked = new AtomicInteger();
            // Each status gets its own path. The handler answers with no body (length -1) and
            // counts requests, so the test can tell when the screen asked.
            server.createContext("/answer" + status + "/", exchange -> {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                asked.incrementAndGet();
            });
            // The base URL now ends in this path, so the screen's request lands in the handler
            // above.
            System.setProperty("catalog.url", baseUrl + "answer" + status + "/");
            String time = cache(13);
            start();
            // Waits up to 5 s for the request, then 200 ms more so the screen can finish handling
            // the answer before the prefs are checked.
            for (int i = 0; i < 200 && asked.get() == 0; i++)
                Thread.sleep(25);
            Thread.sleep(200);
            MediaFixture.idle();
            // Only one request is made: a failure is not retried.
            assertEquals(1, asked.get());
            assertEquals(CACHED, prefs.getValue("exit_json"));
            assertEquals(time, prefs.getValue("time_of_get_app_EXIT"));
        }
    }

    @Test
    public void tapOnAnAppOpensItsLinkOrSaysNothingCan() {
        cache(1);
        Last_activity activity = start();
        // The first cell is the cached app, whose link must open in an ACTION_VIEW intent.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.cached"), intent.getData());

        // With checkActivities on, an intent that no installed activity can handle throws
        // ActivityNotFoundException, and the screen shows this toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateNoAndYesButtons() {
        cache(1);
        Last_activity activity = start();
        activity.findViewById(R.id.tt_Rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=elsadex.hdmexvideoplayer", store.getDataString());

        // No returns to the album list in a cleared task and keeps this screen open; only Yes
        // finishes it.
        activity.findViewById(R.id.btnNo).performClick();
        Intent albums = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAlbumListActivity.class.getName(), albums.getComponent().getClassName());
        assertTrue((albums.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnyes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        cache(1);
        Last_activity activity = start();
        activity.onBackPressed();
        MediaFixture.idle();
        assertEquals("click BACK again to exit", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(activity.isFinishing());

        // After 2000 ms the first press has expired, so the next press only starts a new window
        // and the press right after it exits.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
