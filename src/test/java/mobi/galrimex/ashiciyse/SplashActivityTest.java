package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void successfulFetchActivatesValuesNamesChannelAndOpensHome() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        RemoteConfigServer.setReachable(true);
        RemoteConfigServer.publish(Collections.singletonMap("notificationChannelName", "Fetched name"));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = splash.get().getSystemService(NotificationManager.class);
        assertEquals("Fetched name", manager.getNotificationChannel("Notification").getName());
        assertEquals("Session playback and messages", manager.getNotificationChannel("Notification").getDescription());
        ShadowActivity shadow = shadowOf(splash.get());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }
}
