// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase is not served
// here): the base of MyFirebaseMessagingService, with the two callbacks it overrides. Nothing
// delivers pushes; a test may call the callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
