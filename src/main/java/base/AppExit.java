package base;

import android.os.Process;

/**
 * Ends the app when the driver leaves it (ActivityMain.exitApp, after finishApp has stopped the
 * service and the screens).
 */
public class AppExit {

    /**
     * With killProcess the app's process is ended, which also closes its open databases.
     */
    public static void closeAll(boolean killProcess) {
        // Without killProcess nothing happens here, and the process keeps running.
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
