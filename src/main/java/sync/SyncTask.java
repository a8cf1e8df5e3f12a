package sync;

import android.os.AsyncTask;

import app.model.OrderInfo;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import java.util.List;

/**
 * Run on every successful connect: sends the tracks still waiting for upload at once, the same
 * batch the main screen's 16-second tick resends, so they do not wait for the next tick.
 */
public class SyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // A raw List: each element is cast to OrderInfo, so any other type throws
        // ClassCastException.
        List unsent = VarApplication.orderDataSource.getUnsentBatch();
        for (int i = 0; i < unsent.size(); i++) {
            // Tracks go in list order, one after another on this background thread.
            NotificationService.sendTrackToServer((OrderInfo) unsent.get(i));
        }
        return null;
    }
}
