/*
 * Shows the Street View panorama for one fixed coordinate in a WebView. The coordinate comes in
 * through the constructor, the page loads when the view is bound, and the WebView is destroyed
 * along with the view.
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

/**
 * Google Street View at a coordinate, in a web view.
 */
public class StreetViewController extends BaseController {

    @BindView(R.id.webViewStreetView)
    public WebView webViewStreetView;

    /**
     * Set only by the two-argument constructor. The no-argument form leaves both at 0.0, so the
     * page asks for 0.0,0.0.
     */
    private double latitude;
    private double longitude;

    public StreetViewController() {
    }

    public StreetViewController(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_street_view, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        this.webViewStreetView.getSettings().setJavaScriptEnabled(true);
        // Keeps the page's own navigation inside this view.
        this.webViewStreetView.setWebViewClient(new WebViewClient());
        // Doubles are appended with Java's default formatting: 48.2 and 16.37 give
        // viewpoint=48.2,16.37. Magnitudes below 0.001 come out in E notation, such as 1.0E-4.
        this.webViewStreetView.loadUrl("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + this.latitude + "," + this.longitude);
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // Called before super.onDestroyView, while the field still refers to the bound WebView.
        this.webViewStreetView.destroy();
        super.onDestroyView(view);
    }
}
