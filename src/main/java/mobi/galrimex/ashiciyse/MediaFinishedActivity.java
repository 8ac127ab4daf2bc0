/*
 * Shown after a session ends. It reads the asset name from the launching intent and waits five
 * seconds before loading its banners. It also adds one to a per-asset completion counter in the
 * Firebase Realtime Database, reading and writing that counter inside a single-value listener.
 */
package mobi.galrimex.ashiciyse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import mobi.galrimex.ashiciyse.firebase.DatabaseSingleton;

public class MediaFinishedActivity extends AppCompatActivity {

    static AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("F891512AD80331FD9B7BE1833C58C10D")
            .addTestDevice("3CB334A2649C31704873687449BCE045")
            .build();

    TextView subtitle;
    String assetFile;
    DatabaseReference firebaseGlobalCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_finished);
        subtitle = findViewById(R.id.helpHtml);

        Intent intent = getIntent();
        // Used below as the child key under the global counts node, so each asset keeps its own
        // counter.
        assetFile = intent.getStringExtra("assetFile");

        final AdView mAdViewTop = findViewById(R.id.adViewTop);
        final AdView mAdViewBottom = findViewById(R.id.adViewBottom);

        // The handler posts to this thread's looper, so the runnable runs on the main thread 5000
        // ms later. The ad views are final so the anonymous runnable can capture them.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdViewTop.loadAd(adRequest);
                mAdViewBottom.loadAd(adRequest);
            }
        },5000);

        firebaseGlobalCounts = DatabaseSingleton
                .getGlobalCounts()
                .child(assetFile);

        incrementGlobalCompleteSessionCount();
    }

    /**
     * Reads completeCount once, then writes that value plus one. For example, a stored 4 is logged
     * and replaced with 5; a missing value counts as 0, so the first completion stores 1.
     */
    public void incrementGlobalCompleteSessionCount(){
        firebaseGlobalCounts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Long count = 0L;
                // The null check keeps a missing completeCount from being unboxed, and the count
                // stays 0.
                if (dataSnapshot.child("completeCount").getValue(Long.class) != null) {
                    count = dataSnapshot.child("completeCount").getValue(Long.class);
                }
                Log.d("MP Complete Count", count.toString());

                Long newCount = count + 1;
                firebaseGlobalCounts.child("completeCount").setValue(newCount);
            }
            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read is only reported, so that completion is not counted.
                FirebaseCrash.report(new Exception("Database error whilst attempting to perform operation on Global Sessions table: " + error.getMessage()));
            }
        });
    }

}
