package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityMultimediaListController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.FileDisplayController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
        for (int i = 0; i < 12; i++) upload("parcel", 117, "ek-" + i + ".jpg");
        EntityMultimediaListController list = openMultimedia(activity, 32.8593, 39.9142);
        RecyclerView rcv = list.rcvEntityMultimediaList;
        int total = mediaCount("parcel", 117);
        int firstPage = rcv.getAdapter().getItemCount();
        assertTrue(firstPage > 0 && firstPage < total);

        View first = rcv.getLayoutManager().findViewByPosition(0);
        ImageView thumbnail = first.findViewById(R.id.imgEntityMultimedia);
        assertTrue(AppRun.waitFor(() -> thumbnail.getDrawable() != null, 5000));
        String name = ((TextView) first.findViewById(R.id.txtFileName)).getText().toString();
        first.performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof FileDisplayController, 5000));
        FileDisplayController display = (FileDisplayController) AppRun.top();
        assertEquals(name, display.lblFileName.getText().toString());
        assertTrue(AppRun.waitFor(() -> display.imgFileContent.getDrawable() != null, 5000));

        activity.onBackPressed();
        assertTrue(AppRun.waitFor(() -> AppRun.top() == list, 5000));
        rcv.scrollBy(0, 10000);
        assertTrue(AppRun.waitFor(() -> rcv.getAdapter().getItemCount() > firstPage, 5000));
    }

    /** Long-presses the map on a parcel, chooses it in the context menu and opens its multimedia tool. */
    private static EntityMultimediaListController openMultimedia(MainActivity activity, double lon, double lat) {
        MapView mapView = find(activity.getWindow().getDecorView(), MapView.class);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        AppRun.settle(100);
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17));
        long t = SystemClock.uptimeMillis();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRun.settle(700);
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AppRun.waitFor(() -> clickText(activity, "Parsel"), 10000));
        String tool = I18nService.getInstance().getI18N("label.viewMultimedia");
        assertTrue(AppRun.waitFor(() -> clickText(activity, tool), 10000));
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof EntityMultimediaListController, 10000));
        AppRun.settle(1000);
        return (EntityMultimediaListController) AppRun.top();
    }

    private static boolean clickText(MainActivity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final String ROOT = "http://127.0.0.1:" + AppRun.PORT + "/rest/entitymm/";

    private static void upload(String alias, long id, String name) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String body = "{\"originalFileName\":\"" + name + "\",\"extension\":\"jpg\",\"isImage\":true,\"content\":\""
                + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}";
        try (Response r = HTTP.newCall(new Request.Builder().url(ROOT + "json/" + alias + "/" + id)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    private static int mediaCount(String alias, long id) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(ROOT + alias + "/" + id).build()).execute()) {
            return new org.json.JSONArray(r.body().string()).length();
        }
    }
}
