/*
 * Lists the videos of one album bucket, which LoadVideosTask reads from the MediaStore off the
 * main thread, and lets a long-pressed row be renamed, deleted, shared or inspected. The task
 * fills a private list in the background. On the main thread it copies that list into the static
 * videos list and sets videoCount, then attaches a new GalleryAdapter that reads both. A long
 * press sets the static selecting flag, shows both action panels and binds each panel button to
 * that row's position. Done, back, the Back key and a confirmed delete hide the panels, clear the
 * flag, reload and rebind the long-press listener.
 */
package elsadex.hdmexvideoplayer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.PlaybackState;
import elsadex.hdmexvideoplayer.TimeFormatter;
import elsadex.hdmexvideoplayer.PlaybackPosition;
import elsadex.hdmexvideoplayer.model.Album;
import elsadex.hdmexvideoplayer.model.VideoItem;
import elsadex.hdmexvideoplayer.util.MediaInfoHelper;
import elsadex.hdmexvideoplayer.util.VideoItemReader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemLongClickListener itself, so registerLongClick can reattach this same handler
 * after selection mode ends.
 */
public class VideoGalleryActivity extends Activity implements AdapterView.OnItemLongClickListener
{
    private static final String TAG = VideoGalleryActivity.class.getSimpleName();
    /**
     * Static, so its contents outlive any one instance. The row position given to the player, and
     * the position every panel handler uses, is an index into this list, so the list must line up
     * with the adapter's rows.
     */
    public static List<VideoItem> videos = new ArrayList();
    /**
     * True while the action panels are shown. While it is set, tapping a row does not start
     * playback.
     */
    public static boolean selecting=false;
    public List<String> paths;
    /**
     * Reassigned on every getView call, so these two describe only the row bound most recently.
     */
    ViewHolder currentHolder;
    File currentFile;
    ListView videoList;

    /**
     * Row count the adapter reports. It is set in onLoadComplete in the same step that refills
     * videos.
     */
    private int videoCount;
    private Bitmap[] thumbnails;
    private boolean[] selected;
    private GalleryAdapter adapter;
    /**
     * Its bucketId filters the query. It is read from the launching intent in onCreate, and no
     * load may start before that.
     */
    private Album album;
    private VideoGalleryActivity activity;
    private ImageView doneButton;
    private ImageView backButton;
    private LinearLayout primaryPanel;
    private LinearLayout secondaryPanel;
    private ImageView editButton;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView infoButton;
    /**
     * These three are copied from the chosen video by the info button just before InfoDialog is
     * shown. The dialog reads them in its onCreate, so they must be set first.
     */
    private String videoPath;
    private String videoSize;
    private String videoDuration;
    private ImageView refreshButton;

    /**
     * Finds the largest power of the unit not above bytes by a logarithm and prints it with one
     * decimal. Example with si true and 1,500,000: log(1500000)/log(1000) is about 2.06, so exp is
     * 2, the prefix is 'M' and the result is "1.5 MB". With si false the same input gives "1.4
     * MiB". Values below the unit print as whole bytes. String.format follows the default locale,
     * so the decimal mark may be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Divides by 1024 twice, then rounds to two decimals by scaling by 100. Example: 5,767,168
     * bytes gives 5.5, so the result is "5.5 MB". A missing file has length 0 and gives "0.0 MB".
     */
    private String formatSizeInMb(File file) {
        long sizeInBytes = file.length();
        double sizeInKb = sizeInBytes / 1024.0;
        double sizeInMb = sizeInKb / 1024.0;
        double rounded = Math.round(sizeInMb * 100d) / 100d;
        return rounded + " MB";
    }

    /**
     * Created and first loaded in onCreate. showAd checks it for null before use.
     */
    private InterstitialAd interstitialAd;
    /**
     * Raw AsyncTask: doInBackground and onPostExecute take and return Object and cast to the
     * String-typed helpers queryVideos and onLoadComplete. Every run needs a new instance.
     */
    public class LoadVideosTask extends AsyncTask {

