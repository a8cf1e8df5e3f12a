/*
 * Shows a slide-in statistics list. Opening it through toggle calls
 * NotificationService.requestHistoryStatistics with the stored "client_id". loadStats is a
 * separate step that binds a TripStatsAdapter over whatever VarApplication.driverList holds when
 * it is called. Close and hide work the same way as in the other panels.
 */
package app.ui.panels;

import resources.ViewIds;
import resources.LayoutRes;
import app.adapters.TripStatsAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

public class StatsPanel {

    private View rootView;
    private FrameLayout panelLayout;
    private TextView titleText;
    private ListView listView;

    private LinearLayout closeButton;
    private boolean shown = false;

    public StatsPanel(View rootView) {
        bindViews(rootView);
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

    /**
     * Unlike the other panels, bindViews is public here. Calling it again re-finds the views,
     * hides the panel and sets a new close listener, but it does not reset shown.
     */
    public void bindViews(View root) {
        this.rootView = root;
        panelLayout = (FrameLayout) root.findViewById(ViewIds.statsPanel);
        listView = (ListView) rootView.findViewById(ViewIds.statsList);
        closeButton = (LinearLayout) rootView.findViewById(ViewIds.statsClose);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        titleText = (TextView) rootView.findViewById(ViewIds.statsTitle);
        panelLayout.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

    }

    public boolean isShown() {
        return shown;
    }

    public void toggle() {
        if (shown) hide(false);
        else {
            ActivityMain.resetViews();
            shown = true;
            // The statistics request goes out on each open, before the animation starts, with 0
            // passed as the fallback for a missing client_id.
            NotificationService.requestHistoryStatistics(VarApplication.settings.getInt("client_id", 0));
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.startAnimation(anim);
        }
    }

    public void loadStats() {
        // Binds driverList as it is at this moment. If the requested statistics have not arrived
        // yet, the list shows the earlier contents.
        TripStatsAdapter adapter = new TripStatsAdapter(VarApplication.appContext, LayoutRes.statisticsListItem, VarApplication.driverList);
        listView.setAdapter(adapter);
        titleText.setText("Статистика");
    }
}
