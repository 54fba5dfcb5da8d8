/*
 * Shows the device's video folders, grouped by media-store bucket, in a list, and lets the user
 * rename, delete, share or inspect one folder after a long press. Each load runs through
 * LoadAlbumsTask, which queries the media store off the UI thread, fills the shared videoAlbums
 * list and then binds a new AlbumAdapter. onCreate, onResume, the refresh button, a permission
 * grant, a successful rename and a delete all start such a task. A long press enters selection
 * mode and binds the toolbar buttons to that row's position until back, done, the back button or
 * delete restore long-press handling. The activity also starts token registration, listens for its
 * completion while resumed, and keeps an interstitial ad that requests a new one after each close.
 */
package elsadex.hdmexvideoplayer.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.AppData;
import elsadex.hdmexvideoplayer.adapter.AlbumAdapter;
import elsadex.hdmexvideoplayer.model.Album;
import elsadex.hdmexvideoplayer.util.MediaInfoHelper;
import elsadex.hdmexvideoplayer.gcm_notification.RegistrationIntentService;
import elsadex.hdmexvideoplayer.gcm_notification.TokenManager;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video albums (folders) found in the media store.
 */
public class VideoAlbumListActivity extends Activity implements AdapterView.OnItemLongClickListener {
    /**
     * Replaced with a new list by each LoadAlbumsTask on its worker thread; the selection buttons
     * index it by the long-pressed position, so they act on whatever album sits at that position
     * in the latest list.
     */
    List<Album> videoAlbums;

    private ListView albumList;
    private AlbumAdapter albumAdapter;
    /**
     * Set true while one row is selected and false when selection ends; being public and static,
     * it can be read without an instance of this activity.
     */
    public static boolean selectionMode = false;
    ImageView refreshButton, editButton, shareButton;
    private ImageView deleteButton, infoButton, doneButton, backButton;
    LinearLayout actionBar;
    private LinearLayout selectionBar;
    /**
     * Copied from the selected album by the info button just before AlbumInfoDialog is created,
     * and read by that dialog in its onCreate.
     */
    private String infoLocation, infoSize;
    private int infoCount;

    private BroadcastReceiver tokenReceiver;
    private TokenManager tokenManager;
    /**
     * Static, so showInterstitialAd works without an instance; onCreate replaces it each time the
     * activity is created.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Request code that onRequestPermissionsResult matches to pick out the storage read request.
     */
    private static final int REQ_STORAGE_PERM = 22;

