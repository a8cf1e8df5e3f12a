/*
 * Shows a short toast on each broadcast it receives, using the status text from NetworkStatus, or
 * a fixed fallback message when that text is empty.
 */
package elletra.taxidriver.network;

import app.dcc.NetworkStatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String status = NetworkStatus.getNetworkStatus(context);
        // An empty status selects the fixed text; any other status string is shown unchanged for
        // LENGTH_SHORT.
        Toast.makeText(context, status.isEmpty() ? "\u041d\u0435\u0442 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u043e\u043c!" : status, Toast.LENGTH_SHORT).show();
    }
}
