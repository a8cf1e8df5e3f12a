package app.adapters;

import app.model.BaseInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the car's options (BaseInfo: title and cost text), each with the option kind's icon.
 */
public class OptionAdapter extends ArrayAdapter {

    private final ArrayList items;

    public OptionAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, android.R.id.text1, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        BaseInfo option = (BaseInfo) items.get(position);
        text.setText(option.getTitle() + " " + option.getText());
        text.setCompoundDrawablesWithIntrinsicBounds(option.getKind(), 0, 0, 0);
        return view;
    }
}
