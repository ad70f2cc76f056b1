/*
 * Runs the main map screen. It builds the drawer menu, the Google map wrapper and the layer
 * switcher, and shows entities picked from quick search, a feature tap, a long-press context menu,
 * the duty-pharmacy button or a start-up action. Most actions are RxJava chains: they start on the
 * main thread, run EntityService or WorkspaceService calls on io, then return to the main thread
 * to change views, with startAnim and stopAnim around the work. The giMap wrapper, the reused
 * highlight layer giVectorLayer, the measurement tool fields and compositeDisposable are shared
 * across these paths. Logging out and changing workspace rebuild the menu, map and pharmacy button
 * in the same order the first initialization uses.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.OnClick;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.util.view.SearchInputView;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogController;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogListener;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.NotifyManager;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.PermissionService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.core.ui.GiDrawerLayout;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.AboutController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityCriteriaController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityListController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityQuickSearchController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntitySelectController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.LoginController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.MapContextMenuController;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModel;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContextEntityListQueryResponseMap;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaField;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityStyleDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityStyleIcon;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ReportDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceOperation;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationConfigService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.GiEntityHasNotGeometryFieldValueException;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityBottomInfoPanelManager;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityInfoManager;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.GeometryType;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.FeatureClickListener;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiFeature;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiMap;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiMeasurementInteraction;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiVectorLayer;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.MapManager;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherModel;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherParentAdapter;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Conductor controller for the map screen. It also acts as the quick-search callback target and as
 * the slide listener of the bottom info panel. The panel's slide offset and state decide whether
 * the entity info toolbar is expanded or collapsed.
 */
public class MapController extends BaseController implements EntityQuickSearchController.EntityQuickSearchListener, SlidingUpPanelLayout.PanelSlideListener {

    //region UI Element

    @BindView(R.id.drawer_layout)
    public GiDrawerLayout mDrawerLayout;

    @BindView(R.id.nav_view)
    public NavigationView menuNavigationView;

    @BindView(R.id.layerSwitcherNavigation)
    public NavigationView layerSwitcherNavigationView;

    @BindView(R.id.mapView)
    public MapView mapView;

    @BindView(R.id.floating_search_view)
    public FloatingSearchView searchView;

    @BindView(R.id.lvLayerSwitcher)
    public ExpandableListView lvLayerSwitcher;

    @BindView(R.id.lytSlidingUpPanel)
    public SlidingUpPanelLayout lytSlidingUpPanel;

    @BindView(R.id.entityInfoPanel)
    public ListView listEntityInfoSlidingUpPanel;

    @BindView(R.id.lytEntityInfoPanel)
    public ConstraintLayout lytEntityInfoPanel;

    @BindView(R.id.lytEntityInfoToolbarContainer)
    public ConstraintLayout lytEntityInfoToolbarContainer;

    @BindView(R.id.lytMeasurementToolContainer)
    public ConstraintLayout lytMeasurementToolContainer;

    @BindView(R.id.imgBtnAddPointButton)
    public ImageButton imgBtnAddPointButton;

    @BindView(R.id.imgBtnLine)
    public ImageButton imgBtnLine;

    @BindView(R.id.imgBtnPolygon)
    public ImageButton imgBtnPolygon;

    @BindView(R.id.imgBtnPoint)
    public ImageButton imgBtnPoint;

    @BindView(R.id.txtViewMeasurementInfo)
    public TextView txtViewMeasurementInfo;

    @BindView(R.id.imgBtnCloseMeasurementTool)
    public ImageButton imgBtnCloseMeasurementTool;

    @BindView(R.id.imgCrosshair)
    public ImageView imgCrosshair;

    @BindView(R.id.entityInfoHeaderText)
    public TextView entityInfoHeaderText;

    @BindView(R.id.entityInfoHeaderIcon)
    public ImageView entityInfoHeaderIcon;

    @BindView(R.id.frmChildControllerContainer)
    public FrameLayout frmChildControllerContainer;

    @BindView(R.id.fabViewLayerSwitcher)
    public FloatingActionButton fabViewLayerSwitcher;

    @BindView(R.id.fabViewEntitySelectForCriteriaView)
    public FloatingActionButton fabViewEntitySelectForCriteriaView;

    @BindView(R.id.fabDraw)
    public FloatingActionButton fabDraw;

    @BindView(R.id.fabMyLocation)
    public FloatingActionButton fabMyLocation;

    /**
     * Not bound through ButterKnife. initializePharmacyOnDutyTool looks it up by id the first time
     * it runs, so it is null until that step has run once. lockFabs checks it for null, while the
     * measurement tool code assumes it is already set.
     */
    public FloatingActionButton fabPharmacyOnDuty;

    /**
     * Text field inside the floating search view, found by id in initialize. It is made
     * non-focusable and given a click listener, so a tap opens the quick search child controller
     * and no keyboard appears. onQuickSearchEntitySelected writes the chosen label here, and
     * changeWorkspace clears it.
     */
    private SearchInputView searchInputView;
    /**
     * Links each drawer item built from the application menu list to the entity MenuItem it came
     * from. The navigation listener looks items up by the view MenuItem object. initializeMenu
     * removes the old items by id before it rebuilds this map, so repeated calls do not pile up
     * duplicate entries.
     */
    private Map<MenuItem, com.dalvitor.dalvitor_mobile_android.system.main.entity.MenuItem> viewMenuItemEntityMenuItemMap;
    //endregion

