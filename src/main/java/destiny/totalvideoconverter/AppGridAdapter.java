/*
 * Binds a list of AppItem entries to a grid. Each cell is inflated from grid_item only when the
 * grid has none to reuse, then filled with the entry's name and with its icon, which Picasso loads
 * from the entry's icon address. Positions index the list directly, and the list is kept by
 * reference as passed in.
 */
package destiny.totalvideoconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A grid cell for each app: its icon, fetched from its address, and its name. */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppItem> apps;

    public AppGridAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id stays tied to an entry only while the
        // list's order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        AppItem app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.appName)).setText(app.getAppName());
        Picasso.with(context).load(app.getAppIcon())
                .into((ImageView) convertView.findViewById(R.id.appIcon));
        return convertView;
    }
}
