/*
 * Shows a slide-in list of the orders in VarApplication.queuedOrders. It opens and closes the same
 * way as the other panels. loadQueue rebinds the list from the map, and the panel does not refresh
 * on its own.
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

import java.util.ArrayList;

public class QueuePanel {
    private View rootView;
    private FrameLayout panelLayout;
    private ListView listView;
    private LinearLayout closeButton;
    private TextView titleText;

    private boolean shown = false;

    public QueuePanel(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View root) {
        this.rootView = root;
        panelLayout = (FrameLayout) root.findViewById(ViewIds.queuePanel);
        listView = (ListView) rootView.findViewById(ViewIds.queueList);
        closeButton = (LinearLayout) rootView.findViewById(ViewIds.queueClose);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        titleText = (TextView) rootView.findViewById(ViewIds.queueTitle);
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

    public void loadQueue() {
        // The map values are copied into a new ArrayList, so later changes to queuedOrders show up
        // only after the next loadQueue. Row order follows the map's iteration order.
        OrderCardAdapter adapter = new OrderCardAdapter(VarApplication.appContext, LayoutRes.orderListItem, new ArrayList<>(VarApplication.queuedOrders.values()));
        listView.setAdapter(adapter);
        // The title is fixed and shows no count, unlike the orders list panel.
        titleText.setText("Очередь заказов");
    }
}
