package app.adapters;

import app.model.JsonModel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Debug log rows. Each entry holds "time" and "text" (see VarApplication.debugLog), shown on one
 * line as "time text".
 */
public class DebugLogAdapter extends ArrayAdapter {

    private final ArrayList items;

    public DebugLogAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, android.R.id.text1, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        JsonModel entry = (JsonModel) items.get(position);
        text.setText(entry.getStringOrDefault("time", "") + " " + entry.getStringOrDefault("text", ""));
        return view;
    }
}
