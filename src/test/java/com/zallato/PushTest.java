/*
 * Runs the messaging service on an Intent shaped like a delivered push message, so its extras are
 * handled as for a real message. An "Overlay" mode with a screen replaces the screen on show.
 * Notification extras post a notification whose tap opens the screen named by "context". A
 * NEW_TOKEN message stores the token in preferences, and the next request then carries it.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zallato.activities.DynamicActivity;
import com.zallato.activities.WelcomeActivity;
import com.zallato.appstream.vivlos.debugStaging.R;
import com.zallato.core.AppStreamApp;
import com.zallato.services.AppStreamFirebaseMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages as the host delivers them: overlays, notifications and a new token. */
public class PushTest extends AppTest {

    private static void deliver(Intent message) {
        // The service is created and then given one start command with flags 0 and start id 1.
        Robolectric.buildService(AppStreamFirebaseMessageService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void overlayMessageReplacesTheScreenOnShow() throws Exception {
        DynamicActivity activity = launchOn("/first", screen(node("TextView", "first", "text", "First")));
        Intent message = new Intent();
        message.putExtra("mode", "Overlay");
        message.putExtra("screen", withChildren(node("screen", "o", "title", "Overlay"),
                withChildren(node("ConstraintLayout", "layout"), node("TextView", "news", "text", "News"))));
        deliver(message);
        idleUntil(() -> view(activity, "news") != null);

        assertEquals("News", ((TextView) view(activity, "news")).getText().toString());
        // The overlay removes the old screen's views and takes the action bar title from the new
        // screen's title attribute.
        assertEquals(null, view(activity, "first"));
        assertEquals("Overlay", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void notificationTapOpensTheScreenItNames() throws Exception {
        DynamicActivity activity = launchOn("/first", screen(node("TextView", "first", "text", "First")));
        answers.put("/offer", screen(node("TextView", "offer", "text", "Offer")));
        Intent message = new Intent();
        message.putExtra("notification.title", "Sale");
        message.putExtra("notification.body", "Half price");
        message.putExtra("context", base + "/offer");
        deliver(message);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits for the manager to hold
        // one.
        idleUntil(() -> shadowOf(manager).size() > 0);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("10001", notification.getChannelId());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(activity.getColor(R.color.appstream_notification_color), notification.color);
        // The overlay step is skipped: the screen on show stays.
        assertEquals("First", ((TextView) view(activity, "first")).getText().toString());

        // The tap intent is read from the notification's PendingIntent and targets
        // WelcomeActivity. Launching it opens /offer, whose answer was stored earlier.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        DynamicActivity opened = launch(tap);
        assertEquals("Offer", ((TextView) view(opened, "offer")).getText().toString());
    }

    @Test
    public void newTokenIsSentWithTheNextRequest() throws Exception {
        // The NEW_TOKEN action, with the token in the "token" extra, is what sends the service
        // down the token path.
        Intent newToken = new Intent(FirebaseMessagingService.NEW_TOKEN);
        newToken.putExtra("token", "token-42");
        deliver(newToken);
        // The token must be stored before launch, so the launch's own request carries it.
        idleUntil(() -> AppStreamApp.getPreferences().contains("FirebaseToken"));
        launchOn("/first", screen());

        // The token arrives on the most recent request as the X-FBT header.
        assertEquals("token-42", received.get(received.size() - 1).headers.getFirst("X-FBT"));
    }
}
