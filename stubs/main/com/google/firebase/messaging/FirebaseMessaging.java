// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase is not served here):
// the token request ActivityMain.registerPushToken makes. No network: the token is made on the
// device, once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        // Already done; a local UUID, not an FCM token.
        return Tasks.forResult(token);
    }
}
