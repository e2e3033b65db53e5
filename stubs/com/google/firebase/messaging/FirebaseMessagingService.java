// Stand-in for the Firebase Cloud Messaging service base class: an Android service that receives
// pushed messages through onMessageReceived. Nothing pushes here; tests call it directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder here; Firebase's own service returns one.
        return null;
    }
}