        private ProgressDialog progressDialog;
        /**
         * Filled only on the worker thread and handed to the shared list only in onLoadComplete,
         * so the adapter never reads a list that is still being built.
         */
        private List<VideoItem> loaded = new ArrayList<>();
        private int loadedCount;

        /**
         * Runs on the worker thread. It queries the videos whose bucket id matches the album and
         * builds a VideoItem for each row from the cursor and the MediaInfoHelper data. It always
         * returns the empty string, which onLoadComplete treats as success.
         */
        protected String queryVideos(String[] params) {

            ContentResolver cr = getContentResolver();
            // A bound selection argument must be a string, so the bucket id is turned into one
            // here.
            String[] selectionArgs = new String[]{"" + album.bucketId};
            // A null projection asks for every column, and a null sort order leaves the row order
            // to the provider.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.BUCKET_ID + " = ?",
                selectionArgs, null);
            int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            Log.i(TAG, "doInBackground: "+cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

            // The adapter's getCount returns videoCount while getView indexes videos by position,
            // so videos must hold at least videoCount entries whenever an adapter is attached. Both
            // are gathered here and handed over on the main thread in onLoadComplete, where the
            // list reads them. The two arrays are sized from the same row count.
            loadedCount = cursor.getCount();
            thumbnails = new Bitmap[loadedCount];
            selected = new boolean[loadedCount];

            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumn);
                MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                VideoItem videoItem = VideoItemReader.read(cursor,MediaInfoHelper.queryMediaInfo(VideoGalleryActivity.this,id));
                if (videoItem.size!="0.0 MB")
                    loaded.add(videoItem);

            }

            // Closed before returning, so each run releases its cursor.
            cursor.close();

