package app.adapters;

import app.model.TariffInfo;

import elletra.taxidriver.main.VarApplication;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tariff rows: the class icon, the tariff name and its prices (minimum price, then the per-km and
 * per-minute rates). The row of the active tariff is shown activated; the panels notify the
 * adapter again when the active tariff changes.
 */
public class TariffAdapter extends TextRowAdapter {

    public TariffAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
    }

    @Override
    protected void bindRow(View row, TextView text, Object item) {
        TariffInfo tariff = (TariffInfo) item;
        // trim drops the break when the price text is empty: "Comfort" + "\n" + "" + "" becomes
        // "Comfort".
        text.setText((tariff.getDescription() + "\n" + tariff.formatMinPrice() + tariff.formatRates()).trim());
        text.setCompoundDrawablesWithIntrinsicBounds(tariff.getVehicleCategory(), 0, 0, 0);
        // The active tariff is matched by equal getUpdatedAt values, not by reference. With no
        // active tariff, no row is activated.
        row.setActivated(VarApplication.activeTariff != null
                && tariff.getUpdatedAt() == VarApplication.activeTariff.getUpdatedAt());
    }
}
