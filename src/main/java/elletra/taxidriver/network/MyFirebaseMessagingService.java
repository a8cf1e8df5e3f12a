/*
 * Receives Firebase Cloud Messaging callbacks and only writes them to the debug log. A new token
 * is logged and then passed to sendRegistrationToServer. For an incoming message, the sender, any
 * data payload and any notification body are logged; each part is checked separately, so a message
 * carrying both payloads produces both lines.
 */
package elletra.taxidriver.network;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import elletra.taxidriver.main.VarApplication;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private void logTaskDone() {
        VarApplication.logDebug("Short lived task is done.");
    }

    @Override
    public void onNewToken(String token) {
        VarApplication.logDebug("Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        VarApplication.logDebug("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            VarApplication.logDebug("Message data payload: " + remoteMessage.getData());
            // Runs only for a non-empty data payload, right after that payload is logged.
            logTaskDone();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            VarApplication.logDebug("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    // Intentionally does nothing.
    private void sendRegistrationToServer(String token) {
    }
}
