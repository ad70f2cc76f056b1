package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashLoadsTheMapScreenFromTheServer() throws Exception {
        MainActivity activity = AppRun.launchToMap();

        assertTrue(AppRun.top() instanceof MapController);
        assertEquals("the splash screen is dropped", 1, com.dalvitor.dalvitor_mobile_android.core.service.RouterService.getRouter().getBackstackSize());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingAnimation).getVisibility());
    }
}
