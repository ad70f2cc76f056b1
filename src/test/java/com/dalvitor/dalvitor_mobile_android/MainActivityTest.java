package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsRouterAndHiddenSplashOverlay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(RouterService.getRouter());
        assertSame(activity, RouterService.getRouter().getActivity());
        assertNotNull(DalvitorApplication.ROOT_PATH);
        View splash = activity.findViewById(R.id.splashOverlay);
        activity.showSplash();
        assertEquals(View.VISIBLE, splash.getVisibility());
        activity.hideSplash();
        assertEquals(View.GONE, splash.getVisibility());
    }
}
