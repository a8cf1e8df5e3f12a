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

/**
 * Panel that walks through seven vehicle photos stored as 1.jpg to 7.jpg, then offers to send them
 * for checking.
 */
public class TechPhotoPanel {
    private boolean visible = false;
    private View a;
    private FrameLayout b;
    private Button c;
    private Button d;
    private Button e;
    private TextView f;
    private TextView g;
    private TextView h;
    private TextView i;
    private TextView j;
    private TextView k;
    private TextView l;
    private TextView m;

    public TechPhotoPanel(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.a = root;
        this.b = (FrameLayout) root.findViewById(ResourceIdsOne.idTechFrame);
        this.c = (Button) this.a.findViewById(ResourceIdsOne.idTechHelpButton);
        this.d = (Button) this.a.findViewById(ResourceIdsOne.idTechCaptureButton);
        this.e = (Button) this.a.findViewById(ResourceIdsOne.idTechSendButton);
        this.f = (TextView) this.a.findViewById(ResourceIdsOne.idTitleText);
        this.g = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto1Text);
        this.h = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto2Text);
        this.i = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto3Text);
        this.j = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto4Text);
        this.k = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto5Text);
        this.l = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto6Text);
        this.m = (TextView) this.a.findViewById(ResourceIdsOne.idPhoto7Text);
        // Unlike the other panels, the width is left as in the layout when no screen width has
        // been saved yet.
        if (VarApplication.settings.getInt("screen_x", 0) > 0) {
            ViewGroup.LayoutParams params = this.b.getLayoutParams();
            params.width = VarApplication.settings.getInt("screen_x", 0);
            this.b.setLayoutParams(params);
        }
        this.b.setVisibility(View.GONE);
        // The panel starts with the send button hidden and the capture button shown. refreshSteps
        // switches them once all seven photos exist.
        this.e.setVisibility(View.GONE);
        this.d.setVisibility(View.VISIBLE);
        TechPhotoPanel panel = this;
        this.c.setOnClickListener(v -> panel.onHelpClick(v));
        this.d.setOnClickListener(v -> panel.onCaptureClick(v));
        this.e.setOnClickListener(v -> panel.onSendClick(v));
    }

    private void onHelpClick(View v) {
        hidePanel();
        BaseActivity.sendTechState(VarApplication.appContext);
    }

    private void onCaptureClick(View v) {
        refreshSteps();
        // Reads tech_step as a string, while refreshSteps stores it with putInt under the same
        // key.
        String step = VarApplication.settings.getString("tech_step", "1");
        // The photo file name is the step number, for example step 3 gives "3.jpg", matching the
        // names refreshSteps checks.
        VarApplication.settings.putString("photo_name", step + ".jpg");
        VarApplication.settings.putString("photo_type", "tech");
        openCheck();
    }

    /**
     * Hides the send button at once so the request is sent a single time until the panel state is
     * refreshed.
     */
    private void onSendClick(View v) {
        NotificationService.emitTechState();
        this.e.setVisibility(View.GONE);
        this.f.setText("Запрос...");
    }

    private void openCheck() {
        ActivityMain.getInstance().requestCameraPermission();
    }

    public void deletePhotos() {
        // Photos live under files/elletra/c<car_id>/<tech_id>/. Missing ids fall back to "0" in
        // the path.
        String basePath = VarApplication.appContext.getFilesDir().getAbsolutePath() + "/elletra/";
        String subPath = "c" + VarApplication.settings.getString("car_id", "0") + "/" + VarApplication.settings.getString("tech_id", "0") + "/";
        File path1 = new File(basePath + subPath + "1.jpg");
        File path2 = new File(basePath + subPath + "2.jpg");
        File path3 = new File(basePath + subPath + "3.jpg");
        File path4 = new File(basePath + subPath + "4.jpg");
        File path5 = new File(basePath + subPath + "5.jpg");
        File path6 = new File(basePath + subPath + "6.jpg");
        File path7 = new File(basePath + subPath + "7.jpg");
        File pathDir = new File(basePath + subPath);
        if (path1.exists()) path1.delete();
        if (path2.exists()) path2.delete();
        if (path3.exists()) path3.delete();
        if (path4.exists()) path4.delete();
        if (path5.exists()) path5.delete();
        if (path6.exists()) path6.delete();
        if (path7.exists()) path7.delete();
        // The directory is deleted last because File.delete only removes an empty directory, so
        // any extra file keeps it in place.
        if (pathDir.exists()) pathDir.delete();
        hidePanel();
    }

    /**
     * Derives the current step from the files on disk, activates that step's label and enables the
     * labels of all earlier steps.
     */
    public void refreshSteps() {
        String basePath = VarApplication.appContext.getFilesDir().getAbsolutePath() + "/elletra/";
        String subPath = "c" + VarApplication.settings.getString("car_id", "0") + "/" + VarApplication.settings.getString("tech_id", "0") + "/";
        // the next step follows the highest-numbered photo already taken; 8 means all are done
        int nextPhoco = 1;
        // Each check overwrites the last, so a gap does not lower the step. With only 1.jpg and
        // 3.jpg present the step is 4.
        if (new File(basePath + subPath + "1.jpg").exists()) nextPhoco = 2;
        if (new File(basePath + subPath + "2.jpg").exists()) nextPhoco = 3;
        if (new File(basePath + subPath + "3.jpg").exists()) nextPhoco = 4;
        if (new File(basePath + subPath + "4.jpg").exists()) nextPhoco = 5;
        if (new File(basePath + subPath + "5.jpg").exists()) nextPhoco = 6;
        if (new File(basePath + subPath + "6.jpg").exists()) nextPhoco = 7;
        if (new File(basePath + subPath + "7.jpg").exists()) nextPhoco = 8;
        VarApplication.settings.putInt("tech_step", nextPhoco);
        // All labels are cleared first so a step that went backward after deletePhotos shows no
        // stale state.
        this.g.setActivated(false);
        this.h.setActivated(false);
        this.i.setActivated(false);
        this.j.setActivated(false);
        this.k.setActivated(false);
        this.l.setActivated(false);
        this.m.setActivated(false);
        this.g.setEnabled(false);
        this.h.setEnabled(false);
        this.i.setEnabled(false);
        this.j.setEnabled(false);
        this.k.setEnabled(false);
        this.l.setEnabled(false);
        this.m.setEnabled(false);
        this.d.setVisibility(View.VISIBLE);
        this.e.setVisibility(View.GONE);
        String title = "";
        switch (nextPhoco) {
            case 1:
                this.g.setEnabled(true);
                this.g.setActivated(true);
                title = "1. Фото спереди";
                break;
            case 2:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.h.setActivated(true);
                title = "2. Фото слева";
                break;
            case 3:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.i.setEnabled(true);
                this.i.setActivated(true);
                title = "3. Фото сзади";
                break;
            case 4:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.i.setEnabled(true);
                this.j.setEnabled(true);
                this.j.setActivated(true);
                title = "4. Фото справа";
                break;
            case 5:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.i.setEnabled(true);
                this.j.setEnabled(true);
                this.k.setEnabled(true);
                this.k.setActivated(true);
                title = "5. Фото багажника";
                break;
            case 6:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.i.setEnabled(true);
                this.j.setEnabled(true);
                this.k.setEnabled(true);
                this.l.setEnabled(true);
                this.l.setActivated(true);
                title = "6. Фото пассажирского кресла";
                break;
            case 7:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.i.setEnabled(true);
                this.j.setEnabled(true);
                this.k.setEnabled(true);
                this.l.setEnabled(true);
                this.m.setEnabled(true);
                this.m.setActivated(true);
                title = "7. Фото салона сзади";
                break;
            case 8:
                this.g.setEnabled(true);
                this.h.setEnabled(true);
                this.i.setEnabled(true);
                this.j.setEnabled(true);
                this.k.setEnabled(true);
                this.l.setEnabled(true);
                this.m.setEnabled(true);
                // At step 8 capture is replaced by send, and no label is activated.
                this.e.setVisibility(View.VISIBLE);
                this.d.setVisibility(View.GONE);
                title = "Все готово к проверке";
                break;
        }
        this.f.setText(title);
        // The title is also saved so other screens can show the current photo step.
        VarApplication.settings.putString("photo_title", title);
    }

    public void hidePanel() {
        hide(true);
    }

    public void hide(boolean animated) {
        this.visible = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.b.startAnimation(anim);
        }
        this.b.setVisibility(View.GONE);
    }

    /**
     * Opening always recomputes the steps, so photos taken while the panel was closed are
     * reflected.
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
        this.b.setVisibility(View.VISIBLE);
        this.b.startAnimation(anim);
    }
}
