/*
 * Checks that opening the finished screen adds one to globalCounts/<asset>/completeCount, holds
 * its banners back for five seconds, and sends a database failure to crash reporting. Each test
 * uses its own asset name, so counts from other tests do not mix in.
 */
package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaFinishedActivityTest {

    @Test
    public void countsTheCompletionAndLoadsBannersAfterFiveSeconds() {
        open("finishedAsset");
        // The count goes from nothing to 1 here and to 2 on the second open, so it is increased,
        // not set.
        assertEquals(Long.valueOf(1), Host.read("globalCounts/finishedAsset/completeCount", Long.class));
        assertTrue(ShadowLog.getLogsForTag("AdView").isEmpty());

        // Before the five seconds no AdView line exists; after them, two banners have loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, ShadowLog.getLogsForTag("AdView").size());

        open("finishedAsset");
        assertEquals(Long.valueOf(2), Host.read("globalCounts/finishedAsset/completeCount", Long.class));
    }

    @Test
    public void databaseErrorIsReportedToCrashReporting() {
        // The finally block resets the flag even if opening throws, so later reads still work.
        FirebaseDatabase.getInstance().setReadsDenied(true);
        try {
            open("deniedAsset");
        } finally {
            FirebaseDatabase.getInstance().setReadsDenied(false);
        }

        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrash").size());
        // Nothing was written under the asset after the failed read.
        assertNull(Host.read("globalCounts/deniedAsset", Object.class));
    }

    private static void open(String assetFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaFinishedActivity.class)
                .putExtra("assetFile", assetFile);
        Robolectric.buildActivity(MediaFinishedActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
