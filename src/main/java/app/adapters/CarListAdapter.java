package app.adapters;

import app.model.CarInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Car choice rows: make and model (CarInfo.toString) with the plate number.
 */
public class CarListAdapter extends ArrayAdapter {

    private final ArrayList items;

    public CarListAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, android.R.id.text1, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        CarInfo car = (CarInfo) items.get(position);
        text.setText(car + " " + car.getYear());
        return view;
    }
}
