package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the layout the caller passes, whose one bound view is android.R.id.text1; each adapter
 * fills it from its own item.
 */
public abstract class TextRowAdapter extends ArrayAdapter {

    private final ArrayList items;

    protected TextRowAdapter(Context context, int resource, ArrayList objects) {
        // text1 is passed as the field id, so ArrayAdapter first fills it with the item's toString
        // and bindRow then overwrites it. A layout without text1 makes super.getView throw
        // IllegalStateException.
        super(context, resource, android.R.id.text1, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The item comes from the list given to the constructor, read by position.
        bindRow(view, (TextView) view.findViewById(android.R.id.text1), items.get(position));
        return view;
    }

    /** Fills the row of one item. */
    protected abstract void bindRow(View row, TextView text, Object item);
}
