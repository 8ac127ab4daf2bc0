package mobi.galrimex.ashiciyse.firebase;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores the current device token at users/<uid>/fcmToken for the signed-in Firebase user.
 */
public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "AppFirebaseIIDService";
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference firebaseUsers = database.getReference("users");
    FirebaseAuth mAuth = FirebaseAuth.getInstance();

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Store the token against the signed-in user.
        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {

        // With no signed-in user the token is only logged and not stored. Nothing here stores it
        // later.
        if (mAuth.getCurrentUser() == null){

            Log.d(TAG, "mAuth not initialised");

        } else {

            firebaseUsers.child(mAuth.getCurrentUser().getUid()).child("fcmToken").setValue(token);
        }

    }
}
