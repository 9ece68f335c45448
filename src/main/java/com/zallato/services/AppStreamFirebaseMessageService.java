/*
 * Receives Firebase Cloud Messaging callbacks for the app. Data payloads with mode "overlay" hand
 * a JSON screen to the UI builder of the current activity. Notification payloads become a system
 * notification that opens WelcomeActivity and carries the data's "context" value. New tokens are
 * written to the app preferences under "FirebaseToken", the same key getFirebaseToken reads and,
 * when empty, fills asynchronously.
 */
package com.zallato.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zallato.activities.DynamicActivity;
import com.zallato.activities.WelcomeActivity;
import com.zallato.appstream.vivlos.debugStaging.R;
import com.zallato.core.AppStreamApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStreamFirebaseMessageService extends FirebaseMessagingService {

    private boolean showToast = false;
    /**
     * Fetched lazily on the first notification and reused afterwards.
     */
    private NotificationManager notificationManager = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("FirebaseMsgService", "From: " + remoteMessage.getFrom());

        // An empty data map skips the overlay path; a message carrying both data and a
        // notification runs both branches, overlay first.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMsgService", "Message Data Payload: " + remoteMessage.getData());
            handleOverlayPayload(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The data map is passed along even when empty, so the "context" extra is simply
            // absent then.
            showNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d("FirebaseMsgService", "onNewToken token received");
        // apply writes asynchronously; a read right after may still see the previous value.
        AppStreamApp.getPreferences().edit()
                .putString("FirebaseToken", token)
                .apply();
    }

    // Pushes an overlay screen from the data payload to the current activity.
    private void handleOverlayPayload(Map<String, String> data) {
        // With no current activity the overlay payload is dropped rather than queued.
        if (AppStreamApp.getCurrentActivity() == null) {
            return;
        }

        DynamicActivity activity = AppStreamApp.getCurrentActivity();

        // The match ignores case, so "Overlay" or "OVERLAY" also select this branch; a missing
        // mode key skips it.
        if (data.get("mode") != null
                && data.get("mode").equalsIgnoreCase("overlay")) {
            String payload = data.get("screen");
            try {
                JSONObject screen = new JSONObject(payload);

                System.out.println("Updating UI with new payload");

                // loadScreen runs before renderScreen, with the same parsed object passed to both.
                activity.uiBuilder.loadScreen(screen);

                activity.uiBuilder.renderScreen(screen);
            } catch (JSONException e) {
                // A malformed "screen" string fails in the JSONObject constructor, before either
                // UI call, and is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached token or null; when null, the fetch below completes later and only fills
     * preferences for a future call, not this return value.
     */
    public static String getFirebaseToken(final Context context) {
        String token = AppStreamApp.getPreferences().getString("FirebaseToken", null);

        if (token == null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed task stores nothing, so the next call with no cached token
                            // starts another fetch.
                            if (task.isSuccessful()) {
                                AppStreamApp.getPreferences().edit()
                                        .putString("FirebaseToken", task.getResult().getToken())
                                        .apply();
                            }
                        }
                    });
        }

        return token;
    }

    private void showNotification(final RemoteMessage.Notification messageBody, Map<String, String> messageData) {
        if (showToast) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             Toast.makeText(getApplicationContext(), messageBody.getBody(), Toast.LENGTH_LONG).show();
                                                         }
                                                     }
            );
        }

        String CHANNEL_ID = "10001";

        // The cast keeps only the low 32 bits of the millisecond clock, giving each notification
        // its own id in most cases.
        int notificationId = (int) System.currentTimeMillis();
        long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};

        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Construct the new notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // Runs only on Android O and later and only while no channel with this id exists; once
            // created, the system keeps the channel's settings and ignores changes made here.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "General", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel
            mChannel.setDescription("Brightmoor Channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

        Intent resultIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
        // An existing WelcomeActivity on the back stack is brought forward and receives the intent
        // instead of a new instance being stacked.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (messageData.get("context") != null) {
            resultIntent.putExtra("context", messageData.get("context"));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent, so each
        // notification overwrites the extras that earlier notifications will deliver.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle(messageBody.getTitle());
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentText(messageBody.getBody());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);
        builder.setTicker(messageBody.getBody());
        // Vibration and priority on the builder govern devices below Android O, where channel
        // settings do not apply.
        builder.setVibrate(vibrationPattern);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setColor(getResources().getColor(com.zallato.appstream.vivlos.debugStaging.R.color.appstream_notification_color));

        Notification mNotification = builder.build();

        // Issue the notification
        notificationManager.notify(notificationId, mNotification);

    }
}
