package com.dalvitor.dalvitor_mobile_android;

import android.app.Application;

import java.util.Locale;

/**
 * Holds the app-wide file root and locale; ROOT_PATH is set before any controller is built.
 */
public class DalvitorApplication extends Application {
    public static String ROOT_PATH;
    public static Locale LOCALE = new Locale("tr", "TR");

    @Override
    public void onCreate() {
        super.onCreate();
        ROOT_PATH = getFilesDir().getAbsolutePath();
    }
}
