/*
 * Runs a multi-step login panel whose current step is kept in the login_step setting rather than
 * in a field, so code that writes that setting and then calls showStep moves the panel. Binding
 * wires every control, keeps begin disabled until the agreement box is ticked, and stores step 4
 * so the next showStep lands on code entry. Begin moves to step 1. A code of eight or more
 * characters clears the input, hides the keyboard, switches to step 5 and is sent through
 * DccSender. showStep redraws the views for steps 0 to 5 and animates only when the panel was not
 * already shown.
 */
package app.ui.panels;

import resources.ViewIds;
import app.dcc.DccSender;
import ui.base.BaseActivity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * LoginHolder
 * Multi-step login panel: welcome, permission explanations, driver code entry and connecting state.
 * Contains the agreement checkbox, driver code input, and navigation buttons.
 */
public class LoginHolder {

    private View rootView;
    private FrameLayout container;
    private LinearLayout welcomeLayout;
    private TextView titleText;
    private CheckBox agreeCheckBox;
    private EditText codeInput;
    public Button beginButton;
    public Button cancelButton;
    public Button submitButton;
    public Button settingsButton;
    private ImageView logoImage;
    private TextView taxiNameText;
    private TextView messageText;
    private TextView policyLink; // opens the privacy policy
    /**
     * Set by showStep and cleared by hideAnimated. It decides whether showStep plays the entry
     * animation, so moving between steps while the panel is up does not replay it.
     */
    private boolean isShown = false;

    public LoginHolder(View rootView) {
        bindViews(rootView);
    }

    // ─── BIND VIEWS ─────────────────────────────────────────────

    private void bindViews(View root) {
        this.rootView = root;

        container = (FrameLayout) root.findViewById(ViewIds.loginPanel);
        welcomeLayout = (LinearLayout) rootView.findViewById(ViewIds.loginWelcomeLayout);
        policyLink = (TextView) rootView.findViewById(ViewIds.loginPolicyLink);
        agreeCheckBox = (CheckBox) rootView.findViewById(ViewIds.loginAgreeCheckBox);
        codeInput = (EditText) rootView.findViewById(ViewIds.loginCodeInput);
        beginButton = (Button) rootView.findViewById(ViewIds.loginBeginButton);
        cancelButton = (Button) rootView.findViewById(ViewIds.loginCancelButton);
        submitButton = (Button) rootView.findViewById(ViewIds.loginSubmitButton);
        settingsButton = (Button) rootView.findViewById(ViewIds.loginSettingsButton);

        // Match the panel width to the screen width
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        container.setLayoutParams(params);

        // Title bar
        logoImage = (ImageView) root.findViewById(ViewIds.loginLogo);
        // The logo comes from getCityIconRes() and the name from taxi_name, which is empty when
        // unset. Steps 4 and 5 later overwrite this name text.
        logoImage.setBackgroundResource(VarApplication.getCityIconRes());
        taxiNameText = (TextView) root.findViewById(ViewIds.loginTaxiName);

        taxiNameText.setText(VarApplication.settings.getString("taxi_name", ""));
        messageText = (TextView) rootView.findViewById(ViewIds.loginMessage);
        titleText = (TextView) rootView.findViewById(ViewIds.loginTitle);
        container.setVisibility(View.GONE);
        // Begin starts disabled and is enabled by onAgreeChanged, so it cannot be tapped until the
        // agreement box is ticked.
        beginButton.setEnabled(false);

        // Checkbox toggles the "begin" button
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChanged(buttonView, isChecked));

        titleText.setOnClickListener((v) -> onTitleClick(v));

        // Button: begin - start login flow
        beginButton.setOnClickListener((v) -> onBeginClick(v));

        // Button: cancel
        cancelButton.setOnClickListener((v) -> onCancelClick(v));

        // Button: submit driver code
        submitButton.setOnClickListener((v) -> onSubmitClick(v));

        // Button: settings
        settingsButton.setOnClickListener((v) -> onSettingsClick(v));

