/*
 * Plays a session through MediaPlayerService and mirrors its state in a play/pause button. On
 * first launch it starts the service with the asset and product names. Afterwards it sends play,
 * pause and rewind as intent actions, and it learns of state changes through broadcasts it
 * registers for in onCreate. While playback runs and Do Not Disturb access is held, the ringer is
 * silenced; it is later set back to the mode saved at creation. Leaving the screen unregisters the
 * receiver and, when the service's player exists, stops the service.
 */
package mobi.galrimex.ashiciyse;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mobi.galrimex.ashiciyse.services.MediaPlayerService;

public class MediaPlayerActivity extends AppCompatActivity {

    String TAG = "MediaPlayerActivity";

    static AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("F891512AD80331FD9B7BE1833C58C10D")
            .build();

    /**
     * Created in onCreate. Its listener shows the ad as soon as it finishes loading.
     */
    InterstitialAd mInterstitialAd;

    TextView title;
    TextView subtitle;
    Button play;
    Button rewind;
    BroadcastReceiver receiver;
    AudioManager audioManager;
    /**
     * This is the ringer mode from before playback. It is restored when playback pauses or stops,
     * and when this screen closes.
     */
    int previousRingerMode;
    /**
     * Starts true and is recomputed in onResume from the notification policy grant; the dialog's
     * negative button can also set it false. Every ringer change checks it first.
     */
    Boolean dndAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The ad unit id is set just above because requestNewInterstitial may call loadAd right
        // away.
        requestNewInterstitial();

        // Get banner ads.
        AdView adViewTop = findViewById(R.id.adViewTop);
        AdView adViewBottom = findViewById(R.id.adViewBottom);

        // Load the banner ads.
        adViewTop.loadAd(adRequest);
        adViewBottom.loadAd(adRequest);

        // Get views.
        play = findViewById(R.id.play);
        rewind = findViewById(R.id.rewind);
        title = findViewById(R.id.sessionTitle);
        subtitle = findViewById(R.id.sessionProduct);

        Intent intent = getIntent();
        final String assetFile = intent.getStringExtra("assetFile");
        final String productName = intent.getStringExtra("productName");

        bindUi();

        // The ringer mode is saved once, before any playback broadcast can silence it. Every later
        // restore returns to the mode the user had when the screen opened.
        audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        previousRingerMode = audioManager.getRingerMode();

        // The dialog's answer only takes effect through dndAllowed, which onResume also rewrites.
        checkDndState();

        Intent mediaPlayerService = new Intent(this, MediaPlayerService.class);

        IntentFilter intentFilter = new IntentFilter();