    //region Private Variable
    private LayerSwitcherParentAdapter layerSwitcherParentAdapter = null;
    /**
     * Null until initializeGiMap builds it from the GoogleMap. initializeMap stops an existing
     * instance before building a new one. While it is non-null, initializeGoogleMap reuses its
     * GoogleMap instead of asking the MapView again.
     */
    private GiMap giMap = null;
    /**
     * Holds the subscriptions of the long-running chains: initialization, logout, workspace
     * change, quick search, feature lookup and context menu. onDestroy clears it, which disposes
     * those chains.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Panel state saved before quick search opens, before a workspace change and on detach. It is
     * restored on attach, when quick search closes, and when a workspace change fails. It stays
     * null until the first save, and onAttach skips the restore while it is null.
     */
    private SlidingUpPanelLayout.PanelState previousPanelState;
    /**
     * Created in initialize with the sliding panel. onAttach calls its initialize again each time
     * the view attaches. resetEntityInfo uses it to hide the panel.
     */
    private EntityBottomInfoPanelManager entityBottomInfoPanelManager;
    /**
     * Created lazily by getEntityInfoManager with the current view and giMap.
     * resetEntityInfo(true) drops it so the next use builds a fresh manager against the map that
     * is current then.
     */
    private EntityInfoManager entityInfoManager;
    /**
     * Vector layer that holds the sketch drawn while measuring. activateMeasureTool creates it on
     * first use and adds it to giMap. closeAndResetMeasurementTool sets it back to null so a later
     * activation adds a new layer to whichever map exists then.
     */
    private GiVectorLayer measureLayer;
    /**
     * Drawing interaction tied to measureLayer. It is created with the layer and cleared together
     * with it. It is added to the map on each activation and removed on close.
     */
    private GiMeasurementInteraction measurementInteraction;
    /**
     * Kept across openings of quick search, so the cached list, filter text and initial-request
     * flag carry over between sessions. changeWorkspace empties the list, blanks the filter and
     * sets the initial-request flag again so the next opening starts fresh.
     */
    private EntityQuickSearchController.EntityQuickSearchControllerViewState entityQuickSearchControllerViewState;
    /**
     * Single layer used to highlight entities returned by a lookup. showEntityOnMap and
     * showEntityListOnMap create it on demand and clear its features before reuse. initializeMap
     * sets it to null when the old map stops, so the next lookup adds a new layer to the new map.
     */
    private GiVectorLayer giVectorLayer;
    /**
     * Optional task to run once initialization finishes. handleStartUpAction reads it when the
     * initialize chain is assembled and then sets it to null.
     */
    private @Nullable
    MapControllerAction startUpAction;
    /**
     * True while the measurement toolbar is open. It stops activateMeasureTool from adding the
     * interaction a second time. Workspace change and quick search selection read it to close the
     * tool first.
     */
    boolean isMeasureToolActive = false;
    /**
     * Request code passed to startResolutionForResult for the location settings dialog.
     * onActivityResult matches it to decide whether to show the user's location.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private FusedLocationProviderClient fusedLocationProviderClient;
    //endregion

    //region Controller Implementation

    public MapController() {
        // RETAIN_DETACH keeps this controller's view, including the MapView and its layers, while
        // other controllers such as login, about or entity lists are pushed over it. The view is
        // then not inflated and rebound on return.
        this.setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    /**
     * Start-up variant: the action is stored and run at the end of the initialize chain.
     */
    public MapController(MapControllerAction startUpAction) {
        this();
        this.startUpAction = startUpAction;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // attachToRoot is false because Conductor attaches the returned view to the container
        // itself.
        return layoutInflater.inflate(R.layout.controller_map, viewGroup, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);

        // The initialize chain is subscribed on the main thread, and its first step touches views.
        // doFinally stops the animation and hides the splash whether the chain succeeds or fails.
        // Errors from any step, including the start-up action, reach ExceptionHandlerService
        // through onError.
        compositeDisposable.add(initialize()
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        MapController.this.stopAnim();
                        MapController.this.hideSplash();
                    }
                })
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                    }
                }));
    }

    /**
     * Gives other code access to the bottom panel manager created in initialize. It returns null
     * before initialize has run.
     */
    public EntityBottomInfoPanelManager getEntityBottomInfoPanelManager() {
        return entityBottomInfoPanelManager;
    }

    //endregion

    //region Initialization and Controller Lyfecycle

    private Completable initialize() {
        // The first action wires listeners synchronously. The later steps run strictly in
        // sequence: the menu, then the map (which needs the workspace context), then the pharmacy
        // button, then the start-up action. The helper methods are called while the chain is
        // assembled, but most of their work is wrapped in fromAction and runs only on
        // subscription. initializeGoogleMap and handleStartUpAction are exceptions: they read
        // giMap and startUpAction at assembly time.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MapController.this.lytSlidingUpPanel.addPanelSlideListener(MapController.this);

                entityBottomInfoPanelManager = new EntityBottomInfoPanelManager(MapController.this.getApplicationContext(), MapController.this.lytSlidingUpPanel);

                // The search bar's left icon is used as a drawer toggle. Opening the search view's
                // own menu opens the left drawer instead, and closeMenu(true) turns the icon back
                // so it can be tapped again.
                MapController.this.searchView.setOnLeftMenuClickListener(new FloatingSearchView.OnLeftMenuClickListener() {
                    @Override
                    public void onMenuOpened() {

                        MapController.this.mDrawerLayout.openDrawer(Gravity.LEFT);
                        MapController.this.searchView.closeMenu(true);
                    }

                    @Override
                    public void onMenuClosed() {
                    }
                });

                searchInputView = (SearchInputView) MapController.this.searchView.findViewById(R.id.search_bar_text);
                // Text size is given in pixels from a dimension resource, so the value is not
                // scaled a second time as sp. Up to three lines with an end ellipsis let long
                // quick-search labels fit in the bar.
                searchInputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MapController.this.getApplicationContext().getResources().getDimension(R.dimen.font_size_medium));
                searchInputView.setFocusable(false);
                searchInputView.setMaxLines(3);
                searchInputView.setEllipsize(TextUtils.TruncateAt.END);
                searchInputView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewQuickSearch();
                    }
                });

                // A transparent scrim leaves the map fully visible behind an open drawer.
                MapController.this.mDrawerLayout.setScrimColor(Color.TRANSPARENT);


                MapController.this.menuNavigationView.setNavigationItemSelectedListener(
                        new NavigationView.OnNavigationItemSelectedListener() {
                            @Override
                            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                                // The tapped item is unchecked first. It is checked again only
                                // when it names the workspace already active. Otherwise
                                // changeWorkspace rebuilds the menu, and initializeMenu checks the
                                // item of the new workspace.
                                menuItem.setChecked(false);

                                int id = menuItem.getItemId();

                                if (id == R.id.nav_login) {
                                    MapController.this.getRouter().pushController(RouterTransaction.with(new LoginController(false)));
                                } else if (id == R.id.nav_logout) {
                                    logOut();
                                } else if (id == R.id.nav_about) {
                                    MapController.this.getRouter().pushController(RouterTransaction.with(new AboutController()));
                                } else {
                                    // Any id other than the three fixed items must come from the
                                    // server-built items in viewMenuItemEntityMenuItemMap. getUrl
                                    // holds the workspace code, which is compared with the active
                                    // workspace's code.
                                    com.dalvitor.dalvitor_mobile_android.system.main.entity.MenuItem entityMenuItem = viewMenuItemEntityMenuItemMap.get(menuItem);
                                    String workspaceCode = entityMenuItem.getUrl();

                                    if (!WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode().equals(workspaceCode)) {
                                        changeWorkspace(workspaceCode);
                                    } else {
                                        menuItem.setChecked(true);
                                    }
                                }

                                // Every branch closes the drawers, and returning true marks the
                                // selection as handled.
                                MapController.this.mDrawerLayout.closeDrawers();
                                return true;
                            }
                        });
            }
        })
                .andThen(initializeMenu())
                .andThen(initializeMap())
                .andThen(initializePharmacyOnDutyTool())
                .andThen(handleStartUpAction());
    }

    /**
     * Saves the panel state so onQuickSearchPanelClosed can restore it. The panel is hidden only
     * when it currently has height. The quick search controller is built from the cached entity
     * contexts of the active workspace, but it is mounted only when the child container is empty,
     * so a second tap while an overlay is open does nothing.
     */
    private void viewQuickSearch() {
        this.previousPanelState = this.lytSlidingUpPanel.getPanelState();

        //hide if opened
        if (this.lytSlidingUpPanel.getPanelHeight() > 0) {
            this.lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        Router childRouter = this.getChildControllerContainer();

        //Entity Quick Search Controller
        if (entityQuickSearchControllerViewState == null) {
            entityQuickSearchControllerViewState = new EntityQuickSearchController.EntityQuickSearchControllerViewState();
        }

        EntityQuickSearchController controller = new EntityQuickSearchController(this, WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceEntityContext().getCachedEntityContextList(), entityQuickSearchControllerViewState);


        if (!childRouter.hasRootController()) {
            //lock drawer layout while quick search is open
            this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // Setting the root fills the child container. The drawer stays locked closed until
            // onQuickSearchEntitySelected or onQuickSearchPanelClosed unlocks it.
            childRouter.setRoot(RouterTransaction.with(controller));
        }
    }

    private Completable initializeMenu() {
        // Runs on the thread that subscribes, which is the main thread in each caller, because it
        // edits the navigation menu and header views.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                WorkspaceContext workspaceContext = WorkspaceService.getInstance().getWorkspaceContext();

                Menu menu = MapController.this.menuNavigationView.getMenu();
                LinearLayout linearLayout = (LinearLayout) MapController.this.menuNavigationView.getHeaderView(0);

                boolean isAnonymous = AuthenticationService.getInstance().getCurrentUserContext().getIsAnonymous();
                // Anonymous sessions show a localized placeholder name instead of the user's
                // display name.
                String currentUserDisplayName = isAnonymous ? I18nService.getInstance().getI18N("label.anonymousUserDisplayName") :
                        AuthenticationService.getInstance().getCurrentUserContext().getDisplayName();

                //Configure quick menu items which is not generated from server
                MenuItem miLogin = menu.findItem(R.id.nav_login).setVisible(isAnonymous);
                // Exactly one of login and logout is visible, depending on whether the session is
                // anonymous. About is shown in both cases.
                miLogin.setTitle(I18nService.getInstance().getI18N("menuName.login"));
                miLogin.setIcon(R.drawable.flaticon_open203);

                MenuItem miLogout = menu.findItem(R.id.nav_logout).setVisible(!isAnonymous);
                miLogout.setTitle(I18nService.getInstance().getI18N("menuName.logout"));
                miLogout.setIcon(R.drawable.flaticon_open203);

                MenuItem miAbout = menu.findItem(R.id.nav_about);
                miAbout.setTitle(I18nService.getInstance().getI18N("menuName.about"));
                miAbout.setIcon(R.drawable.flaticon_help27);

                //Configure username
                TextView txtUserName = linearLayout.findViewById(R.id.txtUserName);
                // The opacity comes from a string resource parsed as a float. A value that does
                // not parse throws NumberFormatException, which fails the whole chain.
                txtUserName.setAlpha(Float.parseFloat(MapController.this.getResources().getString(R.string.opacity)));
                txtUserName.setText(currentUserDisplayName);

                // Items from the previous build are removed by item id before the map is replaced.
                // This matters on logout and workspace change, which call this method again.
                if (viewMenuItemEntityMenuItemMap != null) {
                    for (MenuItem viewMenuItem : viewMenuItemEntityMenuItemMap.keySet()) {
                        MapController.this.menuNavigationView.getMenu().removeItem(viewMenuItem.getItemId());
                    }
                }
                viewMenuItemEntityMenuItemMap = new HashMap<>();

                // Server items get item ids 1, 2, 3 and so on in list order, and those ids are
                // what removeItem uses on the next rebuild. Selection lookups go through the
                // MenuItem object, not the id.
                int menuItemOrder = 1;
                for (com.dalvitor.dalvitor_mobile_android.system.main.entity.MenuItem entityMenuItem : ApplicationService.getInstance().getApplicationContext().getMenuItemList()) {
                    MenuItem menuItem = MapController.this.menuNavigationView.getMenu().add(R.id.FirstMenu, menuItemOrder, 0, entityMenuItem.getName());

                    String iconClassName = entityMenuItem.getIconClassName();
                    if (!StringUtils.isEmpty(iconClassName)) {
                        // Resource names cannot contain hyphens, so the icon class name has each
                        // '-' replaced by '_' before the drawable is looked up. For example,
                        // "map-marker" becomes "map_marker". getIdentifier returns 0 when no such
                        // drawable exists, and the item is then left without an icon.
                        int drawableId = MapController.this.getApplicationContext().getResources().getIdentifier(iconClassName.replace("-", "_"),
                                "drawable", MapController.this.getApplicationContext().getPackageName());
                        if (drawableId != 0) {
                            menuItem.setIcon(drawableId);
                        }
                    }

                    //if active workspace set menu item checked
                    if (entityMenuItem.getUrl().equals(workspaceContext.getWorkspaceDescriptor().getWorkspaceCode())) {
                        // The item whose url equals the active workspace code is marked as the
                        // current selection.
                        menuItem.setChecked(true);
                    }

                    viewMenuItemEntityMenuItemMap.put(menuItem, entityMenuItem);
                    menuItemOrder++;
                }

                // The criteria button is shown only when at least one entity in the workspace has
                // criteria fields. For an empty list it is GONE.
                if (workspaceContext.getWorkspaceEntityContext().getEntityContextThatHaveCriteriaFields().size() > 0) {
                    MapController.this.fabViewEntitySelectForCriteriaView.setVisibility(View.VISIBLE);
                } else {
                    MapController.this.fabViewEntitySelectForCriteriaView.setVisibility(View.GONE);
                }
            }
        });
    }

    private Completable initializeMap() {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The previous wrapper is stopped and the highlight layer reference is dropped, so
                // later lookups build a new layer on the new wrapper. initializeGoogleMap is
                // called when this chain is assembled, before this action runs. If a wrapper
                // exists then, its GoogleMap is reused and only the wrapper is rebuilt.
                if (MapController.this.giMap != null) {
                    MapController.this.giMap.stop();
                    MapController.this.giVectorLayer = null;
                }
            }
        }).andThen(initializeGoogleMap())
                .flatMapCompletable(new Function<GoogleMap, CompletableSource>() {
                    // The GoogleMap emitted by initializeGoogleMap becomes the base of a new
                    // wrapper, its layer switcher and its click listeners.
                    @Override
                    public CompletableSource apply(GoogleMap googleMap) throws Exception {
                        return MapController.this.initializeGiMap(googleMap);
                    }
                });
    }

    private Completable initializePharmacyOnDutyTool() {
        // The button appears only when the active workspace defines an entity with the alias
        // "pharmacyOnDuty". Since it runs on every workspace change, it both shows and hides the
        // button.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                //region Pharmacy On Duty FAB

                String entityAlias = "pharmacyOnDuty";

                final EntityContext pharmacyOnDutyEntityContext = WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceEntityContext().getEntityContextByEntityAlias(entityAlias);

                if (pharmacyOnDutyEntityContext != null) {
                    // On the first run the button is looked up and keeps its layout visibility. On
                    // later runs it is made visible again, which undoes the GONE set for a
                    // workspace without the entity.
                    if (MapController.this.fabPharmacyOnDuty == null)
                        MapController.this.fabPharmacyOnDuty = MapController.this.getView().findViewById(R.id.fabPharmacyOnDuty);
                    else
                        MapController.this.fabPharmacyOnDuty.setVisibility(View.VISIBLE);

                    // The listener holds the entity context found for this workspace. Replacing
                    // the listener on each run keeps it pointed at the current context.
                    MapController.this.fabPharmacyOnDuty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Completable.fromAction(new Action() {
                                @Override
                                public void run() throws Exception {
                                    // The info panel is hidden, but the manager is kept. The
                                    // button stays unclickable until doFinally re-enables it,
                                    // which blocks repeated queries while one is running.
                                    resetEntityInfo(false);
                                    startAnim();
                                    fabPharmacyOnDuty.setClickable(false);
                                }
                            }).andThen(Single.fromCallable(new Callable<EntityListQueryContext>() {
                                @Override
                                public EntityListQueryContext call() throws Exception {
                                    // Geometry is requested so the results can be drawn and zoomed
                                    // to.
                                    EntityListQueryContext pharmacyOnDutyEntityListQueryContext = new EntityListQueryContext(pharmacyOnDutyEntityContext);
                                    pharmacyOnDutyEntityListQueryContext.setIncludeGeometry(true);

                                    EntityFieldDescriptor fieldDescriptor = new EntityFieldDescriptor("dutyDate");
                                    DateTime dutyDate = DateTime.now();

                                    //Eğer saat 7'den küçük ise bir önceki günün nöbetçilerinin gösterilmesi gerekiyor.
                                    boolean isLowerThanSeven = dutyDate.getHourOfDay() < 7 ? true : false;
                                    // Duty days are treated as starting at 07:00. At 05:30 on the
                                    // 10th the hour 5 is below 7, so the date moves to the 9th. At
                                    // 07:00 on the 10th the hour is 7, so the 10th is used.
                                    if (isLowerThanSeven) {
                                        dutyDate = dutyDate.minusDays(1);
                                    }

                                    // The criterion is the epoch millis of local midnight of the
                                    // chosen day. For the 05:30 case above, that is 00:00 on the
                                    // 9th.
                                    DateTime startOfDay = dutyDate.withTimeAtStartOfDay();
                                    EntityQueryCriteriaField criteriaField = new EntityQueryCriteriaField(fieldDescriptor);
                                    pharmacyOnDutyEntityListQueryContext.addEnityQueryCriteriaFieldContext(new EntityQueryCriteriaFieldContext(criteriaField, startOfDay.getMillis()));

                                    return pharmacyOnDutyEntityListQueryContext;
                                }
                            }))
                                    .observeOn(Schedulers.io())
                                    .flatMap(new Function<EntityListQueryContext, SingleSource<EntityListQueryResponse>>() {
                                        // Because of the observeOn(io) above, the list query is
                                        // subscribed on an io thread. Building the query context
                                        // runs on the thread that subscribed, which is the main
                                        // thread of the click.
                                        @Override
                                        public SingleSource<EntityListQueryResponse> apply(EntityListQueryContext entityListQueryContext) throws Exception {
                                            return EntityService.getInstance().entityListQuery(entityListQueryContext);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMapCompletable(new Function<EntityListQueryResponse, CompletableSource>() {
                                        @Override
                                        public CompletableSource apply(EntityListQueryResponse entityListQueryResponse) throws Exception {

                                            // Two checks both end in the same "no result" warning:
                                            // an empty result list, and a list where no entity has
                                            // geometry.
                                            if (entityListQueryResponse.getEntityList().size() > 0) {
                                                List<Map<String, Object>> entityListFiltered = new ArrayList<>();

                                                for (Map<String, Object> entity : entityListQueryResponse.getEntityList()) {
                                                    // Only entities with a non-null, non-empty value in
                                                    // the entity's geometry field are kept, so the map
                                                    // code is given only drawable features.
                                                    Object geometryWKTObj = entity.get(pharmacyOnDutyEntityContext.getEntityDescriptor().getGeometryFieldAlias());
                                                    if (geometryWKTObj != null && !StringUtils.isEmpty(geometryWKTObj.toString())) {
                                                        entityListFiltered.add(entity);
                                                    }
                                                }

                                                if (entityListFiltered.size() > 0) {
                                                    // Optional zoom cap from application settings. A
                                                    // missing setting, or one that does not parse as an
                                                    // integer, leaves zoomLimit null, and then the zoom
                                                    // to the extent is not capped.
                                                    String appZoomToExtentZoomLimitSettingValue = ApplicationService.getInstance().getStringSettingValue(ApplicationService.getInstance().applicationZoomToExtentZoomLimitSettingKey);
                                                    Integer zoomLimit = null;
                                                    if (appZoomToExtentZoomLimitSettingValue != null) {
                                                        try {
                                                            zoomLimit = Integer.valueOf(appZoomToExtentZoomLimitSettingValue);
                                                        } catch (Exception ex) {
                                                        }
                                                    }

                                                    // With several results they are all drawn and the
                                                    // map fits their combined extent, without opening
                                                    // the info panel. With exactly one result it is
                                                    // drawn first and then its details are shown.
                                                    if (entityListFiltered.size() > 1) {
                                                        return MapController.this.showEntityListOnMap(pharmacyOnDutyEntityContext, entityListFiltered, zoomLimit);
                                                    } else {
                                                        return MapController.this.showEntityOnMap(pharmacyOnDutyEntityContext, entityListFiltered.get(0), zoomLimit)
                                                                .andThen(MapController.this.showEntityInfo(pharmacyOnDutyEntityContext, entityListFiltered.get(0)));
                                                    }
                                                } else {
                                                    return Completable.fromAction(new Action() {
                                                        @Override
                                                        public void run() throws Exception {
                                                            NotifyManager.getInstance().warning(MapController.this.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                                                        }
                                                    });
                                                }
                                            } else {
                                                return Completable.fromAction(new Action() {
                                                    @Override
                                                    public void run() throws Exception {
                                                        NotifyManager.getInstance().warning(MapController.this.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                                                    }
                                                });
                                            }
                                        }
                                    })
                                    .doFinally(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // Runs on success and on error, so the button cannot
                                            // stay disabled after a failed query.
                                            MapController.this.stopAnim();
                                            MapController.this.fabPharmacyOnDuty.setClickable(true);
                                        }
                                    })
                                    .subscribeWith(new DisposableCompletableObserver() {
                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                                        }
                                    });
                        }
                    });
                } else {

                    // The workspace has no duty-pharmacy entity, so the button is looked up if
                    // needed and hidden.
                    if (MapController.this.fabPharmacyOnDuty == null)
                        MapController.this.fabPharmacyOnDuty = MapController.this.getView().findViewById(R.id.fabPharmacyOnDuty);
                    MapController.this.fabPharmacyOnDuty.setVisibility(View.GONE);
                }

                //endregion
            }
        });
    }

    private Single<GoogleMap> initializeGoogleMap() {
        // Checked when called, which is at chain assembly. An existing wrapper's GoogleMap is
        // reused, so the MapView is not asked again when the map is rebuilt.
        if (this.giMap != null) {
            return Single.just(this.giMap.getGoogleMap());
        }

        // Adapts the callback of getMapAsync to a Single. The map is emitted when onMapReady
        // fires, and a throw from getMapAsync itself becomes an error.
        return Single.create(new SingleOnSubscribe<GoogleMap>() {
            @Override
            public void subscribe(final SingleEmitter<GoogleMap> e) throws Exception {
                try {
                    MapController.this.mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            e.onSuccess(googleMap);
                        }
                    });
                } catch (Throwable ex) {
                    e.onError(ex);
                }
            }
        });
    }

    private Completable initializeGiMap(final GoogleMap googleMap) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The wrapper is built from the GoogleMap and the active workspace context. The
                // later steps depend on it: the layer switcher reads its model, and start and the
                // listeners act on it.
                MapController.this.giMap = MapManager.createMap(MapController.this.getApplicationContext(),
                        googleMap,
                        WorkspaceService.getInstance().getWorkspaceContext());
            }
        })
                .andThen(initializeLayerSwitcher())
                .andThen(Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The map is started only after the layer switcher adapter is attached,
                        // and then the long-press and feature-click listeners are registered.
                        MapController.this.giMap.start();

                        MapController.this.giMap.setLongClickListener(new GiMap.LongClickListener() {
                            @Override
                            public void onLongClick(double x, double y) {
                                // A long press opens the coordinate context menu at the pressed
                                // point. The camera zoom is rounded to an int, so 14.6 is sent as
                                // 15. Passing two nulls asks for the first-level menu.
                                MapController.this.showMapContextMenuForCoordinate(x
                                        , y
                                        , Math.round(MapController.this.giMap.getGoogleMap().getCameraPosition().zoom)
                                        , null
                                        , null);
                            }
                        });

                        activateFeatureClickListener();
                    }
                }));
    }

    private Completable handleStartUpAction() {
        // Only ShowEntityOnMapAction is handled, and any other action type completes with no
        // effect. The work runs when the caller calls this, while initialize assembles its chain,
        // so the action is read before any of the chain runs.
        Completable completable;
        if (this.startUpAction != null) {
            if (this.startUpAction instanceof ShowEntityOnMapAction) {
                completable = this.handleShowEntityOnMapStartupAction((ShowEntityOnMapAction) this.startUpAction);
            } else {
                completable = Completable.complete();
            }
        } else {
            completable = Completable.complete();
        }

        // Clearing the field means the action is turned into a Completable once and is not picked
        // up again.
        this.startUpAction = null;
        return completable;
    }

    private void activateFeatureClickListener() {
        // Features without an "entityAlias" key are ignored, and so are aliases unknown in the
        // active workspace. A matching feature must also carry "entityId" and a Boolean
        // "hasEntityAttributes", because both are read without checks.
        this.giMap.setFeatureClickListener(new FeatureClickListener() {
            @Override
            public void onFeatureClick(Map<String, Object> feature) {

                if (feature.containsKey("entityAlias")) {
                    final String entityAlias = feature.get("entityAlias").toString();
                    final String entityId = feature.get("entityId").toString();
                    final boolean hasEntityAttributes = (boolean) feature.get("hasEntityAttributes");

                    final EntityContext entityContext = WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceEntityContext().getEntityContextByEntityAlias(entityAlias);
                    if (entityContext != null) {
                        if (hasEntityAttributes) {
                            // The feature's own attribute map already holds the fields to display,
                            // so no query is made.
                            MapController.this.showEntityInfo(entityContext, feature).subscribe();
                        } else {
                            // Otherwise the entity is fetched by id, with geometry. Its info is
                            // shown, and it is then drawn and zoomed to with no zoom cap. An empty
                            // result gives a warning instead.
                            MapController.this.compositeDisposable.add(Completable.fromAction(new Action() {
                                @Override
                                public void run() throws Exception {
                                    MapController.this.startAnim();
                                }
                            })
                                    .andThen(Single.fromCallable(new Callable<EntityListQueryContext>() {
                                        @Override
                                        public EntityListQueryContext call() throws Exception {
                                            EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityContext);

                                            EntityFieldDescriptor idFieldDescriptor = new EntityFieldDescriptor().idFieldDescriptor();

                                            EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext = new EntityQueryCriteriaFieldContext(new EntityQueryCriteriaField(idFieldDescriptor), entityId);
                                            entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);
                                            entityListQueryContext.setIncludeGeometry(true);

                                            return entityListQueryContext;
                                        }
                                    }))
                                    .observeOn(Schedulers.io())
                                    .flatMap(new Function<EntityListQueryContext, SingleSource<EntityListQueryResponse>>() {
                                        @Override
                                        public SingleSource<EntityListQueryResponse> apply(EntityListQueryContext entityListQueryContext) throws Exception {
                                            return EntityService.getInstance().entityListQuery(entityListQueryContext);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMapCompletable(new Function<EntityListQueryResponse, CompletableSource>() {
                                        @Override
                                        public CompletableSource apply(EntityListQueryResponse entityListQueryResponse) throws Exception {
                                            if (entityListQueryResponse.getEntityList().size() > 0) {
                                                return MapController.this.showEntityInfo(entityContext, entityListQueryResponse.getEntityList().get(0))
                                                        .andThen(MapController.this.showEntityOnMap(entityContext, entityListQueryResponse.getEntityList().get(0), null));
                                            } else {

                                                NotifyManager.getInstance().warning(MapController.this.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                                                return Completable.complete();
                                            }
                                        }
                                    })
                                    .doFinally(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            MapController.this.stopAnim();
                                        }
                                    })
                                    .subscribeWith(new DisposableCompletableObserver() {
                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                                        }
                                    }));
                        }
                    }
                }
            }
        });
    }

    private Completable handleShowEntityOnMapStartupAction(ShowEntityOnMapAction showEntityOnMapAction) {
        // Three cases. A spatial entity whose map already has a geometry field goes straight to
        // info and then the map. A spatial entity without geometry is fetched again by its "id"
        // value with geometry. A non-spatial entity only gets the info panel.
        if (showEntityOnMapAction.getEntityContext().getEntityDescriptor().getIsSpatial()) {
            if (showEntityOnMapAction.getEntity().containsKey(showEntityOnMapAction.getEntityContext().getEntityDescriptor().getGeometryFieldAlias())) {
                return this.showEntityInfo(showEntityOnMapAction.getEntityContext(), showEntityOnMapAction.getEntity())
                        .andThen(this.showEntityOnMap(showEntityOnMapAction.getEntityContext(), showEntityOnMapAction.getEntity(), null));
            } else {
                return Single.fromCallable(new Callable<EntityListQueryContext>() {
                    @Override
                    public EntityListQueryContext call() throws Exception {
                        // The refetch uses the criteria constructor that takes the "CriteriaPanel"
                        // tag, and requests geometry.
                        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(showEntityOnMapAction.getEntityContext());

                        EntityFieldDescriptor idFieldDescriptor = new EntityFieldDescriptor().idFieldDescriptor();
                        String entityId = showEntityOnMapAction.getEntity().get("id").toString();
                        entityListQueryContext.setIncludeGeometry(true);

                        EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext = new EntityQueryCriteriaFieldContext(idFieldDescriptor, entityId, "CriteriaPanel");
                        entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);

                        return entityListQueryContext;
                    }
                })
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<EntityListQueryContext, SingleSource<EntityListQueryResponse>>() {
                            @Override
                            public SingleSource<EntityListQueryResponse> apply(EntityListQueryContext entityListQueryContext) throws Exception {
                                return EntityService.getInstance().entityListQuery(entityListQueryContext);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(new Function<EntityListQueryResponse, CompletableSource>() {
                            @Override
                            public CompletableSource apply(EntityListQueryResponse entityListQueryResponse) throws Exception {
                                // The first result is drawn and then shown in the panel. If the
                                // refetch returns nothing, get(0) throws, and the error reaches
                                // the onError of the initialize subscription.
                                return MapController.this.showEntityOnMap(showEntityOnMapAction.getEntityContext(), entityListQueryResponse.getEntityList().get(0), null)
                                        .andThen(MapController.this.showEntityInfo(showEntityOnMapAction.getEntityContext(), entityListQueryResponse.getEntityList().get(0)));
                            }
                        });
            }
        } else {
            return this.showEntityInfo(showEntityOnMapAction.getEntityContext(), showEntityOnMapAction.getEntity());
        }
    }

    private Completable initializeLayerSwitcher() {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The model comes from the freshly built map. It is read from giMap, so this step
                // must run after the map is created.
                LayerSwitcherModel layerSwitcherModel = MapController.this.giMap.getLayerSwitcherModel();

                //set layerSwitcherAdapter
                if (MapController.this.layerSwitcherParentAdapter == null) {
                    // The adapter is created once and then kept. On later map rebuilds only its
                    // model is swapped before the list is refreshed.
                    MapController.this.layerSwitcherParentAdapter = new LayerSwitcherParentAdapter(MapController.this.getApplicationContext(), layerSwitcherModel);
                } else {
                    MapController.this.layerSwitcherParentAdapter.setLayerSwitcherModel(layerSwitcherModel);
                }
                MapController.this.lvLayerSwitcher.setAdapter(MapController.this.layerSwitcherParentAdapter);
                MapController.this.layerSwitcherParentAdapter.notifyDataSetChanged();

                //Auto expand group items for layer switcher
                int groupCount = 0;
                // Counts the non-empty groups and expands that many from the top. For example, 3
                // base layers and 0 overlays give a count of 1, so only group 0 is expanded.
                groupCount += layerSwitcherModel.getBaseLayerSwitcherItems().size() > 0 ? 1 : 0;
                groupCount += layerSwitcherModel.getOverlayLayerSwitcherItems().size() > 0 ? 1 : 0;

                for (int i = 0; i < groupCount; i++) {
                    MapController.this.lvLayerSwitcher.expandGroup(i);
                }

                // The adapter is registered as a zoom listener on the new map, so the switcher
                // rows can react to zoom changes.
                MapController.this.giMap.addZoomChangeListener(MapController.this.layerSwitcherParentAdapter);
            }
        });
    }

    /**
     * Signs the user out and reloads the default workspace for the now-anonymous session. The
     * inner subscribeOn(mainThread) keeps the first UI action on the main thread. Service calls
     * then run on io, and the menu, map and pharmacy tool are rebuilt after switching back to the
     * main thread.
     */
    private void logOut() {
        // The panel is hidden and the entity info manager is dropped, because the map it refers to
        // is about to be replaced.
        this.compositeDisposable.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MapController.this.showSplash();
                MapController.this.startAnim();
                MapController.this.resetEntityInfo(true);
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .andThen(AuthenticationService.getInstance().logout())
                .andThen(Single.fromCallable(new Callable<String>() {
                    // Runs after logout completes, so the default workspace is resolved for the
                    // now-anonymous session.
                    @Override
                    public String call() throws Exception {
                        return WorkspaceService.getInstance().getDefaultWorkspaceCodeForUser();
                    }
                }))
                .flatMapCompletable(new Function<String, CompletableSource>() {
                    @Override
                    public CompletableSource apply(String workspaceCode) throws Exception {
                        // Loads the chosen workspace into WorkspaceService. The menu items are
                        // fetched again after this, and then the drawer and map are rebuilt from
                        // the new state.
                        return WorkspaceService.getInstance().initializeWorkspaceContext(workspaceCode);
                    }
                })
                .andThen(ApplicationService.getInstance().initializeMenuItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(initializeMenu())
                .andThen(initializeMap())
                .andThen(initializePharmacyOnDutyTool())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Splash and animation are cleared on both success and failure. The router
                        // root is reset only on success.
                        MapController.this.stopAnim();
                        MapController.this.hideSplash();
                    }
                })
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Hands this class to RouterService.setRoot once all the rebuild steps
                        // have succeeded.
                        RouterService.setRoot(MapController.class);
                    }

                    @Override
                    public void onError(Throwable e) {

                        ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                    }
                }));
    }

    private void changeWorkspace(final String workspaceCode) {
        // Follows the same path as logOut for a chosen workspace code. The old state is torn down
        // on the main thread, the workspace is loaded on io, and the menu, map and pharmacy button
        // are rebuilt on the main thread.
        this.compositeDisposable.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // lock
                MapController.this.previousPanelState = MapController.this.lytSlidingUpPanel.getPanelState();
                // Saves the panel state first, so onError can put the panel back where it was.
                MapController.this.startAnim();
                MapController.this.showSplash();
                MapController.this.resetEntityInfo(true);
                if (MapController.this.isMeasureToolActive) {
                    // An open measurement tool is closed and its layer and interaction are
                    // dropped. They belong to the map that is about to be replaced.
                    MapController.this.closeAndResetMeasurementTool();
                }
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io()).
                andThen(Completable.defer(new Callable<CompletableSource>() {
                    @Override
                    public CompletableSource call() throws Exception {
                        // defer creates the workspace load only at subscription, after the UI step
                        // and on the io thread. Called eagerly, it would run on the main thread
                        // while the chain is being assembled.
                        return WorkspaceService.getInstance().initializeWorkspaceContext(workspaceCode);
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(initializeMenu())
                .andThen(initializeMap())
                .andThen(initializePharmacyOnDutyTool())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        MapController.this.stopAnim();
                        MapController.this.hideSplash();
                        // The search text and the quick search cache hold results from the old
                        // workspace, so both are cleared whether the change succeeded or not.
                        MapController.this.searchInputView.setText(null);
                        if (MapController.this.entityQuickSearchControllerViewState != null) {
                            MapController.this.entityQuickSearchControllerViewState.getEntityCacheModelList().clear();

                            //force to re-initialization
                            MapController.this.entityQuickSearchControllerViewState.setInitialRequest(true);
                            MapController.this.entityQuickSearchControllerViewState.setFilterValue("");
                        }
                    }
                })
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        RouterService.setRoot(MapController.class);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure the panel goes back to the state saved at the start. The
                        // cleanup in doFinally has already run.
                        MapController.this.lytSlidingUpPanel.setPanelState(MapController.this.previousPanelState);//unlock
                        ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                    }
                }));

    }

    @OnClick(R.id.fabMyLocation)
    public void onFabMyLocationClick() {
        // The location button checks only whether the GPS provider is enabled. Permission is
        // handled later in showMyLocationOnMapIfPermissionGranted.
        LocationManager lm = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            // The prompt is offered only when the router back stack is not empty and no overlay is
            // open in the child container. Otherwise the tap does nothing while GPS is off.
            int historyCount = this.getRouter().getBackstack().size();
            if (historyCount > 0) {
                Router childRouter = this.getChildControllerContainer();
                if (!childRouter.hasRootController()) {

                    GiDialogController controller = new GiDialogController(GiDialogController.DialogType.YESNODIALOG,
                            I18nService.getInstance().getI18N("label.locationRequestHeader"),
                            I18nService.getInstance().getI18N("label.locationRequestMessage"),
                            new GiDialogListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onYesClicked() {

                                    // The location request asks for high accuracy, a 30 s interval
                                    // and a 5 s fastest interval. setAlwaysShow asks Play services
                                    // to show the enable-location dialog, so the settings check
                                    // can offer a fix in place.
                                    LocationRequest locationRequest = LocationRequest.create();
                                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                    locationRequest.setInterval(30 * 1000);
                                    locationRequest.setFastestInterval(5 * 1000);
                                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                                    builder.setAlwaysShow(true);

                                    Task<LocationSettingsResponse> result =
                                            LocationServices.getSettingsClient(MapController.this.getApplicationContext()).checkLocationSettings(builder.build());
                                    result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                                        @Override
                                        public void onComplete(Task<LocationSettingsResponse> task) {
                                            // Registers the request code so Conductor routes the
                                            // result of the resolution dialog to this controller's
                                            // onActivityResult.
                                            MapController.this.registerForActivityResult(REQUEST_CHECK_SETTINGS);
                                            try {
                                                LocationSettingsResponse response = task.getResult(ApiException.class);
                                            } catch (ApiException ex) {
                                                // RESOLUTION_REQUIRED is the only status code
                                                // handled. It starts the system dialog for turning
                                                // location on, and the answer comes back through
                                                // onActivityResult. Other status codes, and a
                                                // successful check, end here without further action.
                                                switch (ex.getStatusCode()) {
                                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                                        try {
                                                            // Cast to a resolvable exception.
                                                            ResolvableApiException resolvable = (ResolvableApiException) ex;
                                                            // Show the dialog by calling startResolutionForResult(),
                                                            // and check the result in onActivityResult().
                                                            resolvable.startResolutionForResult(MapController.this.getActivity(), REQUEST_CHECK_SETTINGS);
                                                        } catch (IntentSender.SendIntentException e) {
                                                            // Ignore the error.
                                                        } catch (ClassCastException e) {
                                                            // Ignore, should be an impossible error.
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onNoClicked() {
                                    // Declining shows a long info message telling the user that
                                    // location services must be turned on.
                                    NotifyManager.getInstance().info(MapController.this.getApplicationContext(),
                                            "Konumunuzu görmek için konum servislerini açmalısınız!",
                                            Toast.LENGTH_LONG);
                                }
                            });
                    childRouter.setRoot(RouterTransaction.with(controller)
                            .pushChangeHandler(new FadeChangeHandler())
                            .popChangeHandler(new FadeChangeHandler()));
                }
            }
        } else {
            showMyLocationOnMapIfPermissionGranted();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the settings dialog started with REQUEST_CHECK_SETTINGS goes on to
        // show the location. Every result is still passed to super.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                showMyLocationOnMapIfPermissionGranted();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Boolean checkPermission() {
        // Before API 23 permissions are granted at install time, so the method returns true. From
        // API 23 on it returns false unless fine location is granted.
        Boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int fineLocationPermission = this.getApplicationContext()
                    .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }

        return isGranted;
    }

    private void showMyLocationOnMapIfPermissionGranted() {
        if (this.checkPermission()) {
            // Turns on the map's own location layer, then asks for the last known location and
            // zooms there at level 18. The listener is scoped to the activity. A null location,
            // when none is cached yet, leaves the camera where it is.
            this.giMap.getGoogleMap().setMyLocationEnabled(true);

            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.getApplicationContext());

            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this.getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // The wrapper takes x then y, so longitude goes first and latitude second.
                        MapController.this.giMap.zoomToCoordinate(location.getLongitude(),
                                location.getLatitude(),
                                18);
                    }
                }
            });
        } else {
            // Without the permission, the request flow runs. If the permission is granted, it
            // comes back here through requestLocationPermission's listener.
            this.requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // The permission is checked again before showing the location, so the path through
                // the permission request does not loop when the grant did not take effect.
                if (checkPermission()) {
                    showMyLocationOnMapIfPermissionGranted();
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                PermissionService.getInstance().showPermissionRationale(token);
            }
        };

        // The request goes through PermissionService with both routers, so any rationale or dialog
        // it shows can use this controller's navigation.
        PermissionService.getInstance().requestPermission(this.getRouter(), this.getChildControllerContainer(), permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @OnClick(R.id.fabViewLayerSwitcher)
    public void onFabViewLayerSwitcherClick() {
        // lockFabs disables the overlay buttons for one second, so a quick second tap cannot open
        // two overlays.
        lockFabs();
        this.mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    @OnClick(R.id.fabViewEntitySelectForCriteriaView)
    public void onFabViewEntitySelectForCriteriaViewClick() {
        lockFabs();
        // The picker lists the entities that have criteria fields, the same list that decides
        // whether this button is visible in initializeMenu.
        List<EntityContext> entityContextList = WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceEntityContext().getEntityContextThatHaveCriteriaFields();

        Router childRouter = this.getChildControllerContainer();
        EntitySelectController controller = new EntitySelectController(entityContextList, new EntitySelectController.EntitySelectListener() {
            @Override
            public void onEntitySelected(EntityContext entityContext) {

                // Picking an entity pushes its criteria screen on the main router and unlocks the
                // drawer that was locked while the picker was open.
                MapController.this.getRouter().pushController(RouterTransaction.with(new EntityCriteriaController(entityContext))
                        .popChangeHandler(new HorizontalChangeHandler())
                        .pushChangeHandler(new FadeChangeHandler()));

                //unlock
                MapController.this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        // The picker is mounted only when no other overlay occupies the child container, and the
        // drawer is locked only in that case.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(controller)
                    .pushChangeHandler(new HorizontalChangeHandler())
                    .popChangeHandler(new HorizontalChangeHandler()));

            //lock
            this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @OnClick(R.id.fabDraw)
    public void onFabDrawClick() {
        //check whether the measurement help should be skipped
        Boolean measurementToolDontDisplayHelpStatus = ApplicationConfigService.getInstance().getBoolean(MeasurementHelpController.measureHelpDontDisplaySettingKey);

        // A stored true skips the help screen. Null, meaning never set, and false both show it
        // first, and closing the help activates the tool.
        if (measurementToolDontDisplayHelpStatus != null && measurementToolDontDisplayHelpStatus == true) {
            activateMeasureTool();
        } else {
            MeasurementHelpController.MeasurementHelpListener measurementHelpListener = new MeasurementHelpController.MeasurementHelpListener() {
                @Override
                public void onMeasurementHelpClosed() {
                    //unlock drawer layout
                    MapController.this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_UNLOCKED);
                    // The drawer was locked while the help overlay was open. It is unlocked before
                    // the measurement tool is activated.
                    activateMeasureTool();
                }
            };

            MeasurementHelpController controller = new MeasurementHelpController(measurementHelpListener);

            Router childRouter = this.getChildControllerContainer();

            // Nothing is mounted, and the tool does not activate, if another overlay already holds
            // the child container.
            if (!childRouter.hasRootController()) {
                childRouter.setRoot(RouterTransaction.with(controller)
                        .pushChangeHandler(new FadeChangeHandler())
                        .popChangeHandler(new FadeChangeHandler()));

                //Lock drawer layout
                this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            }
        }
    }

    private void activateMeasureTool() {

        // Repeated taps are ignored while the tool is open. Map padding is set to zero during
        // measuring, and closing the tool restores it to 25 left and 200 top.
        if (!this.isMeasureToolActive) {
            this.showMeasurementToolbar();
            this.moveUpFloatingActionButtons();
            this.giMap.getGoogleMap().setPadding(0, 0, 0, 0);

            //region Measure Layer
            if (this.measureLayer == null) {

                //region Build measurement layer
                this.measureLayer = new GiVectorLayer();

                //region Build measurement layer style
                EntityStyleDescriptor entityStyleDescriptor = new EntityStyleDescriptor();

                // The measurement sketch is drawn with a semi-transparent green fill, a solid
                // darker green stroke 3 wide, and the pointing8.png icon for points.
                entityStyleDescriptor.setFillColor("rgba(0,210,0,0.6)");
                entityStyleDescriptor.setStrokeColor("rgba(0,180,0,1)");
                entityStyleDescriptor.setStrokeWidth(3);

                EntityStyleIcon entityStyleIconDescriptor = new EntityStyleIcon();
                entityStyleIconDescriptor.setIconName("Default");
                entityStyleIconDescriptor.setIconSource("pointing8.png");
                entityStyleDescriptor.setStyleIcon(entityStyleIconDescriptor);

                this.measureLayer.setStyle(entityStyleDescriptor);
                // The layer is added to the map once, when it is created. After
                // closeAndResetMeasurementTool drops it, the next activation adds a new one.
                this.giMap.addLayer(this.measureLayer);
                //endregion
                //endregion
            }


            //region Active interaction
            if (this.measurementInteraction == null) {

                // A new interaction starts in line mode, and the line button is highlighted to
                // match. The interaction keeps its mode across close and reopen until it is reset.
                GeometryType geometryType = new GeometryType();
                geometryType.setName("LineString");

                this.imgBtnLine.setBackground(this.getResources().getDrawable(R.drawable.round_button_with_border));
                this.imgBtnPoint.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));
                this.imgBtnPolygon.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));

                // Coordinates get six decimals and kilometre values two. For example, the point x
                // 32.8597, y 39.9334 is shown as "39.933400" above "32.859700", with y printed
                // first.
                final DecimalFormat coordinateDecimalFormat = new DecimalFormat("##.000000");
                final DecimalFormat kmDecimalFormat = new DecimalFormat("##.00");

                this.measurementInteraction = new GiMeasurementInteraction(this.measureLayer, geometryType, new GiMeasurementInteraction.GiMeasurementInteractionListener() {
                    @Override
                    public void onPointChange(Coordinate coordinate) {
                        String stringX = coordinateDecimalFormat.format(coordinate.x);

                        String stringY = coordinateDecimalFormat.format(coordinate.y);
                        String coordinateText = stringY + "\n" + stringX;
                        txtViewMeasurementInfo.setText(coordinateText);
                    }

                    @Override
                    public void onLineStringChange(double mLength) {

                        // Lengths above 1000 m are shown in km with two decimals, for example 1500
                        // gives "1.50 km". Lengths up to 1000 m are rounded to whole metres, so
                        // 999.6 gives "1000 m".
                        if (mLength > 1000) {
                            double lengthKm = mLength / 1000;
                            String lengthStringKm = kmDecimalFormat.format(lengthKm) + " km";
                            txtViewMeasurementInfo.setText(lengthStringKm);
                        } else {
                            Long lengthM = Math.round(mLength);
                            String lengthStringM = lengthM + " m";
                            txtViewMeasurementInfo.setText(lengthStringM);
                        }
                    }

                    @Override
                    public void onPolygonChange(double mArea) {

                        // Areas above 100000 m² are converted to km² by dividing by 1000000, so
                        // 2500000 gives "2.50 km²". Smaller areas are rounded to whole m², so
                        // 50000.4 gives "50000 m²".
                        if (mArea > 100000) {
                            double areaKm = mArea / 1000000;
                            String areaStringKm = kmDecimalFormat.format(areaKm) + " km\u00B2";
                            txtViewMeasurementInfo.setText(areaStringKm);
                        } else {
                            Long areaM = Math.round(mArea);
                            String areaStringM = areaM + " m\u00B2";
                            txtViewMeasurementInfo.setText(areaStringM);
                        }
                    }
                });
            }
            // The interaction is added on each activation because closing the tool removes it.
            this.giMap.addInteraction(this.measurementInteraction);
            //endregion

            this.imgCrosshair.setVisibility(View.VISIBLE);

            // The pharmacy button is hidden during measuring. It relies on
            // initializePharmacyOnDutyTool having set this field already.
            this.fabPharmacyOnDuty.setVisibility(View.INVISIBLE);

            // Long-press and feature-click listeners are removed so map taps act only on the
            // measurement. Closing the tool puts both back.
            this.giMap.setLongClickListener(null);
            this.giMap.setFeatureClickListener(null);

            this.isMeasureToolActive = true;

        }
    }

    @OnClick(R.id.imgBtnAddPointButton)
    public void onBtnAddPointClick() {
        // Adds one point to the current sketch. It works only while an interaction exists, that is
        // after activateMeasureTool has run.
        this.measurementInteraction.addPoint();
    }

    @OnClick(R.id.imgBtnCloseMeasurementTool)
    public void onBtnCloseMeasurementToolClick() {
        // Undoes activateMeasureTool. The toolbar is hidden, the buttons move back, the sketch is
        // reset and the interaction removed, padding goes back to 25 left and 200 top, and the
        // long-press and feature-click listeners are registered again as initializeGiMap does.
        this.hideMeasurementToolbar();
        this.moveBackFloatingActionButtons();

        this.measurementInteraction.resetFeature();

        this.isMeasureToolActive = false;
        this.imgCrosshair.setVisibility(View.INVISIBLE);
        // Back to what initializePharmacyOnDutyTool set: shown only in a workspace that has the
        // duty-pharmacy entity.
        this.fabPharmacyOnDuty.setVisibility(WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceEntityContext().getEntityContextByEntityAlias("pharmacyOnDuty") != null ? View.VISIBLE : View.GONE);

        this.txtViewMeasurementInfo.setText("");
        this.giMap.getGoogleMap().setPadding(25, 200, 0, 0);

        this.giMap.removeInteraction(this.measurementInteraction);

        this.giMap.setLongClickListener(new GiMap.LongClickListener() {
            @Override
            public void onLongClick(double x, double y) {
                MapController.this.showMapContextMenuForCoordinate(x
                        , y
                        , Math.round(MapController.this.giMap.getGoogleMap().getCameraPosition().zoom)
                        , null
                        , null);
            }
        });

        this.activateFeatureClickListener();
    }

    @OnClick(R.id.imgBtnPoint)
    public void onBtnPointClick() {
        // Highlights the selected mode button and clears the reading, because a length or area
        // from the previous mode would not apply. The interaction is then switched to points.
        this.imgBtnPoint.setBackground(this.getResources().getDrawable(R.drawable.round_button_with_border));
        this.imgBtnLine.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));
        this.imgBtnPolygon.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));

        this.txtViewMeasurementInfo.setText("");

        GeometryType geometryType = new GeometryType();
        geometryType.setName("Point");
        this.measurementInteraction.updateGeomType(geometryType);

    }

    @OnClick(R.id.imgBtnLine)
    public void onBtnLineClick() {
        // Same pattern as the point button, but switching the interaction to line mode.
        this.imgBtnLine.setBackground(this.getResources().getDrawable(R.drawable.round_button_with_border));
        this.imgBtnPoint.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));
        this.imgBtnPolygon.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));

        this.txtViewMeasurementInfo.setText("");

        GeometryType geometryType = new GeometryType();
        geometryType.setName("LineString");
        this.measurementInteraction.updateGeomType(geometryType);

    }

    @OnClick(R.id.imgBtnPolygon)
    public void onBtnPolygonClick() {
        // Same pattern as the point button, but switching the interaction to polygon mode.
        this.imgBtnPolygon.setBackground(this.getResources().getDrawable(R.drawable.round_button_with_border));
        this.imgBtnLine.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));
        this.imgBtnPoint.setBackground(this.getResources().getDrawable(R.drawable.roundcorner));

        this.txtViewMeasurementInfo.setText("");

        GeometryType geometryType = new GeometryType();
        geometryType.setName("Polygon");
        this.measurementInteraction.updateGeomType(geometryType);

    }

    private void closeAndResetMeasurementTool() {
        //call on button click for off animation and fab movements
        this.onBtnCloseMeasurementToolClick();
        this.measureLayer = null;
        this.measurementInteraction = null;
    }

    //endregion

    //region override methods

    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedViewState) {
        // MapView needs its lifecycle calls forwarded. onCreate runs here with the saved state,
        // onResume in onAttach, onPause in onDetach, and onSaveInstanceState in
        // onSaveInstanceState. mapView must already be bound when super returns, because it is
        // used right after.
        View view = super.onCreateView(inflater, container, savedViewState);
        this.mapView.onCreate(savedViewState);
        return view;
    }

    @Override
    public boolean handleBack() {
        // The drawer is unlocked first, so every back press leaves it usable, including one that
        // closes an overlay that had locked it.
        this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_UNLOCKED);

        Router childRouter = this.getChildControllerContainer();
        // With an overlay open in the child container, super handles back, which lets the overlay
        // handle it.
        if (childRouter.hasRootController()) {
            return super.handleBack();
        } else {

            // Back presses are handled in order: an open drawer is closed, an expanded panel drops
            // to anchored, and only then does navigation happen.
            if (this.mDrawerLayout.isDrawerOpen(Gravity.LEFT) || this.mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                this.mDrawerLayout.closeDrawers();

                return true;
            } else if (this.lytSlidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                this.lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                return true;
            } else {

                int historyCount = this.getRouter().getBackstack().size();
                // When this is the only controller on the back stack, back asks for confirmation
                // before leaving the app. Confirming finishes the activity and ends the process
                // with System.exit(0).
                if (historyCount == 1) {
                    Router childContainerRouter = this.getChildControllerContainer();
                    if (!childContainerRouter.hasRootController()) {

                        GiDialogController controller = new GiDialogController(GiDialogController.DialogType.YESNODIALOG,
                                I18nService.getInstance().getI18N("label.closeAppConfirmationHeader"),
                                I18nService.getInstance().getI18N("label.closeAppConfirmationMessage"),
                                new GiDialogListener() {
                                    @Override
                                    public void onOkClicked() {

                                    }

                                    @Override
                                    public void onYesClicked() {
                                        MapController.this.getActivity().finish();
                                        System.exit(0);
                                    }

                                    @Override
                                    public void onNoClicked() {
                                    }
                                });
                        childContainerRouter.setRoot(RouterTransaction.with(controller)
                                .pushChangeHandler(new FadeChangeHandler())
                                .popChangeHandler(new FadeChangeHandler()));

                        return true;
                    } else {
                        return super.handleBack();
                    }
                }

                return super.handleBack();
            }
        }
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        // The bottom panel manager is set up again on each attach. The saved panel state is
        // restored only after it has been recorded at least once.
        this.entityBottomInfoPanelManager.initialize();

        if (this.previousPanelState != null) {
            this.lytSlidingUpPanel.setPanelState(this.previousPanelState);
        }

        this.mapView.onResume();
    }

    @Override
    protected void onDetach(@NonNull View view) {
        // Saves the panel state and pauses the MapView. The map state is then saved through
        // MapManager for the active workspace, but only once the map exists.
        this.previousPanelState = this.lytSlidingUpPanel.getPanelState();
        this.mapView.onPause();

        if (this.giMap != null) {
            MapManager.saveMapState(this.giMap, WorkspaceService.getInstance().getWorkspaceContext());
        }

        super.onDetach(view);
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // On view teardown, the entity info is reset and the manager dropped, and the listeners
        // set in initialize are removed from the search and navigation views.
        this.resetEntityInfo(true);
        this.searchView.setOnLeftMenuClickListener(null);
        searchInputView.setOnClickListener(null);

        this.menuNavigationView.setNavigationItemSelectedListener(null);
        this.layerSwitcherNavigationView.setNavigationItemSelectedListener(null);

        super.onDestroyView(view);
    }

    @Override
    public void onDestroy() {
        // Disposes the subscriptions collected in compositeDisposable and stops the map wrapper,
        // if it was ever built.
        this.compositeDisposable.clear();

        if (this.giMap != null) {
            this.giMap.stop();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Forwards to the MapView first, so its state is in the bundle that super saves.
        this.mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    //endregion

    //region Implementation Methods
    @Override
    public void onQuickSearchEntitySelected(final EntityCacheModel entityCacheModel) {
        // An open measurement tool is closed before the picked entity is shown. The drawer that
        // quick search locked is unlocked, and the label goes into the search bar.
        if (this.isMeasureToolActive) {
            this.closeAndResetMeasurementTool();
        }

        //unlock drawer layout
        this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_UNLOCKED);
        this.searchInputView.setText(entityCacheModel.getLabel());

        this.compositeDisposable.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MapController.this.startAnim();
            }
        })
                .andThen(Single.fromCallable(new Callable<EntityListQueryContext>() {
                    @Override
                    public EntityListQueryContext call() throws Exception {
                        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityCacheModel.getEntityContext());

                        EntityFieldDescriptor idFieldDescriptor = new EntityFieldDescriptor().idFieldDescriptor();

                        // The first lookup is by id with the "QuickSearch" tag and without
                        // geometry. Its context is kept next to the response, so a list screen can
                        // use it later.
                        EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext = new EntityQueryCriteriaFieldContext(idFieldDescriptor, entityCacheModel.getId(), "QuickSearch");
                        entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);

                        return entityListQueryContext;
                    }
                }))
                .observeOn(Schedulers.io()).flatMap(new Function<EntityListQueryContext, SingleSource<EntityListQueryContextEntityListQueryResponseMap>>() {
            @Override
            public SingleSource<EntityListQueryContextEntityListQueryResponseMap> apply(final EntityListQueryContext entityListQueryContext) throws Exception {
                return EntityService.getInstance().entityListQuery(entityListQueryContext)
                        .map(new Function<EntityListQueryResponse, EntityListQueryContextEntityListQueryResponseMap>() {
                            @Override
                            public EntityListQueryContextEntityListQueryResponseMap apply(EntityListQueryResponse entityListQueryResponse) throws Exception {
                                return new EntityListQueryContextEntityListQueryResponseMap(entityListQueryContext,
                                        entityListQueryResponse);
                            }
                        });
            }
        })
                .flatMap(new Function<EntityListQueryContextEntityListQueryResponseMap, SingleSource<EntityListQueryContextEntityListQueryResponseMap>>() {
                    @Override
                    public SingleSource<EntityListQueryContextEntityListQueryResponseMap> apply(final EntityListQueryContextEntityListQueryResponseMap entityListQueryContextEntityListQueryResponseMap) throws Exception {
                        // When exactly one result comes back for a spatial entity, the entity is
                        // fetched again by id with geometry and the "CriteriaPanel" tag. The
                        // original query context is kept with the new response. Other cases pass
                        // the first response on unchanged.
                        int resultCount = entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().size();
                        boolean isSpatial = entityCacheModel.getEntityContext().getEntityDescriptor().getIsSpatial();
                        if (resultCount > 0) {
                            if (resultCount == 1) {

                                if (isSpatial) {
                                    //re call for retrieve geometry
                                    EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityCacheModel.getEntityContext());

                                    EntityFieldDescriptor idFieldDescriptor = new EntityFieldDescriptor().idFieldDescriptor();

                                    EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext = new EntityQueryCriteriaFieldContext(idFieldDescriptor, entityCacheModel.getId(), "CriteriaPanel");
                                    entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);
                                    entityListQueryContext.setIncludeGeometry(true);

                                    return EntityService.getInstance().entityListQuery(entityListQueryContext)
                                            .map(new Function<EntityListQueryResponse, EntityListQueryContextEntityListQueryResponseMap>() {
                                                @Override
                                                public EntityListQueryContextEntityListQueryResponseMap apply(EntityListQueryResponse entityListQueryResponse) throws Exception {
                                                    return new EntityListQueryContextEntityListQueryResponseMap(entityListQueryContextEntityListQueryResponseMap.getEntityListQueryContext(),
                                                            entityListQueryResponse);
                                                }
                                            });
                                } else {
                                    return Single.just(entityListQueryContextEntityListQueryResponseMap);
                                }
                            } else {
                                return Single.just(entityListQueryContextEntityListQueryResponseMap);
                            }
                        } else {
                            return Single.just(entityListQueryContextEntityListQueryResponseMap);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<EntityListQueryContextEntityListQueryResponseMap, SingleSource<EntityListQueryContextEntityListQueryResponseMap>>() {
                    @Override
                    public SingleSource<EntityListQueryContextEntityListQueryResponseMap> apply(EntityListQueryContextEntityListQueryResponseMap entityListQueryContextEntityListQueryResponseMap) throws Exception {
                        // On the main thread, a single result opens the info panel, and for
                        // spatial entities then draws it and zooms with no cap. No results show a
                        // warning. Several results pass through untouched for onSuccess.
                        int resultCount = entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().size();
                        boolean isSpatial = entityCacheModel.getEntityContext().getEntityDescriptor().getIsSpatial();

                        if (resultCount > 0) {
                            if (resultCount == 1) {

                                Completable completable = MapController.this.showEntityInfo(entityCacheModel.getEntityContext(), entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().get(0));
                                if (isSpatial) {
                                    completable = completable.andThen(MapController.this.showEntityOnMap(entityCacheModel.getEntityContext(), entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().get(0), null));
                                }

                                // toSingleDefault passes the same pair on once the display steps
                                // complete, so onSuccess can read the result count again.
                                return completable
                                        .toSingleDefault(entityListQueryContextEntityListQueryResponseMap);
                            } else {
                                return Single.just(entityListQueryContextEntityListQueryResponseMap);
                            }

                        } else {
                            NotifyManager.getInstance().warning(MapController.this.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                            return Single.just(entityListQueryContextEntityListQueryResponseMap);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        MapController.this.stopAnim();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<EntityListQueryContextEntityListQueryResponseMap>() {
                    @Override
                    public void onSuccess(EntityListQueryContextEntityListQueryResponseMap entityListQueryContextEntityListQueryResponseMap) {

                        int resultCount = entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().size();

                        // Only more than one result opens the list screen, which is pushed with
                        // the first query's context and response. For example, 3 results open the
                        // list, and 1 result stays on the map.
                        if (resultCount > 1) {
                            EntityListController listController = new EntityListController(entityListQueryContextEntityListQueryResponseMap.getEntityListQueryContext(), entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse());
                            MapController.this.getRouter().pushController(RouterTransaction.with(listController));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                    }
                }));
    }

    @Override
    public void onQuickSearchPanelClosed() {
        // Quick search was closed without a pick: the drawer is unlocked and the panel goes back
        // to the state viewQuickSearch saved.
        this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_UNLOCKED);
        this.lytSlidingUpPanel.setPanelState(this.previousPanelState);
    }

    private Completable showEntityOnMap(final EntityContext entityContext, final Map<String, Object> entity, final Integer maxZoomLevel) {
        // defer builds the feature only at subscription time, so a chain assembled earlier still
        // uses the map state at the moment it runs.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                try {
                    GiFeature giFeature = MapManager.buildGiFeatureByEntity(entityContext, entity);

                    // Every lookup shares one highlight layer. It is added to the map the first
                    // time, and its features are cleared afterwards, so only the latest result
                    // stays highlighted.
                    if (MapController.this.giVectorLayer == null) {
                        MapController.this.giVectorLayer = new GiVectorLayer();
                        MapController.this.giMap.addLayer(MapController.this.giVectorLayer);
                    } else {
                        MapController.this.giVectorLayer.clearFeatures();
                    }

                    MapController.this.giVectorLayer.setStyle(entityContext.getStyleDescriptor());
                    MapController.this.giVectorLayer.addFeature(giFeature);

                    // A maxZoomLevel caps how far the zoom to the extent goes. The two
                    // zoomToExtent calls take their arguments in a different order.
                    if (maxZoomLevel != null) {
                        MapController.this.giMap.zoomToExtent(maxZoomLevel, MapManager.getExtentOfGeometry(giFeature.getGeometry()));
                    } else {
                        MapController.this.giMap.zoomToExtent(MapManager.getExtentOfGeometry(giFeature.getGeometry()));
                    }

                } catch (GiEntityHasNotGeometryFieldValueException ex) {
                    // A missing geometry is reported, and the Completable still completes
                    // normally, so later steps such as showing the info panel still run.
                    ExceptionHandlerService.handle(MapController.this.getApplicationContext(), ex);
                    return Completable.complete();
                }
                return Completable.complete();
            }
        });
    }

    private Completable showEntityListOnMap(final EntityContext entityContext, final List<Map<String, Object>> entityList, final Integer maxZoomLevel) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                try {

                    // Same layer handling as showEntityOnMap, but every entity is added and the
                    // map fits all of them together.
                    if (MapController.this.giVectorLayer == null) {
                        MapController.this.giVectorLayer = new GiVectorLayer();
                        MapController.this.giMap.addLayer(MapController.this.giVectorLayer);
                    } else {
                        MapController.this.giVectorLayer.clearFeatures();
                    }

                    // The geometries are collected into a JTS GeometryCollection so a single
                    // extent covers every feature. For example, three pharmacies give one box that
                    // contains all three points.
                    Geometry[] geometries = new Geometry[entityList.size()];
                    int j = 0;
                    for (Map<String, Object> entity : entityList) {
                        GiFeature giFeature = MapManager.buildGiFeatureByEntity(entityContext, entity);

                        MapController.this.giVectorLayer.setStyle(entityContext.getStyleDescriptor());
                        MapController.this.giVectorLayer.addFeature(giFeature);

                        geometries[j] = giFeature.getGeometry();
                        j++;
                    }

                    GeometryCollection geometryCollection = new GeometryCollection(geometries, new GeometryFactory());

                    if (maxZoomLevel != null) {
                        MapController.this.giMap.zoomToExtent(MapManager.getExtentOfGeometry(geometryCollection), maxZoomLevel, 1);
                    } else
                        MapController.this.giMap.zoomToExtent(MapManager.getExtentOfGeometry(geometryCollection), 1);

                } catch (GiEntityHasNotGeometryFieldValueException ex) {
                    // If any entity lacks geometry, the loop stops there and the error is reported
                    // without a zoom. Features already added stay on the layer.
                    ExceptionHandlerService.handle(MapController.this.getApplicationContext(), ex);
                    return Completable.complete();
                }

                return Completable.complete();
            }
        });
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

        // Slide offsets between 0 and 0.16 collapse the info toolbar, and offsets between 0.16 and
        // 0.29 expand it. For example, 0.10 collapses, 0.20 expands, and 0.50 or exactly 0.16
        // changes nothing.
        if (slideOffset > 0 && slideOffset < 0.16) {
            this.hideToolbar();
        } else if (slideOffset < 0.29 && slideOffset > 0.16) {
            this.showToolbar();
        }

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // No animation runs while the toolbar container is GONE. Anchored and expanded states
        // expand the toolbar, collapsed and hidden states shrink it, and dragging changes nothing.
        if (this.lytEntityInfoToolbarContainer.getVisibility() == View.GONE) {
            return;
        }
        if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED) {

            this.showToolbar();
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            this.hideToolbar();
        }
    }

    private void showMeasurementToolbar() {
        // The target constraints are cloned from a layout resource and applied to the container
        // with a 300 ms ChangeBounds transition. That layout must use the same view ids as the
        // container's children.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.getApplicationContext(), R.layout.controller_map_measurement_toolbar_on);

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateInterpolator(1.0f));
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(this.lytMeasurementToolContainer, transition);
        constraintSet.applyTo(this.lytMeasurementToolContainer);
    }

    private void hideMeasurementToolbar() {
        // Same as showMeasurementToolbar, with the "off" layout and a shorter 200 ms transition.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.getApplicationContext(), R.layout.controller_map_measurement_toolbar_off);

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateInterpolator(1.0f));
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(this.lytMeasurementToolContainer, transition);
        constraintSet.applyTo(this.lytMeasurementToolContainer);
    }

    private void moveUpFloatingActionButtons() {
        fabDraw.setVisibility(View.INVISIBLE);

        // The location button moves up by the add-point button's height plus 50 dp. For example, a
        // 96 px button plus 50 dp at density 2 (100 px) moves it 196 px up. Because translationYBy
        // is relative, each move up must be paired with one moveBackFloatingActionButtons.
        int moveUpBy = imgBtnAddPointButton.getHeight() + this.convertDpToPixels(50, this.getApplicationContext());

        fabMyLocation.animate().translationYBy(moveUpBy * -1).setDuration(300);
    }

    private void moveBackFloatingActionButtons() {

        // The draw button comes back after 280 ms on the main thread, while the 300 ms move back
        // is still running. The distance is computed the same way as in
        // moveUpFloatingActionButtons.
        Completable.timer(280, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .andThen(Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        fabDraw.setVisibility(View.VISIBLE);
                    }
                }))
                .subscribe();

        int moveDownBy = imgBtnAddPointButton.getHeight() + (this.convertDpToPixels(50, this.getApplicationContext()));

        fabMyLocation.animate().translationYBy(moveDownBy).setDuration(300);
    }

    private void showToolbar() {
        // Expands the entity info toolbar by applying the detail layout's constraints with a 300
        // ms ChangeBounds transition.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.getApplicationContext(), R.layout.entity_info_view_toolbar_container_detail);

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateInterpolator(1.0f));
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(this.lytEntityInfoToolbarContainer, transition);
        constraintSet.applyTo(this.lytEntityInfoToolbarContainer);
    }

    private void hideToolbar() {
        // Collapses the toolbar back to the compact layout's constraints with a 200 ms transition.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.getApplicationContext(), R.layout.entity_info_view_toolbar_container);

        ChangeBounds transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateInterpolator(1.0f));
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(this.lytEntityInfoToolbarContainer, transition);
        constraintSet.applyTo(this.lytEntityInfoToolbarContainer);
    }

    private Router getChildControllerContainer() {
        // All overlays share this frame. On API 21 and later its elevation is raised to 100 so
        // overlays draw above the map and the action buttons.
        ViewGroup childContainer = (ViewGroup) this.getView().findViewById(R.id.frmChildControllerContainer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            childContainer.setElevation(100);
        }

        // setPopsLastView(true) lets the overlay at the root be popped, which empties the
        // container. The hasRootController checks throughout this class depend on that to tell
        // whether an overlay is open.
        return this.getChildRouter(childContainer).setPopsLastView(true);
    }
    //endregion

    //region Entity Info
    private Completable showEntityInfo(final EntityContext entityContext, final Map<String, Object> entity) {
        // The manager fills the info view with the entity's fields, then the bottom panel is
        // shown. Because it is a fromAction, this happens only when the caller's chain subscribes,
        // and on that thread.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MapController.this.getEntityInfoManager().showEntityInfo(entityContext, entity);
                MapController.this.entityBottomInfoPanelManager.showEntityBottomInfoPanel();
            }
        });
    }

    private EntityInfoManager getEntityInfoManager() {
        // Created on first use with the current view and map. After resetEntityInfo(true) the next
        // call builds a new one against the map that exists then.
        if (this.entityInfoManager == null) {
            this.entityInfoManager = new EntityInfoManager(this, this.getView(), this.giMap);
        }

        return this.entityInfoManager;
    }

    private void resetEntityInfo(Boolean resetEntityInfoManager) {
        // Passing true also drops the manager, as is done before the map is rebuilt or the view is
        // destroyed. The bottom panel is hidden in both cases.
        if (resetEntityInfoManager) {
            this.entityInfoManager = null;
        }

        this.entityBottomInfoPanelManager.hideEntityBottomInfoPanel();
    }
    //endregion

    //region Map Context Menu
    private void showMapContextMenuForCoordinate(final double x, final double y, final int zoom, final EntityContext entityContext, final ReportDescriptor reportDescriptor) {
        // The street-view and panorama rights are read when the call starts, and the menu built
        // for this coordinate keeps those values.
        final boolean isStreetViewEnabled = WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.MAP_STREETVIEW);
        final boolean isAnkageoPanoramaEnabled = WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.MAP_ANKAGEO_PANORAMA);

        this.compositeDisposable.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MapController.this.startAnim();
            }
        })
                .andThen(
                        Single.fromCallable(new Callable<EntityInfoQueryByCoordinateContext>() {
                            @Override
                            public EntityInfoQueryByCoordinateContext call() throws Exception {
                                EntityInfoQueryByCoordinateContext entityInfoQueryByCoordinateContext = new EntityInfoQueryByCoordinateContext();
                                entityInfoQueryByCoordinateContext.setWorkspaceContext(WorkspaceService.getInstance().getWorkspaceContext());

                                // On the first call the entity context is null, and the coordinate
                                // query covers the whole workspace. When the user picks an entity
                                // or a report, this method calls itself with that entity, and the
                                // query is restricted to it.
                                if (entityContext != null) {
                                    entityInfoQueryByCoordinateContext.setEntityContext(entityContext);
                                }

                                entityInfoQueryByCoordinateContext.setCoordinateX(x);
                                entityInfoQueryByCoordinateContext.setCoordinateY(y);
                                entityInfoQueryByCoordinateContext.setZoom(zoom);
                                return entityInfoQueryByCoordinateContext;
                            }
                        })
                )
                .observeOn(Schedulers.io())
                .flatMap(new Function<EntityInfoQueryByCoordinateContext, SingleSource<EntityInfoQueryByCoordinateResponse>>() {
                    @Override
                    public SingleSource<EntityInfoQueryByCoordinateResponse> apply(EntityInfoQueryByCoordinateContext entityInfoQueryByCoordinateContext) throws Exception {
                        return EntityService.getInstance().entityInfoQueryByCoordinate(entityInfoQueryByCoordinateContext);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(new Function<EntityInfoQueryByCoordinateResponse, CompletableSource>() {
                    @Override
                    public CompletableSource apply(final EntityInfoQueryByCoordinateResponse entityInfoQueryByCoordinateResponse) throws Exception {
                        // With neither an entity nor a report, the response only feeds the context
                        // menu. Its entity contexts become menu entries, and each menu callback
                        // re-enters this method or opens another screen for the same point.
                        if (entityContext == null && reportDescriptor == null) {
                            return Completable.fromAction(new Action() {
                                @Override
                                public void run() throws Exception {
                                    MapContextMenuController contextMenuController = new MapContextMenuController(entityInfoQueryByCoordinateResponse.getEntityContextList(),
                                            isStreetViewEnabled,
                                            isAnkageoPanoramaEnabled,
                                            new MapContextMenuController.MapContextMenuListener() {
                                                @Override
                                                public void onEntitySelected(EntityContext entityContext) {
                                                    MapController.this.showMapContextMenuForCoordinate(x
                                                            , y
                                                            , zoom
                                                            , entityContext
                                                            , null);
                                                }

                                                @Override
                                                public void onReportSelected(EntityContext entityContext, ReportDescriptor reportDescriptor) {
                                                    MapController.this.showMapContextMenuForCoordinate(x
                                                            , y
                                                            , zoom
                                                            , entityContext
                                                            , reportDescriptor);
                                                }

                                                @Override
                                                public void onViewStreetViewOnCoordinateSelected() {
                                                    // The street-view and panorama controllers take y
                                                    // before x. Navigation and share intents are built
                                                    // by MapManager from x and y in that order.
                                                    MapController.this.getRouter().pushController(RouterTransaction.with(new StreetViewController(y, x)));
                                                }

                                                @Override
                                                public void onViewAnkageoPanoramaOnCoordinateSelected() {
                                                    MapController.this.getRouter().pushController(RouterTransaction.with(new AnkageoPanoramaController(y, x)));
                                                }

                                                @Override
                                                public void onHowtoGoToCoordinateSelected() {
                                                    Intent mapIntent = MapManager.buildShowCoordinetOnNavigationAppIntent(x, y);
                                                    MapController.this.startActivity(mapIntent);
                                                }

                                                @Override
                                                public void onShareLocationSelected() {
                                                    Intent shareIntent = MapManager.buildShareCoordinateIntent(x, y);
                                                    MapController.this.startActivity(shareIntent);
                                                }
                                            });
                                    // The menu is mounted, and the drawer locked, only if the
                                    // child container is free. The busy animation is stopped in
                                    // either case.
                                    MapController.this.lockFabs();
                                    Router router = MapController.this.getChildControllerContainer();
                                    if (!router.hasRootController()) {
                                        router.setRoot(RouterTransaction.with(contextMenuController)
                                                .pushChangeHandler(new FadeChangeHandler())
                                                .popChangeHandler(new FadeChangeHandler()));

                                        MapController.this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    }
                                    MapController.this.stopAnim();
                                }
                            });
                        }

                        //unlock lock mode for fast back operation close all alerts etc.
                        MapController.this.mDrawerLayout.setDrawerLockMode(GiDrawerLayout.LOCK_MODE_UNLOCKED);

                        //Create report
                        if (reportDescriptor != null) {
                            //Show List or report
                            if (entityInfoQueryByCoordinateResponse.getEntityList().size() == 1) {
                                // Exactly one entity at the point opens the chosen report for it.
                                return Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        MapController.this.stopAnim();
                                        MapController.this.getEntityInfoManager().viewEntityReport(entityContext, reportDescriptor, entityInfoQueryByCoordinateResponse.getEntityList().get(0));
                                    }
                                });
                            } else {
                                // With several entities, the report is not generated. The entities
                                // are listed instead, and a warning naming the entity type is
                                // shown. Zero entities also take this path and give an empty list.
                                return Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        // The list response is built locally from the coordinate
                                        // result, with its total count set to the list size, for
                                        // example 4 entities give a count of 4. The list's filter
                                        // is turned off.
                                        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityInfoQueryByCoordinateResponse.getEntityContextList().get(0));
                                        EntityListQueryResponse entityListQueryResponse = new EntityListQueryResponse();
                                        entityListQueryResponse.setEntityList(entityInfoQueryByCoordinateResponse.getEntityList());
                                        entityListQueryResponse.setTotalResultCount(new Long(entityInfoQueryByCoordinateResponse.getEntityList().size()));

                                        EntityListController controller = new EntityListController(entityListQueryContext, entityListQueryResponse);
                                        controller.setFilterActive(false);
                                        MapController.this.getRouter().pushController(RouterTransaction.with(controller));
                                    }
                                })
                                        .andThen(Completable.fromAction(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                String entityName = entityContext.getEntityDescriptor().getI18nValue();
                                                String warningMessage = I18nService.getInstance().getI18N("warning.mobileAppCanNotGenerateReportWithMultipleEntity", new String[]{entityName});
                                                MapController.this.stopAnim();
                                                NotifyManager.getInstance().warning(MapController.this.getApplicationContext(), warningMessage, Toast.LENGTH_LONG);
                                            }
                                        }));
                            }
                        } else {
                            // Without a report, zero hits give a warning and one hit is shown in
                            // the panel and on the map. Two or more open the same locally built
                            // list, with the first entity context used for the list.
                            if (entityInfoQueryByCoordinateResponse.getEntityList().size() == 0) {
                                return Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        MapController.this.stopAnim();
                                        NotifyManager.getInstance().warning(MapController.this.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                                    }
                                });
                            } else if (entityInfoQueryByCoordinateResponse.getEntityList().size() == 1) {
                                return MapController.this.showEntityInfo(entityInfoQueryByCoordinateResponse.getEntityContextList().get(0), entityInfoQueryByCoordinateResponse.getEntityList().get(0))
                                        .andThen(MapController.this.showEntityOnMap(entityInfoQueryByCoordinateResponse.getEntityContextList().get(0), entityInfoQueryByCoordinateResponse.getEntityList().get(0), null))
                                        .andThen(Completable.fromAction(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                MapController.this.stopAnim();
                                            }
                                        }));
                            } else {
                                return Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityInfoQueryByCoordinateResponse.getEntityContextList().get(0));
                                        EntityListQueryResponse entityListQueryResponse = new EntityListQueryResponse();
                                        entityListQueryResponse.setEntityList(entityInfoQueryByCoordinateResponse.getEntityList());
                                        entityListQueryResponse.setTotalResultCount(new Long(entityInfoQueryByCoordinateResponse.getEntityList().size()));

                                        EntityListController controller = new EntityListController(entityListQueryContext, entityListQueryResponse);
                                        controller.setFilterActive(false);
                                        MapController.this.getRouter().pushController(RouterTransaction.with(controller));
                                        MapController.this.stopAnim();
                                    }
                                });
                            }
                        }
                    }
                })

                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The branches stop the animation themselves instead of using doFinally,
                        // so the error path must stop it here.
                        MapController.this.stopAnim();
                        ExceptionHandlerService.handle(MapController.this.getApplicationContext(), e);
                    }
                }));
    }
    //endregion

    private void lockFabs() {
        // Disables the criteria, layer-switcher and pharmacy buttons for one second, then enables
        // them again. The pharmacy button is skipped while it is null. The subscription is not
        // added to compositeDisposable.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MapController.this.fabViewEntitySelectForCriteriaView.setClickable(false);
                MapController.this.fabViewLayerSwitcher.setClickable(false);

                if (MapController.this.fabPharmacyOnDuty != null) {
                    MapController.this.fabPharmacyOnDuty.setClickable(false);
                }
            }
        })
                .andThen(Completable.timer(1, TimeUnit.SECONDS))
                // The timer ends on a computation thread; views are touched on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        MapController.this.fabViewEntitySelectForCriteriaView.setClickable(true);
                        MapController.this.fabViewLayerSwitcher.setClickable(true);

                        if (MapController.this.fabPharmacyOnDuty != null) {
                            MapController.this.fabPharmacyOnDuty.setClickable(true);
                        }
                    }
                }))
                .subscribe();
    }

    @Override
    public void onConfigurationChange(Configuration newConfig) {
        // Forwarded only once an entity info manager exists. Before that there is nothing laid out
        // to adjust.
        if (this.entityInfoManager != null) {
            this.entityInfoManager.onConfigurationChange(newConfig);
        }
    }

    private int convertDpToPixels(float dps, Context context) {
        // Converts using the display density, and the cast to int truncates the result. For
        // example, 50 dp at density 2.75 gives 137.5, which becomes 137 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }
}
