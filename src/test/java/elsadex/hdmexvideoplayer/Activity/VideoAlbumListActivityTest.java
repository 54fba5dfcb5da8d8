/*
 * Robolectric tests of the album list, run against folders made in a temporary directory and
 * scanned into the media store through MediaFixture. They check that only folders still on disk
 * are listed, with their counts, and that a tap opens the gallery. They check that the selection
 * actions rename, delete, share and show info act on the real files. They also cover back to the
 * exit screen and the storage permission flow.
 */
package elsadex.hdmexvideoplayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import elsadex.hdmexvideoplayer.MediaFixture;
import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.model.Album;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumListActivityTest {
    /**
     * Each test gets a fresh root that is removed afterwards, so folders never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private File movies, trips;
    private VideoAlbumListActivity activity;
    private ListView list;

    /**
     * Movies holds two videos and Trips one; a third folder was scanned, then removed from disk.
     */
    @Before
    public void setUp() throws Exception {
        MediaFixture.setUp();
        movies = new File(storage.getRoot(), "Movies");
        trips = new File(storage.getRoot(), "Trips");
        MediaFixture.video(movies, "a.mp4", 1000, 1000);
        MediaFixture.video(movies, "b.mp4", 1000, 1000);
        MediaFixture.video(trips, "c.mp4", 1000, 1000);
        File gone = new File(storage.getRoot(), "Gone");
        MediaFixture.video(gone, "d.mp4", 1000, 1000);
        // Gone is deleted only after the scan, so the media store still lists it and the screen
        // must skip folders missing from disk.
        MediaFixture.scan(storage.getRoot());
        new File(gone, "d.mp4").delete();
        gone.delete();
        // selectionMode is static and would otherwise carry over from an earlier test.
        VideoAlbumListActivity.selectionMode = false;
        activity = Robolectric.buildActivity(VideoAlbumListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.gcGridViewServices);
        MediaFixture.idle();
    }

    @Test
    public void listsEachFolderOnDiskOnceWithItsCount() {
        assertEquals(new HashSet<>(Arrays.asList("Movies | 2 Video", "Trips | 1 Video")),
                new HashSet<>(MediaFixture.rows(list)));
        // Two children both before and after refresh shows that a reload doesn't add rows twice.
        assertEquals(2, list.getChildCount());
        MediaFixture.click(activity, R.id.refresh);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void tapOpensTheFolderInTheGallery() {
        MediaFixture.row(list, "Trips").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The Album arrives as a serializable extra carrying the folder's name, path and count.
        Album album = (Album) intent.getSerializableExtra("album");
        assertEquals("Trips", album.name);
        assertEquals(trips.getPath(), album.path);
        assertEquals(1, album.videoCount);
    }

    @Test
    public void longPressSelectsAndDoneBackIconAndBackKeyLeave() {
        MediaFixture.checkSelectionMode(activity, list, "Movies");
    }

    @Test
    public void renameMovesTheFolderAndTheListShowsItsNewName() {
        MediaFixture.rename(activity, list, "Movies", "Holidays");
        assertFalse(movies.exists());
        assertTrue(new File(storage.getRoot(), "Holidays/a.mp4").exists());
        assertEquals(new HashSet<>(Arrays.asList("Holidays | 2 Video", "Trips | 1 Video")),
                new HashSet<>(MediaFixture.rows(list)));
    }

    @Test
    public void failedRenameSaysTryAgain() {
        // Renaming onto an existing folder's name fails, and the files must stay where they were.
        MediaFixture.rename(activity, list, "Movies", "Trips");
        assertEquals("Try again..", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(movies, "a.mp4").exists());
    }

    /**
     * The folder listed last is deleted, so no later row takes its place.
     */
    @Test
    public void deleteRemovesTheFolderWithItsFilesAndReloads() {
        // The last visible row's name is read from its view, since the tests don't fix the order
        // of the folders.
        View last = list.getChildAt(list.getChildCount() - 1);
        String name = ((TextView) last.findViewById(R.id.albumName)).getText().toString();
        MediaFixture.delete(activity, last);
        assertFalse(new File(storage.getRoot(), name).exists());
        assertEquals(1, list.getChildCount());
        assertFalse(MediaFixture.rows(list).get(0).contains(name));
    }

    @Test
    public void shareOffersTheFolderPath() {
        // The shared stream is the folder path parsed as a Uri, with no scheme.
        assertEquals(Uri.parse(movies.getPath()),
                MediaFixture.share(activity, list, "Movies").getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void infoShowsPathAndCount() {
        // Info lists the folder path first and the count last, in the same "2 Video" text the row
        // shows.
        assertEquals(Arrays.asList(movies.getPath(), "", "2 Video"), MediaFixture.info(activity, list, "Movies"));
    }

    @Test
    public void backOutsideSelectionOpensTheExitScreenInAClearedTask() {
        activity.onBackPressed();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Last_activity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    /**
     * Each answer arrives the way Android delivers a permission result to an activity. Without
     * storage nothing is read, a refusal is asked about again until "don't ask again" is chosen,
     * refresh asks again, and a cancelled request is left alone.
     */
    @Test
    public void refusedStorageIsAskedForAgainUntilDontAskAgain() {
        // Storage starts refused with the rationale flag true, which is the state Android reports
        // after a plain refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        VideoAlbumListActivity refused = Robolectric.buildActivity(VideoAlbumListActivity.class).setup().get();
        MediaFixture.idle();
        ShadowActivity.PermissionsRequest first = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, first.requestedPermissions[0]);
        // A refusal while the rationale flag is true makes the screen ask again, seen as a new
        // request object.
        answer(refused, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest second = shadowOf(refused).getLastRequestedPermission();
        assertNotSame(first, second);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, second.requestedPermissions[0]);

        // A false flag after a refusal is how "don't ask again" shows, so the same request must
        // stay the last one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answer(refused, PackageManager.PERMISSION_DENIED);
        assertSame(second, shadowOf(refused).getLastRequestedPermission());
        // Refresh asks for storage again even after "don't ask again".
        MediaFixture.click(refused, R.id.refresh);
        ShadowActivity.PermissionsRequest third = shadowOf(refused).getLastRequestedPermission();
        assertNotSame(second, third);
        // A cancelled result carries no answer, and the screen must not ask again.
        shadowOf(refused).internalCallDispatchActivityResult("@android:requestPermissions:", third.requestCode,
                Activity.RESULT_CANCELED, null);
        assertSame(third, shadowOf(refused).getLastRequestedPermission());
    }

    private static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The names and results extras are where the framework puts a permission answer, under the
        // keys it uses, so the activity sees an ordinary result.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // "@android:requestPermissions:" is the tag Activity uses to route a result to its
        // permission callback.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }
}