        // Only broadcasts carrying one of these four actions reach the receiver below.
        intentFilter.addAction("MEDIA_PLAYING");
        intentFilter.addAction("MEDIA_PAUSING");
        intentFilter.addAction("MEDIA_STOPPING");
        intentFilter.addAction("MEDIA_COMPLETED");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each case sets the button text from the broadcast state rather than from the
                // last click.
                switch (intent.getAction()) {
                    case "MEDIA_PLAYING":
                        setActionButtonToPause();

                        if(dndAllowed){
                            // The ringer is only silenced when DND access is allowed, and
                            // MEDIA_PAUSING and MEDIA_STOPPING put back previousRingerMode.
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }

                        break;
                    // Pausing and stopping are handled alike: the button offers Play again and the
                    // saved ringer mode is put back.
                    case "MEDIA_PAUSING":
                    case "MEDIA_STOPPING":
                        setActionButtonToPlay();

                        if(dndAllowed){
                            audioManager.setRingerMode(previousRingerMode);
                        }

                        break;
                    case "MEDIA_COMPLETED":
                        // The player screen closes when playback completes. onDestroy then
                        // unregisters this receiver and puts back previousRingerMode.
                        finish();
                        break;
                    default:
                        break;
                }
            }

        };

        // Registered before the service may be started below, so broadcasts sent once playback
        // begins reach this screen.
        registerReceiver(receiver, intentFilter);

        // If the service is already running it gets no launch intent, so the asset and product
        // names from this screen's intent are not passed on.
        if(isServiceRunning(MediaPlayerService.class)){
            Log.d(TAG,"Service already running.");
        }else{
            Log.d(TAG,"Service launching...");
            mediaPlayerService.putExtra("assetFile", assetFile);
            mediaPlayerService.putExtra("productName", productName);
            // The launch action, together with the two extras, is what the service receives when
            // it starts fresh.
            mediaPlayerService.setAction("launch");
            startService(mediaPlayerService);
        }
    }

    /**
     * Reads the aggressiveInterstitials flag from the Remote Config instance as it stands at call
     * time; nothing here fetches new values. When the flag is true, it loads an interstitial and
     * shows it the moment it loads. Otherwise it only logs.
     */
    private void requestNewInterstitial() {

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        if(mFirebaseRemoteConfig.getBoolean("aggressiveInterstitials")){

            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mInterstitialAd.show();
                }
            });

        }else{
            Log.d(TAG, "Aggressive Interstitials are not enabled.");
        }
    }

    public void setActionButtonToPlay(){
       play.setText("Play");
    }

    public void setActionButtonToPause(){
        play.setText("Pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check plus the reset make the unregister run at most once.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // The service is only stopped when its static player exists, so leaving this screen ends
        // playback, and the ringer goes back to its mode from before playback.
        if( MediaPlayerService.mediaPlayer != null) {
            Intent serviceIntent = new Intent(this, MediaPlayerService.class);
            stopService(serviceIntent);
            // The ringer is restored only when allowed, the same condition under which
            // MEDIA_PLAYING silenced it.
            if(dndAllowed){
                audioManager.setRingerMode(previousRingerMode);
            }
        }
    }

    /**
     * Scans the running services for one whose class name equals the given class's name. It
     * returns true on the first match, and false when none match or the list is empty.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires both buttons so that they send actions to MediaPlayerService through startService
     * instead of touching the player directly.
     */
    private void bindUi() {
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Decides by the service's static player. When it is playing, the handler shows
                // Play and sends mediaPause; otherwise it shows Pause and sends mediaPlay. The
                // label changes at once, and the later broadcast sets it again.
                if (MediaPlayerService.mediaPlayer.isPlaying()) {
                    Log.d(TAG, "Is playing - pausing...");
                    play.setText("Play");
                    Intent pauseIntent = new Intent(MediaPlayerActivity.this, MediaPlayerService.class);
                    pauseIntent.setAction("mediaPause");
                    startService(pauseIntent);
                } else {
                    Log.d(TAG, "Is not playing - playing...");
                    play.setText("Pause");
                    Intent playIntent = new Intent(MediaPlayerActivity.this, MediaPlayerService.class);
                    playIntent.setAction("mediaPlay");
                    startService(playIntent);
                }
            }
        });

        // Rewind leaves the button label alone and only sends the mediaRewind action.
        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Rewinding...");
                Intent rewindIntent = new Intent(MediaPlayerActivity.this, MediaPlayerService.class);
                rewindIntent.setAction("mediaRewind");
                startService(rewindIntent);
            }
        });
    }

    /**
     * Check whether the app is allowed to control DND status. If not, request access.
     */
    public void checkDndState(){
        Log.d(TAG,"Checking DND status...");
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Check App Has DND Permissions - Broadcast to provide DND permissions: Settings->Do Not Disturb->Apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            Log.d(TAG,"DND status: Denied");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Switch your phone to Do Not Disturb");
            builder.setMessage("When starting a session, we can automatically switch your device to Do Not Disturb mode. " +
                    "This ensures that there are no distractions whilst you are taking your session." +
                    "\n\nWhen your session is finished, we will switch off Do Not Disturb mode automatically. " +
                    "Would you like us to do this for you?");
            // Add the buttons
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Opens the system page where policy access is granted. onResume checks the
                    // grant again when the user comes back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
            builder.setNegativeButton("Ask me next time", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // This only pauses ringer changes until the next onResume recomputes
                    // dndAllowed from the actual grant, so the choice is not kept.
                    dndAllowed = false;
                }
            });
            // Show the AlertDialog
            builder.show();
        }else{
            Log.d(TAG,"DND status: Allowed");
        }
    }

    /**
     * Check whether the permission has been granted. If so, let the user know the DND status.
     */
    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Check App Has DND Permissions - Broadcast to provide DND permissions: Settings->Do Not Disturb->Apps.
        dndAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.isNotificationPolicyAccessGranted();

        Log.d(TAG,"DND status (onResume): "+dndAllowed);

        // A toast appears on every resume: a long one when access is missing and a short one when
        // it is held.
        if(!dndAllowed){
            Toast.makeText(this, "Cannot manage \"Do Not Disturb\" mode. You may be interrupted during your session.", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, "Currently managing \"Do Not Disturb\" mode. You won't be interrupted during your session.", Toast.LENGTH_SHORT).show();
        }

    }
}
