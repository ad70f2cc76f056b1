/*
 * Binds the map screen's layout to a MapController. The constructor looks up each view by id,
 * stores it in the controller's fields, and points nine buttons' clicks at the controller's
 * handler methods. unbind() undoes all of it. The controller's fields hold views only between
 * construction and unbind(); afterwards they are null, and a second unbind() throws. The view…
 * fields belong to the binder and are kept only so unbind() can detach the listeners it attached.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.dalvitor.dalvitor_mobile_android.core.ui.GiDrawerLayout;
import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Connects controller_map's views and the floating and measurement buttons' clicks to MapController
 * fields and handlers.
 */
public class MapController_ViewBinding implements Unbinder {
  /**
   * The controller being filled. It becomes null once unbind() has run, which is how a second
   * unbind() is detected.
   */
  private MapController target;

  /**
   * Each of the nine View fields keeps one clickable view with its listener, so unbind() removes
   * exactly those listeners. In declaration order they pair with: add point, line, polygon, point,
   * close measurement tool, layer switcher, entity select, draw and my location.
   */
  private View view7f0d01a8;

  private View view7f0d01a4;

  private View view7f0d01a5;

  private View view7f0d01a3;

  private View view7f0d01a6;

  private View view7f0d019b;

  private View view7f0d019a;

  private View view7f0d019c;

  private View view7f0d019d;

