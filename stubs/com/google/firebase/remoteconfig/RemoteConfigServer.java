// Stand-in for the Remote Config server (not reachable here): it holds the values that a test
// publishes, none at first, and refuses fetches while a test makes it unreachable.
package com.google.firebase.remoteconfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfigServer {

    private static final Map<String, String> values = new HashMap<>();
    private static boolean reachable = true;

    /** A test's call: the values that the server holds from now on. */
    public static synchronized void publish(Map<String, String> published) {
        values.clear();
        values.putAll(published);
    }

    /** A test's call: whether fetches reach the server. */
    public static synchronized void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    static synchronized Map<String, String> download() throws IOException {
        if (!reachable) {
            throw new IOException("Remote Config server unreachable");
        }
        return new HashMap<>(values);
    }
}
