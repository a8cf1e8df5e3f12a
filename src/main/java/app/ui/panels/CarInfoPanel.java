/*
 * Shows a slide-in panel describing the current car and driver, filled from values in
 * VarApplication.settings and the shared selectedOptions and selectedTariffs lists. The
 * constructor binds the widgets once, sizes the panel to the stored screen width and leaves it
 * hidden. show() acts as a toggle: a call while visible hides the panel without animation.
 * Otherwise it resets other views through ActivityMain.resetViews(), starts two background image
 * downloads, fills the text fields and both lists, and animates the panel in. Tapping the header
 * calls hide(), and the visible flag is the only state kept between calls.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import app.adapters.OptionAdapter;
import app.adapters.TariffAdapter;

import app.dcc.ImageLoadTask;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

/**
 * Keeps nothing but widget references and one flag; each show() rebuilds the displayed content
 * from the current settings, so a changed setting appears only on the next show().
 */
public class CarInfoPanel {
    private View rootView;
    // widgets
    private FrameLayout panel;
    private LinearLayout headerLayout;
    private ImageView photoView;
    private LinearLayout carnrLayout;
    private ImageView flagView;
    private TextView carnrText;
    private ImageView driverPhotoView;
    private TextView colorMarkText;
    private TextView nicknameText;
    private RatingBar ratingBar;
    private ListView driversListView;
    /**
     * Adapter for the list bound to idDriversList; show() fills it with a TariffAdapter over the
     * selected tariffs.
     */
    ArrayAdapter driversAdapter;
    private ListView carsListView;
    /**
     * Adapter for the list bound to idCarsList; show() fills it with an OptionAdapter over the
     * selected options.
     */
    ArrayAdapter carsAdapter;
    private TextView modelText;

    // state
    private boolean visible = false;

    public CarInfoPanel(View root) {
        bindViews(root);
    }

    /**
     * Must run before any other member is used, since they all rely on the widget fields set here.
     */
    private void bindViews(View root) {
        this.rootView = root;
        this.panel = root.findViewById(R.id.idCarPanel);
        this.headerLayout = this.rootView.findViewById(R.id.idCarHeader);
        this.photoView = this.rootView.findViewById(R.id.idCarPhoto);
        this.carnrLayout = this.rootView.findViewById(R.id.idCarnrLayout);
        this.flagView = this.rootView.findViewById(R.id.idFlag);
        this.carnrText = this.rootView.findViewById(R.id.idCarnr);
        this.driverPhotoView = this.rootView.findViewById(R.id.idDriverPhoto);
        this.colorMarkText = this.rootView.findViewById(R.id.idColorMark);
        this.nicknameText = this.rootView.findViewById(R.id.idNickname);
        this.driverPhotoView = this.rootView.findViewById(R.id.idDriverPhoto);
        this.ratingBar = this.rootView.findViewById(R.id.idRating);
        this.driversListView = this.rootView.findViewById(R.id.idDriversList);
        this.carsListView = this.rootView.findViewById(R.id.idCarsList);

        // Forces the panel width to the stored screen_x value; with no stored value the width
        // becomes 0.
        ViewGroup.LayoutParams params = this.panel.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.panel.setLayoutParams(params);

        this.modelText = this.rootView.findViewById(R.id.idCarModel);

        // Starts hidden so the first show() call opens the panel rather than closing it.
        this.panel.setVisibility(View.GONE);
        this.headerLayout.setOnClickListener(view -> onHeaderClick(view));
    }

    private void onHeaderClick(View view) {
        hide();
    }

