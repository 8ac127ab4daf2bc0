/*
 * Boots the app under Robolectric the way a launcher tap would, waits for the splash to hand over,
 * then builds the screen it chose and prints its title and visible texts. Host.start must run
 * first so that Firebase and the sound's length are in place before the splash runs.
 */
package mobi.galrimex.ashiciyse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: launches the app as its launcher icon would, under Robolectric, and prints the screen
 * that the splash opens and the texts on it. Run by README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("mobi.galrimex.ashiciyse", SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        Intent next = null;
        // Advances the main looper in 100 ms steps and stops at the first started activity. waited
        // runs 0, 100, … 11000, so there are at most 111 steps, or 11.1 s, which is long enough
        // for the splash's 10 s timeout to fire.
        for (int waited = 0; next == null && waited <= 11000; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("The splash opened no screen.");
        }
        // The started Intent only names its target, so the class is loaded by name and built with
        // that same Intent, which lets it see the same extras.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName() + " (" + shown.getTitle() + ")");
        print(shown.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints the non-empty text of each shown TextView in
     * layout order; buttons are printed too, since Button is a TextView.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
