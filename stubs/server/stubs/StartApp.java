// Host program for a run of the app on this machine (not a test): starts the stand-in dispatch
// and detect servers on localhost (Device), lets Robolectric build the Application and launch
// ActivityMain as Android would (and the service when the app starts it), idles the main looper
// for a while, writes target/screen.png of the main screen and prints what it saw.
// Run: mvn -B test -Dtest=stubs.StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import elletra.taxidriver.viewer.ActivityMain;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        try {
            System.out.println("stand-ins: dispatch on localhost:" + device.dispatch.port() + ", detect on " + device.detect.host());
            ActivityMain activity = device.launch();
            device.idle(3000);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen shown: " + activity.getClass().getSimpleName() + " " + screen.getWidth() + "x" + screen.getHeight() + " -> target/screen.png");
            System.out.println("login panel: " + (activity.findViewById(ViewIds.loginPanel).isShown()
                    ? "shown, " + ((TextView) activity.findViewById(ViewIds.loginTitle)).getText() : "not shown"));
            System.out.println("service started: " + (device.service != null));
            System.out.println("detect calls: " + device.detect.calls());
            System.out.println("dispatch calls: " + device.dispatch.calls());
            System.out.println("socket drivers: " + device.dispatch.driverCount() + ", events: " + device.dispatch.events());
        } finally {
            device.stop();
        }
    }
}
