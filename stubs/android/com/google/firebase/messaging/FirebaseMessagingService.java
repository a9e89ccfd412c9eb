// Stand-in for Firebase Cloud Messaging's service base class, which the registry here does not serve:
// only the callbacks the SDK overrides. Nothing calls them but the host (or a test) handing in a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
