/*
 * Checks MediaPlayerService on its own: launch counts a play and posts a foreground notification,
 * the play, pause, rewind and progress commands drive the static mediaPlayer and report by
 * broadcast, the position is stored per user, and completion hands over to the finished screen.
 * launch() builds the service from a launch intent, and command() sends each later action to that
 * same instance, idling the main looper so that database writes and broadcasts land before the
 * checks. Signing out after each test keeps a user from leaking into the next test.
 */
package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import mobi.galrimex.ashiciyse.services.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = Host.start();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().setCurrentUser(null);
    }

    @Test
    public void launchAddsOneToPlayCountAndOffersPlay() {
        MediaPlayerService service = launch("launchAsset");
        assertEquals(Long.valueOf(1), Host.read("globalCounts/launchAsset/playCount", Long.class));
        // After launch the static maximum holds the sound's full length in milliseconds.
        assertEquals(Integer.valueOf(Host.SOUND_LENGTH_MS), MediaPlayerService.MEDIA_PROGRESS_MAX);
        // The foreground notification's actions are checked in order: play or pause first, then
        // rewind.
        assertActions(service, "Play", "Rewind");

        launch("launchAsset");
        // A second launch of the same asset adds to the stored count rather than resetting it.
        assertEquals(Long.valueOf(2), Host.read("globalCounts/launchAsset/playCount", Long.class));
    }

    @Test
    public void playPauseRewindDriveThePlayerAndStoreThePositionWhenSignedIn() {
        FirebaseAuth.getInstance().setCurrentUser("user1");
        MediaPlayerService service = launch("pauseAsset");

        command(service, "mediaPlay");
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertBroadcast("MEDIA_PLAYING");
        assertActions(service, "Pause", "Rewind");

        // Half a second of main looper time moves the shadow player to 500 ms, and the progress
        // query copies that into MEDIA_PROGRESS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        command(service, "mediaQueryProgress");
        assertEquals(Integer.valueOf(500), MediaPlayerService.MEDIA_PROGRESS);
        command(service, "mediaPause");
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        assertBroadcast("MEDIA_PAUSING");
        // The pause stores the position at sessions/<uid>/<asset>/currentPosition for the
        // signed-in user.
        assertEquals(Long.valueOf(500), Host.read("sessions/user1/pauseAsset/currentPosition", Long.class));
        assertActions(service, "Play", "Rewind");

        command(service, "mediaRewind");
        assertEquals(0, MediaPlayerService.mediaPlayer.getCurrentPosition());
        assertBroadcast("MEDIA_STOPPING");
        // Rewind moves the player to 0 and stores that 0 as well.
        assertEquals(Long.valueOf(0), Host.read("sessions/user1/pauseAsset/currentPosition", Long.class));
    }

    @Test
    public void pauseStoresNothingWhenSignedOut() {
        MediaPlayerService service = launch("signedOutAsset");
        // A snapshot of the whole sessions node shows that a pause with nobody signed in writes
        // nothing under it.
        Object sessionsBefore = Host.read("sessions", Object.class);

        command(service, "mediaPlay");
        command(service, "mediaPause");

        assertBroadcast("MEDIA_PAUSING");
        assertEquals(sessionsBefore, Host.read("sessions", Object.class));
    }

    @Test
    public void completionCountsBroadcastsOpensFinishedScreenAndStops() {
        MediaPlayerService service = launch("completeAsset");
        command(service, "mediaPlay");

        // Going 100 ms past the 2000 ms length makes sure that completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SOUND_LENGTH_MS + 100));

        assertEquals(Long.valueOf(1), Host.read("globalCounts/completeAsset/completeCount", Long.class));
        assertBroadcast("MEDIA_COMPLETED");
        Intent finished = shadowOf(service).getNextStartedActivity();
        assertEquals(MediaFinishedActivity.class.getName(), finished.getComponent().getClassName());
        assertEquals("completeAsset", finished.getStringExtra("assetFile"));
        // The service stops itself after it opens the finished screen.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void afterARestartWithoutLaunchPlayAndRewindWork() {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // A null intent, as on a restart, means that no launch ran, yet later commands must still
        // work.
        service.onStartCommand(null, 0, 1);
        FirebaseAuth.getInstance().setCurrentUser("user1");

        command(service, "mediaPlay");
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        command(service, "mediaRewind");
        assertBroadcast("MEDIA_STOPPING");
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
    }

    private MediaPlayerService launch(String assetFile) {
        Intent launch = new Intent(context, MediaPlayerService.class).setAction("launch")
                .putExtra("assetFile", assetFile).putExtra("productName", "Product");
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, launch)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void command(MediaPlayerService service, String action) {
        // startId 2 marks these as later commands, after the launch's 1.
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(action), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBroadcast(String action) {
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        // Only the last broadcast is checked, so each call sees the broadcast of the command just
        // run.
        assertEquals(action, sent.get(sent.size() - 1).getAction());
    }

    private static void assertActions(MediaPlayerService service, String... titles) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(titles.length, notification.actions.length);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], notification.actions[i].title);
        }
    }
}
