/*
 * Builds the home screen from its layout, shows the body of a tapped push message when the
 * launching intent carries one, and wires each menu button to start a prepared intent. The intents
 * are built once in onCreate and reused on every tap, so the session intent always carries the
 * same asset and product name.
 */
package mobi.galrimex.ashiciyse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Home screen: opens the info screens and the session player, and shows the text of a tapped push
 * message.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // FirebaseBackgroundDataReceiver passes the message body in this extra.
        String notification = getIntent().getStringExtra("notification");
        // The extra is absent when home is not opened from a notification, and the message view is
        // then left as the layout made it.
        if (notification != null) {
            TextView notificationMessage = findViewById(R.id.notificationMessage);
            notificationMessage.setText(notification);
        }

        openOnClick(R.id.beforeYouBegin, new Intent(this, BeforeYouBegin.class));
        openOnClick(R.id.generalInformation, new Intent(this, GeneralInformationActivity.class));
        openOnClick(R.id.faqs, new Intent(this, FaqsActivity.class));
        openOnClick(R.id.help, new Intent(this, HelpActivity.class));

        // MediaPlayerService plays res/raw/selfesteem and counts under this asset name.
        Intent session = new Intent(this, MediaPlayerActivity.class);
        session.putExtra("assetFile", "selfesteem");
        session.putExtra("productName", getString(R.string.product_name));
        openOnClick(R.id.startSession, session);
    }

    /**
     * The one Intent is shared across taps, so every click starts another activity with the same
     * extras.
     */
    private void openOnClick(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
    }
}
