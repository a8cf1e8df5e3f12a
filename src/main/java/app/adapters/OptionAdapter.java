package app.adapters;

import app.model.BaseInfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the car's options (BaseInfo: title and cost text), each with the option kind's icon.
 */
public class OptionAdapter extends TextRowAdapter {

    public OptionAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
    }

    @Override
    protected void bindRow(View row, TextView text, Object item) {
        BaseInfo option = (BaseInfo) item;
        text.setText(option.getTitle() + " " + option.getText());
        // getKind is taken as a drawable resource id for the left icon. An id of 0 leaves the row
        // without an icon.
        text.setCompoundDrawablesWithIntrinsicBounds(option.getKind(), 0, 0, 0);
    }
}