        // Code input: submit the code on editor action when it is long enough
        codeInput.setOnEditorActionListener((v, actionId, event) -> onCodeEditorAction(v, actionId, event));

// Policy link
        policyLink.setOnClickListener((v) -> openPolicy());

// Start at the driver code step
        VarApplication.settings.putInt("login_step", 4);
    }

    // ─── EVENT HANDLERS ─────────────────────────────────────────

    /** Checkbox toggled — enable/disable begin button based on agree checkbox */
    private void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        // The agree setting mirrors the checkbox as 1 or 0 on every change, and the begin button's
        // enabled state follows it.
        if (isChecked) {
            VarApplication.settings.putInt("agree", 1);
            beginButton.setEnabled(true);
        } else {
            VarApplication.settings.putInt("agree", 0);
            beginButton.setEnabled(false);
        }
    }

    /** Title text tapped - hide the login panel */
    private void onTitleClick(View v) {
        hide();
    }

    /** Begin button tapped — set login_step to 1 */
    private void onBeginClick(View v) {
        // Begin hides itself with INVISIBLE, which keeps its layout space. It stores step 1 before
        // showStep, because showStep reads the step from settings; the string argument only
        // appears in the debug log line.
        beginButton.setVisibility(View.INVISIBLE);
        VarApplication.settings.putInt("login_step", 1);
        showStep("btn_begin");
    }

    /** Cancel button tapped — hide the cancel button and read the current login step */
    private void onCancelClick(View v) {
        cancelButton.setVisibility(View.INVISIBLE);
        VarApplication.settings.getInt("login_step", 0);
    }

    /** Submit button tapped — validate and send driver code to server */
    private void onSubmitClick(View v) {
        submitDriverCode();
    }

    /** Settings button tapped */
    private static void onSettingsClick(View v) {
        BaseActivity.sendFinish(VarApplication.appContext);
    }

    /** EditText editor action — submit the code when it is at least 8 characters long */
    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        // More than 7 characters are required, so "12345678" submits while "1234567" is ignored
        // here, without the message the submit button path shows. Returning true consumes the
        // action in both cases.
        if (v.getText().length() > 7) {
            submitDriverCode();
        }
        return true;
    }

    /** Policy link — open the privacy policy page */
    private static void openPolicy() {
        ActivityMain.webPanel.show("НАЗАД", "https://taxi-service.example/index/policy_driver");
    }

    // ─── KEYBOARD ────────────────────────────────────────────────

    /** Show keyboard. Posted delayed to allow panel animation to finish first */
    public void showKeyboard(EditText input) {
        VarApplication.logDebug("HolderLogin -> showKeyboard()");
        input.requestFocus();
        // Focus is requested at once, but showing the keyboard is posted 100 ms later on the
        // input's own queue.
        input.postDelayed(() -> showKeyboardNow(input), 100L);
    }

    /** Show the soft keyboard for the given input */
    private static void showKeyboardNow(EditText input) {
        InputMethodManager imm = (InputMethodManager) ActivityMain.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service, the keyboard request becomes a silent no-op.
        if (imm == null) return;
        imm.showSoftInput(input, 0);
    }

    /** Hide keyboard */
    private void hideKeyboard(EditText input) {
        VarApplication.logDebug("HolderLogin -> hideSoftKeyboard()");
        ActivityMain activity = ActivityMain.getInstance();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    // ─── SUBMIT DRIVER CODE ─────────────────────────────────────

    /**
     * Send driver code to server.
     * Codes of 7 characters or fewer are rejected with a message.
     */
    private void submitDriverCode() {
        // The length is checked here as well because the submit button reaches this method without
        // going through the editor-action check.
        if (codeInput.getText().length() > 7) {
            InputMethodManager imm = (InputMethodManager) VarApplication.appContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The code is copied into the request parameters before the input is cleared below;
            // reversing that order would send an empty code.
            List<BasicNameValuePair> params = new ArrayList<>(1);
            params.add(new BasicNameValuePair("driver_code",
                    codeInput.getText().toString()));
            codeInput.setText("");
            hideKeyboard(codeInput);
            // Show the connecting step before the request is sent
            VarApplication.settings.putInt("login_step", 5);
            showStep("beginLogin");
            // After the input is cleared and step 5 is on screen, the code goes out under the
            // action detect_server_by_driver_code with a single driver_code parameter.
            DccSender.send("detect_server_by_driver_code", params);
        } else {
            BaseActivity.sendInfoMsg(VarApplication.appContext, "Код не верный!", "");
        }
    }

    // ─── SHOW/HIDE ──────────────────────────────────────────────

    /** Hide the panel with animation */
    public void hide() {
        hideAnimated(true);
    }

    /** Hide the panel, optionally animated */
    public void hideAnimated(boolean animate) {
        // Clearing isShown makes the next showStep play its entry animation again.
        isShown = false;
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
            container.startAnimation(anim);
        }
        container.setVisibility(View.GONE);
    }

    /**
     * Show a specific login step screen.
     */
    public void showStep(String action) {
        VarApplication.logDebug
                ("!!! show " + VarApplication.settings.getString("login_step", "?") + " from " + action);

        // Both calls run on every showStep, including step changes while this panel is already
        // shown.
        ActivityMain.resetViews();
        ActivityMain.orderPanel.hide();

        // Default animation, used by the welcome step
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);

        // Read as an int with 0 as the default, so an unset login_step shows the welcome step. A
        // value outside 0 to 5 matches no case, leaves every view as it was, and still shows the
        // container with the default animation.
        int step = VarApplication.settings.getInt("login_step", 0);
        switch (step) {
            case 1:
                // Background location explanation
                logoImage.setVisibility(View.GONE);
                taxiNameText.setVisibility(View.GONE);
                beginButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
                codeInput.setVisibility(View.GONE);
                titleText.setText("Определение координат в фоне");
                messageText.setText("Для дальнейшей работы с программой, требуется разрешить "
                        + "определение координат в фоновом режиме. Приложение использует определение "
                        + "местоположения по GPS и передаёт Вашу геолокацию на сервер. "
                        + "Если Вы не согласны с этими условиями, удалите данное приложение.");
                // Steps 1 to 5 replace the default show animation with animStep; step 0 keeps
                // animShow.
                anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animStep);
                break;
            // Steps 2 and 3 use the same layout as step 1, with cancel and settings visible and no
            // code input. Only the title and message texts differ.
            case 2:
                logoImage.setVisibility(View.GONE);
                taxiNameText.setVisibility(View.GONE);
                beginButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
                codeInput.setVisibility(View.GONE);
                titleText.setText("Геоданные");
                messageText.setText("Разрешите работу с местоположением GPS и интернетом");
                anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animStep);
                break;
            case 3:
                logoImage.setVisibility(View.GONE);
                taxiNameText.setVisibility(View.GONE);
                beginButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
                codeInput.setVisibility(View.GONE);
                titleText.setText("Исходящий звонок");
                messageText.setText("Для набора номера, необходимо разрешение!");
                anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animStep);
                break;
            case 4:
                // login_step=4: authorization, code input visible and focused
                logoImage.setVisibility(View.VISIBLE);
                taxiNameText.setVisibility(View.VISIBLE);
                beginButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                // Unlike steps 1 to 3, cancel is hidden here, so the code step offers only submit
                // and settings.
                cancelButton.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
                codeInput.setVisibility(View.VISIBLE);
                taxiNameText.setText("Водитель");
                titleText.setText("Авторизация");
                // When taxi_name is unset, the message uses the literal fallback shown here,
                // whereas binding used an empty string for the name view.
                messageText.setText("Код водителя выдает администрация "
                        + VarApplication.settings.getString("taxi_name", "автопарка")
                        + ". Пожалуйста, не ставьте плохую оценку просто потому, что у Вас нет кода!");
                anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animStep);
                // The keyboard is requested only if the input accepted focus. showKeyboard then
                // asks for focus again and shows the keyboard 100 ms later.
                if (codeInput.requestFocus()) {
                    showKeyboard(codeInput);
                }
                break;
            case 5:
                // login_step=5: connecting screen
                logoImage.setVisibility(View.VISIBLE);
                taxiNameText.setVisibility(View.VISIBLE);
                beginButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
                // Step 5 hides both the code input and the submit button, leaving settings as the
                // only button.
                codeInput.setVisibility(View.GONE);
                taxiNameText.setText("Водитель");
                titleText.setText("Вход");
                messageText.setText("Соединение...");
                anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animStep);
                break;
            case 0:
                // login_step=0: show WELCOME panel
                logoImage.setVisibility(View.GONE);
                taxiNameText.setVisibility(View.GONE);
                // Only the welcome step shows the begin button and the welcome layout.
                beginButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.VISIBLE);
                codeInput.setVisibility(View.GONE);
                titleText.setText("Добро пожаловать!");
                messageText.setText("Прочитайте и примите условия конфиденциальности. "
                        + "Обратите внимание, что программа работает в фоновом режиме и передает Ваши координаты на сервер!");
                break;
        }

        container.setVisibility(View.VISIBLE);
        // The animation runs only on the first show after a hide. Later step changes just swap the
        // content while the container stays visible.
        if (!isShown) {
            container.startAnimation(anim);
            isShown = true;
        }
    }
}