  /**
   * source must contain every listed id. Each lookup is required, so a missing id throws
   * IllegalStateException naming the quoted field, and so does a view of another class. Fields
   * assigned before the failing lookup stay set.
   */
  public MapController_ViewBinding(final MapController target, View source) {
    this.target = target;

    // Reused for each clickable view so one reference goes to the controller field, the view…
    // field and setOnClickListener.
    View view;
    // findRequiredViewAsType finds and casts in one call. Views that are only read, never clicked,
    // need no reference kept in the binder.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", GiDrawerLayout.class);
    target.menuNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'menuNavigationView'", NavigationView.class);
    target.layerSwitcherNavigationView = Utils.findRequiredViewAsType(source, R.id.layerSwitcherNavigation, "field 'layerSwitcherNavigationView'", NavigationView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.floating_search_view, "field 'searchView'", FloatingSearchView.class);
    target.lvLayerSwitcher = Utils.findRequiredViewAsType(source, R.id.lvLayerSwitcher, "field 'lvLayerSwitcher'", ExpandableListView.class);
    target.lytSlidingUpPanel = Utils.findRequiredViewAsType(source, R.id.lytSlidingUpPanel, "field 'lytSlidingUpPanel'", SlidingUpPanelLayout.class);
    target.listEntityInfoSlidingUpPanel = Utils.findRequiredViewAsType(source, R.id.entityInfoPanel, "field 'listEntityInfoSlidingUpPanel'", ListView.class);
    target.lytEntityInfoPanel = Utils.findRequiredViewAsType(source, R.id.lytEntityInfoPanel, "field 'lytEntityInfoPanel'", ConstraintLayout.class);
    target.lytEntityInfoToolbarContainer = Utils.findRequiredViewAsType(source, R.id.lytEntityInfoToolbarContainer, "field 'lytEntityInfoToolbarContainer'", ConstraintLayout.class);
    target.lytMeasurementToolContainer = Utils.findRequiredViewAsType(source, R.id.lytMeasurementToolContainer, "field 'lytMeasurementToolContainer'", ConstraintLayout.class);
    // A clickable view is found untyped and cast separately, so the plain View can be kept for
    // unbind(). The description names both the field and the handler for the error message.
    view = Utils.findRequiredView(source, R.id.imgBtnAddPointButton, "field 'imgBtnAddPointButton' and method 'onBtnAddPointClick'");
    target.imgBtnAddPointButton = Utils.castView(view, R.id.imgBtnAddPointButton, "field 'imgBtnAddPointButton'", ImageButton.class);
    view7f0d01a8 = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been re-enabled on the main thread, so a double tap runs the handler once. The listener
    // captures the final target, which is why unbind() has to remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAddPointClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtnLine, "field 'imgBtnLine' and method 'onBtnLineClick'");
    target.imgBtnLine = Utils.castView(view, R.id.imgBtnLine, "field 'imgBtnLine'", ImageButton.class);
    view7f0d01a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtnPolygon, "field 'imgBtnPolygon' and method 'onBtnPolygonClick'");
    target.imgBtnPolygon = Utils.castView(view, R.id.imgBtnPolygon, "field 'imgBtnPolygon'", ImageButton.class);
    view7f0d01a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPolygonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtnPoint, "field 'imgBtnPoint' and method 'onBtnPointClick'");
    target.imgBtnPoint = Utils.castView(view, R.id.imgBtnPoint, "field 'imgBtnPoint'", ImageButton.class);
    view7f0d01a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPointClick();
      }
    });
    target.txtViewMeasurementInfo = Utils.findRequiredViewAsType(source, R.id.txtViewMeasurementInfo, "field 'txtViewMeasurementInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgBtnCloseMeasurementTool, "field 'imgBtnCloseMeasurementTool' and method 'onBtnCloseMeasurementToolClick'");
    target.imgBtnCloseMeasurementTool = Utils.castView(view, R.id.imgBtnCloseMeasurementTool, "field 'imgBtnCloseMeasurementTool'", ImageButton.class);
    view7f0d01a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCloseMeasurementToolClick();
      }
    });
    target.imgCrosshair = Utils.findRequiredViewAsType(source, R.id.imgCrosshair, "field 'imgCrosshair'", ImageView.class);
    target.entityInfoHeaderText = Utils.findRequiredViewAsType(source, R.id.entityInfoHeaderText, "field 'entityInfoHeaderText'", TextView.class);
    target.entityInfoHeaderIcon = Utils.findRequiredViewAsType(source, R.id.entityInfoHeaderIcon, "field 'entityInfoHeaderIcon'", ImageView.class);
    target.frmChildControllerContainer = Utils.findRequiredViewAsType(source, R.id.frmChildControllerContainer, "field 'frmChildControllerContainer'", FrameLayout.class);
    // The four floating action buttons follow the same find, cast, keep and listen steps as the
    // measurement buttons above.
    view = Utils.findRequiredView(source, R.id.fabViewLayerSwitcher, "field 'fabViewLayerSwitcher' and method 'onFabViewLayerSwitcherClick'");
    target.fabViewLayerSwitcher = Utils.castView(view, R.id.fabViewLayerSwitcher, "field 'fabViewLayerSwitcher'", FloatingActionButton.class);
    view7f0d019b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabViewLayerSwitcherClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabViewEntitySelectForCriteriaView, "field 'fabViewEntitySelectForCriteriaView' and method 'onFabViewEntitySelectForCriteriaViewClick'");
    target.fabViewEntitySelectForCriteriaView = Utils.castView(view, R.id.fabViewEntitySelectForCriteriaView, "field 'fabViewEntitySelectForCriteriaView'", FloatingActionButton.class);
    view7f0d019a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabViewEntitySelectForCriteriaViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabDraw, "field 'fabDraw' and method 'onFabDrawClick'");
    target.fabDraw = Utils.castView(view, R.id.fabDraw, "field 'fabDraw'", FloatingActionButton.class);
    view7f0d019c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabDrawClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabMyLocation, "field 'fabMyLocation' and method 'onFabMyLocationClick'");
    target.fabMyLocation = Utils.castView(view, R.id.fabMyLocation, "field 'fabMyLocation'", FloatingActionButton.class);
    view7f0d019d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabMyLocationClick();
      }
    });
  }

  /**
   * Meant to run once, after the controller's view is no longer in use. Afterwards every bound
   * field on the controller reads null.
   */
  @Override
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so its fields can still be
    // reached while the binder is already marked as spent.
    MapController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the controller outlive its view without holding on to the
    // old hierarchy.
    target.mDrawerLayout = null;
    target.menuNavigationView = null;
    target.layerSwitcherNavigationView = null;
    target.mapView = null;
    target.searchView = null;
    target.lvLayerSwitcher = null;
    target.lytSlidingUpPanel = null;
    target.listEntityInfoSlidingUpPanel = null;
    target.lytEntityInfoPanel = null;
    target.lytEntityInfoToolbarContainer = null;
    target.lytMeasurementToolContainer = null;
    target.imgBtnAddPointButton = null;
    target.imgBtnLine = null;
    target.imgBtnPolygon = null;
    target.imgBtnPoint = null;
    target.txtViewMeasurementInfo = null;
    target.imgBtnCloseMeasurementTool = null;
    target.imgCrosshair = null;
    target.entityInfoHeaderText = null;
    target.entityInfoHeaderIcon = null;
    target.frmChildControllerContainer = null;
    target.fabViewLayerSwitcher = null;
    target.fabViewEntitySelectForCriteriaView = null;
    target.fabDraw = null;
    target.fabMyLocation = null;

    // Removing each listener breaks the link from the view back to the controller that the
    // anonymous listener carried; the kept view is then released too.
    view7f0d01a8.setOnClickListener(null);
    view7f0d01a8 = null;
    view7f0d01a4.setOnClickListener(null);
    view7f0d01a4 = null;
    view7f0d01a5.setOnClickListener(null);
    view7f0d01a5 = null;
    view7f0d01a3.setOnClickListener(null);
    view7f0d01a3 = null;
    view7f0d01a6.setOnClickListener(null);
    view7f0d01a6 = null;
    view7f0d019b.setOnClickListener(null);
    view7f0d019b = null;
    view7f0d019a.setOnClickListener(null);
    view7f0d019a = null;
    view7f0d019c.setOnClickListener(null);
    view7f0d019c = null;
    view7f0d019d.setOnClickListener(null);
    view7f0d019d = null;
  }
}
