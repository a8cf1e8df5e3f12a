/*
 * Shows Category items as an icon and a label, reusing recycled row views through a holder kept in
 * the view's tag. The icon is picked from three drawables by category id, and the label is the
 * category name at a fixed size.
 */
package app.adapters;

import app.model.Category;

import app.ui.panels.DrawableIds;
import resources.LayoutRes;
import resources.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter{
    public IconListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }
    private static class IconViewHolder {
        public ImageView icon;
        public TextView label;
    }

    private final Context context;
    private final ArrayList items;

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        IconViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise its stored holder is
        // reused.
        if(view==null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutRes.resIconItem, parent, false);
            holder = new IconViewHolder();
            holder.icon = (ImageView)view.findViewById(ViewIds.idIcon);
            holder.label = (TextView)view.findViewById(ViewIds.idLabel);
            view.setTag(holder);
        }
        else {
            holder = (IconViewHolder) view.getTag();
        }
        // Entries must be Category objects, because the cast fails for any other type.
        Category item = (Category) items.get(position);
        // A null entry leaves the recycled row as it was.
        if(item!=null){
            // Ids other than 0, 1 and 2 clear the image, so a recycled row shows no icon rather
            // than the one it showed before.
            if(item.getId() == 0){
                holder.icon.setImageResource(DrawableIds.resourceTypeZero);
            }
            else if(item.getId() == 1){
                holder.icon.setImageResource(DrawableIds.resourceTypeOne);
            }
            else if(item.getId() == 2){
                holder.icon.setImageResource(DrawableIds.resourceTypeTwo);
            }
            else {
                holder.icon.setImageDrawable(null);
            }
            holder.label.setText(item.getName());
            // The size is in scaled pixels, the default unit of TextView.setTextSize(float).
            holder.label.setTextSize(20);
        }

        return view;
    }
}
