/*
 * Binds ExtraData entries to trip statistics rows. A row is inflated only when no recycled view is
 * offered, a TripStatsView wrapping it is stored in its tag, and each bind calls showStats with
 * the entry at that position.
 */
package app.adapters;

import app.model.ExtraData;

import resources.LayoutRes;
import app.ui.panels.TripStatsView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TripStatsAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList items;


    public TripStatsAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripStatsView holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows always use the trip statistics layout, whatever resource id was passed to the
            // constructor.
            convertView = inflater.inflate(LayoutRes.resTripStats , parent, false);
            holder = new TripStatsView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TripStatsView) convertView.getTag();
        }
        holder.showStats((ExtraData)items.get(position));
        return convertView;
    }
}
