package app.adapters;

import app.model.JsonModel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Debug log rows. Each entry holds "time" and "text" (see VarApplication.debugLog), shown on one
 * line as "time text".
 */
public class DebugLogAdapter extends TextRowAdapter {

    public DebugLogAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
    }

    @Override
    protected void bindRow(View row, TextView text, Object item) {
        JsonModel entry = (JsonModel) item;
        // A missing field reads as empty. An entry with only "text" shows as " text", with a
        // leading space.
        text.setText(entry.getStringOrDefault("time", "") + " " + entry.getStringOrDefault("text", ""));
    }
}
