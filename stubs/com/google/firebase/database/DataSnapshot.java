// Stand-in for Firebase Realtime Database (not served here): a copy of the values at one path.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.at(value, FirebaseDatabase.split(path)));
    }

    /** Null where nothing is stored; whole numbers are read back as Long, as the real database does. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Long.class) {
            return valueType.cast(((Number) value).longValue());
        }
        // Only casts, so other number types and custom classes throw ClassCastException, where the
        // real snapshot converts them.
        return valueType.cast(value);
    }
}
