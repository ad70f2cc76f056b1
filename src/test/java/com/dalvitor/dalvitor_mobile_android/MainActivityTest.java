/*
 * Launches the app through to its map screen and checks that the splash step loaded everything the
 * map relies on. This covers the application context and its settings, translated texts, the
 * default workspace with its entities, granted operations and map layers, and the menu from the
 * server. All checks run right after launchToMap returns, with no further waiting.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ApplicationContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.MenuItem;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashLoadsContextTextsWorkspaceAndMenuThenTheMapScreen() throws Exception {
        MainActivity activity = AppRun.launchToMap();

        assertTrue(AppRun.top() instanceof MapController);
        assertEquals("the splash screen is dropped", 1, RouterService.getRouter().getBackstackSize());
        // The loading animation must already be hidden once startup has reached the map.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingAnimation).getVisibility());

        ApplicationContext app = ApplicationService.getInstance().getApplicationContext();
        assertEquals("Dalvitor Mobil", app.getApplicationDescriptor().getApplicationName());
        // Setting values are read back as strings, here a zoom limit of 17.
        assertEquals("17", ApplicationService.getInstance().getStringSettingValue("APP_ZOOM_TO_EXTENT_ZOOM_LIMIT"));
        // The single argument fills the placeholder of the translated label.
        assertEquals("Parsel Sorgulama", I18nService.getInstance().getI18N("label.entityCriteriaHeader", new String[]{"Parsel"}));

        WorkspaceContext workspace = WorkspaceService.getInstance().getWorkspaceContext();
        assertEquals("MERKEZ", workspace.getWorkspaceDescriptor().getWorkspaceCode());
        List<String> aliases = new ArrayList<String>();
        for (EntityContext e : workspace.getWorkspaceEntityContext().getEntityContextList())
            aliases.add(e.getEntityDescriptor().getEntityAlias());
        // The order of the entity contexts is checked, not only which ones are present.
        assertEquals(Arrays.asList("parcel", "pharmacyOnDuty", "owner"), aliases);
        assertEquals(6, workspace.getWorkspaceEntityContext().getEntityContextByEntityAlias("parcel").getEntityQueryCriteriaFieldContextList().size());
        // One operation is granted and another is not, so both answers of isOperationGranted are
        // covered.
        assertTrue(workspace.isOperationGranted("MAP_ANKAGEO_PANORAMA"));
        assertFalse(workspace.isOperationGranted("EDIT_MULTIMEDIA"));
        assertEquals("MERKEZ", workspace.getWorkspaceMapContext().getMapDescriptor().getMapCode());
        assertEquals(4, workspace.getWorkspaceMapContext().getMapDescriptor().getMapLayerList().size());

        List<MenuItem> menu = app.getMenuItemList();
        // The second menu item's url equals the code of another workspace, ULASIM.
        assertEquals(2, menu.size());
        assertEquals("Ulaşım Haritası", menu.get(1).getName());
        assertEquals("ULASIM", menu.get(1).getUrl());
    }
}
