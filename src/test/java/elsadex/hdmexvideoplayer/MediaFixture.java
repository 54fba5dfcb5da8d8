package elsadex.hdmexvideoplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.MediaStoreProvider;

/**
 * The host's part for the lists: the media-store stand-in registered, storage granted, and real
 * video files in a folder scanned into it. Background loads run at once, their results on idle().
 */
public class MediaFixture {
    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A video file of that many bytes whose duration the platform's retriever reads as given.
     */
    public static File video(File folder, String name, long bytes, int durationMs) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        RandomAccessFile content = new RandomAccessFile(file, "rw");
        content.setLength(bytes);
        content.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return file;
    }

    public static void scan(File path) {
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{path.getPath()}, null, null);
    }

    /**
     * Runs what is due on the main thread, and the next frames, which lay out changed lists.
     */
    public static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The texts of each row that the list shows, a row's texts joined by " | ".
     */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /**
     * The row that shows that text.
     */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in " + rows(list));
    }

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
}
