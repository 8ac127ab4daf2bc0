/*
 * Gives the start and the tests two blocking helpers: start() prepares Firebase and the sound
 * before any screen or service runs, and read() turns the database's callback read into a return
 * value by draining the main looper.
 */
package mobi.galrimex.ashiciyse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Android host's part that Robolectric leaves to the start and the tests. */
final class Host {

    /** Length of res/raw/selfesteem. */
    static final int SOUND_LENGTH_MS = 2000;

    private Host() {
    }

    /** Creates the manifest's provider as the app starts, and tells the media player the sound's length. */
    static Context start() {
        // Creating this provider initialises Firebase, so callers run start() before building
        // anything that uses Firebase.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        // The URI built from the raw resource ID must be the data source the app's player opens,
        // or the shadow player has no length for it.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.selfesteem);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound),
                new ShadowMediaPlayer.MediaInfo(SOUND_LENGTH_MS, 0));
        return context;
    }

    /** What the database holds at path, read as the app reads it. */
    static <T> T read(String path, final Class<T> type) {
        // A one-slot array lets the anonymous listener hand its value out; the slot stays null if
        // the path holds nothing.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                throw new AssertionError(databaseError.getMessage());
            }
        });
        // Idling delivers the single-value callback before the value is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(value[0]);
    }
}
