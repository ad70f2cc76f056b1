// Stand-in for Firebase's FirebaseApp: there is no Firebase service to set up, so initializing does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
