/*
 * Shows the help layout with only two banner ads, top and bottom, so the layout needs only those
 * two ad view ids.
 */
package mobi.galrimex.ashiciyse;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HelpActivity extends AppCompatActivity {

    /**
     * Built when the class loads and shared by both banner loads in every instance of this screen.
     */
    static AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("F891512AD80331FD9B7BE1833C58C10D")
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Get banner ads.
        AdView adViewTop = findViewById(R.id.adViewTop);
        AdView adViewBottom = findViewById(R.id.adViewBottom);

        // Load the banner ads.
        adViewTop.loadAd(adRequest);
        adViewBottom.loadAd(adRequest);
    }
}
