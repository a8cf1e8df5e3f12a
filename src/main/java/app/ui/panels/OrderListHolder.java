package app.ui.panels;

import resources.ViewIds;
import app.adapters.DebugLogAdapter;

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

/**
 * OrderListHolder
 * Panel with a debug log list.
 * Binds header, toggle container, and ListView with DebugLogAdapter.
 */
    public class OrderListHolder {

    /**
     * Debug log panel. It has the same open/close contract as the other holders: "opened" tracks
     * toggle state and the container starts GONE.
     */
    private View rootView;
    private FrameLayout container;
    private LinearLayout toggleLayout;
    private ListView listView;
private TextView titleText;
private boolean opened = false;

/**
 * Construct and bind the panel views.
 */
public OrderListHolder(View rootView) {
        bindViews(rootView);
        }

/**
 * Bind the panel views and the header click handler.
 */
private void bindViews(View root) {
        this.rootView = root;

// Container
        container = (FrameLayout) root.findViewById(ViewIds.debugLogPanel);
        listView = (ListView) rootView.findViewById(ViewIds.debugLogList);
        toggleLayout = (LinearLayout) rootView.findViewById(ViewIds.debugLogHeader);

// Set width from screen metrics
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // A missing "screen_x" gives a width of 0.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        container.setLayoutParams(params);

// Title bar
        titleText = (TextView) rootView.findViewById(ViewIds.debugLogTitle);

        container.setVisibility(View.GONE);

// Toggle: click toggle layout to dismiss
        toggleLayout.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        onHeaderClick();
        }
        });
        }

/** Close toggle — called when title row is tapped */
public void onHeaderClick() {
        hideAnimated(true);
        }

/**
 * Hide the log screen.
 */
public void hideAnimated(boolean animate) {
        // The flag is cleared before hiding so isOpen reports false at once, even while the hide
        // animation runs.
        opened = false;
        if (animate) {
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
        container.startAnimation(anim);
        }
        container.setVisibility(View.GONE);
        }

/** Whether log screen is open */
public boolean isOpen() {
        return opened;
        }

/** Open/close */
public void toggle() {
        if (opened) {
        // Closing through toggle skips the hide animation; only a header tap animates.
        hideAnimated(false);
        return;
        }
        // Other panels are reset before opening so only one panel shows at a time.
        ActivityMain.resetViews();
        opened = true;
        // The list is rebuilt on every open so it reflects the log as it is then.
        refreshList();
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(anim);
        }

/** Refresh the debug log list */
public void refreshList() {
        // A new adapter is built on every refresh over VarApplication.debugLog.
        DebugLogAdapter adapter = new DebugLogAdapter(
        VarApplication.appContext, android.R.layout.simple_list_item_1, VarApplication.debugLog);
        listView.setAdapter(adapter);
        }
        }
