// Stand-in for Firebase Crash Reporting, a reporting service that is not served here: a report
// is only logged.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported: " + throwable.getMessage(), throwable);
    }
}
