/*
 * Binds car rows for a list: TextRowAdapter inflates or reuses the row and finds its text1 view,
 * and bindRow writes the car's text into it.
 */
package app.adapters;

import app.model.CarInfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Car choice rows: make and model (CarInfo.toString) with the plate number.
 */
public class CarListAdapter extends TextRowAdapter {

    public CarListAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
    }

    @Override
    protected void bindRow(View row, TextView text, Object item) {
        CarInfo car = (CarInfo) item;
        // The string concatenation calls the car's toString, then appends one space and the plate
        // number.
        text.setText(car + " " + car.getPlateNumber());
    }
}
