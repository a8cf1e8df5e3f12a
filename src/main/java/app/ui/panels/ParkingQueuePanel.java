/*
 * Shows the queue of cars in the parking zone held in VarApplication.previousZone, and lets the
 * driver join, leave or release that queue through NotificationService. refresh() acts as a
 * toggle: when visible it closes the panel without animation. Otherwise it parses the zone note as
 * a JSON array into display strings, binds them to the list, decides which of the three action
 * buttons to show, and animates the panel in. Every button handler and the header tap hide the
 * panel and then ask ActivityMain.parkPanel to rebuild its zone list, so the park panel must exist
 * before this one is used.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import android.widget.ArrayAdapter;

import ui.base.FormatUtils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingQueuePanel {

    // widgets
    private FrameLayout panel;
    private LinearLayout headerLayout;
    private TextView summaryText;
    private ListView listView;
    // state
    private boolean visible = false;
    private View rootView;
    /**
     * Backing list for the queue adapter; refresh() clears and refills it each time and hands it
     * to the new adapter.
     */
    final ArrayList items = new ArrayList();

    public ParkingQueuePanel(View root) {
        bindViews(root);
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.panel = root.findViewById(R.id.idQueuePanel);
        this.listView = this.rootView.findViewById(R.id.idQueueList);
        this.headerLayout = this.rootView.findViewById(R.id.idQueueHeader);
        ViewGroup.LayoutParams params = this.panel.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.panel.setLayoutParams(params);
        this.summaryText = this.rootView.findViewById(R.id.idQueueSummary);
        this.panel.setVisibility(View.GONE);
        this.headerLayout.setOnClickListener(view -> onHeaderClick(view));
    }

    /**
     * Closing also refreshes the park panel's zone selection.
     */
    private void onHeaderClick(View view) {
        hide();
        ActivityMain.parkPanel.updateSelection();
    }

    /**
     * Sends a ready signal carrying the previous zone's priority value.
     */
    private void onSendCurrentClick(View view) {
        NotificationService.emitParkReady(VarApplication.previousZone.getPriority());
        hide();
        ActivityMain.parkPanel.updateSelection();
    }

    /**
     * Sends emitParkBusy with 0, while the release handler passes the zone priority.
     */
    private void onClearClick(View view) {
        NotificationService.emitParkBusy(0);
        hide();
        ActivityMain.parkPanel.updateSelection();
    }

    private void onReleaseClick(View view) {
        NotificationService.emitParkBusy(VarApplication.previousZone.getPriority());
        hide();
        ActivityMain.parkPanel.updateSelection();
    }

    public void hide() {
        hide(true);
    }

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


    /**
     * Reads previousZone without a null check, so a zone must be set before this is called.
     */
    public void refresh() {
        if (this.visible) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.visible = true;
        // Items are cleared before parsing, so an empty note or a failed parse shows an empty list
        // rather than the previous one.
        this.items.clear();
        boolean ownCar = false;
        try {
            String raw = VarApplication.previousZone.getNote();
            // An empty note skips parsing. Malformed JSON, or a non-object element, is caught by
            // the outer handler, which stops the loop but keeps any rows already added.
            if (!raw.equals("")) {
                JSONArray cars = new JSONArray(raw);
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject row = cars.getJSONObject(i);
                    try {
                        // A row missing any of the keys i, c, p or t is skipped but still uses up
                        // its position, so the numbers follow the array index, not the count of
                        // rows shown.
                        if (!row.has("i")) continue;
                        if (!row.has("c")) continue;
                        if (!row.has("p")) continue;
                        if (!row.has("t")) continue;
                        // A row whose i equals the stored car_id is this device's car: it gets an
                        // extra suffix and sets ownCar, which later decides the buttons. A row at
                        // index 2 with c=A, p=12 and t formatted as X reads "3: A-12 (X)".
                        if (row.get("i").toString().equals(VarApplication.settings.getString("car_id", "0"))) {
                            this.items.add((i + 1) + ": " + row.getString("c") + "-" + row.getString("p") + " (" + FormatUtils.formatType(row.getInt("t")) + ") - Вы");
                            ownCar = true;
                            continue;
                        }
                        this.items.add((i + 1) + ": " + row.getString("c") + "-" + row.getString("p") + " (" + FormatUtils.formatType(row.getInt("t")) + ")");
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        ArrayAdapter<String> queueAdapter = new ArrayAdapter<>(VarApplication.appContext, R.layout.car_row, this.items);
        this.listView.setAdapter(queueAdapter);
        // The listeners are set again on every refresh, replacing the earlier ones.
        Button sendButton = rootView.findViewById(R.id.idSendButton);
        sendButton.setOnClickListener(view -> onSendCurrentClick(view));
        Button clearButton = rootView.findViewById(R.id.idClearButton);
        clearButton.setOnClickListener(view -> onClearClick(view));
        Button releaseButton = rootView.findViewById(R.id.idReleaseButton);
        releaseButton.setOnClickListener(view -> onReleaseClick(view));
        // Already queued: the join button is hidden, leave is shown, and release is shown only
        // when park_queue_multi is positive; otherwise release keeps its current visibility.
        if (ownCar) {
            sendButton.setVisibility(View.GONE);
            if (VarApplication.settings.getInt("park_queue_multi", 0) > 0) {
                releaseButton.setVisibility(View.VISIBLE);
            }
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // Not queued: when open_if_gps_parking is "1" and the zone quantity is 1, join is
            // offered only if the GPS-detected park equals this zone's priority; in every other
            // case join is offered.
            if (VarApplication.settings.getString("open_if_gps_parking", "0").equals("1") && VarApplication.previousZone.getQuantity() == 1) {
                if (VarApplication.gpsParkId == VarApplication.previousZone.getPriority()) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            } else {
                sendButton.setVisibility(View.VISIBLE);
            }
            clearButton.setVisibility(View.GONE);
            releaseButton.setVisibility(View.GONE);
        }
        this.summaryText.setText(VarApplication.getStatusLabel());
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, R.anim.show);
        this.panel.setVisibility(View.VISIBLE);
        this.panel.startAnimation(anim);
    }
}
