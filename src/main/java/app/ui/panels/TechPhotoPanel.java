/*
 * Walks the driver through seven vehicle photos for a tech check, stored as files 1.jpg to 7.jpg
 * in a folder per car_id and tech_id. refreshSteps works out the current step from which of those
 * files exist, marks the step labels, sets the title and shows either the capture button or the
 * send button. The capture button recomputes the step, stores the photo name and type in settings
 * and asks ActivityMain for camera permission. The send button calls
 * NotificationService.emitTechState, and deletePhotos removes the files and closes the panel. The
 * settings keys car_id, tech_id, tech_step and photo_title are shared with other code.
 */
package app.ui.panels;

import ui.base.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.File;

public class TechPhotoPanel {
    private boolean visible = false;
    private View rootView;
    private FrameLayout frame;
    private Button helpButton;
    private Button captureButton;
    private Button sendButton;
    private TextView titleText;
    private TextView photo1Text;
    private TextView photo2Text;
    private TextView photo3Text;
    private TextView photo4Text;
    private TextView photo5Text;
    private TextView photo6Text;
    private TextView photo7Text;

    public TechPhotoPanel(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.frame = (FrameLayout) root.findViewById(ResourceIdsOne.idTechFrame);
        this.helpButton = (Button) this.rootView.findViewById(ResourceIdsOne.idTechHelpButton);
        this.captureButton = (Button) this.rootView.findViewById(ResourceIdsOne.idTechCaptureButton);
        this.sendButton = (Button) this.rootView.findViewById(ResourceIdsOne.idTechSendButton);
        this.titleText = (TextView) this.rootView.findViewById(ResourceIdsOne.idTitleText);
        this.photo1Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto1Text);
        this.photo2Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto2Text);
        this.photo3Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto3Text);
        this.photo4Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto4Text);
        this.photo5Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto5Text);
        this.photo6Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto6Text);
        this.photo7Text = (TextView) this.rootView.findViewById(ResourceIdsOne.idPhoto7Text);
        // Unlike the other panels, this one overrides the width only when screen_x is positive;
        // otherwise the layout keeps its own width.
        if (VarApplication.settings.getInt("screen_x", 0) > 0) {
            ViewGroup.LayoutParams params = this.frame.getLayoutParams();
            params.width = VarApplication.settings.getInt("screen_x", 0);
            this.frame.setLayoutParams(params);
        }
        // Starts hidden, with capture offered and send withheld; refreshSteps sets the real button
        // state when the panel opens.
        this.frame.setVisibility(View.GONE);
        this.sendButton.setVisibility(View.GONE);
        this.captureButton.setVisibility(View.VISIBLE);
        TechPhotoPanel panel = this;
        this.helpButton.setOnClickListener(v -> panel.onHelpClick(v));
        this.captureButton.setOnClickListener(v -> panel.onCaptureClick(v));
        this.sendButton.setOnClickListener(v -> panel.onSendClick(v));
    }

    /**
     * Closes the panel with animation before handing off to BaseActivity.sendTechState.
     */
    private void onHelpClick(View v) {
        hidePanel();
        BaseActivity.sendTechState(VarApplication.appContext);
    }

    private void onCaptureClick(View v) {
        // Recomputes tech_step from the files on disk before it is read, so the stored photo name
        // follows the current step.
        refreshSteps();
        String step = VarApplication.settings.getString("tech_step", "1");
        VarApplication.settings.putString("photo_name", step + ".jpg");
        VarApplication.settings.putString("photo_type", "tech");
        openCheck();
    }

    private void onSendClick(View v) {
        // The send button stays hidden and the waiting title stays until the next refreshSteps
        // call restores them.
        NotificationService.emitTechState();
        this.sendButton.setVisibility(View.GONE);
        this.titleText.setText("Запрос...");
    }

    private void openCheck() {
        // This method does nothing beyond the permission request.
        ActivityMain.getInstance().requestCameraPermission();
    }

    public void deletePhotos() {
        // Photos live under files/elletra/c<car_id>/<tech_id>/. Missing ids fall back to "0" in
        // the path.
        String basePath = VarApplication.appContext.getFilesDir().getAbsolutePath() + "/elletra/";
        // Must build the same path as refreshSteps, or the step count and the deletions would look
        // at different folders.
        String subPath = "c" + VarApplication.settings.getString("car_id", "0") + "/" + VarApplication.settings.getString("tech_id", "0") + "/";
        File path1 = new File(basePath + subPath + "1.jpg");
        File path2 = new File(basePath + subPath + "2.jpg");
        File path3 = new File(basePath + subPath + "3.jpg");
        File path4 = new File(basePath + subPath + "4.jpg");
        File path5 = new File(basePath + subPath + "5.jpg");
        File path6 = new File(basePath + subPath + "6.jpg");
        File path7 = new File(basePath + subPath + "7.jpg");
        File pathDir = new File(basePath + subPath);
        // Each delete result is ignored. A file that cannot be removed stays and counts again as a
        // taken step.
        if (path1.exists()) path1.delete();
        if (path2.exists()) path2.delete();
        if (path3.exists()) path3.delete();
        if (path4.exists()) path4.delete();
        if (path5.exists()) path5.delete();
        if (path6.exists()) path6.delete();
        if (path7.exists()) path7.delete();
        // File.delete removes a directory only when it is empty, so any other file left inside
        // keeps the folder.
        if (pathDir.exists()) pathDir.delete();
        hidePanel();
    }

    public void refreshSteps() {
        String basePath = VarApplication.appContext.getFilesDir().getAbsolutePath() + "/elletra/";
        String subPath = "c" + VarApplication.settings.getString("car_id", "0") + "/" + VarApplication.settings.getString("tech_id", "0") + "/";
        // the next step follows the highest-numbered photo already taken; 8 means all are done
        int nextPhoto = 1;
        // The checks run in order and each overwrites nextPhoto, so gaps are not filled: with only
        // 1.jpg and 3.jpg present, the result is 4, not 2.
        if (new File(basePath + subPath + "1.jpg").exists()) nextPhoto = 2;
        if (new File(basePath + subPath + "2.jpg").exists()) nextPhoto = 3;
        if (new File(basePath + subPath + "3.jpg").exists()) nextPhoto = 4;
        if (new File(basePath + subPath + "4.jpg").exists()) nextPhoto = 5;
        if (new File(basePath + subPath + "5.jpg").exists()) nextPhoto = 6;
        if (new File(basePath + subPath + "6.jpg").exists()) nextPhoto = 7;
        if (new File(basePath + subPath + "7.jpg").exists()) nextPhoto = 8;
        // Stored as an int under tech_step.
        VarApplication.settings.putInt("tech_step", nextPhoto);
        // All labels are cleared first so that a label lit for an earlier step does not stay lit.
        this.photo1Text.setActivated(false);
        this.photo2Text.setActivated(false);
        this.photo3Text.setActivated(false);
        this.photo4Text.setActivated(false);
        this.photo5Text.setActivated(false);
        this.photo6Text.setActivated(false);
        this.photo7Text.setActivated(false);
        this.photo1Text.setEnabled(false);
        this.photo2Text.setEnabled(false);
        this.photo3Text.setEnabled(false);
        this.photo4Text.setEnabled(false);
        this.photo5Text.setEnabled(false);
        this.photo6Text.setEnabled(false);
        this.photo7Text.setEnabled(false);
        // These are the defaults for steps 1 to 7; only case 8 swaps to the send button.
        this.captureButton.setVisibility(View.VISIBLE);
        this.sendButton.setVisibility(View.GONE);
        String title = "";
        // For step n up to 7, labels 1 to n are enabled and label n is activated as the current
        // shot. At 8, all seven labels are enabled, none is activated and the title says
        // everything is ready.
        switch (nextPhoto) {
            case 1:
                this.photo1Text.setEnabled(true);
                this.photo1Text.setActivated(true);
                title = "1. Фото спереди";
                break;
            case 2:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo2Text.setActivated(true);
                title = "2. Фото слева";
                break;
            case 3:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo3Text.setEnabled(true);
                this.photo3Text.setActivated(true);
                title = "3. Фото сзади";
                break;
            case 4:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo3Text.setEnabled(true);
                this.photo4Text.setEnabled(true);
                this.photo4Text.setActivated(true);
                title = "4. Фото справа";
                break;
            case 5:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo3Text.setEnabled(true);
                this.photo4Text.setEnabled(true);
                this.photo5Text.setEnabled(true);
                this.photo5Text.setActivated(true);
                title = "5. Фото багажника";
                break;
            case 6:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo3Text.setEnabled(true);
                this.photo4Text.setEnabled(true);
                this.photo5Text.setEnabled(true);
                this.photo6Text.setEnabled(true);
                this.photo6Text.setActivated(true);
                title = "6. Фото пассажирского кресла";
                break;
            case 7:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo3Text.setEnabled(true);
                this.photo4Text.setEnabled(true);
                this.photo5Text.setEnabled(true);
                this.photo6Text.setEnabled(true);
                this.photo7Text.setEnabled(true);
                this.photo7Text.setActivated(true);
                title = "7. Фото салона сзади";
                break;
            case 8:
                this.photo1Text.setEnabled(true);
                this.photo2Text.setEnabled(true);
                this.photo3Text.setEnabled(true);
                this.photo4Text.setEnabled(true);
                this.photo5Text.setEnabled(true);
                this.photo6Text.setEnabled(true);
                this.photo7Text.setEnabled(true);
                this.sendButton.setVisibility(View.VISIBLE);
                this.captureButton.setVisibility(View.GONE);
                title = "Все готово к проверке";
                break;
        }
        // The title is shown and also saved under photo_title in settings.
        this.titleText.setText(title);
        VarApplication.settings.putString("photo_title", title);
    }

    /**
     * Closes with animation; used by the help button and by deletePhotos.
     */
    public void hidePanel() {
        hide(true);
    }

    public void hide(boolean animated) {
        this.visible = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.frame.startAnimation(anim);
        }
        this.frame.setVisibility(View.GONE);
    }

    /**
     * Each opening re-runs refreshSteps, so the labels and buttons match the files on disk at that
     * moment.
     */
    public void toggle() {
        if (this.visible) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.visible = true;
        refreshSteps();
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.frame.setVisibility(View.VISIBLE);
        this.frame.startAnimation(anim);
    }
}
