/*
 * Robolectric tests that drive the parcel multimedia screen against the local REST server: paging
 * the list with thumbnails, opening an image, deleting a file, uploading gallery files and
 * uploading a camera picture once permission is granted. Each test opens the map, finds the parcel
 * with openMultimedia, and then checks the list adapter's row count against the server. The
 * server's count comes from mediaCount and mediaList, which read the same REST root that upload
 * posts to. pick stands in for the document picker, pausing and resuming the activity around the
 * result. The Gallery provider serves file names, while the shadow content resolver serves the
 * file bytes.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.CameraController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.CameraPreviewController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityMultimediaListController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.FileDisplayController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.karumi.dexter.DexterActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MultimediaScreenTest {

    @Test
    public void listShowsThumbnailsPagesAndOpensAnImage() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // Twelve extra files make the parcel's media longer than one page, so the first page holds
        // fewer rows than the server has and scrolling must load more.
        for (int i = 0; i < 12; i++) upload("parcel", 117, "ek-" + i + ".jpg");
        // These coordinates must fall on parcel 117, the parcel seeded above, because every count
        // below is read from that parcel's server list.
        EntityMultimediaListController list = openMultimedia(activity, 32.8593, 39.9142);
        RecyclerView rcv = list.rcvEntityMultimediaList;
        // Read after the uploads, so the total includes the twelve new files and any media the
        // server already had.
        int total = mediaCount("parcel", 117);
        int firstPage = rcv.getAdapter().getItemCount();
        assertTrue(firstPage > 0 && firstPage < total);

        // findViewByPosition returns null for a position that is not laid out, so this relies on
        // openMultimedia having waited for the first page to lay out.
        View first = rcv.getLayoutManager().findViewByPosition(0);
        ImageView thumbnail = first.findViewById(R.id.imgEntityMultimedia);
        // The thumbnail loads asynchronously, so the test polls for a drawable for up to 5 s.
        assertTrue(AppRun.waitFor(() -> thumbnail.getDrawable() != null, 5000));
        String name = ((TextView) first.findViewById(R.id.txtFileName)).getText().toString();
        // Wrapping the name in quotes makes it match a whole JSON string value in the raw
        // response, not part of a longer name.
        assertTrue(mediaList("parcel", 117).contains("\"" + name + "\""));
        first.performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof FileDisplayController, 5000));
        FileDisplayController display = (FileDisplayController) AppRun.top();
        assertEquals(name, display.lblFileName.getText().toString());
        assertTrue(AppRun.waitFor(() -> display.imgFileContent.getDrawable() != null, 5000));

        // The identity check on the next line proves that Back returns to the same controller, so
        // rcv and firstPage still describe the list on screen.
        activity.onBackPressed();
        assertTrue(AppRun.waitFor(() -> AppRun.top() == list, 5000));
        // A 10000 px scroll reaches the end of the first page and triggers loading of the next
        // one.
        rcv.scrollBy(0, 10000);
        Thread.sleep(500);
        // After the scroll and a plain sleep the count must still equal firstPage, and it may grow
        // only within waitFor. The assertion message ties this to the page being added on the main
        // thread along with its adapter notification.
        assertEquals("the next page is added on the main thread, with its notification", firstPage, rcv.getAdapter().getItemCount());
        assertTrue(AppRun.waitFor(() -> rcv.getAdapter().getItemCount() > firstPage, 5000));
    }

    @Test
    public void deletingAFileRemovesItOnTheServer() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // These coordinates must fall on parcel 113, whose server list is compared before and
        // after the delete.
        EntityMultimediaListController list = openMultimedia(activity, 32.8723, 39.9302);
        String before = mediaList("parcel", 113);
        int count = list.rcvEntityMultimediaList.getAdapter().getItemCount();
        View first = list.rcvEntityMultimediaList.getLayoutManager().findViewByPosition(0);
        String name = ((TextView) first.findViewById(R.id.txtFileName)).getText().toString();
        assertTrue(before.contains(name));

        // The steps run in this order: open the menu, choose the delete item by its localized
        // text, click the first row, then confirm through the active menu item, which carries out
        // the chosen action.
        AppRun.click(list.imgBtnOpenMenu);
        AppRun.tap(activity.getWindow().getDecorView(), activity.getString(R.string.multimedia_delete));
        AppRun.click(list.rcvEntityMultimediaList.getLayoutManager().findViewByPosition(0));
        list.txtViewActiveMenuItem.performClick();
        Thread.sleep(1000);
        // As with paging, the row must still be present right after the sleep and leave the
        // adapter only within waitFor.
        assertEquals("the row leaves the list on the main thread, with its notification", count, list.rcvEntityMultimediaList.getAdapter().getItemCount());
        assertTrue(AppRun.waitFor(() -> list.rcvEntityMultimediaList.getAdapter().getItemCount() == count - 1, 5000));
        // The file must be gone from the server's list as well as from the screen.
        assertFalse(mediaList("parcel", 113).contains(name));
    }

    @Test
    public void galleryFilesAreUploadedUnlessPastTheLimitOrEmpty() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        EntityMultimediaListController list = openMultimedia(activity, 32.8183, 39.9122);
        RecyclerView.Adapter<?> adapter = list.rcvEntityMultimediaList.getAdapter();
        int count = adapter.getItemCount();
        int onServer = mediaCount("parcel", 109);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Gallery derives the display name from the last path segment, so this URI is read as
        // "foto-1.jpg".
        Uri photo = Uri.parse("content://gallery/photo/1");
        Uri big = Uri.parse("content://gallery/photo/2");
        Uri empty = Uri.parse("content://gallery/photo/3");
        // The supplier builds a new stream on each call, so the app can open the same URI more
        // than once.
        resolver.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg()));
        // A provider's stream has only part of a large file at hand at a time.
        resolver.registerInputStreamSupplier(big, () -> new SequenceInputStream(new ByteArrayInputStream(new byte[2600000]), new ByteArrayInputStream(new byte[2600000])));
        // A zero-length file, expected to be refused as empty content.
        resolver.registerInputStreamSupplier(empty, () -> new ByteArrayInputStream(new byte[0]));

        pick(activity, list, new Intent().setData(photo));
        assertTrue(AppRun.waitFor(() -> adapter.getItemCount() == count + 1, 10000));
        assertEquals(onServer + 1, mediaCount("parcel", 109));
        // (?s) lets .* cross line breaks. The [^}]* runs keep originalFileName "foto-1.jpg" and a
        // closing "isImage":true inside one JSON object.
        assertTrue(mediaList("parcel", 109).matches("(?s).*\\{[^}]*\"originalFileName\":\"foto-1.jpg\"[^}]*\"isImage\":true}.*"));

        // A multi-select result arrives as ClipData rather than setData. It holds the small photo
        // and the big file, under an empty label.
        ClipData two = ClipData.newRawUri("", photo);
        two.addItem(new ClipData.Item(big));
        Intent both = new Intent();
        both.setClipData(two);
        pick(activity, list, both);
        // Only one row is added: the photo uploads, and the big file produces the limit warning
        // toast.
        assertTrue(AppRun.waitFor(() -> adapter.getItemCount() == count + 2, 10000));
        assertEquals(I18nService.getInstance().getI18N("warning.multimediaUploadLimitReached"), ShadowToast.getTextOfLatestToast());
        assertEquals(onServer + 2, mediaCount("parcel", 109));

        pick(activity, list, new Intent().setData(empty));
        String refused = I18nService.getInstance().getI18N("errMessage.MULTIMEDIA_CONTENT_IS_EMPTY");
        // The refusal is awaited through the latest toast's text; the counts checked after it must
        // stay unchanged.
        assertTrue(AppRun.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(count + 2, adapter.getItemCount());
        assertEquals(onServer + 2, mediaCount("parcel", 109));
    }

    @Test
    public void cameraPictureIsApprovedAndUploadedAfterThePermissionIsGranted() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // With storage granted and camera denied, tapping the camera button has to ask for the
        // camera permission before the camera screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        EntityMultimediaListController list = openMultimedia(activity, 32.8263, 39.9222);
        int onServer = mediaCount("parcel", 105);
        int count = list.rcvEntityMultimediaList.getAdapter().getItemCount();
        AppRun.click(list.lytFabAddMultimedia);
        list.lytFabCamera.performClick();
        AppRun.settle(200);

        // The permission request starts DexterActivity, which the test builds itself from the
        // captured intent so that it issues its request.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        AppRun.settle(200);
        // The grant goes into the shadow application before the result is delivered, so permission
        // checks made after the callback see it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The request code is read from the shadow's last permission request, so the callback
        // answers the pending request.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof CameraController, 5000));

        CameraController camera = (CameraController) AppRun.top();
        camera.imgBtnCapturePhoto.performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof CameraPreviewController, 5000));
        ((CameraPreviewController) AppRun.top()).btnRetakePhoto.performClick();
        // Retake must return to the same camera controller, which is then used for the second
        // capture.
        assertTrue(AppRun.waitFor(() -> AppRun.top() == camera, 5000));
        AppRun.settle(500);
        camera.imgBtnCapturePhoto.performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof CameraPreviewController, 5000));
        ((CameraPreviewController) AppRun.top()).btnApprovePhoto.performClick();
        // Approving the preview returns to the list, and the upload must add one row and one
        // server file.
        assertTrue(AppRun.waitFor(() -> AppRun.top() == list, 5000));
        assertTrue(AppRun.waitFor(() -> list.rcvEntityMultimediaList.getAdapter().getItemCount() == count + 1, 10000));
        assertEquals(onServer + 1, mediaCount("parcel", 105));
    }

    /** Plays the gallery: the picker covers the app, then hands back the chosen file. */
    private static void pick(MainActivity activity, EntityMultimediaListController list, Intent result) {
        AppRun.click(list.lytFabAddMultimedia);
        list.lytFabFileManager.performClick();
        // The file-manager button must have started an ACTION_OPEN_DOCUMENT request for a result.
        // That request's intent is used to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The activity is paused and stopped before the result and restarted, started and resumed
        // after it, so the app's lifecycle handling runs around the upload.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /**
     * Serves metadata only: getType always reports image/jpeg, query ignores its projection and
     * returns one DISPLAY_NAME row, and every write does nothing.
     */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"foto-" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Long-presses the map on a parcel, chooses it in the context menu and opens its multimedia tool. */
    private static EntityMultimediaListController openMultimedia(MainActivity activity, double lon, double lat) {
        // The map must be the top controller when this is called.
        MapController map = (MapController) AppRun.top();
        // This method takes longitude then latitude, but longPress is passed latitude first.
        AppRun.longPress(map, lat, lon);
        View window = activity.getWindow().getDecorView();
        // Waits for the "Parsel" entry of the context menu before tapping it.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(window, "Parsel") != null, 10000));
        AppRun.tap(window, "Parsel");
        // Anchoring the sliding panel brings the parcel's tools into view. The tool's label is
        // then looked up through I18nService so it matches the app's language.
        AppRun.slide(map.lytSlidingUpPanel, SlidingUpPanelLayout.PanelState.ANCHORED);
        String tool = I18nService.getInstance().getI18N("label.viewMultimedia");
        assertTrue(AppRun.waitFor(() -> AppRun.findText(window, tool) != null, 10000));
        AppRun.tap(window, tool);
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof EntityMultimediaListController, 10000));
        // Gives the first page time to load and lay out before callers read its rows.
        AppRun.settle(1000);
        return (EntityMultimediaListController) AppRun.top();
    }

    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * The REST root for entity multimedia on the local server started by AppRun, at AppRun.PORT.
     */
    private static final String ROOT = "http://127.0.0.1:" + AppRun.PORT + "/rest/entitymm/";

    /**
     * Encodes a blank 64×48 RGB image as JPEG on each call. The IOException is rethrown unchecked
     * so the method can run inside the stream-supplier lambda.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jpeg.toByteArray();
    }

    /**
     * Posts one JSON file with base64 JPEG content, for example to
     * .../rest/entitymm/json/parcel/117, and requires HTTP 200.
     */
    private static void upload(String alias, long id, String name) throws Exception {
        String body = "{\"originalFileName\":\"" + name + "\",\"extension\":\"jpg\",\"isImage\":true,\"content\":\""
                + Base64.getEncoder().encodeToString(jpeg()) + "\"}";
        try (Response r = HTTP.newCall(new Request.Builder().url(ROOT + "json/" + alias + "/" + id)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    /**
     * Returns the raw JSON text of the parcel's media list from GET ROOT/alias/id.
     * Try-with-resources closes the response once the body is read.
     */
    private static String mediaList(String alias, long id) throws IOException {
        try (Response r = HTTP.newCall(new Request.Builder().url(ROOT + alias + "/" + id).build()).execute()) {
            return r.body().string();
        }
    }

    /**
     * Counts the array entries. IO and parse failures become AssertionError, so callers need not
     * declare checked exceptions.
     */
    private static int mediaCount(String alias, long id) {
        try {
            return new JSONArray(mediaList(alias, id)).length();
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }
}
