/*
 * Builds a full-width settings panel, reads each control's state from VarApplication.settings when
 * the panel opens, and writes changes back from listeners. The constructor looks up the views once
 * and applies the flip-digit template. toggle() either closes an open panel or refills the info
 * texts, restores switches, radio buttons, the template spinner and the seek bars, attaches their
 * listeners, syncs the dependent sections and plays the show animation. Switch listeners go to
 * small handlers: static ones only write a key, while instance ones also show or hide a section,
 * play a sound, show a toast or check the map folder. The shown flag is the only state that
 * toggle() and hide() share.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import ui.base.BaseActivity;
import ui.base.Formats;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import elletra.taxidriver.flipdigit.lib.FlipmeterSpinner;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.File;

public class SettingsPanel {

    /**
     * Kept from initViews; the title and close area are looked up through it, and the other views
     * through the view parameter, which is the same object.
     */
    private View rootView;
    private FrameLayout panel;
    private TextView titleText;
    private LinearLayout closeLayout;
    /**
     * Set by toggle() when it opens the panel and cleared by hide(). This is what toggle() tests
     * to choose between closing and opening, rather than the panel's visibility.
     */
    private boolean shown = false;

    /**
     * The three park rows are shown or hidden together from the single "park_on" value in
     * toggle().
     */
    private LinearLayout parkLayout1;
    private LinearLayout parkLayout2;
    private LinearLayout parkLayout3;

    private TextView loginText;
    private TextView taxiNameText;
    private TextView driverNameText;
    private TextView locationText;
    private TextView deviceText;
    private TextView androidVersionText;
    private TextView versionText;
    private LinearLayout brigadirLayout;

    /**
     * Enabled only when "select_driver_radius" is 1. Its listener stores "radius_on" as the int 1
     * or 0, unlike the other switches, which store text.
     */
    private Switch radiusSwitch;
    private LinearLayout radiusLayout;
    private TextView radiusMinText;
    private TextView radiusDistanceText;
    private TextView radiusMaxText;
    private AppCompatSeekBar radiusSeekBar;

    /**
     * The navigator radios use click listeners, so checking them in toggle() does not write
     * "navigator". Only a user click stores 0, 1 or 2.
     */
    private RadioButton navigatorRadio0;
    private RadioButton navigatorRadio1;
    private RadioButton navigatorRadio2;

    /**
     * The map radios behave like the navigator radios, with values 0 to 3. Only value 3 also
     * triggers the map folder check.
     */
    private RadioButton mapRadio0;
    private RadioButton mapRadio1;
    private RadioButton mapRadio2;
    private RadioButton mapRadio3;
    private TextView mapStatusText;

    private Switch playChatSwitch;
    private Switch sayChatSwitch;
    private Switch sayOnlineSwitch;
    private Switch showOnlineSwitch;
    private Switch pozOnMapSwitch;
    private Switch taxHideSwitch;
    private Switch taxHideButtonsSwitch;
    private Switch taxHideCountersSwitch;
    private Switch taxShowSpeedSwitch;
    private Switch taxShowDistanceSwitch;
    private Switch taxShowTimeWaitSwitch;
    private Switch taxShowTimeRoadSwitch;
    private Switch taxShowTimeAllSwitch;

    private AppCompatSeekBar taxSizeSeekBar;
    /**
     * The seven digits preview the chosen template. applyDigitSize gives digits 1 to 5 the large
     * size and digits 6 and 7 the small one.
     */
    public FlipmeterSpinner flipDigit1;
    public FlipmeterSpinner flipDigit2;
    public FlipmeterSpinner flipDigit3;
    public FlipmeterSpinner flipDigit4;
    public FlipmeterSpinner flipDigit5;
    public FlipmeterSpinner flipDigit6;
    public FlipmeterSpinner flipDigit7;
    private Spinner digitTemplateSpinner;
    /**
     * The position in this array is the stored "digit_template" minus one, so reordering the
     * entries changes which template an existing stored value selects.
     */
    String[] digitNames = {"По умолчанию", "Ночь", "Океан", "Казино", "Снег", "Игра", "Лёд"};

    private Button previewButton;
    private AppCompatSeekBar buttonsSizeSeekBar;
    private Switch buttonsBottomSwitch;

    private Switch widgetSwitch;
    private AppCompatSeekBar widgetSizeSeekBar;
    private LinearLayout widgetLayout;

    /**
     * Both float rows follow "tax_show_float" together, in toggle() and in onTaxFloatChanged.
     */
    private LinearLayout floatLayout1;
    private LinearLayout floatLayout2;
    private Switch taxShowFloatSwitch;
    private Switch switchShowSpeed;
    private Switch switchShowDistance;
    private Switch switchShowTimeWait;
    private Switch switchShowTimeRoad;
    private Switch switchShowTimeAll;

    private Switch switchControlConnect;
    private Switch switchControlGps;
    private Switch switchGpsLastPoints;
    private Switch switchGpsLastTrack;

    private Switch onlineSwitch;
    private LinearLayout onlineLayout;
    private Switch chatSwitch;
    private LinearLayout chatLayout;
    private Switch navigatorSwitch;
    private Switch alertsSwitch;
    private Switch alertOnlineSwitch;
    private Switch alertConnectSwitch;

    private Switch soundSwitch;
    private Switch vibrateSwitch;
    private Switch soundStartSwitch;
    private Switch soundConnectSwitch;
    private Switch soundDisconnectSwitch;
    private Switch soundGpsSwitch;
    private Switch soundChangeTarifSwitch;
    private Switch soundChatSwitch;
    private Switch soundOnlineSwitch;
    private Switch soundFirstSwitch;
    private Switch soundSecondSwitch;
    private Switch soundRepeatSwitch;

    private AppCompatSeekBar ordersFontSeekBar;
    private TextView ordersFontText;
    private AppCompatSeekBar chatFontSeekBar;
    private TextView chatFontText;
    private Switch chatMessagesSwitch;
    private Switch mapSwitch;
    private RadioGroup mapLayout;
    private RadioGroup navigatorGroup;
    private Switch mapRotateSwitch;
    private Switch mapMoveSwitch;


    /**
     * The view must contain settings_panel and every id that initViews looks up. findViewById
     * returns null for a missing id, and the first use of that field then throws.
     */
    public SettingsPanel(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        rootView = view;

        panel = view.findViewById(R.id.settings_panel);

        // the panel takes the full screen width
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        // Passing 0 as the fallback means that, if "screen_x" were never stored, the panel would
        // get a width of 0 and not be visible.
        lp.width = VarApplication.settings.getInt("screen_x", 0);
        panel.setLayoutParams(lp);

        titleText = rootView.findViewById(R.id.settings_title);
        closeLayout = rootView.findViewById(R.id.settings_close);
        // Tapping the close area takes the animated path through onCloseClicked and hide(true).
        // Closing through toggle() does not animate.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        brigadirLayout = view.findViewById(R.id.brigadir_layout);
        pozOnMapSwitch = view.findViewById(R.id.switch_poz_on_map);
        onlineSwitch = view.findViewById(R.id.switch_online);
        chatSwitch = view.findViewById(R.id.switch_chat);
        chatLayout = view.findViewById(R.id.chat_layout);
        sayChatSwitch = view.findViewById(R.id.switch_say_chat);
        playChatSwitch = view.findViewById(R.id.switch_play_chat_messages);
        onlineLayout = view.findViewById(R.id.online_layout);
        showOnlineSwitch = view.findViewById(R.id.switch_show_online);
        sayOnlineSwitch = view.findViewById(R.id.switch_say_online);

        loginText = view.findViewById(R.id.text_login);
        taxiNameText = view.findViewById(R.id.text_taxi_name);
        driverNameText = view.findViewById(R.id.text_driver_name);
        locationText = view.findViewById(R.id.text_location);
        deviceText = view.findViewById(R.id.text_device);
        androidVersionText = view.findViewById(R.id.text_android_version);
        versionText = view.findViewById(R.id.text_version);
        mapStatusText = view.findViewById(R.id.text_map_status);

        widgetSwitch = view.findViewById(R.id.switch_widget);
        mapSwitch = view.findViewById(R.id.switch_map);

        radiusSwitch = view.findViewById(R.id.switch_radius);
        radiusLayout = view.findViewById(R.id.radius_layout);
        radiusSeekBar = view.findViewById(R.id.radius_seek_bar);
        radiusMinText = view.findViewById(R.id.text_radius_min);
        radiusDistanceText = view.findViewById(R.id.text_radius_distance);
        radiusMaxText = view.findViewById(R.id.text_radius_max);

        mapRotateSwitch = view.findViewById(R.id.switch_map_rotate);
        mapMoveSwitch = view.findViewById(R.id.switch_map_move);
        navigatorSwitch = view.findViewById(R.id.switch_navigator);
        navigatorGroup = view.findViewById(R.id.navigator_group);
        navigatorRadio0 = view.findViewById(R.id.navigator_radio_0);
        navigatorRadio1 = view.findViewById(R.id.navigator_radio_1);
        navigatorRadio2 = view.findViewById(R.id.navigator_radio_2);
        widgetLayout = view.findViewById(R.id.widget_layout);
        mapLayout = view.findViewById(R.id.map_group);
        mapRadio0 = view.findViewById(R.id.map_radio_0);
        mapRadio1 = view.findViewById(R.id.map_radio_1);
        mapRadio2 = view.findViewById(R.id.map_radio_2);
        mapRadio3 = view.findViewById(R.id.map_radio_3);
        widgetSizeSeekBar = view.findViewById(R.id.widget_size_seek_bar);

        taxSizeSeekBar = view.findViewById(R.id.tax_size_seek_bar);
        taxShowSpeedSwitch = view.findViewById(R.id.switch_tax_show_speed);
        taxHideSwitch = view.findViewById(R.id.switch_tax_hide);
        taxHideButtonsSwitch = view.findViewById(R.id.switch_tax_hide_buttons);
        taxHideCountersSwitch = view.findViewById(R.id.switch_tax_hide_counters);
        taxShowDistanceSwitch = view.findViewById(R.id.switch_tax_show_distance);
        taxShowTimeWaitSwitch = view.findViewById(R.id.switch_tax_show_time_wait);
        taxShowTimeRoadSwitch = view.findViewById(R.id.switch_tax_show_time_road);
        taxShowTimeAllSwitch = view.findViewById(R.id.switch_tax_show_time_all);
        taxShowFloatSwitch = view.findViewById(R.id.switch_tax_show_float);

        switchShowSpeed = view.findViewById(R.id.switch_show_speed);
        switchShowDistance = view.findViewById(R.id.switch_show_distance);
        switchShowTimeWait = view.findViewById(R.id.switch_show_time_wait);
        switchShowTimeRoad = view.findViewById(R.id.switch_show_time_road);
        switchShowTimeAll = view.findViewById(R.id.switch_show_time_all);
        switchControlConnect = view.findViewById(R.id.switch_control_connect);
        switchControlGps = view.findViewById(R.id.switch_control_gps);
        switchGpsLastPoints = view.findViewById(R.id.switch_gps_last_points);
        switchGpsLastTrack = view.findViewById(R.id.switch_gps_last_track);
        alertsSwitch = view.findViewById(R.id.switch_alerts);
        alertConnectSwitch = view.findViewById(R.id.switch_alert_connect);
        alertOnlineSwitch = view.findViewById(R.id.switch_alert_online);
        soundSwitch = view.findViewById(R.id.switch_sound);
        soundConnectSwitch = view.findViewById(R.id.switch_sound_connect);
        soundDisconnectSwitch = view.findViewById(R.id.switch_sound_disconnect);
        soundGpsSwitch = view.findViewById(R.id.switch_sound_gps);
        vibrateSwitch = view.findViewById(R.id.switch_vibrate);
        soundStartSwitch = view.findViewById(R.id.switch_sound_start);
        soundChangeTarifSwitch = view.findViewById(R.id.switch_sound_change_tarif);
        soundChatSwitch = view.findViewById(R.id.switch_sound_chat);
        soundOnlineSwitch = view.findViewById(R.id.switch_sound_online);
        soundFirstSwitch = view.findViewById(R.id.switch_sound_first);
        soundSecondSwitch = view.findViewById(R.id.switch_sound_second);
        soundRepeatSwitch = view.findViewById(R.id.switch_sound_repeat);

        parkLayout1 = view.findViewById(R.id.park_layout_1);
        parkLayout2 = view.findViewById(R.id.park_layout_2);
        parkLayout3 = view.findViewById(R.id.park_layout_3);

        ordersFontText = view.findViewById(R.id.text_orders_font);
        ordersFontSeekBar = view.findViewById(R.id.orders_font_seek_bar);
        chatFontText = view.findViewById(R.id.text_chat_font);
        chatFontSeekBar = view.findViewById(R.id.chat_font_seek_bar);
        previewButton = view.findViewById(R.id.button_preview);
        buttonsSizeSeekBar = view.findViewById(R.id.buttons_size_seek_bar);
        chatMessagesSwitch = view.findViewById(R.id.switch_show_chat_messages);
        buttonsBottomSwitch = view.findViewById(R.id.switch_buttons_bottom);

        digitTemplateSpinner = view.findViewById(R.id.spinner_digit_template);
        flipDigit1 = view.findViewById(R.id.flip_digit_1);
        flipDigit2 = view.findViewById(R.id.flip_digit_2);
        flipDigit3 = view.findViewById(R.id.flip_digit_3);
        flipDigit4 = view.findViewById(R.id.flip_digit_4);
        flipDigit5 = view.findViewById(R.id.flip_digit_5);
        flipDigit6 = view.findViewById(R.id.flip_digit_6);
        flipDigit7 = view.findViewById(R.id.flip_digit_7);

        floatLayout1 = view.findViewById(R.id.float_layout_1);
        floatLayout2 = view.findViewById(R.id.float_layout_2);
        // This runs last because it calls applyTemplate on all seven digits. Moving it above the
        // flip-digit lookups would call methods on null fields.
        resetFlipDigits();
    }

    /**
     * This is public, so the host can close the panel the same way as the close area, with the
     * hide animation.
     */
    public void onCloseClicked() {
        hide(true);
    }

    /**
     * The flag is cleared before anything else, so isShown() already returns false while the hide
     * animation is still starting. BaseActivity.sendConfigChange runs on every hide, whether it
     * comes from the close area or from toggle(), animated or not.
     */
    public void hide(boolean animated) {
        shown = false;
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.appContext, R.anim.panel_hide);
            panel.startAnimation(animation);
        }
        panel.setVisibility(View.GONE);
        BaseActivity.sendConfigChange(VarApplication.appContext);
    }

    /**
     * This reports the flag, not the view's visibility, so it stays false after hide() even if
     * something else makes the panel visible again.
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * This is called once from initViews and again on each spinner selection, after the new
     * "digit_template" has been written. The store therefore holds the chosen value before the
     * digits re-apply their template.
     */
    public void resetFlipDigits() {
        flipDigit1.applyTemplate();
        flipDigit2.applyTemplate();
        flipDigit3.applyTemplate();
        flipDigit4.applyTemplate();
        flipDigit5.applyTemplate();
        flipDigit6.applyTemplate();
        flipDigit7.applyTemplate();
    }

    /**
     * When the panel is open, this closes it without animation and returns. Otherwise it marks the
     * panel shown and rebuilds every section from the store. Listeners are attached after the
     * stored state is restored, and the panel is made visible only at the end.
     */
    public void toggle() {
        if (shown) {
            hide(false);
            return;
        }

        // This runs only on the opening branch, before any view is filled.
        ActivityMain.resetViews();
        shown = true;

        // park panel
        if (VarApplication.settings.getInt("park_on", 0) == 1) {
            parkLayout1.setVisibility(View.VISIBLE);
            parkLayout2.setVisibility(View.VISIBLE);
            parkLayout3.setVisibility(View.VISIBLE);
        } else {
            parkLayout1.setVisibility(View.GONE);
            parkLayout2.setVisibility(View.GONE);
            parkLayout3.setVisibility(View.GONE);
        }

        // When the feature is off, the switch is disabled and the layout is hidden, and on that
        // opening no seek bar listener or switch listener is attached.
        if (VarApplication.settings.getInt("select_driver_radius", 0) == 1) {
            radiusSwitch.setEnabled(true);
            radiusSwitch.setChecked(VarApplication.settings.getInt("radius_on", 0) == 1);
            // The listener is attached after setChecked, so on the first opening restoring the
            // stored state does not write "radius_on" back. On later openings the previous
            // listener is still attached, and a changed state would store the same value again.
            radiusSwitch.setOnCheckedChangeListener((compoundButton, b) -> onRadiusSwitchChanged(compoundButton, b));
            if (VarApplication.settings.getInt("radius_on", 0) == 1) {
                radiusLayout.setVisibility(View.VISIBLE);
            } else {
                radiusLayout.setVisibility(View.GONE);
            }
            // The labels show the stored strings with a metre suffix. The distance label falls
            // back to the max distance and then to "3000". For example, if nothing is stored for
            // "radius_distance" and "radius_max_distance" is "2500", the label reads "2500 м".
            radiusMinText.setText(VarApplication.settings.getString("radius_min_distance", "100") + " м");
            radiusMaxText.setText(VarApplication.settings.getString("radius_max_distance", "3000") + " м");
            radiusDistanceText.setText(VarApplication.settings.getString("radius_distance", VarApplication.settings.getString("radius_max_distance", "3000")) + " м");
            // SeekBar.setMin exists only from API 26 (Android O). On older devices the bar starts
            // at 0, so it can report distances below "radius_min_distance".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                radiusSeekBar.setMin(VarApplication.settings.getInt("radius_min_distance", 100));
            }
            radiusSeekBar.setMax(VarApplication.settings.getInt("radius_max_distance", 3000));
            // The progress uses the same fallback chain as the label. With nothing stored, the
            // thumb sits at the maximum of 3000.
            radiusSeekBar.setProgress(VarApplication.settings.getInt("radius_distance", VarApplication.settings.getInt("radius_max_distance", 3000)));
            radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Every progress change writes the value, including the setProgress call in
                    // toggle() when a listener from an earlier opening is still attached. The
                    // label is then read back from the store instead of being formatted from i.
                    VarApplication.settings.putString("radius_distance", String.valueOf(i));
                    radiusDistanceText.setText(VarApplication.settings.getString("radius_distance", VarApplication.settings.getString("radius_max_distance", "3000")) + " м");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } else {
            radiusSwitch.setEnabled(false);
            radiusLayout.setVisibility(View.GONE);
        }

        // The title is reset from the string resource on each opening, through
        // ActivityMain.getInstance().
        titleText.setText(ActivityMain.getInstance().getResources().getText(R.string.settings_title));

        // The info texts are rebuilt on each opening. Because the fallbacks are empty strings,
        // missing keys leave blank parts; for example, with neither "fio" nor "name" stored, the
        // driver text is a single space.
        loginText.setText("Логин: " + VarApplication.settings.getString("phone", ""));
        taxiNameText.setText(VarApplication.settings.getString("taxi_name", "-"));
        driverNameText.setText(VarApplication.settings.getString("fio", "") + " " + VarApplication.settings.getString("name", ""));
        locationText.setText(VarApplication.settings.getString("ch", "") + "-" + VarApplication.settings.getString("poz", ""));
        deviceText.setText("Устройство: " + VarApplication.deviceManufacturer + " / " + VarApplication.deviceModel);
        // The leading newline puts the screen size on its own line under the Android version in
        // the same TextView.
        String screen_info = "\nРазмер экрана: " + VarApplication.settings.getString("screen_x", "") + "x" + VarApplication.settings.getString("screen_y", "");
        androidVersionText.setText("Версия Android: " + Build.VERSION.RELEASE + screen_info);
        versionText.setText("ПО: Taxi Driver v" + VarApplication.appVersionName);

        // The brigadir section appears only when "brigadir" is exactly 1.
        if (VarApplication.settings.getInt("brigadir", 0) == 1) {
            brigadirLayout.setVisibility(View.VISIBLE);
        } else {
            brigadirLayout.setVisibility(View.GONE);
        }

        // A new adapter is built from digitNames on each opening, so the list always matches the
        // array order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(VarApplication.appContext, android.R.layout.simple_spinner_item, digitNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        digitTemplateSpinner.setAdapter(adapter);
        // The stored template is 1-based and spinner positions are 0-based. The fallback 1 selects
        // position 0, and a stored 4 selects position 3. The spinner can report this restored
        // selection to the listener once it lays out, which rewrites the same value and resets the
        // preview.
        digitTemplateSpinner.setSelection(VarApplication.settings.getInt("digit_template", 1) - 1);
        digitTemplateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The digit is stored as i + 1 before resetFlipDigits runs, so the template is
                // re-applied with the new value. Setting the digits to 1 through 7 afterwards
                // gives the preview visible content in the new template.
                VarApplication.settings.putInt("digit_template", i + 1);
                resetFlipDigits();
                flipDigit1.setDigit(1);
                flipDigit2.setDigit(2);
                flipDigit3.setDigit(3);
                flipDigit4.setDigit(4);
                flipDigit5.setDigit(5);
                flipDigit6.setDigit(6);
                flipDigit7.setDigit(7);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each switch is restored before its listener is set, so on the first opening restoring
        // does not trigger the handlers. The map section defaults to on, and the move and rotate
        // options default to off.
        mapSwitch.setChecked(VarApplication.settings.getBoolean("switch_map", true));
        mapSwitch.setOnCheckedChangeListener((compoundButton, b) -> onMapSwitchChanged(compoundButton, b));
        mapMoveSwitch.setChecked(VarApplication.settings.getBoolean("switch_map_move", false));
        mapMoveSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchMapMove(compoundButton, b));
        mapRotateSwitch.setChecked(VarApplication.settings.getBoolean("switch_map_rotate", false));
        mapRotateSwitch.setOnCheckedChangeListener((compoundButton, b) -> onMapRotateChanged(compoundButton, b));

        // With no stored value the navigator section is on. updateNavigatorVisibility at the end
        // of toggle() shows or hides its radio group.
        navigatorSwitch.setChecked(VarApplication.settings.getBoolean("switch_navigator", true));
        navigatorSwitch.setOnCheckedChangeListener((compoundButton, b) -> onNavigatorSwitchChanged(compoundButton, b));

        // These are click listeners rather than a RadioGroup change listener, so the setChecked
        // calls below restore the choice without writing "map".
        mapRadio0.setOnClickListener(view -> saveMapModeZero(view));
        mapRadio1.setOnClickListener(view -> saveMapModeOne(view));
        mapRadio2.setOnClickListener(view -> saveMapModeTwo(view));
        mapRadio3.setOnClickListener(view -> onMapModeThreeClicked(view));

        // The status line is hidden on each opening and shown again only for map mode 3, through
        // checkMapFolder. A stored value outside 0 to 3 leaves no map radio checked by this code.
        mapStatusText.setVisibility(View.GONE);
        switch (VarApplication.settings.getInt("map", 0)) {
            case 0:
                mapRadio0.setChecked(true);
                break;
            case 1:
                mapRadio1.setChecked(true);
                break;
            case 2:
                mapRadio2.setChecked(true);
                break;
            case 3:
                mapRadio3.setChecked(true);
                checkMapFolder();
                break;
        }

        // Navigator values 0 to 2 are stored as strings by the click handlers and read back here
        // with getInt. Any other value leaves no radio checked.
        navigatorRadio0.setOnClickListener(view -> saveNavigatorZero(view));
        navigatorRadio1.setOnClickListener(view -> saveNavigatorOne(view));
        navigatorRadio2.setOnClickListener(view -> saveNavigatorTwo(view));
        switch (VarApplication.settings.getInt("navigator", 0)) {
            case 0:
                navigatorRadio0.setChecked(true);
                break;
            case 1:
                navigatorRadio1.setChecked(true);
                break;
            case 2:
                navigatorRadio2.setChecked(true);
                break;
        }

        // The chat and online voice and display switches each pair a stored key with a static
        // handler that only writes that key.
        playChatSwitch.setChecked(VarApplication.settings.getBoolean("switch_play_chat_messages", false));
        playChatSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchPlayChatMessages(compoundButton, b));

        sayChatSwitch.setChecked(VarApplication.settings.getBoolean("switch_say_chat", false));
        sayChatSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSayChat(compoundButton, b));

        sayOnlineSwitch.setChecked(VarApplication.settings.getBoolean("switch_say_online", false));
        sayOnlineSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSayOnline(compoundButton, b));

        showOnlineSwitch.setChecked(VarApplication.settings.getBoolean("switch_show_online", true));
        showOnlineSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowOnline(compoundButton, b));

        // The position-on-map switch defaults to on.
        pozOnMapSwitch.setChecked(VarApplication.settings.getBoolean("switch_poz_on_map", true));
        pozOnMapSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchPozOnMap(compoundButton, b));

        // Among the tax_* switches, "tax_hide" and "tax_hide_buttons" default to false and
        // "tax_hide_counters" defaults to true.
        taxHideSwitch.setChecked(VarApplication.settings.getBoolean("tax_hide", false));
        taxHideSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxHide(compoundButton, b));

        taxHideButtonsSwitch.setChecked(VarApplication.settings.getBoolean("tax_hide_buttons", false));
        taxHideButtonsSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxHideButtons(compoundButton, b));

        taxHideCountersSwitch.setChecked(VarApplication.settings.getBoolean("tax_hide_counters", true));
        taxHideCountersSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxHideCounters(compoundButton, b));

        // The five tax_show_* switches all default to true and are written by their own static
        // handlers.
        taxShowSpeedSwitch.setChecked(VarApplication.settings.getBoolean("tax_show_speed", true));
        taxShowSpeedSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxShowSpeed(compoundButton, b));
        taxShowDistanceSwitch.setChecked(VarApplication.settings.getBoolean("tax_show_distance", true));
        taxShowDistanceSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxShowDistance(compoundButton, b));
        taxShowTimeWaitSwitch.setChecked(VarApplication.settings.getBoolean("tax_show_time_wait", true));
        taxShowTimeWaitSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxShowTimeWait(compoundButton, b));
        taxShowTimeRoadSwitch.setChecked(VarApplication.settings.getBoolean("tax_show_time_road", true));
        taxShowTimeRoadSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxShowTimeRoad(compoundButton, b));
        taxShowTimeAllSwitch.setChecked(VarApplication.settings.getBoolean("tax_show_time_all", true));
        taxShowTimeAllSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveTaxShowTimeAll(compoundButton, b));

        // The bar is restored before applyDigitSize runs, but applyDigitSize reads "tax_size" from
        // the store rather than from the bar, so the digits get the stored size even if the bar
        // clamps the value.
        taxSizeSeekBar.setProgress(VarApplication.settings.getInt("tax_size", 30));
        applyDigitSize();
        taxSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is written before applyDigitSize, because that method reads "tax_size"
                // back from the store. Reversing the two lines would size the digits with the
                // previous value.
                VarApplication.settings.putString("tax_size", String.valueOf(progress));
                applyDigitSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The preview button's text size comes from Formats.mapRange, which maps the 0 to 100
        // progress onto the 10 to 30 range. The same mapping is used in the listener, so the
        // preview follows the bar.
        buttonsSizeSeekBar.setProgress(VarApplication.settings.getInt("buttons_size", 30));
        previewButton.setTextSize(Formats.mapRange(buttonsSizeSeekBar.getProgress(), 0, 100, 10, 30));
        buttonsSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.settings.putString("buttons_size", String.valueOf(progress));
                previewButton.setTextSize(Formats.mapRange(progress, 0, 100, 10, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // With no stored value the widget section is off.
        widgetSwitch.setChecked(VarApplication.settings.getBoolean("switch_widget", false));
        widgetSwitch.setOnCheckedChangeListener((compoundButton, b) -> onWidgetSwitchChanged(compoundButton, b));
        // "tax_show_float" defaults to true and is read twice with the same fallback, so the
        // switch and the two float rows agree.
        taxShowFloatSwitch.setChecked(VarApplication.settings.getBoolean("tax_show_float", true));
        // Both float layouts follow the stored value, as in onTaxFloatChanged.
        if (VarApplication.settings.getBoolean("tax_show_float", true)) {
            floatLayout1.setVisibility(View.VISIBLE);
            floatLayout2.setVisibility(View.VISIBLE);
        } else {
            floatLayout1.setVisibility(View.GONE);
            floatLayout2.setVisibility(View.GONE);
        }
        taxShowFloatSwitch.setOnCheckedChangeListener((compoundButton, b) -> onTaxFloatChanged(compoundButton, b));
        // These switches write widget_show_* keys, separate from the tax_show_* keys above. Every
        // one defaults to true except "widget_show_time_all", which defaults to false.
        switchShowSpeed.setChecked(VarApplication.settings.getBoolean("widget_show_speed", true));
        switchShowSpeed.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowSpeed(compoundButton, b));
        switchShowDistance.setChecked(VarApplication.settings.getBoolean("widget_show_distance", true));
        switchShowDistance.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowDistance(compoundButton, b));
        switchShowTimeWait.setChecked(VarApplication.settings.getBoolean("widget_show_time_wait", true));
        switchShowTimeWait.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowTimeWait(compoundButton, b));
        switchShowTimeRoad.setChecked(VarApplication.settings.getBoolean("widget_show_time_road", true));
        switchShowTimeRoad.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowTimeRoad(compoundButton, b));
        switchShowTimeAll.setChecked(VarApplication.settings.getBoolean("widget_show_time_all", false));
        switchShowTimeAll.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowTimeAll(compoundButton, b));
        // The connection control, GPS control and the two GPS history switches default to on.
        switchControlConnect.setChecked(VarApplication.settings.getBoolean("switch_control_connect", true));
        switchControlConnect.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchControlConnect(compoundButton, b));
        switchControlGps.setChecked(VarApplication.settings.getBoolean("switch_control_gps", true));
        switchControlGps.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchControlGps(compoundButton, b));
        switchGpsLastPoints.setChecked(VarApplication.settings.getBoolean("switch_gps_last_points", true));
        switchGpsLastPoints.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchGpsLastPoints(compoundButton, b));
        switchGpsLastTrack.setChecked(VarApplication.settings.getBoolean("switch_gps_last_track", true));
        switchGpsLastTrack.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchGpsLastTrack(compoundButton, b));

        // The widget size is only stored. No view in this panel shows a preview of it, and the
        // fallback is 2.
        widgetSizeSeekBar.setProgress(VarApplication.settings.getInt("widget_size", 2));
        widgetSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.settings.putString("widget_size", String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The online and chat switches drive their own sections through updateOnlineVisibility and
        // updateChatVisibility at the end of toggle(). Online defaults to on and chat defaults to
        // off.
        onlineSwitch.setChecked(VarApplication.settings.getBoolean("switch_online", true));
        onlineSwitch.setOnCheckedChangeListener((compoundButton, b) -> onOnlineSwitchChanged(compoundButton, b));
        chatSwitch.setChecked(VarApplication.settings.getBoolean("switch_chat", false));
        chatSwitch.setOnCheckedChangeListener((compoundButton, b) -> onChatSwitchChanged(compoundButton, b));
        // The three alert switches default to off and only write their keys.
        alertsSwitch.setChecked(VarApplication.settings.getBoolean("switch_alerts", false));
        alertsSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchAlerts(compoundButton, b));
        alertOnlineSwitch.setChecked(VarApplication.settings.getBoolean("switch_alert_online", false));
        alertOnlineSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchAlertOnline(compoundButton, b));
        alertConnectSwitch.setChecked(VarApplication.settings.getBoolean("switch_alert_connect", false));
        alertConnectSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchAlertConnect(compoundButton, b));

        // The master sound switch plays a confirmation sound from onSoundSwitchChanged on each
        // change. It does not enable or disable the individual sound switches below.
        soundSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound", true));
        soundSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSoundSwitchChanged(compoundButton, b));
        vibrateSwitch.setChecked(VarApplication.settings.getBoolean("switch_vibrate", true));
        vibrateSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchVibrate(compoundButton, b));
        soundStartSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_start", true));
        soundStartSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundStart(compoundButton, b));
        soundConnectSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_connect", true));
        soundConnectSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundConnect(compoundButton, b));
        soundDisconnectSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_disconnect", true));
        soundDisconnectSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundDisconnect(compoundButton, b));
        soundGpsSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_gps", true));
        soundGpsSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundGps(compoundButton, b));
        soundChangeTarifSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_change_tarif", true));
        soundChangeTarifSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundChangeTarif(compoundButton, b));
        soundChatSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_chat", true));
        soundChatSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundChat(compoundButton, b));
        soundOnlineSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_online", true));
        soundOnlineSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundOnline(compoundButton, b));
        soundFirstSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_first", true));
        soundFirstSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundFirst(compoundButton, b));
        soundSecondSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_second", true));
        soundSecondSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundSecond(compoundButton, b));
        soundRepeatSwitch.setChecked(VarApplication.settings.getBoolean("switch_sound_repeat", true));
        soundRepeatSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchSoundRepeat(compoundButton, b));

        // The order font preview maps the 0 to 100 progress onto text sizes 14 to 30 through
        // Formats.mapRange, both on opening and on each change.
        ordersFontSeekBar.setProgress(VarApplication.settings.getInt("orders_font_size", 30));
        ordersFontText.setTextSize(Formats.mapRange(ordersFontSeekBar.getProgress(), 0, 100, 14, 30));
        ordersFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.settings.putString("orders_font_size", String.valueOf(progress));
                ordersFontText.setTextSize(Formats.mapRange(progress, 0, 100, 14, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The chat font preview uses the same 14 to 30 mapping as the order font, with its own
        // "chat_font_size" key.
        chatFontSeekBar.setProgress(VarApplication.settings.getInt("chat_font_size", 30));
        chatFontText.setTextSize(Formats.mapRange(chatFontSeekBar.getProgress(), 0, 100, 14, 30));
        chatFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.settings.putString("chat_font_size", String.valueOf(progress));
                chatFontText.setTextSize(Formats.mapRange(progress, 0, 100, 14, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        buttonsSizeSeekBar.setProgress(VarApplication.settings.getInt("buttons_size", 30));
        previewButton.setTextSize(Formats.mapRange(buttonsSizeSeekBar.getProgress(), 0, 100, 10, 30));
        buttonsSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VarApplication.settings.putString("buttons_size", String.valueOf(progress));
                previewButton.setTextSize(Formats.mapRange(progress, 0, 100, 10, 30));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Showing chat messages and placing buttons at the bottom both default to on.
        chatMessagesSwitch.setChecked(VarApplication.settings.getBoolean("switch_show_chat_messages", true));
        chatMessagesSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchShowChatMessages(compoundButton, b));
        buttonsBottomSwitch.setChecked(VarApplication.settings.getBoolean("switch_buttons_bottom", true));
        buttonsBottomSwitch.setOnCheckedChangeListener((compoundButton, b) -> saveSwitchButtonsBottom(compoundButton, b));

        // Run after the switches are restored, so the dependent layouts match the checked state.
        updateWidgetVisibility();
        // The radius layout is not synced here, because the select_driver_radius branch above
        // already set it.
        updateMapVisibility();
        updateNavigatorVisibility();
        updateChatVisibility();
        updateOnlineVisibility();

        // The panel is made visible before startAnimation, so the show animation plays on a
        // visible view. This comes after all sections are filled, so the panel appears with its
        // final state.
        Animation animation = AnimationUtils.loadAnimation(VarApplication.appContext, R.anim.panel_show);
        panel.setVisibility(View.VISIBLE);
        panel.startAnimation(animation);
    }

    /**
     * Reads "tax_size" (fallback 30) as a float and maps it through Formats.mapRange into four
     * pixel sizes: large width 75 to 300, large height 125 to 500, small width 40 to 160 and small
     * height 60 to 240, each rounded to a whole number.
     */
    private void applyDigitSize() {
        // The log tag still uses the name setDigitSize.
        VarApplication.logDebug("setDigitSize() --->");
        float taxSize = VarApplication.settings.getInt("tax_size", 30);

        // the first five digits are large, the last two are smaller
        int largeWidth = Math.round(Formats.mapRange(taxSize, 0, 100, 75, 300));
        int largeHeight = Math.round(Formats.mapRange(taxSize, 0, 100, 125, 500));
        int smallWidth = Math.round(Formats.mapRange(taxSize, 0, 100, 40, 160));
        int smallHeight = Math.round(Formats.mapRange(taxSize, 0, 100, 60, 240));

        // Digits 1 to 5 get the large size, and digits 6 and 7 get the smaller one. Each
        // call builds new LinearLayout params, so any margins or weights set in the layout are
        // replaced.
        flipDigit1.setLayoutParams(new LinearLayout.LayoutParams(largeWidth, largeHeight));
        flipDigit2.setLayoutParams(new LinearLayout.LayoutParams(largeWidth, largeHeight));
        flipDigit3.setLayoutParams(new LinearLayout.LayoutParams(largeWidth, largeHeight));
        flipDigit4.setLayoutParams(new LinearLayout.LayoutParams(largeWidth, largeHeight));
        flipDigit5.setLayoutParams(new LinearLayout.LayoutParams(largeWidth, largeHeight));

        flipDigit6.setLayoutParams(new LinearLayout.LayoutParams(smallWidth, smallHeight));
        flipDigit7.setLayoutParams(new LinearLayout.LayoutParams(smallWidth, smallHeight));
    }

    /**
     * Reads the switch rather than the stored key, so callers must run it after setChecked in
     * toggle() or from the switch handler after the store write.
     */
    private void updateWidgetVisibility() {
        if (widgetSwitch.isChecked()) {
            widgetLayout.setVisibility(View.VISIBLE);
        } else {
            widgetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The map section is a RadioGroup, so hiding it hides all four map radios at once.
     */
    private void updateMapVisibility() {
        if (mapSwitch.isChecked()) {
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            mapLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the switch is checked but "select_driver_radius" is not 1, visibility is left
     * unchanged. In that case toggle() has already set the layout to GONE and disabled the switch.
     */
    private void updateRadiusVisibility() {
        if (radiusSwitch.isChecked()) {
            // The layout is shown only when "select_driver_radius" is 1, as in toggle().
            if (VarApplication.settings.getInt("select_driver_radius", 0) == 1) {
                radiusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            radiusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This shows or hides the whole navigator radio group, with the same pattern as the map
     * section.
     */
    private void updateNavigatorVisibility() {
        if (navigatorSwitch.isChecked()) {
            navigatorGroup.setVisibility(View.VISIBLE);
        } else {
            navigatorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * This follows chatSwitch, which the chat handler has just stored.
     */
    private void updateChatVisibility() {
        if (chatSwitch.isChecked()) {
            chatLayout.setVisibility(View.VISIBLE);
        } else {
            chatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This follows onlineSwitch, which the online handler has just stored.
     */
    private void updateOnlineVisibility() {
        if (onlineSwitch.isChecked()) {
            onlineLayout.setVisibility(View.VISIBLE);
        } else {
            onlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the stored map mode is 3 on opening and when the mode-three radio is clicked. It
     * builds the folder path from the external storage root plus "/my_osm/" and creates any
     * missing parent folders.
     */
    private void checkMapFolder() {
        mapStatusText.setText("Проверка карт...");
        mapStatusText.setVisibility(View.VISIBLE);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_osm/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The result of mkdirs is not used. Existence is checked again instead, so a folder that
        // already exists or was just created counts as ready, and any failure shows the error
        // text.
        if (!dir.exists()) {
            mapStatusText.setText("Не удаётся создать папку для карт. Возможно у Вас нет SD карты");
        } else {
            mapStatusText.setText("Директория для карт готова");
        }
    }

    /**
     * This stores 1 or 0 with putInt because toggle() reads "radius_on" with getInt before
     * deciding whether to show the layout.
     */
    private void onRadiusSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putInt("radius_on", b ? 1: 0);
        updateRadiusVisibility();
    }

    /**
     * Instance handlers like this one store the value as the text "true" or "false" and then
     * resync the section that depends on the switch.
     */
    private void onMapSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_map", Boolean.toString(b));
        updateMapVisibility();
    }

    /**
     * Stores the navigator flag and shows or hides the navigator radio group to match.
     */
    private void onNavigatorSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_navigator", Boolean.toString(b));
        updateNavigatorVisibility();
    }

    /**
     * Stores the online flag and resyncs the online section.
     */
    private void onOnlineSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_online", Boolean.toString(b));
        updateOnlineVisibility();
    }

    /**
     * Stores the chat flag and resyncs the chat section.
     */
    private void onChatSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_chat", Boolean.toString(b));
        updateChatVisibility();
    }

    /**
     * Stores the widget flag and resyncs the widget section with its size bar.
     */
    private void onWidgetSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_widget", Boolean.toString(b));
        updateWidgetVisibility();
    }

    /**
     * This uses b directly instead of reading the switch, with the same result because the
     * listener receives the new checked state.
     */
    private void onTaxFloatChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_show_float", Boolean.toString(b));
        // Both float layouts are switched together, here and in toggle().
        if (b) {
            floatLayout1.setVisibility(View.VISIBLE);
            floatLayout2.setVisibility(View.VISIBLE);
        } else {
            floatLayout1.setVisibility(View.GONE);
            floatLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * This is static because it touches only the store and the sound queue. It plays sound_on or
     * sound_off after writing the key, with the same tag for both.
     */
    private static void onSoundSwitchChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound", Boolean.toString(b));
        if (b) {
            VarApplication.queueSound(R.raw.sound_on, false, "Settings.show");
        } else {
            VarApplication.queueSound(R.raw.sound_off, false, "Settings.show");
        }
    }

    /**
     * The value is stored first and the toast then tells the user that the app must be restarted.
     * This panel does not apply the rotation itself.
     */
    private static void onMapRotateChanged(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_map_rotate", Boolean.toString(b));
        VarApplication.showToastShort("Требуется перезапуск приложения!");
    }

    /**
     * Like the rotate switch, the move switch only stores its value and shows the restart toast.
     */
    private static void saveSwitchMapMove(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_map_move", Boolean.toString(b));
        VarApplication.showToastShort("Требуется перезапуск приложения!");
    }

    /**
     * The map mode handlers store the number as a string. toggle() reads "map" back with getInt to
     * pick the radio to check.
     */
    private static void saveMapModeZero(View view) {
        VarApplication.settings.putString("map", "0");
    }

    private static void saveMapModeOne(View view) {
        VarApplication.settings.putString("map", "1");
    }

    private static void saveMapModeTwo(View view) {
        VarApplication.settings.putString("map", "2");
    }

    /**
     * Unlike modes 0 to 2, this is an instance method because it also runs checkMapFolder, so the
     * status line appears as soon as mode 3 is clicked.
     */
    private void onMapModeThreeClicked(View view) {
        VarApplication.settings.putString("map", "3");
        checkMapFolder();
    }

    /**
     * The navigator handlers store "0", "1" or "2" and are read back with getInt in toggle().
     */
    private static void saveNavigatorZero(View view) {
        VarApplication.settings.putString("navigator", "0");
    }

    private static void saveNavigatorOne(View view) {
        VarApplication.settings.putString("navigator", "1");
    }

    private static void saveNavigatorTwo(View view) {
        VarApplication.settings.putString("navigator", "2");
    }

    /**
     * From here on each static handler writes one key as "true" or "false" and changes no view.
     * The key named in each handler is the one read back with getBoolean in toggle().
     */
    private static void saveSwitchPlayChatMessages(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_play_chat_messages", Boolean.toString(b));
    }

    private static void saveSwitchSayChat(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_say_chat", Boolean.toString(b));
    }

    private static void saveSwitchSayOnline(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_say_online", Boolean.toString(b));
    }

    private static void saveSwitchShowOnline(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_show_online", Boolean.toString(b));
    }

    private static void saveSwitchPozOnMap(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_poz_on_map", Boolean.toString(b));
    }

    /**
     * The tax_hide* handlers store the hide options for the tax display. Their defaults in
     * toggle() differ: false, false and true.
     */
    private static void saveTaxHide(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_hide", Boolean.toString(b));
    }

    private static void saveTaxHideButtons(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_hide_buttons", Boolean.toString(b));
    }

    private static void saveTaxHideCounters(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_hide_counters", Boolean.toString(b));
    }

    /**
     * The tax_show_* handlers each store one visible field of the tax display.
     */
    private static void saveTaxShowSpeed(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_show_speed", Boolean.toString(b));
    }

    private static void saveTaxShowDistance(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_show_distance", Boolean.toString(b));
    }

    private static void saveTaxShowTimeWait(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_show_time_wait", Boolean.toString(b));
    }

    private static void saveTaxShowTimeRoad(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_show_time_road", Boolean.toString(b));
    }

    private static void saveTaxShowTimeAll(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("tax_show_time_all", Boolean.toString(b));
    }

    /**
     * These switches are named switchShow*, but they write widget_show_* keys, not tax_show_*
     * keys.
     */
    private static void saveSwitchShowSpeed(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("widget_show_speed", Boolean.toString(b));
    }

    private static void saveSwitchShowDistance(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("widget_show_distance", Boolean.toString(b));
    }

    private static void saveSwitchShowTimeWait(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("widget_show_time_wait", Boolean.toString(b));
    }

    private static void saveSwitchShowTimeRoad(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("widget_show_time_road", Boolean.toString(b));
    }

    private static void saveSwitchShowTimeAll(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("widget_show_time_all", Boolean.toString(b));
    }

    /**
     * These store the connection and GPS control switches, read back in toggle() with the fallback
     * true.
     */
    private static void saveSwitchControlConnect(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_control_connect", Boolean.toString(b));
    }

    private static void saveSwitchControlGps(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_control_gps", Boolean.toString(b));
    }

    private static void saveSwitchGpsLastPoints(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_gps_last_points", Boolean.toString(b));
    }

    private static void saveSwitchGpsLastTrack(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_gps_last_track", Boolean.toString(b));
    }

    /**
     * These store the master alert switch and its two sub-switches. This class does not link them.
     */
    private static void saveSwitchAlerts(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_alerts", Boolean.toString(b));
    }

    private static void saveSwitchAlertOnline(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_alert_online", Boolean.toString(b));
    }

    private static void saveSwitchAlertConnect(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_alert_connect", Boolean.toString(b));
    }

    /**
     * Vibration is stored independently of the master sound switch.
     */
    private static void saveSwitchVibrate(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_vibrate", Boolean.toString(b));
    }

    /**
     * Each sound event switch stores its own key. Turning the master sound switch off does not
     * change these values.
     */
    private static void saveSwitchSoundStart(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_start", Boolean.toString(b));
    }

    private static void saveSwitchSoundConnect(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_connect", Boolean.toString(b));
    }

    private static void saveSwitchSoundDisconnect(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_disconnect", Boolean.toString(b));
    }

    private static void saveSwitchSoundGps(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_gps", Boolean.toString(b));
    }

    private static void saveSwitchSoundChangeTarif(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_change_tarif", Boolean.toString(b));
    }

    private static void saveSwitchSoundChat(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_chat", Boolean.toString(b));
    }

    private static void saveSwitchSoundOnline(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_online", Boolean.toString(b));
    }

    private static void saveSwitchSoundFirst(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_first", Boolean.toString(b));
    }

    private static void saveSwitchSoundSecond(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_second", Boolean.toString(b));
    }

    private static void saveSwitchSoundRepeat(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_sound_repeat", Boolean.toString(b));
    }

    /**
     * Stores whether chat messages are shown; the fallback in toggle() is true.
     */
    private static void saveSwitchShowChatMessages(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_show_chat_messages", Boolean.toString(b));
    }

    /**
     * Stores the bottom-buttons option, read in toggle() with the fallback true.
     */
    private static void saveSwitchButtonsBottom(CompoundButton compoundButton, boolean b) {
        VarApplication.settings.putString("switch_buttons_bottom", Boolean.toString(b));
    }
}
