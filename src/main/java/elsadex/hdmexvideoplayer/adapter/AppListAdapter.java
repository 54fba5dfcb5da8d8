/*
 * Binds three parallel lists to grid cells. getCount follows names, and getItem returns the link
 * at a position so a click handler can open it. getView loads the cell's icon with Picasso on
 * every bind.
 */
package elsadex.hdmexvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import elsadex.hdmexvideoplayer.R;

/**
 * The exit screen's grid of other apps: each cell shows the app's icon, loaded from its URL, and
 * its name. The three lists are read by the same index.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> links, iconUrls, names;

    public AppListAdapter(Context context, List<String> links, List<String> iconUrls, List<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    public int getCount() {
        // Because the count comes from names, links and iconUrls must hold at least as many
        // entries, or getItem and getView throw IndexOutOfBoundsException.
        return names.size();
    }

    public Object getItem(int position) {
        return links.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        // The icon is loaded on every bind, so a recycled cell is pointed at its new icon instead
        // of keeping the old one.
        Picasso.with(context).load(iconUrls.get(position)).into((ImageView) convertView.findViewById(R.id.appIcon));
        ((TextView) convertView.findViewById(R.id.appName)).setText(names.get(position));
        return convertView;
    }
}
