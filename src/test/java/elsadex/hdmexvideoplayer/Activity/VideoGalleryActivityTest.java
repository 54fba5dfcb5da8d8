/*
 * Tests the video gallery under Robolectric, reaching it the way a user does. Real files in a
 * temporary folder are scanned into the media-store provider, and the album list is opened. A tap
 * on a folder's row then starts the gallery with the intent that list produced. Each test reads or
 * drives the gallery through MediaFixture's helpers: row text, refresh, per-folder filtering, the
 * hand-off to the player, selection mode, and the edit, delete, share and info icons. The last
 * test checks the formatters directly.
 */
package elsadex.hdmexvideoplayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

import elsadex.hdmexvideoplayer.MediaFixture;
import elsadex.hdmexvideoplayer.PlaybackPosition;
import elsadex.hdmexvideoplayer.PlaybackState;
import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {
    /**
     * Each test gets a fresh root that is deleted afterwards, so files that one test makes,
     * renames or deletes never reach the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private File movies, trips;
    private VideoGalleryActivity activity;
    /**
     * open() reassigns this field, so after open(trips) every helper call on list reads the Trips
     * gallery rather than the one setUp opened.
     */
    private ListView list;

    /**
     * Movies holds a.mp4 (1.5 MB, 1:05, with a thumbnail) and b.mp4 (2 MB, 1:02:03); Trips holds
     * c.mp4. The gallery shows Movies.
     */
    @Before
    public void setUp() throws Exception {
        // Must come first: the provider registration and storage grant it makes are what scan and
        // videoId below query through.
        MediaFixture.setUp();
        movies = new File(storage.getRoot(), "Movies");
        trips = new File(storage.getRoot(), "Trips");
        // 1572864 bytes is 1.5 × 1048576, so the row shows 1.5 MB, and 65000 ms is 1 min 5 s,
        // shown as 1:05.
        MediaFixture.video(movies, "a.mp4", 1572864, 65000);
        // 2097152 bytes is exactly 2 × 1048576, giving 2.0 MB, and 3723000 ms is 1 h 2 min 3 s,
        // giving 1:02:03.
        MediaFixture.video(movies, "b.mp4", 2097152, 3723000);
        MediaFixture.video(trips, "c.mp4", 1000, 1000);
        // One scan of the root adds a row for each video in both folders, so Movies and Trips
        // become separate buckets named after their folders.
        MediaFixture.scan(storage.getRoot());
        // The file is empty; rowsShowNameSizeDurationAndThumbnail checks only which path the row's
        // bitmap was decoded from, never its pixels.
        File thumbnail = storage.newFile("a.png");
        ContentValues row = new ContentValues();
        // The thumbnail row is tied to a.mp4 through the _id that the scan gave it; b.mp4 gets no
        // thumbnail row at all.
        row.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId(new File(movies, "a.mp4")));
        row.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        row.put(MediaStore.Video.Thumbnails.DATA, thumbnail.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, row);
        // These static flags keep their values between tests run in one JVM, so they are cleared
        // before each gallery opens.
        VideoGalleryActivity.selecting = false;
        VideoAlbumListActivity.selectionMode = false;
        activity = open(movies);
    }

    /**
     * Finds the media-store _id of the row whose _data is exactly the file's path. The file must
     * already have been scanned: with no matching row the cursor is empty, and getInt throws.
     */
    private static int videoId(File file) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + " = ?", new String[]{file.getPath()}, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Opens the folder with a tap on its row in the album list.
     */
    private VideoGalleryActivity open(File folder) {
        // setup() takes the album list through create, start and resume; idle() then delivers its
        // loaded folders, so the row to click exists.
        VideoAlbumListActivity albums = Robolectric.buildActivity(VideoAlbumListActivity.class).setup().get();
        MediaFixture.idle();
        MediaFixture.row((ListView) albums.findViewById(R.id.gcGridViewServices), folder.getName()).performClick();
        // The gallery is built from the intent that the album list's click started, so it receives
        // exactly the extras the album list supplies.
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        // The field is set before idle() so that later row reads refer to this gallery's list.
        list = (ListView) gallery.findViewById(R.id.PhoneImageGrid);
        MediaFixture.idle();
        return gallery;
    }

    /**
     * The picture that the row shows, decoded from the file that its video's thumbnail names.
     */
    private Bitmap thumbnail(String name) {
        ImageView view = (ImageView) MediaFixture.row(list, name).findViewById(R.id.thumbImage);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void rowsShowNameSizeDurationAndThumbnail() {
        // The order is a then b, and c.mp4 from Trips must not appear.
        assertEquals(Arrays.asList("a.mp4 | 1.5 MB | 1:05", "b.mp4 | 2.0 MB | 1:02:03"), MediaFixture.rows(list));
        assertEquals(new File(storage.getRoot(), "a.png").getPath(), shadowOf(thumbnail("a.mp4")).getCreatedFromPath());
    }

    @Test
    public void refreshShowsNewFilesWithoutRepeatingRows() throws Exception {
        // d.mp4 (1048576 bytes, 1.0 MB; 1000 ms, 0:01) is scanned after the gallery has loaded, so
        // only the refresh icon can bring it in. Expecting a and b just once shows that refresh
        // replaces the rows instead of appending to them.
        MediaFixture.scan(MediaFixture.video(movies, "d.mp4", 1048576, 1000));
        MediaFixture.click(activity, R.id.refresh);
        assertEquals(Arrays.asList("a.mp4 | 1.5 MB | 1:05", "b.mp4 | 2.0 MB | 1:02:03", "d.mp4 | 1.0 MB | 0:01"),
                MediaFixture.rows(list));
    }

    @Test
    public void aSecondFolderShowsOnlyItsOwnVideos() {
        // 1000 bytes is under a tenth of 1048576, so the size rounds to 0.0 MB.
        open(trips);
        assertEquals(Arrays.asList("c.mp4 | 0.0 MB | 0:01"), MediaFixture.rows(list));
    }

    @Test
    public void tapPlaysTheVideoInThePlayer() {
        // b.mp4 is the second row, so the shared playback index is expected to be 1, and the
        // position 0 means the video plays from its start.
        MediaFixture.row(list, "b.mp4").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Last_VideoView.class.getName(), intent.getComponent().getClassName());
        String path = new File(movies, "b.mp4").getPath();
        assertEquals(path, intent.getStringExtra("videofilename"));
        assertEquals(1, PlaybackPosition.currentIndex);
        assertEquals(0, PlaybackState.currentPosition);

        // The player is built from the gallery's own intent, which checks that the videofilename
        // extra is what reaches the VideoView.
        Last_VideoView player = Robolectric.buildActivity(Last_VideoView.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(path, video.getVideoPath());
        // START means start() was called on the view, so the player is expected to begin playing
        // by itself.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        ((VideoView) player.findViewById(R.id.videoView)).seekTo(5000);
        // The seek comes first, so onPause is expected to save exactly 5000 ms and to record that
        // the video was playing.
        player.onPause();
        assertEquals(5000, PlaybackState.currentPosition);
        assertTrue(PlaybackState.isPlaying);
    }

    @Test
    public void longPressSelectsAndDoneBackIconAndBackKeyLeave() {
        MediaFixture.checkSelectionMode(activity, list, "a.mp4");
    }

    @Test
    public void renameRenamesTheFileAndTheListShowsItsNewName() {
        String renamed = new File(movies, "z.mp4").getPath();
        // The retriever shadow knows durations only by exact path, so z.mp4's path is registered
        // before the rename; whatever reads the renamed file's duration then finds 65000 ms, that
        // is 1:05.
        ShadowMediaMetadataRetriever.addMetadata(renamed, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        MediaFixture.rename(activity, list, "a.mp4", "z.mp4");
        assertTrue(new File(movies, "z.mp4").exists());
        assertFalse(new File(movies, "a.mp4").exists());
        // a.mp4's size and duration move to z.mp4, and z.mp4 is expected to come after b.mp4.
        assertEquals(Arrays.asList("b.mp4 | 2.0 MB | 1:02:03", "z.mp4 | 1.5 MB | 1:05"), MediaFixture.rows(list));
    }

    @Test
    public void failedRenameSaysTryAgain() {
        // The slashes point into folders that don't exist under Movies, so moving the file there
        // fails and a.mp4 must stay where it was.
        MediaFixture.rename(activity, list, "a.mp4", "no/such/folder.mp4");
        assertEquals("Try again..", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(movies, "a.mp4").exists());
    }

    @Test
    public void deleteRemovesTheFileAndTheList() {
        MediaFixture.delete(activity, MediaFixture.row(list, "b.mp4"));
        assertFalse(new File(movies, "b.mp4").exists());
        assertEquals(Arrays.asList("a.mp4 | 1.5 MB | 1:05"), MediaFixture.rows(list));
    }

    @Test
    public void shareOffersTheVideoAsAReadableContentUri() {
        // The stream is expected to be the media-store content URI built from a.mp4's _id, not a
        // file path, and the flag must let the receiving app read it.
        Intent send = MediaFixture.share(activity, list, "a.mp4");
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId(new File(movies, "a.mp4"))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void infoShowsPathSizeAndDuration() {
        assertEquals(Arrays.asList(new File(movies, "b.mp4").getPath(), "2.0 MB", "1:02:03"),
                MediaFixture.info(activity, list, "b.mp4"));
    }

    @Test
    public void durationsAndByteCountsAreFormatted() {
        // 59999 ms is 59.999 s, shown as 0:59; 3599999 ms stays under an hour, giving 59:59;
        // 3600000 ms is exactly one hour and gains the hour field, giving 1:00:00.
        assertEquals("0:59", TimeFormatter.formatDuration(59999));
        assertEquals("59:59", TimeFormatter.formatDuration(3599999));
        assertEquals("1:00:00", TimeFormatter.formatDuration(3600000));
        // With si true the base is 1000, so 999 stays in bytes and 1500000 is 1.5 MB. With si
        // false the base is 1024, so 1023 stays in bytes and 1536 is 1.5 KiB.
        assertEquals("999 B", VideoGalleryActivity.humanReadableByteCount(999, true));
        assertEquals("1.5 MB", VideoGalleryActivity.humanReadableByteCount(1500000, true));
        assertEquals("1023 B", VideoGalleryActivity.humanReadableByteCount(1023, false));
        assertEquals("1.5 KiB", VideoGalleryActivity.humanReadableByteCount(1536, false));
    }
}
