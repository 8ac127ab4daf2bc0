/*
 * Checks that the splash activates fetched remote config, names the notification channel from it,
 * and opens the home screen exactly once whether the fetch succeeds or fails. Host.start runs
 * first for Firebase, and after each test the config server is made reachable and emptied so its
 * state does not carry into other tests.
 */
package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        RemoteConfigServer.setReachable(true);
        RemoteConfigServer.publish(Collections.<String, String>emptyMap());
    }

    @Test
    public void successfulFetchIsActivatedNamesTheChannelAndOpensHome() {
        RemoteConfigServer.publish(Collections.singletonMap("notificationChannelName", "Fetched name"));

        SplashActivity splash = openSplash();

        NotificationManager manager = splash.getSystemService(NotificationManager.class);
        // The fetched name shows that the fetch was activated before the channel was created.
        assertEquals("Fetched name", manager.getNotificationChannel("Notification").getName());
        assertEquals("Session playback and messages", manager.getNotificationChannel("Notification").getDescription());
    }

    @Test
    public void failedFetchKeepsDefaultsAndOpensHomeOnce() {
        RemoteConfigServer.setReachable(false);

        SplashActivity splash = openSplash();

        NotificationManager manager = splash.getSystemService(NotificationManager.class);
        // With the server unreachable, the channel keeps its default name.
        assertEquals("Sessions", manager.getNotificationChannel("Notification").getName());
    }

    /** Opens the splash, lets its fetch end, and checks that it opened the home screen once. */
    private static SplashActivity openSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle lets the fetch finish, whether it succeeds or fails, before the checks look at what
        // was started.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(splash);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A null second pop means home was started once, not once by the fetch and again by the
        // timeout.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // The 10 s timeout was cancelled: it opens nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadow.getNextStartedActivity());
        return splash;
    }
}
