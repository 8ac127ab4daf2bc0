package mobi.galrimex.ashiciyse;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Splash screen that fetches Remote Config, then opens MainActivity when the fetch ends or after
 * 10 seconds, whichever comes first.
 */
public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity";
    /**
     * Created on the thread running onCreate, so the timeout runnable posted below runs on the
     * main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // These defaults are what getString returns until fetched values are activated, for
        // example after a failed fetch or the timeout.
        mFirebaseRemoteConfig.setDefaults(R.xml.config);

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // Developer mode is set to false just above, so this branch is not taken here and the
            // cache stays at 3600 seconds.
            cacheExpiration = 0;
        }

        Log.d(TAG, "Attempting to fetch remote config settings...");
        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        Log.d(TAG, "Config fetch result...");

                        if (task.isSuccessful()) {
                            // Fetched values take effect only after activation. Until then
                            // getString keeps returning the defaults or earlier activated values.
                            mFirebaseRemoteConfig.activateFetched();
                            Log.d(TAG, "Config fetch was successful, applying.");
                        } else {
                            Log.d(TAG, "Config fetch failed.");
                        }

                        // Stop handler
                        handler.removeCallbacksAndMessages(null);

                        // Runs after activation, so on success the channel name and description
                        // come from the fetched values.
                        createNotificationChannel();
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // Only logs the cause: the complete listener above also runs on failure
                        // and opens MainActivity once.
                        Log.d(TAG, "Failed to fetch config. Continuing to load app...");
                    }
                });

        // Here we stop the splash screen and activate the main activity if the config fetch
        // does not complete within 10 seconds.

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only if neither listener has cleared the handler within 10000 ms. This path
                // opens MainActivity without creating the notification channel.
                Log.d(TAG, "Failed to fetch config after 10 seconds. Continuing to load app...");
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the fetch ends opens nothing later.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing below API 26. Otherwise it reads the channel name and description from Remote
     * Config, falling back to the defaults when nothing has been activated.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = FirebaseRemoteConfig.getInstance().getString("notificationChannelName");
            String description = FirebaseRemoteConfig.getInstance().getString("notificationChannelDescription");

            Log.d(TAG, "Attempting to create Notification Channel Name: " + name);
            Log.d(TAG, "Attempting to create Notification Channel Description: " + description);

            // Create Channel with default importance
            NotificationChannel channel = new NotificationChannel("Notification", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if(notificationManager != null){
                notificationManager.createNotificationChannel(channel);
            } else {
                Log.e(TAG, "notificationManager was null!");
            }
        }

    }

}
