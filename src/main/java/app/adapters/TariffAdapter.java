package app.adapters;

import app.model.TariffInfo;

import elletra.taxidriver.main.VarApplication;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tariff rows: the class icon, the tariff name and its prices (minimum price, then the per-km and
 * per-minute rates). The row of the active tariff is shown activated; the panels notify the
 * adapter again when the active tariff changes.
 */
public class TariffAdapter extends ArrayAdapter {

    private final ArrayList items;

    public TariffAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, android.R.id.text1, objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        TariffInfo tariff = (TariffInfo) items.get(position);
        text.setText((tariff.getDescription() + "\n" + tariff.formatMinPrice() + tariff.formatRates()).trim());
        text.setCompoundDrawablesWithIntrinsicBounds(tariff.getVehicleCategory(), 0, 0, 0);
        view.setActivated(VarApplication.activeTariff != null
                && tariff.getUpdatedAt() == VarApplication.activeTariff.getUpdatedAt());
        return view;
    }
}
