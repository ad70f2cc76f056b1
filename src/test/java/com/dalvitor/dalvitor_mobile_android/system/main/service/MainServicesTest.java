/*
 * Robolectric tests of the workspace services and entity queries, run against the local server
 * started before each test. Setup repeats the splash's two-step initialization through start and
 * requires that no update is reported. Helpers look up entity contexts in the current workspace,
 * pair a criteria field with a value, add the entity's order fields to list queries, and reduce
 * result rows to integer ids. Tests that alter shared state, such as the cached workspace file, a
 * per-user config key or the login, restore it in finally blocks.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.androidnetworking.error.ANError;
import com.dalvitor.dalvitor_mobile_android.AppRun;
import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModel;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModelResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryByLabelContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The workspace cache and choice and the entity queries, called as SplashController and the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class MainServicesTest {
    /**
     * The Robolectric application context, used for resources and service initialization.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startAsTheSplashDoes() throws Exception {
        AppRun.startServer();
        assertFalse("same release version: no update", start());
    }

    private boolean start() {
        // The root URL is set before initialization, which talks to the server through
        // HttpClientService. initializePrimaryServicesAndAppContext reports whether an update is
        // needed, and initialize must complete before the workspace is used.
        HttpClientService.setRootUrl(context.getString(R.string.server_root_url));
        boolean update = ApplicationService.getInstance().initializePrimaryServicesAndAppContext(context).blockingGet();
        ApplicationService.getInstance().initialize(context).blockingAwait();
        return update;
    }

    private WorkspaceContext workspace() {
        return WorkspaceService.getInstance().getWorkspaceContext();
    }

    private EntityContext entity(String alias) {
        return workspace().getWorkspaceEntityContext().getEntityContextByEntityAlias(alias);
    }

    /**
     * Scans the entity's criteria fields for the alias and returns a new context pairing that
     * field with the value. Label queries pass null. An unknown alias fails the test with its
     * name.
     */
    private EntityQueryCriteriaFieldContext criterion(EntityContext entityContext, String fieldAlias, Object value) {
        for (EntityQueryCriteriaFieldContext c : entityContext.getEntityQueryCriteriaFieldContextList())
            if (c.getEntityQueryCriteriaField().getEntityFieldDescriptor().getFieldAlias().equals(fieldAlias))
                return new EntityQueryCriteriaFieldContext(c.getEntityQueryCriteriaField(), value);
        throw new AssertionError("no criteria field " + fieldAlias);
    }

    /** As EntityCriteriaController.onBtnQueryClick builds it: the criteria and the entity's order. */
    private EntityListQueryContext query(String alias, String fieldAlias, Object value) {
        EntityListQueryContext q = new EntityListQueryContext(entity(alias));
        q.addEnityQueryCriteriaFieldContext(criterion(entity(alias), fieldAlias, value));
        // Adding the entity's order fields makes the row order deterministic, which the list
        // assertions rely on since they compare ordered lists.
        q.getEntityQueryOrderFieldContextList().addAll(entity(alias).getEntityQueryOrderFieldContextList());
        return q;
    }

    private static List<Object> ids(List<Map<String, Object>> rows) {
        List<Object> ids = new ArrayList<Object>();
        // Each id is read as Number and narrowed to int, so the list equals Arrays.asList(101,
        // ...) of Integers whatever numeric type the JSON parser produced.
        for (Map<String, Object> row : rows) ids.add(((Number) row.get("id")).intValue());
        return ids;
    }

    private List<Object> listIds(String alias, String fieldAlias, Object value) {
        EntityListQueryResponse r = EntityService.getInstance().entityListQuery(query(alias, fieldAlias, value)).blockingGet();
        // Requires the whole result to fit in the returned page: the row count must equal the
        // reported total.
        assertEquals(r.getEntityList().size(), r.getTotalResultCount().intValue());
        return ids(r.getEntityList());
    }

    @Test
    public void secondStartWithTheSameWorkspaceVersionReadsTheFileCache() throws Exception {
        File cached = new File(DalvitorApplication.ROOT_PATH + "/tmp/wsdto/WS#MERKEZ#1#WS.json");
        assertTrue(cached.exists());
        String json = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        // Rewrites the cached JSON with a label only the file has. Seeing it after the restart
        // proves the second start read the file instead of the server.
        Files.write(cached.toPath(), json.replace("\"Parsel\"", "\"Parsel (önbellek)\"").getBytes(StandardCharsets.UTF_8));
        try {
            start();
            assertEquals("Parsel (önbellek)", entity("parcel").getEntityDescriptor().getI18nValue());
            // The layer count and the granted operation confirm the rest of the cached workspace
            // still loads.
            assertEquals(4, workspace().getWorkspaceMapContext().getMapDescriptor().getMapLayerList().size());
            assertTrue(workspace().isOperationGranted("MAP_ANKAGEO_PANORAMA"));
        } finally {
            // Deleting the cached DTOs and starting again keeps the altered label from reaching
            // later tests.
            WorkspaceService.getInstance().deleteAllWorkspaceDtos();
            start();
        }
    }

    @Test
    public void unknownWorkspaceEndsInWorkspaceDescriptorDoesNotExist() {
        // Completable.blockingGet returns the error instead of throwing it.
        Throwable e = WorkspaceService.getInstance().initializeWorkspaceContext("KAPALI").blockingGet();
        // The network error is converted into a user exception whose code names the failure.
        GiUserException error = (GiUserException) ExceptionHandlerService.convertAnError((ANError) e);
        assertEquals("WORKSPACE_DESCRIPTOR_DOES_NOT_EXISTS", error.getExceptionCode());
        // A failed switch leaves the previously active workspace in place.
        assertEquals("MERKEZ", workspace().getWorkspaceDescriptor().getWorkspaceCode());
    }

    @Test
    public void defaultWorkspaceForAnonymousAndLoggedInUser() {
        WorkspaceService ws = WorkspaceService.getInstance();
        // The per-user key holding the last workspace opened. It is removed before and after the
        // checks so that only this test's actions set it.
        String lastWorkspaceKey = "lastWorkspaceCode:ahmet";
        assertEquals("MERKEZ", ws.getDefaultWorkspaceCodeForUser());
        AuthenticationService.getInstance().login("ahmet", "ahmet123").blockingAwait();
        try {
            ApplicationConfigService.getInstance().remove(lastWorkspaceKey);
            // With no last workspace recorded, the logged-in user's own setting decides.
            assertEquals("the user's setting", "ULASIM", ws.getDefaultWorkspaceCodeForUser());
            // Opening a workspace records it as the last one, and that overrides the user's
            // setting.
            ws.initializeWorkspaceContext("MERKEZ").blockingAwait();
            assertEquals("the last workspace opened", "MERKEZ", ws.getDefaultWorkspaceCodeForUser());
        } finally {
            ApplicationConfigService.getInstance().remove(lastWorkspaceKey);
            AuthenticationService.getInstance().logout().blockingAwait();
        }
        // After logout the user is anonymous again and falls back to the same default as before
        // the login.
        assertTrue(AuthenticationService.getInstance().getCurrentUserContext().getIsAnonymous());
        assertEquals("MERKEZ", ws.getDefaultWorkspaceCodeForUser());
    }

    @Test
    public void listQueryWithEachCriteriaKind() throws Exception {
        // Covers text, neighbourhood, date, entity-reference and boolean criteria. Each result
        // list is compared in the order given by the entity's order fields.
        assertEquals(Arrays.asList(202), listIds("pharmacyOnDuty", "name", "hayat"));
        assertEquals(Arrays.asList(101, 102, 103, 104), listIds("parcel", "neighbourhood", "Kızılay"));
        // The date is parsed at local midnight by SimpleDateFormat.
        assertEquals(Arrays.asList(101), listIds("parcel", "registrationDate", new SimpleDateFormat("yyyy-MM-dd").parse("2008-06-02")));
        LabeledEntity owner = new LabeledEntity();
        // A reference criterion needs only the referenced entity's id; the label is left unset.
        owner.setId("306");
        assertEquals(Arrays.asList(110, 101, 119), listIds("parcel", "owner", owner));
        assertEquals(Arrays.asList(105, 108, 114, 111, 102, 117, 120), listIds("parcel", "hasBuilding", false));
    }

    @Test
    public void labelListAndOptionsFollowTheFilterAndThePrecedingCriteria() {
        EntityContext parcel = entity("parcel");
        // Searches owner labels for "kaya" with a limit of 20. The criterion's own value is null,
        // because the filter text carries the search.
        EntityListQueryByLabelContext owners = new EntityListQueryByLabelContext(parcel, criterion(parcel, "owner", null), "kaya", 20);
        List<LabeledEntity> found = EntityService.getInstance().entityListQueryByLabel(owners).blockingGet();
        assertEquals(1, found.size());
        assertEquals("302", found.get(0).getId());
        assertEquals("Ayşe Kaya", found.get(0).getLabel());

        EntityListQueryByLabelContext blocks = new EntityListQueryByLabelContext(parcel, criterion(parcel, "blockNo", null), "1", 20);
        assertEquals(Arrays.asList("1021", "1190", "3310"), EntityService.getInstance().entityFieldOptionListQuery(blocks).blockingGet());
        // Adding a preceding criterion on neighbourhood narrows the block options from three
        // values to one.
        blocks.getEntityQueryCriteriaFieldContextList().add(criterion(parcel, "neighbourhood", "kızılay"));
        assertEquals(Arrays.asList("1021"), EntityService.getInstance().entityFieldOptionListQuery(blocks).blockingGet());
    }

    @Test
    public void quickQueryPagesEachEntityAndMapsResultsToTheirContexts() {
        // Maps each cached entity to the index of its next result, starting at 0. A LinkedHashMap
        // keeps the entities in the workspace's order.
        Map<EntityContext, Integer> next = new LinkedHashMap<EntityContext, Integer>();
        for (EntityContext e : workspace().getWorkspaceEntityContext().getCachedEntityContextList()) next.put(e, 0);
        // Asks each entity for at most 2 results that match "kızılay".
        EntityCacheModelResponse page = EntityService.getInstance().entityQuickQuery(next, "kızılay", 2).blockingGet();
        List<String> labels = new ArrayList<String>();
        for (EntityCacheModel m : page.getEntityCacheModelList()) labels.add(m.getLabel() + "/" + m.getEntityContext().getEntityDescriptor().getEntityAlias());
        // Labels are sorted because the order across entities is not asserted.
        Collections.sort(labels);
        assertEquals(Arrays.asList("Kızılay 1021/1/parcel", "Kızılay 1021/2/parcel", "Kızılay Eczanesi/pharmacyOnDuty"), labels);
        // A next index of 2 means parcel has more matches after this page, while -1 means
        // pharmacyOnDuty has none left.
        assertEquals(2, (int) page.getEntityContextNextItemIndexMap().get(entity("parcel")));
        assertEquals(-1, (int) page.getEntityContextNextItemIndexMap().get(entity("pharmacyOnDuty")));

        next.clear();
        // Resuming parcel alone from index 2 returns its next two matches. The next index then
        // becomes -1, since no more remain.
        next.put(entity("parcel"), 2);
        page = EntityService.getInstance().entityQuickQuery(next, "kızılay", 2).blockingGet();
        assertEquals(Arrays.asList(103L, 104L), Arrays.asList(page.getEntityCacheModelList().get(0).getId(), page.getEntityCacheModelList().get(1).getId()));
        assertEquals(-1, (int) page.getEntityContextNextItemIndexMap().get(entity("parcel")));
    }

    @Test
    public void infoByCoordinateInsideAndOutsideAParcel() {
        // A coordinate query needs the workspace, a zoom and a point in degrees (X longitude, Y
        // latitude).
        EntityInfoQueryByCoordinateContext at = new EntityInfoQueryByCoordinateContext();
        at.setWorkspaceContext(workspace());
        at.setZoom(15);
        at.setCoordinateX(32.8523);
        at.setCoordinateY(39.9192);
        EntityInfoQueryByCoordinateResponse inside = EntityService.getInstance().entityInfoQueryByCoordinate(at).blockingGet();
        assertEquals(Arrays.asList(entity("parcel")), inside.getEntityContextList());
        assertEquals(Arrays.asList(101), ids(inside.getEntityList()));

        // Moving only the longitude to 32.84 puts the point outside every parcel, so both lists
        // come back empty.
        at.setCoordinateX(32.8400);
        EntityInfoQueryByCoordinateResponse outside = EntityService.getInstance().entityInfoQueryByCoordinate(at).blockingGet();
        assertTrue(outside.getEntityContextList().isEmpty());
        assertTrue(outside.getEntityList().isEmpty());
    }
}
