/*
 * Drives the session player screen against a real MediaPlayerService under Robolectric. The screen
 * starts the service with intents, which the tests take from the shadow app and pass to
 * onStartCommand themselves; the service answers with broadcasts that change the play button's
 * text and, while policy access is granted, the ringer mode. setUp puts the ringer in vibrate so
 * that a switch to silent is visible, and open() sets policy access before the screen is built.
 */
package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import mobi.galrimex.ashiciyse.services.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = (Application) Host.start();
        audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    @Test
    public void buttonsDriveTheServiceAndFollowItsBroadcasts() {
        ActivityController<MediaPlayerActivity> player = open(true);
        MediaPlayerActivity activity = player.get();
        assertNull(ShadowDialog.getLatestDialog());
        // With access granted no dialog is shown, and setup loads two banners.
        assertEquals(2, ShadowLog.getLogsForTag("AdView").size());

        // The system's part: run the service on what the screen started.
        Intent launch = shadowOf(app).getNextStartedService();
        assertEquals("launch", launch.getAction());
        assertEquals("playerAsset", launch.getStringExtra("assetFile"));
        assertEquals("Product", launch.getStringExtra("productName"));
        // The launch intent runs once with startId 1; later commands go through runNextCommand
        // with startId 2.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, launch)
                .create().startCommand(0, 1).get();

        Button play = activity.findViewById(R.id.play);
        play.performClick();
        runNextCommand(service, "mediaPlay");
        assertEquals("Pause", play.getText().toString());
        // Playing silences the ringer, and pausing, rewinding and stopping each bring back
        // vibrate, the mode that was set before.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        play.performClick();
        runNextCommand(service, "mediaPause");
        assertEquals("Play", play.getText().toString());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        play.performClick();
        runNextCommand(service, "mediaPlay");
        activity.findViewById(R.id.rewind).performClick();
        runNextCommand(service, "mediaRewind");
        // After a rewind the button shows Play, as it does after a pause.
        assertEquals("Play", play.getText().toString());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        play.performClick();
        runNextCommand(service, "mediaPlay");
        // Running 100 ms past the sound's 2000 ms end completes playback, and the screen then
        // finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SOUND_LENGTH_MS + 100));
        assertTrue(activity.isFinishing());

        player.pause().stop().destroy();
        // Destroying the screen stops the service, and the ringer is back on vibrate.
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void runningServiceIsNotLaunchedAgain() {
        // Listing the service as already running makes the screen skip its launch intent, so
        // nothing is queued.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MediaPlayerService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        open(true);

        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutPolicyAccessYesOpensSettingsAndResumeChecksAgain() {
        ActivityController<MediaPlayerActivity> player = open(false);
        // Without access the screen warns with a toast and asks in a dialog.
        assertEquals("Cannot manage \"Do Not Disturb\" mode. You may be interrupted during your session.",
                ShadowToast.getTextOfLatestToast());

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system's notification policy access settings.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(player.get()).getNextStartedActivity().getAction());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Pausing and resuming runs the access check again; it now passes and gives the managing
        // toast.
        player.pause().resume();
        assertEquals("Currently managing \"Do Not Disturb\" mode. You won't be interrupted during your session.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askMeNextTimeLeavesTheRingerAlone() {
        MediaPlayerActivity activity = open(false).get();

        // The negative button only closes the dialog. A playing broadcast still turns the button
        // to Pause, but without access the ringer stays on vibrate.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        app.sendBroadcast(new Intent("MEDIA_PLAYING"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Pause", ((Button) activity.findViewById(R.id.play)).getText().toString());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void interstitialShowsOnlyWhenTheRemoteFlagIsOn() {
        open(true);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        // The flag is published, then fetched with a cache age of zero and activated, and then the
        // server is emptied. The second open still shows one interstitial because the activated
        // value stays.
        RemoteConfigServer.publish(Collections.singletonMap("aggressiveInterstitials", "true"));
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        RemoteConfigServer.publish(Collections.<String, String>emptyMap());
        open(true);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    private ActivityController<MediaPlayerActivity> open(boolean policyAccess) {
        // Set before setup because the screen checks access while it is set up.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(policyAccess);
        Intent intent = new Intent(app, MediaPlayerActivity.class)
                .putExtra("assetFile", "playerAsset").putExtra("productName", "Product");
        // setup runs create, start and resume, and idle then delivers what they posted, such as
        // the dialog and the toast.
        ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static void clickDialogButton(int which) {
        // Takes only the most recent dialog, so the policy dialog must be the last one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void runNextCommand(MediaPlayerService service, String action) {
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(action, command.getAction());
        // The command is run by hand because Robolectric only records started service intents;
        // idle then delivers the service's broadcasts to the screen.
        service.onStartCommand(command, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
