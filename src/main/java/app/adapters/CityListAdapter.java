/*
 * Shows a list of cities, reusing recycled row views through a holder kept in each view's tag. The
 * row whose id equals VarApplication.gpsCityId is highlighted. Tapping a name stores that city's
 * id in the park panel and asks the panel to update its selection.
 */
package app.adapters;

import app.ui.panels.ColorIds;
import resources.LayoutRes;
import resources.ViewIds;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.JsonModel;

import java.util.ArrayList;

public class CityListAdapter extends ArrayAdapter {

    private final Context context;

    private final ArrayList items;


    public CityListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    private static class CityViewHolder {
        public TextView nameText;
        public View colorBar;
    }

    @Override

    public View getView(int position, View view, ViewGroup parent)
    {
        CityViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // its tag is reused.
        if(view==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutRes.resClientItem, parent, false);
            holder = new CityViewHolder();
            holder.colorBar =  view.findViewById(ViewIds.idColorBar);
            holder.nameText = (TextView) view.findViewById(ViewIds.idItemName);
            view.setTag(holder);
        } else {
            holder = (CityViewHolder) view.getTag();
        }
        final JsonModel client = (JsonModel)items.get(position);
        // A null entry leaves the row showing whatever it was last bound to.
        if(client!=null){
            holder.nameText.setText(client.getStringOrDefault("name","???"));

            // Both branches set both colours, so a recycled row never keeps another city's
            // highlight. An item without an id reads as 0.
            if(VarApplication.gpsCityId == client.getInt("id", 0)){
                holder.nameText.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.colorSelectedText));
                holder.colorBar.setBackgroundColor(VarApplication.appContext.getResources().getColor(ColorIds.colorSelectedBackground));
            }
            else{
                holder.nameText.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.colorNormalText));
                holder.colorBar.setBackgroundColor(VarApplication.appContext.getResources().getColor(ColorIds.colorNormalBackground));
            }


            // A new listener is set on every bind and captures this row's item, so a recycled view
            // selects the city it shows now.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.parkPanel.selectedCity = client.getInt("id", 0);
                    ActivityMain.parkPanel.updateSelection();
                }
            });

        }
        return view;
    }
}
