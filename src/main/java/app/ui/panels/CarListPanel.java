/*
 * Lets the driver pick a car from VarApplication.chatList in a slide-in list and applies the
 * choice. toggle opens the panel and builds a CarListAdapter from that list with carClickListener
 * attached; when the list is empty it asks DccApi for "driver_get" instead. refresh rebuilds the
 * adapter the same way but leaves visibility alone. Tapping an allowed car copies its fields into
 * VarApplication.settings, resets the tariff and option id arrays and reports the car id through
 * NotificationService.emitSetCar. The visible flag is the only record of whether the panel is
 * open.
 */
package app.ui.panels;

import app.adapters.CarListAdapter;
import app.dcc.DccApi;

import app.model.CarInfo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

public class CarListPanel {
    private boolean visible = false;
    private View rootView;
    private FrameLayout panel;
    private CarListAdapter adapter;
    private ListView listView;
    /**
     * Installed by toggle and refresh each time they set a new adapter on the list.
     */
    public AdapterView.OnItemClickListener carClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
            // Guards against a tap while the adapter is empty, so getItem is reached only when at
            // least one car is listed.
            if (listView.getAdapter().getCount() > 0) {
                CarInfo info = (CarInfo) listView.getAdapter().getItem(position);
                // park statuses 4, 7 and 8 block the car from being selected
                if (info.getParkStatus().equals("4")
                        || info.getParkStatus().equals("7")
                        || info.getParkStatus().equals("8")) {
                    // A blocked car is never stored. The driver sees the message, the car list is
                    // requested again via "driver_get", and toggle closes the open panel without
                    // animation. The return also skips notifyDataSetChanged.
                    ActivityMain.getInstance().showMessage("Нет доступа!");
                    DccApi.callMethod("driver_get", null);
                    toggle();
                    return;
                } else {
                    // These are the shared settings keys for the active car; selected_car_id and
                    // car_id both receive the same id.
                    VarApplication.settings.putString("selected_car_id", info.getCarId());
                    VarApplication.settings.putString("car_id", info.getCarId());
                    VarApplication.settings.putString("ch", info.getNumber());
                    VarApplication.settings.putString("poz", info.getCallSign());
                    VarApplication.settings.putString("autotax", info.getAutoTax());
                    VarApplication.settings.putString("autotestgps", info.getAutoTestGps());
                    VarApplication.settings.putString("carnr", info.getPlateNumber());
                    VarApplication.settings.putString("mark", info.getBrand());
                    VarApplication.settings.putString("model", info.getModel());
                    VarApplication.settings.putString("color", info.getColor());
                    VarApplication.settings.putString("chat", info.getChat());
                    VarApplication.settings.putString("onlineorders", info.getOnlineOrders());
                    VarApplication.settings.putString("brigadir", info.getBrigadir());
                    VarApplication.settings.putString("debug_screen", info.getDebugScreen());
                    VarApplication.settings.putString("park_status", info.getParkStatus());
                    VarApplication.settings.putString("my_tariff", info.getTariffId());
                    VarApplication.settings.putString("my_tariffs_ids", info.getTariffIds());
                    VarApplication.settings.putString("my_options_ids", info.getOptionIds());
                    // Id lists arrive as dash-separated strings, e.g. "3-5-9" becomes
                    // {"3","5","9"}; an empty string yields a one-element array holding an empty
                    // string.
                    VarApplication.myTariffIds = info.getTariffIds().split("-");
                    VarApplication.myOptionIds = info.getOptionIds().split("-");
                    VarApplication.refreshOptions();
                    // Integer.parseInt throws NumberFormatException for a non-numeric car id, and
                    // by then all the settings above are already written.
                    NotificationService.emitSetCar(Integer.parseInt(info.getCarId()));
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    public CarListPanel(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.panel = (FrameLayout) root.findViewById(ResourceIdsOne.idFrame);
        this.listView = (ListView) this.rootView.findViewById(ResourceIdsOne.idList);
        ViewGroup.LayoutParams params = this.panel.getLayoutParams();
        // The width comes from the stored screen_x value, so the panel gets width 0 if that value
        // was never stored.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.panel.setLayoutParams(params);
        this.panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The flag is cleared first. The hide animation is started, and GONE is set straight after,
     * without waiting for the animation to end.
     */
    public void hide(boolean animated) {
        this.visible = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.panel.startAnimation(anim);
        }
        this.panel.setVisibility(View.GONE);
    }

    public void toggle() {
        if (this.visible) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.visible = true;
        // With no cars, no adapter is built and the list keeps whatever adapter an earlier call
        // set. The panel still opens while driver_get is requested.
        if (VarApplication.chatList.isEmpty()) {
            VarApplication.postDebugMessage("carList.size() == 0");
            DccApi.callMethod("driver_get", null);
        } else {
            CarListAdapter adapter = new CarListAdapter(VarApplication.appContext, ResourceIdsTwo.resCarListItem,
                    VarApplication.chatList);
            this.adapter = adapter;
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(this.carClickListener);
            this.adapter.notifyDataSetChanged();
        }
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.panel.setVisibility(View.VISIBLE);
        this.panel.startAnimation(anim);
    }

    /**
     * Rebuilds the adapter from the current chatList whether or not the panel is open, and
     * reinstalls the click listener.
     */
    public void refresh() {
        CarListAdapter adapter = new CarListAdapter(VarApplication.appContext, ResourceIdsTwo.resCarListItem,
                VarApplication.chatList);
        this.adapter = adapter;
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this.carClickListener);
        this.adapter.notifyDataSetChanged();
    }
}