    /**
     * Sizes a ListView so all its rows fit without scrolling. Returns false and changes nothing
     * when the list has no adapter.
     */
    public static boolean fitListHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return false;
        }

        // Each row is measured at most 500 dp wide, converted to pixels by the display density
        // (1000 px at density 2.0), with unbounded height so it reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                (int) (500 * listView.getResources().getDisplayMetrics().density),
                View.MeasureSpec.AT_MOST);

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so a new row view is built for every item.
            View view = adapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Height is the sum of the row heights, plus one divider between each adjacent pair, plus
        // the vertical padding; three 40 px rows with 2 px dividers and 8 px padding on each side
        // give 120 + 4 + 16 = 140 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1))
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    public void hide() {
        hide(true);
    }

    /**
     * Sets GONE whether or not animate is true, so the panel is marked hidden when this returns.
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
        // A repeat call closes the panel, without animation.
        if (this.visible) {
            hide(false);
            return;
        }
        // Other screen views are reset before this panel marks itself visible.
        ActivityMain.resetViews();
        this.visible = true;
        // Images are fetched only when a host is configured; the URLs are built from the stored
        // host, port and car or driver id, and the tasks run on the shared thread pool so both
        // downloads can proceed at once.
        if (!VarApplication.settings.getString("host", "").equals("")) {
            // random query parameter keeps the images from being served from cache
            String rnd = String.valueOf(Math.round(Math.random()));
            (new ImageLoadTask((ImageView) this.rootView.findViewById(R.id.idCarPhoto), false, "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + VarApplication.settings.getString("host", "") + ":" + VarApplication.settings.getString("port", "") + "/images/cars/" + VarApplication.settings.getString("car_id", "") + "/auto_min.jpg?r=" + rnd);
            (new ImageLoadTask((ImageView) this.rootView.findViewById(R.id.idDriverPhoto), false, "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + VarApplication.settings.getString("host", "") + ":" + VarApplication.settings.getString("port", "") + "/images/driver.php?id=" + VarApplication.settings.getString("driver_id", "") + "&r=" + rnd);
        }
        // The plate row and flag are hidden first so a plate from an earlier show() does not stay
        // on screen when carnr is now empty.
        this.carnrLayout.setVisibility(View.GONE);
        this.flagView.setVisibility(View.GONE);

        if (!VarApplication.settings.getString("carnr", "").equals("")) {
            this.carnrText.setText(VarApplication.settings.getString("carnr", ""));
            this.carnrLayout.setVisibility(View.VISIBLE);
            // The flag appears only with a non-empty plate and a positive enable_carnr_flag.
            if (VarApplication.settings.getInt("enable_carnr_flag", 0) > 0) {
                this.flagView.setVisibility(View.VISIBLE);
            }
        }
        // rate is stored as a string; parseInt throws NumberFormatException on a non-numeric
        // value.
        this.ratingBar.setProgress(Integer.parseInt(VarApplication.settings.getString("rate", "0")));
        this.nicknameText.setText(VarApplication.settings.getString("nickname", ""));
        // Joins color, mark and model with single spaces, so missing values leave extra spaces.
        this.colorMarkText.setText(VarApplication.settings.getString("color", "") + " " + VarApplication.settings.getString("mark", "") + " " + VarApplication.settings.getString("model", ""));
        this.colorMarkText.setVisibility(View.VISIBLE);
        // Each list is replaced and resized only when its source list exists; otherwise the
        // adapter set by an earlier show() stays in place.
        if (VarApplication.selectedOptions != null) {
            this.carsAdapter = new OptionAdapter(VarApplication.appContext, R.layout.driver_row, VarApplication.selectedOptions);
            this.carsListView.setAdapter(this.carsAdapter);
            fitListHeight(this.carsListView);
        }

        if (VarApplication.selectedTariffs != null) {
            this.driversAdapter = new TariffAdapter(VarApplication.appContext, R.layout.driver_row, VarApplication.selectedTariffs);
            this.driversListView.setAdapter(this.driversAdapter);
            fitListHeight(this.driversListView);
        }
        // Visibility is set before the animation starts, so the animated view is drawn.
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, R.anim.show);
        this.panel.setVisibility(View.VISIBLE);
        this.panel.startAnimation(anim);
    }
}
