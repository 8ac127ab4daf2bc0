package mobi.galrimex.ashiciyse.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.orhanobut.hawk.Hawk;

import java.util.Random;

import mobi.galrimex.ashiciyse.MainActivity;
import mobi.galrimex.ashiciyse.R;

/**
 * Turns an incoming push broadcast into a local notification. Tapping it opens MainActivity with
 * the message body in the "notification" extra.
 */
public class FirebaseBackgroundDataReceiver extends WakefulBroadcastReceiver {

    private final String TAG = "FirebaseDataReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String message;
        Bundle extras = intent.getExtras();

        Hawk.init(context).build();

        // Null when the payload has no notification body. The notification then shows no text, and
        // MainActivity receives a null extra.
        message = extras.getString("gcm.notification.body", null);

        sendNotification(context, message);
    }

    private void sendNotification(Context context, String message) {

        // Launch activity if notification pressed
        Intent launchIntent = new Intent(context, MainActivity.class);

        // Do not restart the instances of the activities which have been already launched
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pass extra to MainActivity
        launchIntent.putExtra("notification", message);

        // Use a random number as the notification id, and as the request code, so each
        // notification keeps its own pending intent and message.
        int notificationId = generateRandomNumber();

        // FLAG_ONE_SHOT means this pending intent can be sent only once. FLAG_UPDATE_CURRENT gives
        // it this message when the id repeats and the older notification is replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_av_play_circle_fill)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        notificationManager.notify(notificationId, notificationBuilder.build());

        // Stop other receivers from handling this broadcast
        abortBroadcast();
        completeWakefulIntent(launchIntent);

    }

    /**
     * Returns a value from 10 to 999 inclusive. nextInt(990) yields 0..989, and adding 10 gives
     * 10..999.
     */
    public int generateRandomNumber() {

        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((999 - 10) + 1) + 10;
    }

}