    /**
     * Shows the ad only when one exists and has finished loading; otherwise nothing happens, so
     * callers need no check of their own.
     */
    public static void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * The match is on the whole path string, so only rows whose DATA equals this exact path are
     * removed, not rows whose path merely starts with it.
     */
    private void deleteFromMediaStore(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Re-attaches this activity as the long-press listener after onItemLongClick cleared it.
     */
    private void enableItemLongClick() {
        albumList.setOnItemLongClickListener(this);
    }

    /**
     * Below Android M the permission is granted at install, so the load starts at once; from M on,
     * the load starts only if storage may be read, and otherwise a request is made and
     * onRequestPermissionsResult starts the load once granted.
     */
    private void loadAlbums() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                new LoadAlbumsTask().execute(new String[0]);
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQ_STORAGE_PERM);
            }
        } else
            new LoadAlbumsTask().execute(new String[0]);

    }


    /**
     * Builds the ad with the unit id from resources; its listener requests a new ad on every
     * close, so a fresh load begins after each showing.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.inter_google));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

        });
        return ad;
    }

    /**
     * Loads into the static field, so createInterstitialAd's result must be stored there first, as
     * onCreate does.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Gives the inner task this activity as an Activity for constructing AlbumAdapter.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Asks the media scanner by broadcast to scan the given path so its entries are indexed again.
     */
    public void notifyMediaScanner(Context context, File recentlyModifiedFile) {
        Intent mediaNotif = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaNotif.setData(Uri.fromFile(recentlyModifiedFile));
        context.sendBroadcast(mediaNotif);
    }


    /**
     * Children are deleted before the folder itself, depth first, because File.delete only removes
     * empty directories; the boolean results are ignored, so a failure leaves that entry and its
     * parents in place.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }



    /**
     * Renames the folder on disk, then removes the old path from the media store and requests a
     * scan of the new one; when File.renameTo reports failure it returns false and touches neither
     * the store nor the scanner.
     */
    public boolean renameAlbumFile(Context context, File sourceDir, File destDir) {

        if (sourceDir.renameTo(destDir)) {
            // deleting entry from MediaStore
            deleteFromMediaStore(context, sourceDir);

            // re-adding scanning the new file
            notifyMediaScanner(context, destDir);

            return true;
        } else {

            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // Both bars visible means selection mode: back then ends selection, restores long-press
        // handling, reloads the list and stays on this screen.
        if (actionBar.getVisibility() == View.VISIBLE && selectionBar.getVisibility() == View.VISIBLE) {
            enableItemLongClick();
            new LoadAlbumsTask().execute(new String[0]);
            selectionMode = false;
            actionBar.setVisibility(View.GONE);
            selectionBar.setVisibility(View.GONE);

        } else {
            // Otherwise the screen is left: Last_activity starts in a new task that clears the
            // current one, this activity finishes, and the interstitial shows if it has loaded.
            super.onBackPressed();
            Intent intent = new Intent(this, Last_activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            showInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wtd_activity_album_list);
        // Because the field is static, creating the ad here replaces any ad kept from an earlier
        // instance of this activity.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        AdSettings.addTestDevice("a86151af1081458d158c5174689754fc");


        // Empties the app-wide lists held in AppData so this screen starts with none.
        AppData.videoList.clear();
        AppData.folderList.clear();
        AppData.thumbnailList.clear();
        // =========================GCM_Notification ===============================
        //token manager object
        tokenManager = TokenManager.getInstance(this);

        // Reads the outcome from default preferences under sentTokenToServer; on success it stores
        // device_token in AppData, otherwise it shows a short error toast. It is registered in
        // onResume and unregistered in onPause, so only broadcasts sent while this screen is in
        // the foreground reach it.
        tokenReceiver = new BroadcastReceiver() {
            @SuppressLint("LongLogTag")
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);

                if (sentToken) {
                    AppData.deviceToken = sharedPreferences.getString("device_token", null);
                    Log.d("VideoAlbumActivity", "onReceive() called with: DEVICE_ID[ " + AppData.deviceToken + " ]");

                } else {
                    Toast.makeText(VideoAlbumListActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Starts registration in the background; tokenReceiver listens for that service's
        // REGISTRATION_COMPLETE action.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

        // ===============================================================================

        albumList = findViewById(R.id.gcGridViewServices);
        editButton = findViewById(R.id.imgedit);
        deleteButton = findViewById(R.id.imgdelete);
        shareButton = findViewById(R.id.imgshare);
        infoButton = findViewById(R.id.imginfo);
        doneButton = findViewById(R.id.imgdone);
        backButton = findViewById(R.id.imgback);
        actionBar = findViewById(R.id.lay);
        selectionBar = findViewById(R.id.lay2);
        refreshButton = findViewById(R.id.refresh);

        // The load can start before the listeners below are attached, because the task touches the
        // list only when it finishes.
        loadAlbums();

        albumList.setOnItemLongClickListener(this);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAlbums();
            }
        });


    }

    /**
     * Highlights the pressed row, shows both bars and binds each toolbar button to this position
     * and view through final captures. Returns false, so the long press is not reported as
     * consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {

        // Long-press is switched off while one album is selected, so the buttons below stay bound
        // to this position and view. Back, the back and done buttons and delete switch it on again.
        albumList.setOnItemLongClickListener(null);
        view.setBackgroundColor(ContextCompat.getColor(VideoAlbumListActivity.this, R.color.cyan_100));
        selectionMode = true;
        actionBar.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.VISIBLE);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the current album name, fully selected, as the starting text of the new
                // name.
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoAlbumListActivity.this);
                final EditText text = new EditText(VideoAlbumListActivity.this);
                builder.setMessage("Rename to");
                text.setText(videoAlbums.get(position).name);
                text.setSelectAllOnFocus(true);

                // Set up the input
                builder.setView(text);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Here the back-end part is handled.
                        // Deletes the existing file from both media DB as well as from File DB.
                        // Creates a new entry into the File & media DB with renamed title.

                        String newName = text.getText().toString();
                        String albumPath = videoAlbums.get(position).path;

                        File sourceDir = new File(albumPath);         //source file
                        // The parent is the folder path up to its last slash, and the new name is
                        // joined to it: /storage/emulated/0/Movies renamed to Clips gives
                        // /storage/emulated/0/Clips.
                        String folders = albumPath.substring(0, albumPath.lastIndexOf('/'));
                        File destDir = new File(folders + "/" + newName);   //destination file


                        Log.i("xxxxx", "onClick: " + albumPath);
                        Log.i("xxxxx", "onClick: " + folders + "/" + newName);

                        boolean result = renameAlbumFile(getApplicationContext(), sourceDir, destDir);

                        // Scan broadcasts for both the old and the new folder are sent whatever
                        // the rename result.
                        VideoAlbumListActivity.this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(sourceDir)));
                        VideoAlbumListActivity.this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destDir)));
                        // Only on success is a direct scan of the new path made, and its
                        // completion triggers the reload.
                        if (result) {


                            MediaScannerConnection.scanFile(VideoAlbumListActivity.this,
                                    new String[]{folders + "/" + newName}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            // Called off the UI thread, where the task can't start.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    new LoadAlbumsTask().execute(new String[0]);
                                                }
                                            });


                                        }
                                    });


                        } else {
                            // On failure the list is left as it is and selection mode stays on.
                            Toast.makeText(VideoAlbumListActivity.this, "Try again..", Toast.LENGTH_SHORT).show();

                        }


                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

            }
        });


        // The confirmation dialog is the only guard before everything under the folder is removed,
        // including files that are not videos.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoAlbumListActivity.this);
                builder.setMessage("All files under these folder will be deleted..");
                builder.setTitle("DELETE");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String albumPath = videoAlbums.get(position).path;
                        Log.i("vx", "onClick: " + albumPath);
                        deleteRecursively(new File(albumPath));

                        // Selection mode ends and long-press handling returns right after
                        // deleting, without waiting for the scan below.
                        new LoadAlbumsTask().execute(new String[0]);
                        selectionMode = false;
                        actionBar.setVisibility(View.GONE);
                        selectionBar.setVisibility(View.GONE);
                        enableItemLongClick();

                        // Scanning the deleted path lets the media store drop its rows. The
                        // callback then reloads.
                        MediaScannerConnection.scanFile(VideoAlbumListActivity.this,
                                new String[]{albumPath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("xxxxx", "deleted ");
                                        Log.i("xxxxx", "onScanCompleted:before " + videoAlbums.size());
                                        // Called off the UI thread, where the task can't start.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                new LoadAlbumsTask().execute(new String[0]);
                                            }
                                        });
                                        Log.i("xxxxx", "onScanCompleted:after " + videoAlbums.size());

                                    }
                                });


                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();


            }
        });


        // Sends the folder path, parsed as a URI, under a video MIME type through the system
        // chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String albumPath = videoAlbums.get(position).path;
                Intent share = new Intent(Intent.ACTION_SEND);
                //Type of sharing
                Uri uri = Uri.parse(albumPath);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share video using"));
            }
        });


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the album's fields into activity fields that AlbumInfoDialog reads when
                // it is built.
                infoLocation = videoAlbums.get(position).path;
                infoCount = videoAlbums.get(position).videoCount;
                infoSize = videoAlbums.get(position).size;
                Log.i("xxxxx", "onClick: " + infoLocation + "" + infoCount + "" + infoSize);
                AlbumInfoDialog infoDialog = new AlbumInfoDialog(VideoAlbumListActivity.this);
                infoDialog.show();
            }
        });
        // Done and the back button act alike: they end selection, reload, reset the pressed row to
        // the cyan_50 colour and restore long-press handling.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionMode = false;
                selectionBar.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                new LoadAlbumsTask().execute(new String[0]);
                view.setBackgroundColor(ContextCompat.getColor(VideoAlbumListActivity.this, R.color.cyan_50));
                enableItemLongClick();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionMode = false;
                selectionBar.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
                new LoadAlbumsTask().execute(new String[0]);
                view.setBackgroundColor(ContextCompat.getColor(VideoAlbumListActivity.this, R.color.cyan_50));
                enableItemLongClick();
            }
        });


        return false;
    }


    /**
     * An inner class, so it can read the activity's info fields directly; it shows the location
     * and the video count.
     */
    public class AlbumInfoDialog extends Dialog implements View.OnClickListener {

        public Activity ownerActivity;
        TextView locationView, sizeView, countView;
        public TextView yesButton;

        public AlbumInfoDialog(Activity a) {
            super(a);
            this.ownerActivity = a;
        }

        @Override
        public void onClick(View v) {

            // dismiss also runs after the switch, so every click closes the dialog whatever the
            // view id.
            switch (v.getId()) {
                case R.id.btn_yes:
                    dismiss();
                    break;

                default:
                    break;
            }
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature has to be requested before setContentView, because Android refuses
            // window features once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_dialog);


            locationView = findViewById(R.id.location);
            sizeView = findViewById(R.id.size);
            countView = findViewById(R.id.count);

            yesButton = findViewById(R.id.btn_yes);
            Log.i("xxxxx", "onClick: " + infoLocation + "" + infoCount + "" + infoSize);
            yesButton.setOnClickListener(this);

            locationView.setText(infoLocation);
            // The count is followed by the word Video whatever the number, e.g. 3 Video.
            countView.setText(infoCount + " Video");


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister GCM_Notification registration receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request that is cancelled, or made while another is open, gets no results.
        if (requestCode == REQ_STORAGE_PERM && grantResults.length > 0) {
            // A grant starts the load here, since loadAlbums only made the request.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                new LoadAlbumsTask().execute(new String[0]);
            else {
                // After "don't ask again" no rationale is due, and a new request would be refused
                // at once, over and over.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQ_STORAGE_PERM);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on the local broadcast manager only, so the service's completion reaches it
        // only when sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));
        // onResume also loads when storage may be read. On first start this runs after the load
        // from onCreate, so two tasks are started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            new LoadAlbumsTask().execute(new String[0]);
    }

    //List of video Albums


    public class LoadAlbumsTask extends AsyncTask {
        /**
         * Collects a thumbnail path per bucket in the background and is cleared after display; it
         * is not handed to the adapter.
         */
        private List<String> thumbnailPaths;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            thumbnailPaths = new ArrayList<String>();
            // The progress dialog is shown on the UI thread before the query starts and is
            // dismissed in showAlbums.
            progressDialog = ProgressDialog.show(VideoAlbumListActivity.this, "", "loading data....");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // With raw AsyncTask types the params arrive as Object[] and are cast back to
            // String[], which works because every caller passes new String[0].
            return queryAlbums((String[]) params);
        }

        /**
         * Asks for the path, bucket name and bucket id of each external video, sorted by bucket
         * id, so all rows of one folder are adjacent and a new folder begins wherever the id
         * differs from the previous row.
         */
        protected String queryAlbums(String... params) {
            ContentResolver contentResolver = getContentResolver();
            final String[] projection = new String[]{
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID};
            String orderBy = MediaStore.Video.Media.BUCKET_ID;
            Cursor query = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    orderBy);

            // Starting at 0 means the first row opens an album unless its bucket id is 0.
            long lastBucketId = 0;
            String thumbnailPath, videoPath;

            int bucketNameColumn = query.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = query.getColumnIndex(MediaStore.Video.Media.DATA);
            int bucketIdColumn = query.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            // Assigned on the worker thread; the UI uses the new list only once showAlbums builds
            // an adapter over it.
            videoAlbums = new ArrayList<>();
            Log.e("xxxxxcountttt", "" + query.getCount());
            // This branch returns text, which showAlbums does not bind, so the previous list stays
            // on screen.
            if (query.getCount() < 0) {
                Log.i("xxxxx", "doInBackground: ");
                return "text";
            } else {
                while (query.moveToNext()) {
                    long bucketId = query.getInt(bucketIdColumn);
                    // Only the first row of each bucket is used: rows with ids 5, 5, 9 make two
                    // albums, from the first and third rows.
                    if (lastBucketId != bucketId) {
                        Album album = new Album();
                        album.bucketId = bucketId;
                        album.name = query.getString(bucketNameColumn);
                        Log.i("xxxxx", "doInBackground: counter" + album.videoCount);
                        // The thumbnail and the count come from MediaInfoHelper, one extra lookup
                        // each per album.
                        thumbnailPath = MediaInfoHelper.getThumbnailPath(VideoAlbumListActivity.this, album.bucketId);
                        album.videoCount = MediaInfoHelper.getVideoCount(VideoAlbumListActivity.this, album.bucketId);
                        videoPath = query.getString(dataColumn);
                        // The folder path is the first row's file path up to its last slash, e.g.
                        // /storage/emulated/0/Movies/a.mp4 gives /storage/emulated/0/Movies.
                        album.path = videoPath.substring(0, videoPath.lastIndexOf('/'));
                        Log.i("xxxxx", "path: " + album.path);
                        File albumDir = new File(album.path);
                        // Buckets whose folder no longer exists on disk are dropped from the list,
                        // though their thumbnail path is still collected.
                        if (albumDir.exists()) {
                            videoAlbums.add(album);
                        }
                        thumbnailPaths.add(thumbnailPath);
                        // Recording the id here makes the remaining rows of this bucket fail the
                        // check above.
                        lastBucketId = bucketId;
                    }
                }

                query.close();

            }
            // The empty string tells showAlbums that the list is ready to bind.
            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            showAlbums((String) o);

        }

        /**
         * Dismisses the progress dialog, then, for an empty-string result, binds a new
         * AlbumAdapter over the current videoAlbums; a null or any other result leaves the old
         * adapter in place.
         */
        protected void showAlbums(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = null;
            if (result != null) {
                if (result.equals("")) {
                    albumAdapter = new AlbumAdapter(getActivity(), videoAlbums);
                    albumList.setAdapter(albumAdapter);
                    albumAdapter.notifyDataSetChanged();
                }
            }
            // Cleared after every load, whatever the result.
            thumbnailPaths.clear();

        }


    }
}
