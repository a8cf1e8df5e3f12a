/*
 * Binds JsonModel orders to card rows. A row is inflated only when no recycled view is offered, an
 * OrderCardView wrapping it is kept in its tag, and every bind hands the current entry to
 * drawOrder.
 */
package app.adapters;

import app.model.JsonModel;
import resources.LayoutRes;
import app.ui.panels.OrderCardView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class OrderCardAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList items;

    public OrderCardAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderCardView holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows always use the card layout, whatever resource id was passed to the constructor.
            convertView = inflater.inflate(LayoutRes.resOrderCard, parent, false);
            holder = new OrderCardView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderCardView) convertView.getTag();
        }

        // Each entry, null included, is passed to drawOrder as is, so drawOrder decides how the
        // row looks.
        holder.drawOrder((JsonModel)items.get(position));
        return convertView;
    }

}