            return "";
        }

        /**
         * Runs on the main thread once the worker has finished. It dismisses the progress dialog.
         * For the empty-string result it replaces the shared list with the loaded items and
         * attaches a new adapter.
         */
        protected void onLoadComplete(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Cleared after dismissal, so the field never refers to a closed dialog.
            progressDialog = null;


            if (result != null && result.equals("")) {
                videoList.setVerticalScrollBarEnabled(false);
                videoList.setHorizontalScrollBarEnabled(false);
                // The list is cleared and refilled in place, so the static reference keeps
                // pointing at the same list object.
                videos.clear();
                videos.addAll(loaded);
                videoCount = loadedCount;
                // A new adapter on each load, instead of notifyDataSetChanged, makes setAdapter
                // rebind every visible row from scratch.
                adapter = new GalleryAdapter();
                videoList.setAdapter(adapter);

            }
        }

        /**
         * Worker-thread entry. The cast succeeds because every call site in this class executes
         * with a String array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return queryVideos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadComplete((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(VideoGalleryActivity.this, "", "loading data....");
        }
    }

    /**
     * Shows the path, size and duration of the chosen video, taken from the activity fields set by
     * the info button. The size comes from the file's length, not from videoSize.
     */
    public class InfoDialog extends Dialog implements
            View.OnClickListener {

        public Activity activity;
        public TextView btnYes;
        TextView locationText;
        TextView sizeText;
        TextView durationText;

        public InfoDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Closes the dialog whichever view is clicked. btn_yes is the only view wired to this
         * listener.
         */
        @Override
        public void onClick(View v) {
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
            // Must come before setContentView, because a window feature can't be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_dialog_new);
            locationText=findViewById(R.id.location);
            sizeText=findViewById(R.id.size);
            durationText=findViewById(R.id.count);

            btnYes = findViewById(R.id.btn_yes);
            Log.i("xxxxxt", "onClick: "+videoPath+videoDuration+videoSize);
            btnYes.setOnClickListener(this);

            File file = new File(videoPath);
            String size = formatSizeInMb(file);
            Log.e("tag", "getView: " + humanReadableByteCount(Long.parseLong(videoDuration),true));
            String duration= TimeFormatter.formatDuration(Integer.parseInt(videoDuration));
            locationText.setText(videoPath);
            sizeText.setText(size);
            durationText.setText(""+duration);


        }



    }
    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView thumbnail;
        int position;
        TextView nameText,sizeText,durationText;
        private LinearLayout itemLayout;
    }
    /**
     * Binds rows from the static videos list. The item and the id of each row are both just its
     * position.
     */
    public class GalleryAdapter extends BaseAdapter {

        /**
         * Built along with the adapter, which is created only on the main thread in
         * onLoadComplete.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public int getCount() {
            return videoCount;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view reuses the holder stored in its tag. Otherwise a row is inflated and a
         * new holder is stored on it. The name, size, duration and thumbnail then come from videos
         * at this position, and tap and long-press handlers are wired for this row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                currentHolder = new ViewHolder();

                // Inflated with no parent, so the layout parameters on the XML root are not
                // applied.
                convertView = inflater.inflate(R.layout.wtd_galleryitem, null);
                currentHolder.thumbnail = convertView.findViewById(R.id.thumbImage);
                currentHolder.itemLayout = convertView.findViewById(R.id.itemOfAlbum);
                currentHolder.nameText = convertView.findViewById(R.id.filename);
                currentHolder.sizeText = convertView.findViewById(R.id.filesize);
                currentHolder.durationText = convertView.findViewById(R.id.fileduration);
                paths = new ArrayList<>();

                convertView.setTag(currentHolder);

            } else {

                currentHolder = (ViewHolder) convertView.getTag();
            }

            // position runs up to getCount() - 1, that is videoCount - 1, and must stay below
            // videos.size().
            VideoItem video = videos.get(position);
            Log.e("tag", video.path);
            currentFile = new File(video.path);
            // The size shown is measured from the file on disk, not read from video.size.
            String size = formatSizeInMb(currentFile);
            Log.e("tag", "getView: " + humanReadableByteCount(Long.parseLong(video.size),true));
            // Integer.parseInt throws on a non-numeric duration, which aborts binding this row.
            String duration= TimeFormatter.formatDuration(Integer.parseInt(video.duration));
            currentHolder.nameText.setText(currentFile.getName());
            currentHolder.sizeText.setText(size);
            File thumbnailFile=new File(video.thumbnailPath);
            // Decoded again on every bind, with no cache. decodeFile returns null for an
            // unreadable file, which leaves the image empty.
            Bitmap thumbnailBitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
            currentHolder.thumbnail.setImageBitmap(thumbnailBitmap);
            Log.i(TAG, "getView: "+thumbnailFile);
            currentHolder.durationText.setText(duration);
            currentHolder.position = position;
            // A new listener on each bind captures this row's final position, so a recycled view
            // opens the video it now shows.
            currentHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps are ignored while selection mode is on.
                    if (!selecting) {
                        try {
                            Log.i("vv", "onItemClick:innnnnn ");
                            Intent intent = new Intent(VideoGalleryActivity.this, Last_VideoView.class);
                            intent.putExtra("songpostion", position);
                            // Zeroes the shared playback position and clears the playing flag
                            // before the index and path are handed to the player.
                            PlaybackState.currentPosition = 0;
                            PlaybackState.isPlaying = false;
                            PlaybackPosition.currentIndex = position;
                            intent.putExtra("videofilename", videos.get(position).path);
                            startActivity(intent);
                            // Shown only if an ad has finished loading. Otherwise the tap just
                            // opens the player.
                            showAd();
                        } catch (Exception e) {
                            Log.i("vv", "onItemClick:errorr " + e);
                        }
                    }
                }
            });
            currentHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            return convertView;
        }

    }
    /**
     * Reattaches this activity as the list's long-press handler after onItemLongClick has removed
     * it.
     */
    private void registerLongClick() {
        videoList.setOnItemLongClickListener(this);
    }
    /**
     * Deletes the MediaStore rows whose DATA column equals the file's absolute path, so the old
     * entry goes after a rename. The file itself is not touched.
     */
    private void removeFromMediaStore(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()});
    }
    /**
     * Uses the ad unit id from resources. When an ad is closed the next one starts loading, so a
     * later showAd can find one ready.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_google));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdOpened() {

            }
        });
        return interstitialAd;
    }
    /**
     * Needs interstitialAd to be set. onCreate assigns it before the first call.
     */
    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    private void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Broadcasts a scan request for this one file, so the media index picks it up.
     */
    public void notifyMediaScanner(final Context context, final File file){
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
    /**
     * Children are deleted first because File.delete fails on a directory that is not empty. A
     * plain file is deleted directly.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
        for (File child : fileOrDirectory.listFiles())
        deleteRecursive(child);
        fileOrDirectory.delete();

    }

    /**
     * Only when renameTo succeeds does it drop the source's MediaStore row and request a scan of
     * the destination. It returns the renameTo result.
     */
    public boolean renameFile(Context context, File sourceFile, File destFile) {


        boolean isRenamed = sourceFile.renameTo(destFile);
        if (isRenamed) {
            removeFromMediaStore(context, sourceFile);
            notifyMediaScanner(context, destFile);
        }
        return isRenamed;

    }

    @Override
    public void onBackPressed() {
        if(primaryPanel.getVisibility()==View.VISIBLE&&secondaryPanel.getVisibility()==View.VISIBLE)
        {
            new LoadVideosTask().execute(new String[0]);
            selecting=false;
            primaryPanel.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.GONE);
            registerLongClick();
        }

       else
            super.onBackPressed();


    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.wtd_activity_custom_gallery);
        interstitialAd = createInterstitialAd();
        loadAd();
        activity = this;
        editButton=findViewById(R.id.imgedit);
        deleteButton=findViewById(R.id.imgdelete);
        shareButton=findViewById(R.id.imgshare);
        infoButton=findViewById(R.id.imginfo);
        videoList = findViewById(R.id.PhoneImageGrid);
        doneButton=findViewById(R.id.imgdone);
        backButton=findViewById(R.id.imgback);
        primaryPanel=findViewById(R.id.lay);
        secondaryPanel=findViewById(R.id.lay2);
        refreshButton=findViewById(R.id.refresh);

        videoList.setOnItemLongClickListener(this);
        // getExtras() is null when the intent carries no extras, so the launcher must supply an
        // "album" Serializable.
        album = (Album) getIntent().getExtras().getSerializable("album");/*getting album object from bundle*/
        new LoadVideosTask().execute(new String[0]);
        // Refresh just runs a new load.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadVideosTask().execute(new String[0]);
            }
        });

    }

    /**
     * Enters selection mode for the pressed row: it highlights the row, shows both panels and
     * binds every action button to this row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The listener is removed so only one row at a time can enter selection mode. The delete,
        // done and back handlers and the Back key restore it through registerLongClick. Every
        // panel handler below captures this position and view.
        videoList.setOnItemLongClickListener(null);
        selecting=true;
        // Only done and back set this view back to cyan_50.
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.cyan_100));
        primaryPanel.setVisibility(View.VISIBLE);
        secondaryPanel.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new name, filled in with the current one and fully selected on focus
                // so typing replaces it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(VideoGalleryActivity.this);
                final EditText text = new EditText(VideoGalleryActivity.this);
                builder.setMessage("Rename to");
                text.setText(videos.get(position).name);
                text.setSelectAllOnFocus(true);
                builder.setView(text);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Used as typed, so any extension must be typed too.
                        String newName=text.getText().toString();

                        String path=videos.get(position).path;
                        File sourceFile = new File(path);
                        // The directory is everything before the last '/'. For example,
                        // /sdcard/Movies/a.mp4 gives /sdcard/Movies, so the renamed file stays in
                        // the same folder.
                        String dir=path.substring(0,path.lastIndexOf('/'));
                        File destFile = new File(dir+"/"+newName);
                        Log.i("xxxxx", "onClick: "+path);
                        Log.i("xxxxx", "onClick: "+dir+"/"+newName);
                        boolean renamed=renameFile(getApplicationContext(),sourceFile,destFile);
                        // Scan requests for both the old and the new path are sent whether or not
                        // the rename succeeded.
                        VideoGalleryActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(sourceFile)));
                        VideoGalleryActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(destFile)));

                        // The reload waits until the scan of the new path completes, so the next
                        // query runs after the scanner has processed it.
                        if (renamed) {
                            MediaScannerConnection.scanFile(VideoGalleryActivity.this, new String[]{dir+"/"+newName}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            // Called off the UI thread, where the task can't start.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    new LoadVideosTask().execute(new String[0]);
                                                }
                                            });

                                        }
                                    });
                        }
                        else
                        {
                            // On failure nothing is reloaded and the panels stay open.
                            Toast.makeText(VideoGalleryActivity.this, "Try again..", Toast.LENGTH_SHORT).show();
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

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation before deleting the row's file.
                final AlertDialog.Builder builder = new AlertDialog.Builder(VideoGalleryActivity.this);
                builder.setMessage("This video will be deleted..");
                builder.setTitle("DELETE");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is read when OK is pressed, from the list as it is at that
                        // moment.
                        String path=videos.get(position).path;
                        Log.i("vx", "onClick: "+path);
                        deleteRecursive(new File(path));


                        // Reloads start straight away and again once the scan of the deleted path
                        // completes. Selection mode ends before the scan finishes.
                        new LoadVideosTask().execute(new String[0]);
                        selecting=false;
                        primaryPanel.setVisibility(View.GONE);
                        secondaryPanel.setVisibility(View.GONE);
                        registerLongClick();
                        new LoadVideosTask().execute(new String[0]);
                        MediaScannerConnection.scanFile(VideoGalleryActivity.this, new String[] {path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("xxxxx", "deleted ");
                                        Log.i("xxxxx", "onScanCompleted:before " + videos.size());
                                        Log.i("xxxxx", "onScanCompleted:after " + videos.size());
                                        // Called off the UI thread, where the task can't start.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                new LoadVideosTask().execute(new String[0]);
                                            }
                                        });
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

        // Shares a content URI built from the MediaStore id instead of a file URI, and grants the
        // receiving app read permission on it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path=videos.get(position).path;
                Log.i("lll", "onClick: "+path);
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.get(position).id);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                startActivity(Intent.createChooser(share, "Share video using"));
            }
        });

        // Stores the chosen video's fields in the activity before showing InfoDialog, whose
        // onCreate reads them.
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                videoPath = videos.get(position).path;
                videoDuration=videos.get(position).duration;
                videoSize=videos.get(position).size;

                Log.i("xxxxx", "onClick: "+videoPath+"/ "+videoDuration+"/"+videoSize);
                new InfoDialog(VideoGalleryActivity.this).show();

            }

        });
        // Done and back do the same thing: leave selection mode, reload, rebind long press and
        // give the row back its normal background.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryPanel.setVisibility(View.GONE);
                primaryPanel.setVisibility(View.GONE);
                selecting=false;
                new LoadVideosTask().execute(new String[0]);
                registerLongClick();
                view.setBackgroundColor(ContextCompat.getColor(VideoGalleryActivity.this, R.color.cyan_50));

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryPanel.setVisibility(View.GONE);
                primaryPanel.setVisibility(View.GONE);
                selecting=false;
                new LoadVideosTask().execute(new String[0]);
                registerLongClick();
                view.setBackgroundColor(ContextCompat.getColor(VideoGalleryActivity.this, R.color.cyan_50));

            }
        });
        // Returning false leaves the long press unconsumed.
        return  false;
    }
}
