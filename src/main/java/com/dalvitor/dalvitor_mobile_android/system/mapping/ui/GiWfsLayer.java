/*
 * Loads a WFS layer's point features as GeoJSON and draws them through the vector layer it
 * extends. Features already held by the WfsLayer entity are taken at construction; otherwise the
 * first toggleVisibility call made while the zoom is in range starts one request. Its result is
 * converted to GiFeatures off the main thread, stored back on the entity and passed to addFeature,
 * which draws them or queues them for the style icon.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.androidnetworking.error.ANError;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.GeoJsonDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.GeoJsonFeatureDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.GeoJsonGeometryDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.WfsLayer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GiWfsLayer extends GiVectorLayer implements GiLayer {
    private String wfsUrl;
    private WfsLayer wfsLayer;
    private boolean isFeaturesLoaded=false;
    private boolean isFeaturesLoading=false;

    public GiWfsLayer(WfsLayer wfsLayer, Boolean visible, Float opacity, Float minVisibleZoomLevel, Float maxVisibleZoomLevel,Float minAutoVisibleZoomLevel,Float maxAutoVisibleZoomLevel) {
        super(visible, opacity,minVisibleZoomLevel, maxVisibleZoomLevel,minAutoVisibleZoomLevel,maxAutoVisibleZoomLevel);

        this.wfsLayer = wfsLayer;
        // The service URL is joined with "&", so it must already carry a query string; the request
        // is capped at 1000 features and asks for JSON coordinates in EPSG:4326, which the drawing
        // code reads as x longitude, y latitude.
        this.wfsUrl = wfsLayer.getLayerService().getServiceUrl() + "&request=GetFeature&typeName=" + wfsLayer.getServiceLayerName() + "&maxFeatures=1000&outputFormat=application%2Fjson&srsname=EPSG:4326";

        // Set before any feature is added, since the style decides whether features are drawn at
        // once or queued for the icon.
        setStyle(wfsLayer.getEntityStyleDescriptor());

        //add the downloaded features if exist
        if(wfsLayer.getFeatureList()!=null){
            // Features from the entity are only stored, not drawn; addToGoogleMap draws them
            // later, and the loaded flag keeps toggleVisibility from fetching them again.
            isFeaturesLoading=true;
            for(GiFeature feature:wfsLayer.getFeatureList()){
                getFeatures().add(feature);
            }
            isFeaturesLoading=false;
            isFeaturesLoaded=true;
        }
    }

    @Override
    protected void toggleVisibility() {
        // Fetches only when the zoom is in range and no load has finished or is running; in that
        // case the base toggle is skipped, and fetched features take their visibility from the
        // zoom as they are drawn.
        if(isVisibleAtCurrentZoom() & !isFeaturesLoaded & !isFeaturesLoading){
            //load the features from url:
            loadFeatures();
        }
        else{
            super.toggleVisibility();
        }
    }

    private void loadFeatures(){
        //load the features
        isFeaturesLoading=true;
        // The conversion in flatMap runs before observeOn, so it stays off the main thread; only
        // the callbacks run on it.
        getCompositeDisposable().add(HttpClientService.getInstance().getAsObject(wfsUrl,GeoJsonDto.class)
            .flatMap(geoJsonDto -> Single.just(convertGeoJsonFeatureToGiFeature(geoJsonDto.getFeatures())))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<List<GiFeature>>() {
                @Override
                public void onSuccess(List<GiFeature> giFeatures) {
                    // Storing the list on the entity lets a GiWfsLayer later built from the same
                    // entity start loaded without a request.
                    wfsLayer.setFeatureList(giFeatures);

                    for(GiFeature feature:giFeatures){
                        addFeature(feature);
                    }

                    isFeaturesLoaded=true;
                    isFeaturesLoading=false;
                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the flag without setting loaded lets the next toggle at a visible
                    // zoom retry the request.
                    isFeaturesLoading=false;

                    // Network errors from the HTTP client are dropped silently; any other failure,
                    // such as an unsupported geometry, is reported.
                    if (!(e instanceof ANError)) {
                        ExceptionHandlerService.handle(getMap().getContext(), e);
                    }
                }
            }));
    }

    private List<GiFeature> convertGeoJsonFeatureToGiFeature(List<GeoJsonFeatureDto> geoJsonFeatures) {
        List<GiFeature> features = new ArrayList<>();

        String featureType = null;
        String idFieldCode = null;
        // Type and identifier field are used only when the entity has a non-empty alias; otherwise
        // each feature is built with both null.
        if (!StringUtils.isEmpty(wfsLayer.getEntityAlias())) {
            featureType = wfsLayer.getEntityAlias();
            idFieldCode = wfsLayer.getIdAttributeName();
        }

        if (geoJsonFeatures.size() > 0) {
            GeometryFactory geometryFactory = new GeometryFactory();

            for (GeoJsonFeatureDto geoJsonFeature : geoJsonFeatures) {
                GeoJsonGeometryDto geoJsonGeometry = geoJsonFeature.getGeometry();
                Point featureGeometry;
                // Only point geometries are accepted; any other type throws, ending the whole load
                // in onError.
                if (geoJsonGeometry.getType().toLowerCase().equals("point")) {
                    // GeoJSON lists longitude then latitude, which become JTS x and y.
                    featureGeometry = geometryFactory.createPoint(new Coordinate(geoJsonGeometry.getCoordinates().get(0), geoJsonGeometry.getCoordinates().get(1)));
                } else {
                    throw new GiCoreException("Unsupported geometryType for wfs layer!");
                }

                String featureIdentifierValue = null;
                if (featureType != null) {
                    // The identifier is the text of the property named by the entity's id
                    // attribute.
                    featureIdentifierValue = geoJsonFeature.getProperties().get(idFieldCode).toString();
                }

                features.add(new GiFeature(featureType, featureIdentifierValue, geoJsonFeature.getProperties(), featureGeometry, false));
            }
        }

        return features;
    }
}
