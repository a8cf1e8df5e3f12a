/*
 * Binds order cards. Each inflated row view gets one OrderCardView holder, kept in its tag, and
 * every bind asks that holder to draw the JsonModel at the row's position.
 */
package app.adapters;

import app.model.JsonModel;

import resources.LayoutRes;
import app.ui.panels.OrderCardView;

import elletra.taxidriver.main.VarApplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Same as OrderCardAdapter, but logs the entry count and each newly inflated row. The layout id is
 * fixed rather than passed in.
 */
public class LoggingListAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList items;

    public LoggingListAdapter(Context context, ArrayList objects) {
        super(context,LayoutRes.resOrderCard, objects);
        // The count is logged once, at construction, so later changes to the list are not
        // reported.
        VarApplication.log("init ArrayAdapterListOrder entries.count:" + objects.size());
        this.context = context;
        this.items = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderCardView holder;
        if (convertView == null) {
            // LayoutInflater.from(context) gives the same inflater as the system-service lookup
            // used in OrderCardAdapter.
            convertView = LayoutInflater.from(context).inflate(LayoutRes.resOrderCard, parent, false);
            holder = new OrderCardView(convertView);
            convertView.setTag(holder);
            VarApplication.log("getView() position=" + position  + " view " + convertView.getId());
        }
        else {
            holder = (OrderCardView) convertView.getTag();
        }

        holder.drawOrder((JsonModel)items.get(position));
        return convertView;
    }

}
