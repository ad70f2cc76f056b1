/*
 * Attaches a Conductor router to the controller container, publishes it through RouterService and
 * starts at SplashController when the router has no root yet. Back presses, activity results and
 * configuration changes are passed on to the controllers. Back goes to the router first and
 * reaches the Activity only when the router leaves it unhandled, and configuration changes reach
 * each BaseController in the main backstack. The splash overlay and loading animation are owned
 * here and toggled by controllers through BaseController; each change runs on the UI thread, so
 * callers on other threads may use them.
 */
package com.dalvitor.dalvitor_mobile_android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.SplashController;

/**
 * The app's only Activity: hosts the Conductor router, the splash overlay and the loading animation.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used by every override below; RouterService holds the same instance.
     */
    private Router router;
    private View splashOverlay;
    private View loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        splashOverlay = findViewById(R.id.splashOverlay);
        loadingAnimation = findViewById(R.id.loadingAnimation);

        ViewGroup container = findViewById(R.id.controllerContainer);
        // The screens are not restored from a saved state: they need what the splash loads into
        // the services, which a new process no longer holds. The app starts again at the splash.
        router = Conductor.attachRouter(this, container, null);
        // Published before the root is set, so RouterService already holds the router when the
        // splash screen is created.
        RouterService.setRouter(router);
        // The splash only becomes root on an empty router, so an existing backstack is never
        // replaced.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new SplashController()));
        }
    }

    @Override
    public void onBackPressed() {
        // handleBack is false once the router has nothing left to handle, and only then does the
        // Activity's default run.
        if (!router.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Conductor passes the result on to the controller that started the request.
        router.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The whole backstack is visited, not just the top, so screens under the current one also
        // learn of the change; controllers in child routers are not reached from here.
        for (RouterTransaction transaction : router.getBackstack()) {
            if (transaction.controller() instanceof BaseController) {
                ((BaseController) transaction.controller()).onConfigurationChange(newConfig);
            }
        }
    }

    public void showSplash() {
        setVisibility(splashOverlay, View.VISIBLE);
    }

    public void hideSplash() {
        setVisibility(splashOverlay, View.GONE);
    }

    public void startAnim() {
        setVisibility(loadingAnimation, View.VISIBLE);
    }

    public void stopAnim() {
        setVisibility(loadingAnimation, View.GONE);
    }

    /**
     * runOnUiThread runs at once on the UI thread and posts otherwise, so the view change never
     * happens off that thread.
     */
    private void setVisibility(final View view, final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }
}
