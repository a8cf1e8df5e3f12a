/*
 * Binds OrderItem entries as park rows. Each row shows the item's toString text, a colour bar from
 * its destination read as a hex colour, and tag chips parsed from its note. The row matching
 * VarApplication.gpsParkId is highlighted. Tapping the text or the tag area stores the item in
 * VarApplication.previousZone and calls BaseActivity.sendStartViewPark. Chip colours come from the
 * ChannelItem list in VarApplication.tagColors, and the chip for this device's car_id setting gets
 * its own look.
 */
package app.adapters;

import app.model.OrderItem;
import app.model.ChannelItem;

import app.ui.panels.ColorIds;
import app.ui.panels.DrawableIds;
import resources.LayoutRes;
import resources.ViewIds;

import elletra.taxidriver.main.VarApplication;

import ui.base.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Park list. The tag chips are rebuilt on every bind from the JSON array in the item's note.
 */
public class ParkListAdapter extends ArrayAdapter {

    private final Context context;

    private final ArrayList items;



    public ParkListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParkViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder in its tag
        // is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes.resRouteItem, parent, false);
            holder = new ParkViewHolder();
            holder.colorBar =  convertView.findViewById(ViewIds.idRouteColor);
            holder.text = (TextView) convertView.findViewById(ViewIds.idRouteText);
            holder.tagContainer = (LinearLayout) convertView.findViewById(ViewIds.idTagContainer);
            holder.detailText = (TextView) convertView.findViewById(ViewIds.idDetailText);
            convertView.setTag(holder);
        } else {
            holder = (ParkViewHolder) convertView.getTag();
        }

        final OrderItem item = (OrderItem)items.get(position);
        if(item!=null){
            holder.text.setText(item.toString());

            // The highlight needs a positive gpsParkId, so an id of 0 or below never highlights,
            // even when it equals the item's priority.
            if(VarApplication.gpsParkId == item.getPriority() && VarApplication.gpsParkId > 0) {
                holder.text.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.colorSelectedText));
            }
            else {
                holder.text.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.colorNormalText));
            }
            try {
                // A destination such as "FF8800" becomes "#FF8800". A value Color.parseColor
                // rejects is printed, and the bar keeps the colour of its previous bind.
                holder.colorBar.setBackgroundColor(Color.parseColor("#" + item.getDestination()));
            }catch (Exception ex){
                ex.printStackTrace();
            }
            holder.detailText.setText(item.getNote());
            // The note is copied into the detail text, but that view is hidden on every bind.
            holder.detailText.setVisibility(View.GONE);
            holder.tagContainer.setOnClickListener(new View.OnClickListener()
            {
                // обработка нажатия на каждом кнопке
                @Override
                public void onClick(View v)
                {
                    // Both listeners do the same thing; position is captured only for the log
                    // line.
                    VarApplication.log("OnItemClickListener " + position);
                    VarApplication.previousZone = item;
                    BaseActivity.sendStartViewPark(context);
                }
            });
            holder.text.setOnClickListener(new View.OnClickListener()
            {
                // обработка нажатия на каждом кнопке
                @Override
                public void onClick(View v)
                {
                    VarApplication.log("OnItemClickListener " + position);
                    VarApplication.previousZone = item;
                    BaseActivity.sendStartViewPark(context);
                }
            });
            // Chips from the previous bind are removed before new ones are added.
            // removeAllViewsInLayout skips the layout request that removeAllViews would make, and
            // the addView calls below request one.
            holder.tagContainer.removeAllViewsInLayout();
            try{
                String info = item.getNote();
                // An empty note returns early, leaving the tag area empty.
                if(info.equals(""))
                    return convertView;
                // The note is expected to be a JSON array of objects such as
                // [{"i":"15","p":"3","c":"A"}]. Here "p" is the chip text, "c" is matched against
                // tag codes, and "i" is compared with the car_id setting. A non-object element
                // ends the loop through the outer catch, and chips already added stay.
                JSONArray jsonArray = new JSONArray(info);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try{
                        // Entries without "i" add no chip. An entry missing "p" or "c" throws
                        // inside the inner try before addView, so only that chip is skipped.
                        if(jsonObject.has("i")){
                            TextView textView = new TextView(context);
                            textView.setPadding(5, 2, 5, 2);
                            textView.setTextSize(16);
                            textView.setText(jsonObject.getString("p"));
                            textView.setTextColor(Color.BLACK);
                            textView.setTypeface(null, Typeface.BOLD);
                            textView.setBackgroundColor(Color.WHITE);

                            // Every tag colour is checked without a break, so with duplicate codes
                            // the last match sets the background; with no match the chip stays
                            // white.
                            for (int ix = 0; ix < VarApplication.tagColors.size(); ix++) {
                                if (((ChannelItem) VarApplication.tagColors.get(ix)).getCode().equals(jsonObject.getString("c")))
                                    textView.setBackgroundColor(Color.parseColor("#" + ((ChannelItem) VarApplication.tagColors.get(ix)).getColor()));
                            }
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(10, 0, 0, 0);
                            textView.setLayoutParams(lp);
                            // The chip whose "i" equals this device's car_id gets yellow text and
                            // a drawable background, which replaces any tag colour set above.
                            if(jsonObject.getString("i").equals(VarApplication.settings.getString("car_id","0"))){
                                textView.setTextColor(Color.YELLOW);
                                textView.setText(textView.getText());
                                textView.setBackgroundResource(DrawableIds.resourceOwnCarTag);
                            }
                            holder.tagContainer.addView(textView);
                        }
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }
        return convertView;
    }

    private static class ParkViewHolder {
        public TextView text;
        public View colorBar;
        public TextView detailText;
        public LinearLayout tagContainer;
    }
}
