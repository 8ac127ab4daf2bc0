/*
 * Checks where each home button leads, the push text that home shows, and how many banners each
 * info screen loads. Clicks are checked through the shadow activity's queue of started intents,
 * and banners by counting the AdView log lines written on each load.
 */
package mobi.galrimex.ashiciyse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeAndInfoScreensTest {

    @Test
    public void homeOpensInfoScreensAndSessionPlayer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertOpens(home, R.id.beforeYouBegin, BeforeYouBegin.class);
        assertOpens(home, R.id.generalInformation, GeneralInformationActivity.class);
        assertOpens(home, R.id.faqs, FaqsActivity.class);
        assertOpens(home, R.id.help, HelpActivity.class);
        Intent session = assertOpens(home, R.id.startSession, MediaPlayerActivity.class);
        assertEquals("selfesteem", session.getStringExtra("assetFile"));
        // The value comes from the product_name string resource that MainActivity reads.
        assertEquals("Self Esteem Session", session.getStringExtra("productName"));
    }

    @Test
    public void homeShowsTappedPushMessage() {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notification", "New session out");

        MainActivity home = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();

        assertEquals("New session out", ((TextView) home.findViewById(R.id.notificationMessage)).getText().toString());
    }

    @Test
    public void infoScreensLoadTheirBanners() {
        // Each count is the number of banner loads the screen makes during setup.
        assertBanners(BeforeYouBegin.class, 3);
        assertBanners(FaqsActivity.class, 3);
        assertBanners(GeneralInformationActivity.class, 3);
        assertBanners(HelpActivity.class, 2);
    }

    private static Intent assertOpens(Activity home, int buttonId, Class<?> screen) {
        // getNextStartedActivity pops the oldest started intent, and earlier calls have already
        // taken the previous ones, so this sees only the intent that this click started.
        home.findViewById(buttonId).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private static void assertBanners(Class<? extends Activity> screen, int banners) {
        // Clearing the log first means that only this screen's loads are counted; the screen's
        // name serves as the failure message.
        ShadowLog.clear();
        Robolectric.buildActivity(screen).setup();
        assertEquals(screen.getSimpleName(), banners, ShadowLog.getLogsForTag("AdView").size());
    }
}
