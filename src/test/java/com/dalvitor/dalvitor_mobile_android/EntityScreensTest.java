/*
 * Walks the entity screens as a user does: from the map it opens the criteria screen for an entity
 * chosen by name, fills inputs found by their hints, runs the query and checks whether a list
 * (EntityListController) or the map comes up, then reads the sliding info panel, related rows, the
 * detail screen and a PDF report. The helpers at the end turn these taps into calls on the
 * controllers' views and wait through AppRun for asynchronous screens to reach the top. Counts and
 * texts such as 21 kayıt bulundu depend on the data the server returns. Two Robolectric shadows
 * replace PdfRenderer and its Page, reading page count and page size from the report file's text
 * so the file screen can show its page label.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bluelinelabs.conductor.Controller;
import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityCriteriaController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityDetailInfoController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityListController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.FileDisplayController;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityAutoCompleteTextView;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityLabelAutoCompleteTextView;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherGroupItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.textfield.TextInputLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The entity screens (criteria, list, detail, file display) as a user reaches them from the map. */
@RunWith(RobolectricTestRunner.class)
public class EntityScreensTest {

    @Test
    public void stringCriterionListsRowsWithCountPagesAndOpensARowsDetail() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        EntityCriteriaController criteria = openCriteria(activity, "Malik");
        setText(criteria, "Adı", "a");
        EntityListController list = query(criteria, EntityListController.class);

        // The count label reports the server's total, 21, while the adapter holds only the first
        // page of 20.
        assertEquals("21 kayıt bulundu", list.lblRecordCount.getText().toString());
        assertEquals(20, list.rcvEntityList.getAdapter().getItemCount());
        // Scrolling far past the end triggers the next page; waitFor is given 10000 ms for the
        // adapter to reach 21 items.
        list.rcvEntityList.scrollBy(0, 100000);
        assertTrue("the next page is loaded", AppRun.waitFor(() -> list.rcvEntityList.getAdapter().getItemCount() == 21, 10000));

