/*
 * Measures a line or polygon that the user draws by panning the map, always reading the camera
 * target (the map centre) as the cursor. addPoint commits the centre as a vertex. onMapMove then
 * drags the last "active" vertex to follow the centre. drawNextFeature redraws one feature on the
 * layer source after each change and reports the length or area to the listener. In point mode,
 * the centre coordinate is only reported and nothing is drawn.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.GeometryType;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.List;

public class GiMeasurementInteraction extends GiInteraction {

    /**
     * Coordinates use x = longitude and y = latitude. In line and polygon mode, the last entry is
     * the active vertex that follows the camera, not a committed point.
     */
    private List<Coordinate> coordsList;
    private GeometryFactory factory;
    private GeometryType geomType;
    /**
     * Created on the first draw and then updated in place, so the layer holds at most one
     * measurement feature until resetFeature clears it.
     */
    private GiFeature feature;
    private GiMeasurementInteractionListener giMeasurementInteractionListener;

    public GiMeasurementInteraction(GiVectorLayer layer, GeometryType geomType, GiMeasurementInteractionListener giMeasurementInteractionListener) {
        super(layer);
        this.geomType = geomType;
        this.giMeasurementInteractionListener = giMeasurementInteractionListener;
        coordsList = new ArrayList<>();
        factory = new GeometryFactory();
    }

    public interface GiMeasurementInteractionListener {

        void onLineStringChange(double distanceInMeter);

        void onPolygonChange(double areaInSquaredMeters);

        void onPointChange(Coordinate coordinate);
    }

    @Override
    public void onMapMove() {
        Coordinate coord = new Coordinate(getLayerSource().getMap().getGoogleMap().getCameraPosition().target.longitude, getLayerSource().getMap().getGoogleMap().getCameraPosition().target.latitude);
        // Point mode reports each camera move without storing it.
        if (geomType.getName().toLowerCase().equals("point")) {
            if (giMeasurementInteractionListener != null)
                giMeasurementInteractionListener.onPointChange(coord);
        } else {
            // Until addPoint has run, there is no active vertex to move.
            if (coordsList.isEmpty())
                return;
            coordsList.set(coordsList.size() - 1, coord);
            drawNextFeature();
        }

    }

    public void addPoint() {
        Coordinate coord = new Coordinate(getLayerSource().getMap().getGoogleMap().getCameraPosition().target.longitude, getLayerSource().getMap().getGoogleMap().getCameraPosition().target.latitude);
        // Point mode keeps only the newest coordinate. drawNextFeature draws nothing for this
        // type.
        if (geomType.getName().toLowerCase().equals("point")) {//point
            coordsList.clear();
            getLayerSource().clearFeatures();
            coordsList.add(coord);
        } else {
            if (coordsList.isEmpty()) {
                // The first tap stores two copies of the centre. For example, the list becomes [A,
                // A'], where A' is the active copy that later moves.
                coordsList.add(coord);
                coordsList.add(new Coordinate(coord.x ,coord.y));//the active point
            } else {
                // Later taps fix the active vertex where the centre now is and start a new active
                // one. For example, [A, B'] becomes [A, B, C'].
                coordsList.set(coordsList.size() - 1, coord);
                coordsList.add(new Coordinate(coord.x ,coord.y));//the active point
            }
        }
        drawNextFeature();
    }

    public void drawNextFeature() {
        Coordinate[] coords;
        if (geomType.getName().equalsIgnoreCase("linestring")) {
            coords = new Coordinate[coordsList.size()];
            for (int x = 0; coordsList.size() > x; x++)
                coords[x] = coordsList.get(x);

            LineString line = factory.createLineString(coords);

            if (feature == null) {
                feature = new GiFeature(line);
                getLayerSource().addFeature(feature);
            } else {
                feature.setGeometry(line);
                getLayerSource().updateFeatureGeometry(feature);
            }
            if (giMeasurementInteractionListener != null) {
                if (coords.length > 1) {
                    List<LatLng> latlngs = new ArrayList<>();
                    for (Coordinate coordinate : coords)
                        latlngs.add(new LatLng(coordinate.y,coordinate.x));
                    // The result is the geodesic length in metres along every vertex, including
                    // the active one.
                    giMeasurementInteractionListener.onLineStringChange(SphericalUtil.computeLength(latlngs));
                } else
                    giMeasurementInteractionListener.onLineStringChange(0);
            }
        } else if (geomType.getName().equalsIgnoreCase("polygon")) {
            // One extra slot closes the ring. For example, [A, B, C'] becomes A, B, C', A, which
            // is drawn as a closed line rather than a filled polygon.
            coords = new Coordinate[coordsList.size() + 1];
            for (int x = 0; coordsList.size() > x; x++)
                coords[x] = coordsList.get(x);
            coords[coords.length - 1] = coords[0];
            LineString line = factory.createLineString(coords);

            if (feature == null) {
                feature = new GiFeature(line);
                getLayerSource().addFeature(feature);
            } else {
                feature.setGeometry(line);
                getLayerSource().updateFeatureGeometry(feature);
            }
            if (giMeasurementInteractionListener != null) {
                List<LatLng> latlngs = new ArrayList<>();
                for (Coordinate coordinate : coords)
                    latlngs.add(new LatLng(coordinate.y,coordinate.x));
                // The area in square metres is computed on the closed path and includes the moving
                // vertex.
                giMeasurementInteractionListener.onPolygonChange(SphericalUtil.computeArea(latlngs));
            }
        }
    }

    public void resetFeature() {
        coordsList.clear();
        getLayerSource().clearFeatures();
        // Nulling the feature makes the next draw add a fresh feature instead of updating the one
        // just cleared.
        feature = null;
    }

    public void updateGeomType(GeometryType geometryType) {
        // Resetting first stops vertices collected for the old type from being redrawn under the
        // new one.
        resetFeature();
        this.geomType = geometryType;
    }

    @Override
    public void onCloseInteraction() {
        coordsList.clear();
        getLayerSource().clearFeatures();
    }
}
