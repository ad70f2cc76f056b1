/*
 * Every level goes through one private show call, so error, warning and info look alike. The
 * two-argument warning and info overloads default to Toast.LENGTH_SHORT, and error always needs a
 * duration.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows messages as toasts; the int argument is a Toast duration.
 */
public class NotifyManager {
    /**
     * Lazily created single instance with no state of its own.
     */
    private static NotifyManager instance;

    public static NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    public void error(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public void warning(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public void warning(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public void info(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public void info(Context context, String message, int duration) {
        show(context, message, duration);
    }

    private void show(Context context, String message, int duration) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(context, message, duration).show();
    }
}
