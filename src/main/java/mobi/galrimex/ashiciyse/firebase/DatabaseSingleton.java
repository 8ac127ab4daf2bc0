/*
 * Hands out one shared FirebaseDatabase instance and references to its fixed top-level paths:
 * products, categories, users, sessions, globalCounts, music and feedback. The static field is
 * filled when the class loads, and each getter repeats the same null check before use, so callers
 * can reach for any path without setting anything up first.
 */
package mobi.galrimex.ashiciyse.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DatabaseSingleton {

    private DatabaseSingleton() {}

    /**
     * Assigned once at class load. The null checks below only run their branches if this
     * assignment left the field null.
     */
    private static FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    public static FirebaseDatabase getInstance() {

        // Persistence is switched on only when this branch creates the instance. An instance
        // already assigned at class load is returned as it is, without that call.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(true);
        }

        return mDatabase;
    }

    /**
     * Each getter returns a reference to one named top-level child of the database root, such as
     * "products" here. Callers add their own child keys below it, as MediaPlayerService does with
     * a user id and asset file.
     */
    public static DatabaseReference getProducts(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("products");

    }

    public static DatabaseReference getCategories(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("categories");

    }

    public static DatabaseReference getUsers(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("users");

    }

    public static DatabaseReference getSessions(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("sessions");

    }

    public static DatabaseReference getGlobalCounts(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("globalCounts");


    }

    public static DatabaseReference getMusic(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("music");

    }

    public static DatabaseReference getFeedback(){

        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }

        return mDatabase.getReference("feedback");

    }

}
