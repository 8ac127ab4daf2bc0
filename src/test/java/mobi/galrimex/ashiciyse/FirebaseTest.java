/*
 * Checks the app's Firebase side under Robolectric: storing the messaging token for a signed-in
 * user, turning push broadcasts into notifications that open home, and the nodes that
 * DatabaseSingleton refers to. Pushes go in as broadcasts with the messaging receive action and
 * are read back through the shadow NotificationManager, and the database is read back through
 * Host.read. Signing out after each test keeps a user set in one test from changing what another
 * test stores.
 */
package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.galrimex.ashiciyse.firebase.AppFirebaseInstanceIdService;
import mobi.galrimex.ashiciyse.firebase.DatabaseSingleton;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().setCurrentUser(null);
    }

    @Test
    public void refreshedTokenIsStoredOnlyForASignedInUser() {
        // A snapshot of the whole users node, rather than one key, proves that a refresh with
        // nobody signed in writes nothing anywhere under it.
        Object usersBefore = Host.read("users", Object.class);
        refreshToken();
        assertEquals(usersBefore, Host.read("users", Object.class));

        FirebaseAuth.getInstance().setCurrentUser("tokenUser");
        refreshToken();
        // The stored value must equal the token the instance ID gives now, at
        // users/<uid>/fcmToken.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Host.read("users/tokenUser/fcmToken", String.class));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensHomeWithItsText() {
        Notification notification = receivePush("New session out");

        assertEquals("Self Esteem", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New session out", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_av_play_circle_fill, notification.getSmallIcon().getResId());
        // The saved intent is the one wrapped in the PendingIntent, so its extras are what
        // MainActivity reads on a tap.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("New session out", opens.getStringExtra("notification"));
    }

    @Test
    public void eachPushNotificationOpensHomeWithItsOwnText() {
        sendPush("First");
        sendPush("Second");

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With two pushes in a row, each notification's text must match the extra of its own
        // intent; if the second PendingIntent kept the first one's extras, this loop would fail.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals(notification.extras.getString(Notification.EXTRA_TEXT),
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification"));
        }
    }

    @Test
    public void pushWithoutBodyGivesANotificationWithoutText() {
        Notification notification = receivePush(null);

        // The push has no body extra, yet it must still give exactly one notification, with both
        // text and extra null.
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification"));
    }

    @Test
    public void databaseSingletonRefersToEachTopLevelNode() {
        // Each reference gets a probe child with a distinct value, so a getter that points at the
        // wrong node shows up as a value under the wrong path.
        DatabaseSingleton.getProducts().child("probe").setValue("products");
        DatabaseSingleton.getCategories().child("probe").setValue("categories");
        DatabaseSingleton.getUsers().child("probe").setValue("users");
        DatabaseSingleton.getSessions().child("probe").setValue("sessions");
        DatabaseSingleton.getGlobalCounts().child("probe").setValue("globalCounts");
        DatabaseSingleton.getMusic().child("probe").setValue("music");
        DatabaseSingleton.getFeedback().child("probe").setValue("feedback");

        for (String node : new String[] {"products", "categories", "users", "sessions", "globalCounts", "music", "feedback"}) {
            assertEquals(node, Host.read(node + "/probe", String.class));
            // Writing null removes each probe so it does not linger for other reads of these
            // nodes.
            FirebaseDatabase.getInstance().getReference(node).child("probe").setValue(null);
        }
    }

    private static void refreshToken() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // Builds the service with the token-refresh action and delivers one start command to it,
        // with startId 1.
        Robolectric.buildService(AppFirebaseInstanceIdService.class, refresh).create().startCommand(0, 1);
    }

    private static Notification receivePush(String body) {
        Application app = sendPush(body);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Fails when a push gives no notification or several, so get(0) is the one this push made.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Application sendPush(String body) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender");
        if (body != null) {
            push.putExtra("gcm.notification.body", body);
        }
        // idle() runs the queued receiver, so the notification is already posted when this
        // returns.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}