        // Row 4 must be laid out before its view holder can be found, hence the scroll and settle
        // before the click.
        list.rcvEntityList.scrollToPosition(4);
        AppRun.settle(200);
        list.rcvEntityList.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tblLayoutEntity).performClick();
        // The clicked row's details open in the sliding panel, which is anchored before its texts
        // are read.
        AppRun.slide(list.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.ANCHORED);
        String panel = AppRun.texts(list.getView().findViewById(R.id.lytEntityInfoPanel));
        assertTrue(panel, panel.startsWith("Malik Bilgileri\n") && panel.contains("İlişkili Kayıtlar") && panel.contains("İsmail\nSoyadı\nAydın"));
        assertTrue("a date near 1970 is shown", panel.contains("08.12.1969"));

        // Back first closes the panel; the list itself must stay on top.
        activity.onBackPressed();
        AppRun.slide(list.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.HIDDEN);
        assertSame(list, AppRun.top());
    }

    @Test
    public void oneSpatialRowIsShownOnTheMapWithTheToolRowOnlyWhenThePanelIsUp() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // A layer hidden in the layer switcher stays hidden on the map that the query opens.
        MapController first = (MapController) AppRun.top();
        AppRun.click(first.fabViewLayerSwitcher);
        ((ExpandableListView) first.lvLayerSwitcher.getChildAt(5)).expandGroup(0);
        AppRun.settle(300);
        // Tapping Parseller in the expanded group turns that layer off; the map the query opens
        // must show it with checked state 0.
        AppRun.click(AppRun.findText(first.lvLayerSwitcher, "Parseller"));
        EntityCriteriaController criteria = openCriteria(activity, "Nöbetçi Eczane");
        setText(criteria, "Eczane Adı", "kızılay");
        // Only Kızılay Eczanesi matches, and this single result opens MapController instead of the
        // list.
        MapController map = query(criteria, MapController.class);
        // Child 0 of group 1 in the new map's layer switcher is the group that holds Parseller.
        LayerSwitcherGroupItem parcels = (LayerSwitcherGroupItem) map.lvLayerSwitcher.getExpandableListAdapter().getChild(1, 0);
        assertEquals("Parseller", parcels.getChildItems().get(0).getName());
        assertEquals(0, parcels.getChildItems().get(0).getCheckedState());
        AppRun.slide(map.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.ANCHORED);
        assertTrue(AppRun.texts(map.lytSlidingUpPanel).contains("Kızılay Eczanesi"));
        GoogleMap googleMap = AppRun.googleMap(map);
        // The camera centres on the pharmacy, within 1e-4 degrees in each direction.
        assertEquals(39.9205, googleMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(32.8545, googleMap.getCameraPosition().target.longitude, 1e-4);

        // The tool row belongs to the raised panel: it goes GONE when the panel collapses and is
        // VISIBLE again when it expands.
        View toolRow = map.getView().findViewById(R.id.hsvEntityInfoToolbar);
        assertEquals(View.VISIBLE, toolRow.getVisibility());
        // setPanelState starts the change, and AppRun.slide is called with the same target state
        // before the visibility is read.
        map.lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        AppRun.slide(map.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(View.GONE, toolRow.getVisibility());
        map.lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        AppRun.slide(map.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(View.VISIBLE, toolRow.getVisibility());
        String panel = AppRun.texts(map.lytSlidingUpPanel);
        // Expanded, the panel lists each field as its name and then its value; the web site value
        // shows as the link text Tıklayınız.
        assertTrue(panel, panel.contains("Telefon\n03123114010") && panel.contains("Web Sitesi\nTıklayınız"));
    }

    @Test
    public void anEmptyRequiredCriterionWarnsWithItsNameAndSendsNothing() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        Menu menu = map.menuNavigationView.getMenu();
        // Switches the workspace by the menu item's title; contentEquals compares the String with
        // the item's CharSequence title.
        for (int i = 0; i < menu.size(); i++)
            if ("Ulaşım Haritası".contentEquals(menu.getItem(i).getTitle())) menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        // The switch completes asynchronously, so the test waits up to 15000 ms for the workspace
        // code ULASIM.
        assertTrue(AppRun.waitFor(() -> "ULASIM".equals(WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode()), 15000));

        EntityCriteriaController criteria = openCriteria(activity, "Nöbetçi Eczane");
        setText(criteria, "Eczane Adı", "eczane");
        // Nöbet Tarihi is required and still empty, so the query is refused with a toast naming
        // that field, and the criteria screen stays on top.
        criteria.lytQueryButtonContainer.performClick();
        AppRun.settle(1000);
        assertEquals("Nöbet Tarihi (zorunlu alan)", ShadowToast.getTextOfLatestToast());
        assertSame(criteria, AppRun.top());

        pickToday(criteria, "Nöbet Tarihi");
        // With the date filled in, a name no pharmacy has gives the empty-result toast, again
        // without leaving the screen.
        setText(criteria, "Eczane Adı", "yok");
        criteria.lytQueryButtonContainer.performClick();
        AppRun.settle(1500);
        assertEquals("Sonuç bulunamadı.", ShadowToast.getTextOfLatestToast());
        assertSame(criteria, AppRun.top());

        // The system ends the activity in the background and later builds it again from its saved state.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Bundle saved = new Bundle();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnSaveInstanceState(activity, saved);
        instrumentation.callActivityOnDestroy(activity);
        // setup(saved) builds a fresh activity and hands it the saved bundle; the app must then
        // reach the map with the splash overlay gone within 30000 ms.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertTrue("the app starts again at the splash and reaches the map", AppRun.waitFor(() -> AppRun.top() instanceof MapController
                && again.findViewById(R.id.splashOverlay).getVisibility() == View.GONE, 30000));
    }

    @Test
    public void dateEntityLabelAndEntityCriteriaNarrowTheRows() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        EntityCriteriaController criteria = openCriteria(activity, "Nöbetçi Eczane");
        pickToday(criteria, "Nöbet Tarihi");
        // The date criterion alone gives 5 pharmacies on duty today.
        assertEquals("on duty today", "5 kayıt bulundu", query(criteria, EntityListController.class).lblRecordCount.getText().toString());

        // Two backs: the first leaves the list and the second the criteria screen, so openCriteria
        // finds the map on top again.
        activity.onBackPressed();
        AppRun.settle(500);
        activity.onBackPressed();
        EntityCriteriaController parcel = openCriteria(activity, "Parsel");
        // Mahalle takes a label picked from the server's suggestions; typing kız must narrow them
        // to the single entry Kızılay.
        EntityLabelAutoCompleteTextView neighbourhood = criteriaField(parcel, "Mahalle").findViewById(R.id.viewCriteriaFieldValue);
        neighbourhood.setText("kız");
        assertTrue("the server's labels are offered", AppRun.waitFor(() -> neighbourhood.getAdapter().getCount() == 1, 5000));
        assertEquals("Kızılay", neighbourhood.getAdapter().getItem(0));
        EntityListController list = query(parcel, EntityListController.class);
        // Four parcels lie in Kızılay.
        assertEquals("4 kayıt bulundu", list.lblRecordCount.getText().toString());

        // The filter button must return to the very same criteria instance, whose Mahalle value is
        // still set, so adding Malik narrows the earlier query.
        list.lytFilterButtonContainer.performClick();
        assertTrue("the filter goes back to the criteria", AppRun.waitFor(() -> AppRun.top() == parcel, 5000));
        EntityAutoCompleteTextView owner = criteriaField(parcel, "Malik").findViewById(R.id.viewCriteriaFieldValue);
        owner.performClick();
        assertTrue("the owners are offered", AppRun.waitFor(owner::isPopupShowing, 5000));
        // Selects the owner by label; performCompletion then commits the selected item into the
        // field.
        for (int i = 0; i < owner.getAdapter().getCount(); i++)
            if (((LabeledEntity) owner.getAdapter().getItem(i)).getLabel().equals("Ayşe Kaya")) owner.setListSelection(i);
        owner.performCompletion();
        // Both criteria together leave one parcel, which opens on the map with both values in its
        // panel.
        MapController map = query(parcel, MapController.class);
        AppRun.slide(map.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.ANCHORED);
        String panel = AppRun.texts(map.lytSlidingUpPanel);
        assertTrue("the one parcel of both: " + panel, panel.contains("Kızılay") && panel.contains("Ayşe Kaya"));
    }

    @Test
    public void anEntityCriterionOffersItsRowsOnAnEarlierCriteriaScreenOfTheEntityToo() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        EntityCriteriaController first = openCriteria(activity, "Parsel");
        setText(first, "Mahalle", "Kocatepe");
        setText(first, "Parsel No", "4");
        // The first criteria screen remains beneath the map that its query opens.
        query(first, MapController.class);
        EntityCriteriaController second = openCriteria(activity, "Parsel");
        EntityAutoCompleteTextView owner = criteriaField(second, "Malik").findViewById(R.id.viewCriteriaFieldValue);
        owner.performClick();
        // Opening the owner field on a second Parsel criteria screen loads 25 owners.
        assertTrue(AppRun.waitFor(() -> owner.isPopupShowing() && owner.getAdapter().getCount() == 25, 5000));

        // Goes back at most 5 times until the first screen is on top, so a wrong back stack fails
        // at assertSame rather than leaving the app.
        for (int i = 0; i < 5 && AppRun.top() != first; i++) {
            activity.onBackPressed();
            AppRun.settle(500);
        }
        assertSame(first, AppRun.top());
        EntityAutoCompleteTextView firstOwner = criteriaField(first, "Malik").findViewById(R.id.viewCriteriaFieldValue);
        // The first screen's owner field has not been opened before, yet it must offer the same 25
        // owners loaded on the later screen.
        firstOwner.performClick();
        assertTrue("the owners loaded on the later screen are offered here too",
                AppRun.waitFor(() -> firstOwner.isPopupShowing() && firstOwner.getAdapter().getCount() == 25, 5000));
    }

    /**
     * The shadows below supply page count and page size, so the report screen can open its PDF
     * without the native renderer.
     */
    @Test
    @Config(shadows = {PdfRendererOfTheDevice.class, PdfPageOfTheDevice.class})
    public void oneRelatedRowOpensItsDetailWhoseReportOpens() throws Exception {
        EntityCriteriaController criteria = openCriteria(AppRun.launchToMap(), "Malik");
        setText(criteria, "Adı", "Ahmet");
        EntityListController owners = query(criteria, EntityListController.class);
        // Ahmet matches one owner, and that single row still opens the list rather than the map.
        assertEquals("1 kayıt bulundu", owners.lblRecordCount.getText().toString());

        owners.rcvEntityList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tblLayoutEntity).performClick();
        AppRun.slide(owners.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.ANCHORED);
        // The owner's related records include a parcel; tapping it opens that parcel's detail
        // screen.
        AppRun.tap(owners.getView(), "İlişkili Kayıtlar");
        AppRun.tap(owners.getView(), "Parsel");
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof EntityDetailInfoController, 10000));
        AppRun.settle(800);
        EntityDetailInfoController detail = (EntityDetailInfoController) AppRun.top();
        String panel = AppRun.texts(detail.getView());
        assertTrue(panel, panel.startsWith("Parsel Bilgileri\n") && panel.contains("Kocatepe") && panel.contains("Ahmet Yılmaz"));

        // Rapor Al lists the reports; choosing Parsel Bilgi Raporu writes a PDF under
        // ROOT_PATH/tmp and opens FileDisplayController.
        AppRun.tap(detail.getView(), "Rapor Al");
        AppRun.tap(detail.getView(), "Parsel Bilgi Raporu");
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof FileDisplayController, 10000));
        FileDisplayController file = (FileDisplayController) AppRun.top();
        // The page buttons become visible once the file has been opened through the renderer
        // shadow.
        assertTrue(AppRun.waitFor(() -> file.lytPdfPageButtonContainer.getVisibility() == View.VISIBLE, 10000));
        String name = file.lblFileName.getText().toString();
        // Only the fixed prefix and the .pdf suffix of the name are checked.
        assertTrue(name, name.startsWith("parcel-1-120-") && name.endsWith(".pdf"));
        assertTrue(new File(DalvitorApplication.ROOT_PATH + "/tmp", name).length() > 0);
        // The page label shows 1 / 1 for this one-page report, with the page count supplied by
        // PdfRendererOfTheDevice.
        assertEquals("1 / 1", file.lblPdfPage.getText().toString());
    }

    @Test
    public void aListRowsPanelKeepsEachFieldsOwnRowWhenScrolledAndItsToolStopsTheSpinnerOnAFailedRead() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        EntityCriteriaController criteria = openCriteria(activity, "Nöbetçi Eczane");
        pickToday(criteria, "Nöbet Tarihi");
        EntityListController list = query(criteria, EntityListController.class);
        // Tapping the row's text selects Hayat Eczanesi and opens its panel.
        AppRun.tap(list.rcvEntityList, "Hayat Eczanesi");
        AppRun.slide(list.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.ANCHORED);
        list.lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        AppRun.slide(list.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.EXPANDED);
        // entityInfoPanel is a ListView that reuses row views, and the scrolling below exercises
        // that reuse.
        ListView fields = list.getView().findViewById(R.id.entityInfoPanel);
        WebView locationMap = fieldRow(fields, "Konum Haritası").findViewById(R.id.webview);
        // The location map field loads a /wms? request into its web view.
        assertTrue(shadowOf(locationMap).getLastLoadedUrl().contains("/wms?"));
        // the device's web view finishes the first page
        shadowOf(locationMap).getWebViewClient().onPageFinished(locationMap, shadowOf(locationMap).getLastLoadedUrl());

        // scrolled down, the rows below take the views of the rows above
        while (fields.getLastVisiblePosition() < 6) fields.scrollListBy(100);
        AppRun.settle(100);
        // Panorama becomes visible only after scrolling, and its row must load its own /panorama?
        // URL.
        WebView panorama = fieldRow(fields, "Panorama").findViewById(R.id.webview);
        assertTrue("a second web page loads too", String.valueOf(shadowOf(panorama).getLastLoadedUrl()).contains("/panorama?"));
        // The Telefon row shows its imgViewIntentTo icon.
        assertEquals(View.VISIBLE, fieldRow(fields, "Telefon").findViewById(R.id.imgViewIntentTo).getVisibility());
        while (fields.getLastVisiblePosition() < fields.getCount() - 1) fields.scrollListBy(100);
        AppRun.settle(100);
        // This pharmacy has no web site, and its row must not keep text from an earlier field.
        assertEquals("an empty web site shows no other row's value", "Web Sitesi\n", AppRun.texts(fieldRow(fields, "Web Sitesi")));
        // Tapping a date value must not start any activity, so getNextStartedActivity returns
        // null.
        fieldRow(fields, "Nöbet Tarihi").findViewById(R.id.txtViewValue).performClick();
        assertNull("a date dials no number", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Takes the server down through the object AppRun.startServer returns, so reading the
        // geometry for Haritada Göster fails; the finally block starts it again for the tests that
        // follow.
        AppRun.startServer().stop();
        try {
            AppRun.tap(list.getView(), "Haritada Göster");
            // The loading animation must hide again after the failure, within 10000 ms.
            assertTrue("the spinner stops when the geometry cannot be read",
                    AppRun.waitFor(() -> activity.findViewById(R.id.loadingAnimation).getVisibility() == View.GONE, 10000));
        } finally {
            AppRun.startServer();
        }
    }

    /** The row of the entity info panel's list that shows the field name. */
    private static View fieldRow(ListView fields, String fieldName) {
        // Only rows currently laid out are children, so a field must be scrolled into view first;
        // matching the name plus a newline keeps a name from matching a longer one that begins
        // with it.
        for (int i = 0; i < fields.getChildCount(); i++)
            if (AppRun.texts(fields.getChildAt(i)).startsWith(fieldName + "\n")) return fields.getChildAt(i);
        // The message lists what the visible rows show, so a failed lookup can be diagnosed.
        throw new AssertionError("no row " + fieldName + " in " + AppRun.texts(fields));
    }

    /** Plays the device's PDF renderer, whose pdfium library is native and absent here: page count and size read from the file. */
    @Implements(PdfRenderer.class)
    public static class PdfRendererOfTheDevice {
        /**
         * The PdfRenderer being shadowed, passed to each Page so the page shadow can find this
         * shadow again.
         */
        @RealObject
        PdfRenderer realRenderer;
        /**
         * The whole file as ISO-8859-1 text, where each byte maps to one char, so the regexes can
         * search the binary PDF content.
         */
        String pdf;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Replaces the real constructor, which opens the native document, and reads the file
            // fully through its descriptor.
            pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        }

        @Implementation
        protected int getPageCount() {
            // Counts page objects: split yields one more piece than there are matches, and \b
            // keeps /Type /Pages from counting; text with one /Type /Pages and two /Type /Page
            // gives 3 pieces, so 2 pages.
            return pdf.split("/Type /Page\\b").length - 1;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calls the real Page constructor reflectively, which Robolectric routes to
            // PdfPageOfTheDevice.__constructor__ with this renderer and the index.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        }

        /**
         * Nothing to release, because the file was read fully in the constructor.
         */
        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class PdfPageOfTheDevice {
        /**
         * The first /MediaBox [0 0 w h] in the file, searched once per page, so every page index
         * reads the same box.
         */
        private Matcher mediaBox;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract reaches the renderer's shadow and its text.
            mediaBox = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)]").matcher(((PdfRendererOfTheDevice) Shadow.extract(renderer)).pdf);
            // find positions the matcher on the first box; if nothing matches, group in getWidth
            // or getHeight throws IllegalStateException.
            mediaBox.find();
        }

        @Implementation
        protected int getWidth() {
            // For /MediaBox [0 0 595 842], group 1 gives a width of 595 and group 2 a height of
            // 842.
            return Integer.parseInt(mediaBox.group(1));
        }

        @Implementation
        protected int getHeight() {
            return Integer.parseInt(mediaBox.group(2));
        }

        /**
         * Draws nothing, so the destination bitmap keeps its existing pixels.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }

    // ---- helpers: the user's taps ----

    /** Taps the criteria button of the map and picks the entity type by its name. */
    private static EntityCriteriaController openCriteria(MainActivity activity, String entityName) {
        // Waits up to 20000 ms for the map with the splash overlay gone, because the criteria
        // button is on the map's view.
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof MapController && activity.findViewById(R.id.splashOverlay).getVisibility() == View.GONE, 20000));
        // fabViewEntitySelectForCriteriaView opens the entity chooser, whose entry is then tapped
        // by its name.
        AppRun.top().getView().findViewById(R.id.fabViewEntitySelectForCriteriaView).performClick();
        AppRun.settle(300);
        AppRun.tap(AppRun.top().getView(), entityName);
        // The criteria screen arrives asynchronously, and the extra settle gives it time before
        // the caller looks up its inputs.
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof EntityCriteriaController, 5000));
        AppRun.settle(500);
        return (EntityCriteriaController) AppRun.top();
    }

    /** Opens the date picker of the criteria input and accepts the day it offers, today. */
    private static void pickToday(EntityCriteriaController criteria, String fieldName) {
        TextView date = criteriaField(criteria, fieldName).findViewById(R.id.viewCriteriaFieldValue);
        date.performClick();
        AppRun.settle(200);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);
        // The field must show the current local date as dd.MM.yyyy, confirming that the picker
        // offered today.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), date.getText().toString());
    }

    /** Types into the criteria input whose hint is the field's name. */
    private static void setText(EntityCriteriaController criteria, String fieldName, String text) {
        ((TextView) criteriaField(criteria, fieldName).findViewById(R.id.viewCriteriaFieldValue)).setText(text);
        // Settles for 100 ms so work started by the text change runs before the next step.
        AppRun.settle(100);
    }

    /**
     * Returns the criteria row whose TextInputLayout hint equals fieldName exactly; String.valueOf
     * lets a missing hint compare as the text null instead of throwing.
     */
    private static View criteriaField(EntityCriteriaController criteria, String fieldName) {
        ViewGroup container = criteria.entityCriteriaContainer;
        for (int i = 0; i < container.getChildCount(); i++) {
            TextInputLayout layout = container.getChildAt(i).findViewById(R.id.lytCriteriaFieldContainer);
            if (fieldName.equals(String.valueOf(layout.getHint()))) return container.getChildAt(i);
        }
        throw new AssertionError("no criteria field " + fieldName);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Controller> T query(EntityCriteriaController criteria, Class<T> screen) {
        criteria.lytQueryButtonContainer.performClick();
        assertTrue("opens " + screen.getSimpleName() + "; top: " + AppRun.top(), AppRun.waitFor(() -> screen.isInstance(AppRun.top()), 15000));
        AppRun.settle(800);
        return (T) AppRun.top();
    }
}
