/*
 * Plays one bundled audio track as a started foreground service, driven entirely by intent actions
 * sent to onStartCommand: "launch", "mediaPlay", "mediaPause", "mediaRewind", "mediaQueryProgress"
 * and "resume". Activities read playback state from the public static fields and hear about
 * changes through the MEDIA_PLAYING, MEDIA_PAUSING, MEDIA_STOPPING and MEDIA_COMPLETED broadcasts.
 * After every command the ongoing notification is rebuilt, and its buttons send the same actions
 * back to this service. "launch" should come before the others, because it sets the product name,
 * the Firebase session and count references, and the completion listener. Per-asset play and
 * complete counts are kept in Firebase by reading each value and writing it back plus one.
 */
package mobi.galrimex.ashiciyse.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.orhanobut.hawk.Hawk;

import mobi.galrimex.ashiciyse.MediaFinishedActivity;
import mobi.galrimex.ashiciyse.MediaPlayerActivity;
import mobi.galrimex.ashiciyse.R;
import mobi.galrimex.ashiciyse.firebase.DatabaseSingleton;

public class MediaPlayerService extends Service {

    static String TAG = "MediaPlayerService";

    // Music Player
    public static MediaPlayer mediaPlayer;

    /**
     * Written only by "mediaQueryProgress". A caller sends that action and then reads this field,
     * so it holds the position in milliseconds from the last query, not the live position.
     */
    public static Integer MEDIA_PROGRESS = 0;
    /**
     * Set from getDuration on each "launch", in milliseconds. It stays 0 until the first launch.
     */
    public static Integer MEDIA_PROGRESS_MAX = 0;
    /**
     * Only ever set to true, by the listener registered in "mediaPlay". Nothing in this class sets
     * it back to false.
     */
    public static Boolean MEDIA_PREPARED = false;


    /**
     * Both values come from the "launch" intent. assetFile keys the session and count paths and is
     * passed to MediaFinishedActivity, and productName is the notification title and text.
     */
    String assetFile;
    String productName;

    FirebaseAuth mAuth;
    /**
     * Set during "launch" and used by the pause, rewind and counter writes.
     */
    DatabaseReference firebasePlaySession;
    DatabaseReference firebaseGlobalCounts;

