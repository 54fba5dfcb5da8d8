/*
 * Gives the Robolectric tests of both lists one way to prepare media and act on the screen. setUp
 * has to run before any query, because the provider it registers and the permission it grants are
 * what the scan and the activities read through. Row lookups walk the list's attached child views,
 * not its adapter, so only rows already laid out by idle() are seen. Every action helper enters
 * selection mode with a long press first and ends with idle(), so the caller's next assertion sees
 * the list and dialogs as the action left them.
 */
package elsadex.hdmexvideoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MediaStoreProvider;

/**
 * The host's part for the lists: the media-store stand-in registered, storage granted, and real
 * video files in a folder scanned into it. Background loads run at once, their results on idle().
 * Then what a person does on either list: read its rows, select one and use the bars' icons.
 */
public class MediaFixture {
    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Without this grant, every query to the provider throws SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Runnable::run makes every AsyncTask's background work run on the thread that calls
        // execute, so no worker thread races the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A video file of that many bytes whose duration the platform's retriever reads as given.
     */
    public static File video(File folder, String name, long bytes, int durationMs) throws IOException {
        // mkdirs lets the folder be named before it exists. The file gets only the requested
        // length and no video data, so its duration comes solely from the retriever shadow's
        // table.
        folder.mkdirs();
        File file = new File(folder, name);
        RandomAccessFile content = new RandomAccessFile(file, "rw");
        content.setLength(bytes);
        content.close();
        // The duration is keyed by this exact path string, so a lookup that spells the same file
        // another way finds nothing.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return file;
    }

    public static void scan(File path) {
        // No listener is passed, and the shadow scanner finishes before it returns, so the
        // provider's rows are current as soon as this call ends.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{path.getPath()}, null, null);
    }

    /**
     * Runs what is due on the main thread, and the next frames, which lay out changed lists.
     */
    public static void idle() {
        // Advances the main looper 100 ms, running what is already posted and the frame callbacks;
        // work posted for later than that stays queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The texts of each row that the list shows, a row's texts joined by " | ".
     */
    public static List<String> rows(ViewGroup list) {
        // Only children attached to the list are read, so rows that have not been laid out or have
        // scrolled away are missing.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /**
     * The row that shows that text.
     */
    public static View row(ViewGroup list, String text) {
        // Matches a substring of the joined texts and returns the first match in child order, so
        // "b.mp4" finds "b.mp4 | 2.0 MB | 1:02:03", and would also find a row for "ab.mp4" if it
        // came first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        }
        // The message lists what is shown, which tells an absent row apart from a misspelled name.
        throw new AssertionError("no row shows " + text + " in " + rows(list));
    }

    /**
     * Walks the tree depth first: a TextView gives its text, and any other group joins its
     * children's non-empty texts with " | ". Visibility is not checked, so hidden text views count
     * too, and image views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
            }
        }
        return texts.toString();
    }

    public static boolean selecting(Activity screen) {
        // Selection mode counts as shown only when both bars, lay and lay2, are visible; if only
        // one is visible, this reads as not selecting.
        return screen.findViewById(R.id.lay).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.lay2).getVisibility() == View.VISIBLE;
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * A long press selects the row; a tap then opens nothing. Done, the back icon and the Back key
     * each leave selection mode, and a long press selects again after each.
     */
    public static void checkSelectionMode(Activity screen, ViewGroup list, String name) {
        // Each pass leaves by a different route (Done icon, back icon, Back key), so any route
        // that fails to clear selection fails the assertion right after it.
        for (Runnable leave : Arrays.<Runnable>asList(() -> click(screen, R.id.imgdone),
                () -> click(screen, R.id.imgback), () -> { screen.onBackPressed(); idle(); })) {
            row(list, name).performLongClick();
            assertTrue(selecting(screen));
            row(list, name).performClick();
            // getNextStartedActivity also removes the intent it returns, so an activity started by
            // mistake is caught here and not seen by a later check.
            assertNull(shadowOf(screen).getNextStartedActivity());
            leave.run();
            assertFalse(selecting(screen));
        }
        // Back must only leave selection mode, not finish the screen.
        assertFalse(screen.isFinishing());
        row(list, name).performLongClick();
        assertTrue(selecting(screen));
    }

    /**
     * Renames the row's file or folder in the edit icon's dialog, which must offer its name.
     */
    public static void rename(Activity screen, ViewGroup list, String name, String newName) {
        row(list, name).performLongClick();
        click(screen, R.id.imgedit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view must be the EditText itself; a layout wrapped around the field
        // would fail this cast.
        EditText text = (EditText) shadowOf(dialog).getView();
        assertEquals(name, text.getText().toString());
        text.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void delete(Activity screen, View row) {
        row.performLongClick();
        click(screen, R.id.imgdelete);
        // Confirms through the most recent alert dialog, which must be the delete prompt opened by
        // the click just before.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(selecting(screen));
    }

    /**
     * What the share icon sends for the row, in a chooser for ACTION_SEND of video/*.
     */
    public static Intent share(Activity screen, ViewGroup list, String name) {
        row(list, name).performLongClick();
        click(screen, R.id.imgshare);
        // The first started activity must be the chooser; popping it here leaves the queue empty
        // for the caller.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent is what is
        // returned.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        return send;
    }

    /**
     * The location, size and count lines of the info icon's dialog for the row; OK closes it.
     */
    public static List<String> info(Activity screen, ViewGroup list, String name) {
        row(list, name).performLongClick();
        click(screen, R.id.imginfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> lines = new ArrayList<>();
        // Reads the lines in the order location, size, count; for a video,
        // infoShowsPathSizeAndDuration expects the count line to hold the duration.
        for (int id : new int[]{R.id.location, R.id.size, R.id.count})
            lines.add(((TextView) dialog.findViewById(id)).getText().toString());
        // OK must close the dialog so that it does not linger for a later getLatestDialog call.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        return lines;
    }
}
