/*
 * Shows a slide-in panel listing the parking zones of a selected city, reading settings, the city
 * and zone lists and the GPS-detected city from VarApplication. The panel does anything only when
 * park_on is nonzero. show() then toggles: it either closes the panel without animation, or picks
 * a city, resets other views through ActivityMain, fills the zone list through updateSelection()
 * and animates the panel in. Tapping the ticket text swaps the same ListView to a city list, and
 * tapping the header hides the panel. selectedCity is public and kept across calls, so a chosen
 * city stays until something changes it.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import app.adapters.CityListAdapter;
import app.adapters.ParkListAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

public class ParkPanel {

    private View rootView;

    // panel state
    private boolean visible = false;
    /**
     * 0 means no city has been chosen yet; show() copies the GPS city into it only while it is
     * still 0.
     */
    public int selectedCity = 0;

    // widgets
    private TextView summaryText;
    private LinearLayout headerLayout;
    private ListView listView;
    private TextView ticketText;
    private FrameLayout panel;

    public ParkPanel(View root) {
        bindViews(root);
    }

    /**
     * Binds the widgets, sets the width to screen_x, starts hidden and attaches the two click
     * handlers; must run before show() or hide().
     */
    private void bindViews(View root) {
        this.rootView = root;
        this.panel = root.findViewById(R.id.idParkPanel);
        this.listView = rootView.findViewById(R.id.idParkList);
        this.ticketText = rootView.findViewById(R.id.idParkTicket);
        this.headerLayout = rootView.findViewById(R.id.idParkHeader);
        ViewGroup.LayoutParams params = this.panel.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.panel.setLayoutParams(params);
        this.summaryText = rootView.findViewById(R.id.idParkSummary);
        this.panel.setVisibility(View.GONE);
        this.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        this.ticketText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityList();
            }
        });
    }

    /**
     * Reuses the zone ListView for cities by replacing its adapter; does nothing when the ListView
     * or cityList is null.
     */
    private void showCityList() {
        if (this.listView != null) {
            if (VarApplication.cityList != null) {
                CityListAdapter cityAdapter = new CityListAdapter(VarApplication.appContext, R.layout.city_row, VarApplication.cityList);
                this.listView.setAdapter(cityAdapter);
            }
        }
    }

    public void hide() {
        hide(true);
    }

    /**
     * Sets GONE whether or not animate is true.
     */
    public void hide(boolean animate) {
        this.visible = false;
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, R.anim.hide);
            this.panel.startAnimation(anim);
        }
        this.panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void show() {
        // With parking disabled, show() returns at once, so it cannot close an open panel either.
        if (VarApplication.settings.getInt("park_on", 0) == 0) {
            return;
        }
        if (this.visible) {
            hide(false);
        } else {
            // The GPS city is used only when positive; if GPS reports city 5 and nothing is
            // selected yet, selectedCity becomes 5 and the ticket shows that city's name in upper
            // case. updateSelection() below sets the ticket text again from the same city, without
            // upper-casing.
            if (VarApplication.gpsCityId > 0) {
                if (this.selectedCity == 0) {
                    this.selectedCity = VarApplication.gpsCityId;
                }
                this.ticketText.setText(VarApplication.getCityNameById(this.selectedCity).toUpperCase());
                this.ticketText.setVisibility(View.VISIBLE);
            } else {
                this.ticketText.setVisibility(View.GONE);
            }
            ActivityMain.resetViews();
            updateSelection();
            this.visible = true;
            // Pushes the tiket_parks setting to the order panel each time this panel opens.
            ActivityMain.orderPanel.setTicketText(VarApplication.settings.getString("tiket_parks", ""));
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, R.anim.show);
            this.panel.setVisibility(View.VISIBLE);
            this.panel.startAnimation(anim);
        }
    }

    /**
     * Public so other panels can rebuild the zone list; ParkingQueuePanel calls it after hiding.
     * cityZoneList is recomputed only for a positive selectedCity, so with no city the existing
     * shared list is reused.
     */
    public void updateSelection() {
        if (this.selectedCity > 0) {
            VarApplication.cityZoneList = VarApplication.getZoneListByCity(this.selectedCity);
            this.ticketText.setText(VarApplication.getCityNameById(this.selectedCity));
            this.ticketText.setVisibility(View.VISIBLE);
        } else {
            this.ticketText.setVisibility(View.GONE);
        }
        // The zone adapter is installed only when park_on is exactly 1, while show() proceeds for
        // any nonzero value.
        if (VarApplication.settings.getInt("park_on", 0) == 1 && this.listView != null && VarApplication.cityZoneList != null) {
            ParkListAdapter zoneAdapter = new ParkListAdapter(VarApplication.appContext, R.layout.car_row, VarApplication.cityZoneList);
            this.listView.setAdapter(zoneAdapter);
        }
    }
}