    /**
     * Returning null means no component can bind, so all control goes through start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Clean up to avoid memory leaks and resource exhaustion
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Hawk.init(this).build();
        // Already prepared with the session sound, so commands that arrive before any "launch"
        // (after a sticky restart) find a usable player. "launch" replaces it when nothing is
        // playing.
        mediaPlayer = MediaPlayer.create(this, R.raw.selfesteem);
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        mAuth = FirebaseAuth.getInstance();

        Log.d(TAG, "onStartComment");

        // Note: Intent may be null if service is restarted by system
        if (intent != null) { Log.d(TAG, "Received action: " + intent.getAction()); }

        // A sticky restart delivers a null intent. It skips the switch but still posts the
        // notification below, keeping the service in the foreground.
        if (intent != null) {
            // An action that matches no case does nothing here and only refreshes the
            // notification.
            switch (intent.getAction()) {

                // Has no effect of its own. It exists so the notification is rebuilt to match the
                // current state.
                case "resume":
                    Log.d(TAG, "Resumed...");
                    break;


                case "launch":
                    Log.d(TAG, "Launching...");
                    Log.d(TAG, "Asset File: " + intent.getStringExtra("assetFile"));

                    assetFile = intent.getStringExtra("assetFile");
                    productName = intent.getStringExtra("productName");

                    // When already playing, the current player and its references are kept. The
                    // completion listener is still set again and the play count still goes up by
                    // one below, so a repeated launch counts as another play session.
                    if (mediaPlayer.isPlaying()) { Log.d(TAG, "Media Player already playing!"); }

                    else{

                        Log.d(TAG, "Attempting to read p1");
                        // MediaPlayer.create returns an already prepared player, so start() can
                        // follow without prepare(). The replaced player is released first.
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(this, R.raw.selfesteem);

                        // Initialise Firebase paths to track session
                        if(mAuth.getCurrentUser() != null) {
                            // Stays null without a signed-in user or a launch. The writes in pause
                            // and rewind check for a user and for this reference before using it.
                            firebasePlaySession = DatabaseSingleton.getSessions().child(mAuth.getCurrentUser().getUid()).child(assetFile);
                        }

                        // Get global database reference
                        firebaseGlobalCounts = DatabaseSingleton.getGlobalCounts().child(assetFile);

                    }

                    // Registered on whichever player is current after the branch above. Completion
                    // counts the session, tells activities, opens the finished screen for this
                    // asset, and then stops the service, which leads to onDestroy releasing the
                    // player.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.d(TAG,"Media completed.");

                            // Increment Global Complete Session Count
                            incrementGlobalCompleteSessionCount();

                            // Notify listeners that media completed
                            Intent broadcastIntent = new Intent("MEDIA_COMPLETED");
                            sendBroadcast(broadcastIntent);

                            // launch MediaFinishedActivity
                            Intent mediaFinishedIntent = new Intent(MediaPlayerService.this, MediaFinishedActivity.class);
                            mediaFinishedIntent.putExtra("assetFile", assetFile);
                            mediaFinishedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mediaFinishedIntent);

                            // Finish service
                            stopSelf();

                        }
                    });

                    // Query maximum length of media
                    MEDIA_PROGRESS_MAX = mediaPlayer.getDuration();

                    // Increment Global Play Session Count
                    incrementGlobalPlaySessionCount();

                    break;


                case "mediaPlay":
                    Log.d(TAG, "Playing...");

                    // Guarded so repeated play taps neither restart the player nor resend
                    // MEDIA_PLAYING.
                    if (!mediaPlayer.isPlaying()){

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                Log.d(TAG, "Media is loaded.");
                                MEDIA_PREPARED = true;
                            }
                        });

                        mediaPlayer.start();
                        // A partial wake lock keeps the CPU running so playback continues with the
                        // screen off.
                        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

                        // Send broadcast intent to activities
                        Intent broadcastIntent = new Intent("MEDIA_PLAYING");
                        sendBroadcast(broadcastIntent);
                    }
                    break;

                case "mediaPause":
                    Log.d(TAG, "Pausing...");

                    // The position is saved in milliseconds under the user's session node, so a
                    // later session can read where this one paused.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();

                        Intent broadcastIntent = new Intent("MEDIA_PAUSING");
                        sendBroadcast(broadcastIntent);

                        if(mAuth.getCurrentUser() != null && firebasePlaySession != null) {
                            firebasePlaySession.child("currentPosition").setValue(mediaPlayer.getCurrentPosition());
                        }
                    }
                    break;

                case "mediaRewind":
                    Log.d(TAG, "Rewinding...");

                    // Both branches do the same thing, so rewind always leaves the player paused
                    // at 0 and broadcasts MEDIA_STOPPING, whether it was playing or not.
                    if (mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(0);
                        Log.d(TAG, "Sending intent broadcast: MEDIA_STOPPING");
                        Intent broadcastIntent = new Intent("MEDIA_STOPPING");
                        sendBroadcast(broadcastIntent);
                    }

                    else{
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(0);
                        Log.d(TAG, "Sending intent broadcast: MEDIA_STOPPING");
                        Intent broadcastIntent = new Intent("MEDIA_STOPPING");
                        sendBroadcast(broadcastIntent);
                    }

                    // Resets the saved position to match the rewind.
                    if(mAuth.getCurrentUser() != null && firebasePlaySession != null) {
                        firebasePlaySession.child("currentPosition").setValue(0);
                    }

                    break;

                // Only refreshes the static MEDIA_PROGRESS field. Callers read that field after
                // sending this action.
                case "mediaQueryProgress":
                    Log.d(TAG, "Query Progress...");
                    MEDIA_PROGRESS = mediaPlayer.getCurrentPosition();
                    break;

            }
        }

        // Runs after every command, so the notification's play or pause button reflects the state
        // the switch just left.
        showNotification();

        // START_STICKY lets the system recreate the service after it is killed, calling this again
        // with a null intent.
        return START_STICKY;
    }

    private void showNotification(){


        // If notification is clicked
        Intent notificationIntent = new Intent(this, MediaPlayerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // All four pending intents use request code 0. The service intents still stay distinct
        // because their actions differ, and that difference is part of intent matching.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Build play intent
        Intent playIntent = new Intent(this, MediaPlayerService.class);
        playIntent.setAction("mediaPlay");
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        // Build pause intent
        Intent pauseIntent = new Intent(this, MediaPlayerService.class);
        pauseIntent.setAction("mediaPause");
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        // Build rewind intent
        Intent rewindIntent = new Intent(this, MediaPlayerService.class);
        rewindIntent.setAction("mediaRewind");
        PendingIntent rewindPendingIntent = PendingIntent.getService(this, 0, rewindIntent, 0);

        // Notification builder using the notification channel id
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notification");

        builder.setContentTitle(productName);
        builder.setSmallIcon(android.R.drawable.ic_media_play);
        builder.setContentIntent(pendingIntent);
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        builder.setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_PROGRESS);
        }

        // Shows one toggle button: Pause while playing, Play otherwise. Rewind is always added
        // after it.
        if (mediaPlayer.isPlaying()) {
            builder.addAction(android.R.drawable.ic_media_pause, "Pause", pausePendingIntent);
            builder.setContentText(productName + " - playing...");
        } else {
            builder.addAction(android.R.drawable.ic_media_play, "Play", playPendingIntent);
            builder.setContentText(productName + " - paused");
        }

        builder.addAction(android.R.drawable.ic_media_rew, "Rewind", rewindPendingIntent);

        // The same id of 1 on every call replaces the previous notification instead of stacking
        // new ones.
        startForeground(1, builder.build());

    }


    /**
     * Reads playCount once, adds one and writes it back. It needs firebaseGlobalCounts to have
     * been set by a "launch".
     */
    public void incrementGlobalPlaySessionCount() {
        firebaseGlobalCounts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                Long count;
                // A missing node counts as 0, so the first play writes 1. A stored value of 41
                // becomes 42.
                if (data.child("playCount").getValue(Long.class) == null) {
                    count = 0L;
                } else {
                    count = data.child("playCount").getValue(Long.class);
                }

                Log.d("MP Global Count", count.toString());

                // Advance counter
                count = count + 1;

                // Set new count
                firebaseGlobalCounts.child("playCount").setValue(count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A read error is only reported to Firebase crash reporting, and the count is left
                // unchanged.
                FirebaseCrash.report(new Exception("Database error whilst attempting to perform operation on Global Sessions table: " + databaseError.getMessage()));
            }
        });
    }

    /**
     * Same read, add one and write pattern as the play count, but on completeCount. It is called
     * from the completion listener set in "launch".
     */
    public void incrementGlobalCompleteSessionCount() {
        firebaseGlobalCounts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                Long count;
                if (data.child("completeCount").getValue(Long.class) == null) {
                    count = 0L;
                } else {
                    count = data.child("completeCount").getValue(Long.class);
                }

                Log.d("MP Complete Count", count.toString());

                // Advance counter
                count = count + 1;

                // Set new count
                firebaseGlobalCounts.child("completeCount").setValue(count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                FirebaseCrash.report(new Exception("Database error whilst attempting to perform operation on Global Sessions table: " + databaseError.getMessage()));
            }
        });
    }

}
