/*
 * Runs a tabbed panel of orders with three tabs: online (onlineOrders), scheduled (ontimeOrders)
 * and the driver's own (queuedOrders). Tab clicks go to selectTab. selectTab highlights one tab,
 * binds a LoggingListAdapter over a copy of that tab's map, jumps to the end of the list,
 * dismisses any dialog that is held, records selectedTab and refreshes the counts on all tab
 * labels. toggle also pushes the saved "tiket_online" text into ActivityMain.orderPanel before
 * opening.
 */
package app.ui.panels;

import resources.ViewIds;
import app.adapters.LoggingListAdapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.ArrayList;

public class TicketsPanel {
    private View rootView;
    private FrameLayout panelLayout;
    private ListView listView;
    private TextView onlineTab, scheduledTab, myTab;
    private LinearLayout closeButton;
    private Dialog dialog;
    private boolean shown = false;
    /**
     * The tab codes are 0 for online, 1 for scheduled and 2 for own orders. The value changes only
     * at the end of selectTab, so it still holds the previous tab while the list is being rebound.
     */
    public int selectedTab = 0;

    /**
     * Holds the last adapter built. For an id outside 0–2 no branch sets it, so the previous
     * adapter (or null) is attached again.
     */
    ArrayAdapter adapter;

    public TicketsPanel(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View root) {
        this.rootView = root;
        panelLayout = (FrameLayout) rootView.findViewById(ViewIds.ticketsPanel);
        listView = (ListView) rootView.findViewById(ViewIds.ticketsList);
        closeButton = (LinearLayout) rootView.findViewById(ViewIds.ticketsClose);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        onlineTab = (TextView) rootView.findViewById(ViewIds.ticketsOnlineTab);
        onlineTab.setOnClickListener((view) -> onOnlineClick(view));

        scheduledTab = (TextView) rootView.findViewById(ViewIds.ticketsScheduledTab);
        scheduledTab.setOnClickListener((view) -> onScheduledClick(view));

        myTab = (TextView) rootView.findViewById(ViewIds.ticketsMyTab);
        myTab.setOnClickListener((view) -> onMyClick(view));
        closeButton.setOnClickListener((view) -> onCloseClick(view));

        panelLayout.setVisibility(View.GONE);
    }

    private void onOnlineClick(View view) {
        selectTab(0);
    }

    private void onScheduledClick(View view) {
        // These selection changes are cleared and set again by selectTab, which decides the final
        // highlight.
        onlineTab.setSelected(false);
        scheduledTab.setSelected(true);
        myTab.setSelected(false);
        selectTab(1);
    }

    private void onMyClick(View view) {
        onlineTab.setSelected(false);
        scheduledTab.setSelected(false);
        myTab.setSelected(true);
        selectTab(2);
    }

    private void onCloseClick(View view) {
        close();
    }

    /**
     * Each label shows the current size of its map; for example three online orders give "Онлайн:
     * 3". The labels are refreshed only from selectTab.
     */
    private void updateTabCounts() {
        onlineTab.setText("Онлайн: " + VarApplication.onlineOrders.size());
        scheduledTab.setText("На время: " + VarApplication.ontimeOrders.size());
        myTab.setText("Мои: " + VarApplication.queuedOrders.size());
    }

    public void close() {
        hide(true);
    }

    public void hide(boolean animated) {
        shown = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
            panelLayout.startAnimation(anim);
        }
        panelLayout.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return shown;
    }

    public void toggle() {
        if (shown) hide(false);
        else {
            ActivityMain.resetViews();
            shown = true;

            // The ticket text is pushed to the order panel on every open, with "" passed as the
            // fallback for the "tiket_online" setting.
            ActivityMain.orderPanel.setTicketText(VarApplication.settings.getString("tiket_online", ""));

            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.startAnimation(anim);
        }
    }

    public void selectTab(int id) {
        onlineTab.setSelected(false);
        scheduledTab.setSelected(false);
        myTab.setSelected(false);

        if (id == 0) {
            onlineTab.setSelected(true);
            // Both branches give the adapter a fresh list, so an empty map still gets its own
            // empty adapter rather than keeping the previous tab's rows.
            if (VarApplication.onlineOrders.size() > 0) {
                adapter = new LoggingListAdapter(VarApplication.appContext, new ArrayList<>(VarApplication.onlineOrders.values()));
            } else {
                adapter = new LoggingListAdapter(VarApplication.appContext, new ArrayList<>());
            }
        }

        if (id == 1) {
            scheduledTab.setSelected(true);
            if (VarApplication.ontimeOrders.size() > 0) {
                adapter = new LoggingListAdapter(VarApplication.appContext, new ArrayList<>(VarApplication.ontimeOrders.values()));
            } else {
                adapter = new LoggingListAdapter(VarApplication.appContext, new ArrayList<>());
            }
        }
        if (id == 2) {
            myTab.setSelected(true);
            if (VarApplication.queuedOrders.size() > 0) {
                adapter = new LoggingListAdapter(VarApplication.appContext, new ArrayList<>(VarApplication.queuedOrders.values()));
            } else {
                adapter = new LoggingListAdapter(VarApplication.appContext, new ArrayList<>());
            }
        }
        listView.setAdapter(adapter);
        // Jumps to the end of the list so the last rows are in view after each tab switch.
        listView.setSelection(listView.getCount());

        // If a dialog is held, the dismissal is logged through postConnectionDebug and the dialog
        // is closed after the list has been rebound.
        if (dialog != null) {
            VarApplication.postConnectionDebug("dialog finalize");
            dialog.dismiss();
        }

        selectedTab = id;
        updateTabCounts();
    }

}
