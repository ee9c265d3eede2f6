/*
 * Stand-in for Firebase Cloud Messaging (not served by any registry here): this device has one token,
 * and a push sent to that token is handed to the app's registered messaging service.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /**
     * Sends a data message to a token, as the messaging server would. Only this device's token reaches
     * anything; the message is handed to the service that declares com.google.firebase.MESSAGING_EVENT.
     * Returns whether it was delivered.
     */
    public static boolean send(String to, Map<String, String> data) {
        Application app = ActivityThread.currentApplication();
        if (app == null || !INSTANCE.token.equals(to)) return false;
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(event, 0)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance();
                    service.deliver(app, new RemoteMessage(data));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            return true;
        }
        return false;
    }
}
