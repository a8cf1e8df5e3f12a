// Stand-in for the device: the part Android plays around the app under Robolectric (see below).
package stubs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part around the app under Robolectric, for the start program and the tests:
 * starts the stand-in dispatch and detect servers on localhost and points the app's settings at
 * them, launches ActivityMain, starts the services the app asks Android to start, plays the
 * app's sounds, and lets the main looper and the app's background threads run.
 */
public final class Device {

    public final DispatchServer dispatch;
    public final DetectServer detect;
    public ActivityController<ActivityMain> activity;
    public ServiceController<NotificationService> service;

    /** Starts the stand-ins; the app's Application is already created by Robolectric. */
    public Device() throws Exception {
        // A new process starts unconnected; an earlier test in this JVM may have left the flag set.
        VarApplication.socketConnected = 0;
        // Nor has it been told to finish: an earlier test's exit may have cleared the running flag.
        VarApplication.running = true;
        // Nor a tariff chosen: the first one the server sends becomes the default (DccApi).
        VarApplication.activeTariff = null;
        // Nor a zone entered: a zone with the same row id as an earlier test's would not count as entered.
        VarApplication.lastZone = null;
        // Nor has it a sound playing or queued, or speech waiting for one.
        VarApplication.mediaPlayer = null;
        for (String queue : new String[] {"soundQueue", "soundLoopQueue", "speechQueue"}) ReflectionHelpers.<List<?>>getStaticField(VarApplication.class, queue).clear();
        registerSounds();
        dispatch = new DispatchServer("key").start();
        detect = new DetectServer(VarApplication.apiKey).start();
        VarApplication.apiHost = detect.host();
        VarApplication.settings.setString("host", "localhost");
        VarApplication.settings.setString("port", String.valueOf(dispatch.port()));
        VarApplication.settings.setString("udp_port", String.valueOf(dispatch.port()));
        VarApplication.settings.setString("key", "key");
        // A device names its networks; Robolectric's default ones have no type name.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /**
     * The device plays the app's raw sounds: each becomes media of its file's length for the player
     * that MediaPlayer.create(context, id) makes (data source android.resource://package/id).
     */
    public static void registerSounds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Field sound : R.raw.class.getFields()) {
            int id = sound.getInt(null);
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(context.getResources().openRawResource(id)))) {
                int millis = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
        }
    }

    /** The settings of a driver who has signed in before (client key from the dispatch server). */
    public Device signedIn(String clientKey) {
        VarApplication.settings.setString("registered", "1");
        VarApplication.settings.setString("authorized", "1");
        VarApplication.settings.setString("client_key", clientKey);
        return this;
    }

    /** Launches ActivityMain as the launcher does, then runs what it started. */
    public ActivityMain launch() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup();
        idle(500);
        return activity.get();
    }

    /** Runs the main looper for about the given time, starting any service the app asked for. */
    public void idle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 100) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && service == null) {
                service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Closes the activity and the service, then the stand-ins. */
    public void stop() throws Exception {
        if (activity != null) activity.pause().stop().destroy();
        if (service != null) service.destroy();
        // The app's process ends here: the main screen's once-a-second tick ends with it.
        if (VarApplication.timer != null) VarApplication.timer.cancel();
        VarApplication.timer = null;
        dispatch.stop();
        detect.stop();
    }
}
