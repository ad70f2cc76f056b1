/*
 * Shows a panorama page in a web view for a latitude and longitude given at construction. Once the
 * view is bound, the address template is read from the settings, the coordinates are substituted
 * and the page is loaded with JavaScript on; the web view is destroyed when the view goes away.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.NotifyManager;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;

/**
 * The Ankageo 360° panorama at a coordinate, in a web view. The page address comes from the
 * application setting APP_ANKAGEO_PANORAMA_URL, whose {lat} and {lon} are replaced.
 */
public class AnkageoPanoramaController extends BaseController {

    @BindView(R.id.webViewAnkageoPanorama)
    public WebView webViewAnkageoPanorama;

    private double latitude;
    private double longitude;

    /**
     * The no-argument constructor leaves both coordinates at 0.0.
     */
    public AnkageoPanoramaController() {
    }

    public AnkageoPanoramaController(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_ankageo_panorama, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        String url = ApplicationService.getInstance().getStringSettingValue("APP_ANKAGEO_PANORAMA_URL");
        // With no setting the user gets a warning and the web view is left blank.
        if (url == null) {
            NotifyManager.getInstance().warning(getApplicationContext(), I18nService.getInstance().getI18N("warning.ankageoPanoramaUrlNotDefined"));
            return;
        }
        this.webViewAnkageoPanorama.getSettings().setJavaScriptEnabled(true);
        // Keeps the page's own navigation inside this view.
        this.webViewAnkageoPanorama.setWebViewClient(new WebViewClient());
        // String.valueOf gives Java's double text, e.g. 41.0 and 29.5 turn {lat},{lon} into
        // 41.0,29.5; every occurrence of each placeholder is replaced.
        this.webViewAnkageoPanorama.loadUrl(url.replace("{lat}", String.valueOf(this.latitude)).replace("{lon}", String.valueOf(this.longitude)));
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // Destroyed before the superclass tears down the view, while the field still refers to it.
        this.webViewAnkageoPanorama.destroy();
        super.onDestroyView(view);
    }
}
