/*
 * Binds a list of Album objects to list rows, recycling row views. getView fills each row and sets
 * fresh listeners that capture that row's album, so a recycled view never opens the folder it
 * showed before. A tap starts VideoGalleryActivity with the Album as a serializable extra and then
 * calls VideoAlbumListActivity.showInterstitialAd. Long presses are passed on to the list's own
 * handler.
 */
package elsadex.hdmexvideoplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import elsadex.hdmexvideoplayer.Activity.VideoAlbumListActivity;
import elsadex.hdmexvideoplayer.Activity.VideoGalleryActivity;
import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.model.Album;

/**
 * One row per folder with its name and video count. A tap outside selection mode opens the
 * folder's videos.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The list is kept as passed, not copied, so getCount and getView always read the caller's
     * current list.
     */
    private final List<Album> albums;

    public AlbumAdapter(Activity activity, List<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    public int getCount() {
        return albums.size();
    }

    public Object getItem(int position) {
        return albums.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id names a different album once the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.wtd_albumitem, parent, false);
        final Album album = albums.get(position);
        ((TextView) convertView.findViewById(R.id.albumName)).setText(album.name);
        ((TextView) convertView.findViewById(R.id.albumCount)).setText(album.videoCount + " Video");
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap in selection mode does nothing here.
                if (!VideoAlbumListActivity.selectionMode) {
                    Intent intent = new Intent(activity, VideoGalleryActivity.class);
                    intent.putExtra("album", album);
                    activity.startActivity(intent);
                    VideoAlbumListActivity.showInterstitialAd();
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Not consumed, so the list hands the long press to its onItemLongClick.
                return false;
            }
        });
        return convertView;
    }
}
