// Stand-in for Firebase's FirebaseApp: there is no Firebase service to set up, so initializing only hands back the app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
