/*
 * Shows a slide-in list of the driver's orders. updateList binds a new OrderCardAdapter over
 * VarApplication.contactList and titles the list by the period in VarApplication.lastOrderSummary.
 * bindViews sets the width from "screen_x", starts the panel hidden and wires the close button to
 * an animated hide. toggle opens the panel after ActivityMain.resetViews; the list content changes
 * only when updateList is called.
 */
package app.ui.panels;

import resources.ViewIds;
import resources.LayoutRes;
import app.adapters.OrderCardAdapter;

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

public class OrdersListPanel {

    private View rootView;
    private FrameLayout panelLayout;
    private ListView listView;
    private LinearLayout closeButton;
    private TextView titleText;

    private boolean shown = false;

    public OrdersListPanel(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View root) {
        this.rootView = root;
        panelLayout = (FrameLayout) root.findViewById(ViewIds.ordersPanel);
        listView = (ListView) rootView.findViewById(ViewIds.ordersList);
        closeButton = (LinearLayout) rootView.findViewById(ViewIds.ordersClose);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        titleText = (TextView) rootView.findViewById(ViewIds.ordersTitle);
        panelLayout.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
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
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.startAnimation(anim);
        }
    }

    public void updateList() {
        // A new adapter is made on every call over the current VarApplication.contactList, and it
        // replaces the old one on the ListView.
        OrderCardAdapter adapter = new OrderCardAdapter(VarApplication.appContext, LayoutRes.orderListItem, VarApplication.contactList);
        listView.setAdapter(adapter);
        // A switch on a String throws NullPointerException if lastOrderSummary is null, so it must
        // be set before this runs.
        switch (VarApplication.lastOrderSummary) {
            // The count in the title is the size of contactList; for example "day" with 12 orders
            // gives "Заказы за день - 12". Any key that is not listed falls through to the archive
            // title.
            case "day":
                titleText.setText("Заказы за день - " + VarApplication.contactList.size());
                break;
            case "previous_month":
                titleText.setText("Прошлый месяц - " + VarApplication.contactList.size());
                break;
            case "current_month":
                titleText.setText("Заказы с начала месяца - " + VarApplication.contactList.size());
                break;
            default:
                titleText.setText("Архив заказов - " + VarApplication.contactList.size());
                break;
        }
        // Asks the list to jump to its end, so the newest entries at the bottom are in view.
        listView.setSelection(listView.getCount());
    }
}
