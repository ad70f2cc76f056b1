package com.dalvitor.dalvitor_mobile_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command (kept out of the test run): starts the real MainActivity under
 * Robolectric against the server stand-in, lets it settle, prints the texts on screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        try {
            AppRun.startServer();
        } catch (java.net.BindException runningAlready) {
            System.out.println("Using the server stand-in already running on port " + AppRun.PORT);
        }
        MainActivity activity = AppRun.launch();
        AppRun.settle(Long.getLong("settle.millis", 8000));

        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + AppRun.top().getClass().getSimpleName() + "\n" + AppRun.texts(root));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
