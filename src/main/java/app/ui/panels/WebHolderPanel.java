package app.ui.panels;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

/**
 * Panel that shows a titled web page. Field f records whether the panel is open.
 */
public class WebHolderPanel {
    private View a;
    private FrameLayout b;
    private LinearLayout c;
    private TextView d;
    private WebView e;
    private boolean f = false;

    public WebHolderPanel(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.a = root;
        this.b = (FrameLayout) root.findViewById(ResourceIdsOne.idWebFrame);
        ViewGroup.LayoutParams params = this.b.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.b.setLayoutParams(params);
        this.c = (LinearLayout) this.a.findViewById(ResourceIdsOne.idCloseButton);
        this.d = (TextView) this.a.findViewById(ResourceIdsOne.idWebTitle);
        this.e = (WebView) this.a.findViewById(ResourceIdsOne.idWebView);
        this.b.setVisibility(View.GONE);
        this.c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
    }

    public void close() {
        hide(true);
    }

    public void hide(boolean animated) {
        // An open-to-closed change is logged to the login flow only while the driver is not
        // authorized.
        if (this.f) {
            this.f = false;
            if (VarApplication.settings.getInt("authorized", 0) == 0) {
                ActivityMain.loginFlow.showStep("HolderWeb hide");
            }
        }
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.b.startAnimation(anim);
        }
        this.b.setVisibility(View.GONE);
    }

    /**
     * Calling show while open closes the panel instead, ignoring the new title and url.
     */
    public void showHint(String title, String url) {
        if (this.f) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.f = true;
        this.d.setText(title);
        this.e.loadUrl(url);
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.b.setVisibility(View.VISIBLE);
        this.b.startAnimation(anim);
    }
}
