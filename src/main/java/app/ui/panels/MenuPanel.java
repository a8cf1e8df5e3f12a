/*
 * Builds the slide-in menu from the given root view and keeps an open flag in step with what it
 * shows. A tap on a list row is routed by its position to one of the panels that ActivityMain
 * holds in static fields. A tap on the status header closes the menu with the hide animation.
 */
package app.ui.panels;

import elletra.taxidriver.R;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

/**
 * Main menu: the way to the panels that nothing else opens, one entry each (balance, car,
 * order queue, statistics, settings, tariffs, order history). The header shows the driver's
 * status line (VarApplication.getStatusLabel), which refresh() updates after connect, disconnect
 * and parking changes.
 */
public class MenuPanel {

    /**
     * Position i in the list is case i in onEntryClick, so adding or reordering an entry needs the
     * switch changed too; a position outside the switch does nothing.
     */
    private static final String[] ENTRIES = {"Баланс", "Автомобиль", "Очередь заказов",
            "Статистика", "Настройки", "Тарифы", "История заказов"};

    private FrameLayout panel;
    private TextView statusText;
    private ListView listView;
    /**
     * Tracks whether the menu counts as shown; open(), close() and setVisible() each set it, and
     * isOpen() reports it without looking at the view.
     */
    private boolean open = false;

    public MenuPanel(View root) {
        bindViews(root);
    }

    private void bindViews(View root) {
        panel = (FrameLayout) root.findViewById(R.id.menu_panel);
        statusText = (TextView) root.findViewById(R.id.menu_status);
        listView = (ListView) root.findViewById(R.id.menu_list);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // The panel takes the saved screen_x setting as its width; if that key was never stored,
        // getInt returns 0 and the width is 0.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panel.setLayoutParams(params);
        listView.setAdapter(new ArrayAdapter<>(VarApplication.appContext, android.R.layout.simple_list_item_1, ENTRIES));
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));
        statusText.setOnClickListener(v -> close());
        panel.setVisibility(View.GONE);
    }

    /**
     * Each panel resets the others (this menu too) before it opens.
     */
    private void onEntryClick(int position) {
        switch (position) {
            case 0:
                ActivityMain.balancePanel.toggle();
                break;
            case 1:
                ActivityMain.carInfoPanel.show();
                break;
            case 2:
                // The queue is loaded before each toggle, whether the toggle opens the panel or
                // closes it.
                ActivityMain.queuePanel.loadQueue();
                ActivityMain.queuePanel.toggle();
                break;
            case 3:
                ActivityMain.statsPanel.toggle();
                break;
            case 4:
                ActivityMain.settingsPanel.toggle();
                break;
            case 5:
                ActivityMain.tariffPanel.show();
                break;
            case 6:
                ActivityMain.ordersListPanel.toggle();
                break;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        if (open) {
            setVisible(false);
            return;
        }
        // The flag and visibility are set after resetViews, so if the reset hides this menu too,
        // the lines below show it again.
        ActivityMain.resetViews();
        open = true;
        // The status text is refreshed before the panel becomes visible, so the show animation
        // starts with the current label.
        refresh();
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        panel.setVisibility(View.VISIBLE);
        panel.startAnimation(anim);
    }

    public void close() {
        open = false;
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
        panel.startAnimation(anim);
        panel.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the menu at once, without animation.
     */
    public void setVisible(boolean visible) {
        // Unlike open() and close(), this neither animates, refreshes the status nor resets other
        // views.
        open = visible;
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        statusText.setText(VarApplication.getStatusLabel());
    }
}
