/* Stand-in for Firebase Cloud Messaging: the service base class that receives data messages. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void deliver(Context context, RemoteMessage message) {
        attachBaseContext(context);
        onCreate();
        onMessageReceived(message);
    }
}
