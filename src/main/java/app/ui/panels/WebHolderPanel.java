/*
 * Shows a web page with a title in a full-width frame that starts hidden. show sets the title,
 * loads the URL and opens the frame, or closes it if it is already open. The close button and
 * close() hide it with animation. Hiding an open panel while the authorized setting is 0 returns
 * to the login flow through ActivityMain.loginFlow.showStep.
 */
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
 * Panel that shows a titled web page.
 */
public class WebHolderPanel {
    private View rootView;
    private FrameLayout panel;
    private LinearLayout closeButton;
    private TextView titleText;
    private WebView webView;
    private boolean shown = false;

    public WebHolderPanel(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.panel = (FrameLayout) root.findViewById(ResourceIdsOne.idWebFrame);
        ViewGroup.LayoutParams params = this.panel.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.panel.setLayoutParams(params);
        this.closeButton = (LinearLayout) this.rootView.findViewById(ResourceIdsOne.idCloseButton);
        this.titleText = (TextView) this.rootView.findViewById(ResourceIdsOne.idWebTitle);
        this.webView = (WebView) this.rootView.findViewById(ResourceIdsOne.idWebView);
        this.panel.setVisibility(View.GONE);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
    }

    public void close() {
        hide(true);
    }

    public void hide(boolean animated) {
        // The login step runs only when the panel was actually open, so hiding an already closed
        // panel never calls it.
        if (this.shown) {
            this.shown = false;
            // A missing authorized setting reads as 0 and counts as not authorized.
            if (VarApplication.settings.getInt("authorized", 0) == 0) {
                ActivityMain.loginFlow.showStep("HolderWeb hide");
            }
        }
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.panel.startAnimation(anim);
        }
        this.panel.setVisibility(View.GONE);
    }

    public void show(String title, String url) {
        // When the panel is already open, this call only closes it without animation; the new
        // title and URL are ignored.
        if (this.shown) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.shown = true;
        this.titleText.setText(title);
        // The page starts loading before the frame becomes visible.
        this.webView.loadUrl(url);
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.panel.setVisibility(View.VISIBLE);
        this.panel.startAnimation(anim);
    }
}
