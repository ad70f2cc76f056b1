/*
 * Builds and drives an information panel for one entity: a header with the entity's translated
 * label and icon, a list adapter for its fields, and a row of tool buttons that appear according
 * to the entity descriptor and the granted operations. showEntityInfo is the entry point. When a
 * different entity arrives, it resets the panel and rebuilds the header, toolbar and adapter, and
 * changeEntity keeps three geometry flags in step with the current entity map. Every geometry tool
 * goes through getEntityWithGeometry, which reuses the geometry already in the map, reads the
 * entity again by id with geometry once, or fails after that read has been done. All asynchronous
 * work is held in one CompositeDisposable that resetEntityInfo clears, and results are shown by
 * pushing controllers on the container's router or on a child router over the panel.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.NotifyManager;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.UtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityDetailInfoController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityListController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityMultimediaListController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntitySelectController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.FileDisplayController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.ReportSelectController;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContextEntityListQueryResponseMap;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimedia;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryOrderFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityRelation;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.FileDisplayContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ReportDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceOperation;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.GiEntityHasNotGeometryFieldValueException;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.AnkageoPanoramaController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.ShowEntityOnMapAction;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.StreetViewController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiFeature;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiMap;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.MapManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.vividsolutions.jts.geom.Point;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One instance is reused for many entities: the view references are looked up once in initialize,
 * while the entity, its context and the geometry flags are replaced on each showEntityInfo that
 * sees a different entity.
 */
public class EntityInfoManager {

    /**
     * Supplies everything outside this panel: the application context, the main router, child
     * routers, the progress animation (startAnim/stopAnim), the splash, and startActivity for
     * external intents.
     */
    private BaseController containerController;
    /**
     * Root view in which every panel view is looked up by id, so it must already contain all the
     * ids used in initialize, initializeToolbar and getChildControllerContainer.
     */
    private View containerView;
    private EntityContext entityContext;
    private Map<String, Object> entity;
    /**
     * Null means the panel is hosted without a map. In that case the close button is hidden, the
     * adapter is built with its flag set to true, and "show on map" pushes a MapController instead
     * of zooming this map.
     */
    private GiMap giMap;
    private ListView listEntityInfoSlidingUpPanel;
    private LinearLayout lnrLytInfoBtnContainer;
    private TextView entityInfoHeaderText;
    private ImageView entityInfoHeaderIcon;
    private ConstraintLayout lytCloseBtnContainer;
    /**
     * Created in showEntityInfo for each rebuilt entity and set back to null by resetEntityInfo,
     * which also detaches it from the list.
     */
    private EntityInfoPanelAdapter entityInfoPanelAdapter;
    private EntityBottomInfoPanelManager entityBottomInfoPanelManager;
    /**
     * Looked up by id and may be null; both click handlers that change the panel state check for
     * null first.
     */
    SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * Number of tools added by the last initializeToolbar run. It is reset to zero at the start of
     * each run, and zero hides the toolbar.
     */
    int toolCount = 0;
    /**
     * Holds every subscription started by this class. resetEntityInfo calls clear rather than
     * dispose, so pending work is disposed and the container still accepts later subscriptions.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Becomes true after a geometry-dependent tool has received the entity from
     * getEntityWithGeometry. If the map still has no geometry value after that, later clicks get
     * an error instead of another query. showEntityInfo sets it back to false for each new entity.
     */
    boolean entityReadWithGeometryIsDoneAlready = false;

    /**
     * The three geometry fields are recomputed together by changeEntity from the descriptor's
     * geometry field alias; elsewhere they are only read.
     */
    boolean entityHasGeometryFieldKey = false;
    Object entityGeometryFieldValue = false;
    boolean entityHasGeometryFieldValue = false;
    /**
     * Sum of the measured widths of every tool added in the last initializeToolbar run, compared
     * against the screen width in adjustToolBarGravity.
     */
    int totalToolWidth = 0;

    /**
     * The constructor looks up views right away through initialize, so containerView must be fully
     * inflated before this object is created.
     */
    public EntityInfoManager(BaseController containerController, View containerView, GiMap giMap) {

        this.containerController = containerController;
        this.containerView = containerView;
        this.giMap = giMap;

        initialize();

    }

    /**
     * Caches the panel views and wires the close button. The button's click hides the sliding
     * panel, and the button is removed from the layout entirely when there is no map.
     */
    private void initialize() {

        listEntityInfoSlidingUpPanel = containerView.findViewById(R.id.entityInfoPanel);

        lnrLytInfoBtnContainer = containerView.findViewById(R.id.lnrLytInfoBtnContainer);
        entityInfoHeaderText = containerView.findViewById(R.id.entityInfoHeaderText);
        entityInfoHeaderIcon = containerView.findViewById(R.id.entityInfoHeaderIcon);

        lytCloseBtnContainer = containerView.findViewById(R.id.lytCloseBtnContainer);

        slidingUpPanelLayout = containerView.findViewById(R.id.lytSlidingUpPanel);


        // Without a map, the close button container takes no space (GONE); with a map, its click
        // sets the sliding panel to HIDDEN.
        if (giMap == null) {
            lytCloseBtnContainer.setVisibility(View.GONE);
        } else {
            lytCloseBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (slidingUpPanelLayout != null)
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            });
        }

    }


    /**
     * Rebuilds the panel only when the incoming entity differs from the one shown. An entity
     * counts as the same when its entity alias matches the current one and either the current map
     * has no "id" or both ids are equal. For example, alias A with id 5 followed by alias A with
     * id 5 leaves the panel untouched; alias A with id 7, or any id under alias B, triggers a full
     * rebuild.
     */
    public void showEntityInfo(EntityContext entityContext, Map<String, Object> entity) {

        boolean differentEntityContext = true;

        // this.entity is read only after this.entityContext is non-null, and both are assigned
        // together in the rebuild branch below, so the first call always rebuilds.
        if (this.entityContext != null && this.entityContext.getEntityDescriptor().getEntityAlias().equals(entityContext.getEntityDescriptor().getEntityAlias())) {
            // equals is called on the current id, so a null id on the incoming entity compares as
            // different while a null current id compares as same.
            if (this.entity.get("id") == null || this.entity.get("id").equals(entity.get("id"))) {
                differentEntityContext = false;
            }
        }

        if (differentEntityContext) {

            // The order matters. The reset clears the header, disposes pending work and drops the
            // adapter. The context is then assigned before changeEntity, because changeEntity
            // reads the geometry field alias from this.entityContext. The header and toolbar then
            // read the new state.
            resetEntityInfo();
            this.entityContext = entityContext;
            // Allows the new entity to be queried for its geometry once, even if the previous
            // entity was already read.
            entityReadWithGeometryIsDoneAlready = false;

            // Remove all Icon from container
            lnrLytInfoBtnContainer.removeAllViews();

            changeEntity(entity);

            initializeHeader(entityContext);

            initializeToolbar();

            // resetEntityInfo has just set the adapter to null, so a fresh adapter bound to the
            // new context and entity map is created on every rebuild.
            if (entityInfoPanelAdapter == null) {
                // The last constructor argument is true when there is no map and false otherwise;
                // it is the only difference between the two branches.
                if (giMap == null) {
                    entityInfoPanelAdapter = new EntityInfoPanelAdapter(containerController.getApplicationContext(), this.entityContext, this.entity, true);
                } else {
                    entityInfoPanelAdapter = new EntityInfoPanelAdapter(containerController.getApplicationContext(), this.entityContext, this.entity, false);
                }
                listEntityInfoSlidingUpPanel.setAdapter(entityInfoPanelAdapter);
            }

        }

    }

    /**
     * Replaces the current entity map and derives the geometry flags from it. For example, a map
     * holding the geometry alias with an empty string gives key=true and value=false; a map
     * without the alias gives key=false and value=false; a non-empty geometry string gives both
     * true.
     */
    private void changeEntity(Map<String, Object> entity) {
        this.entity = entity;
        this.entityHasGeometryFieldKey = entity.containsKey(this.entityContext.getEntityDescriptor().getGeometryFieldAlias());
        this.entityGeometryFieldValue = entity.get(this.entityContext.getEntityDescriptor().getGeometryFieldAlias());
        // The value counts as present only when it is non-null and its toString form is not empty
        // according to StringUtils.isEmpty.
        this.entityHasGeometryFieldValue = (this.entityGeometryFieldValue != null && !StringUtils.isEmpty(this.entityGeometryFieldValue.toString()));
    }

    /**
     * Sets the header text from the "label.entityInfoHeader" translation, with the entity's own
     * translated label as its single argument. It then tries to load an icon drawable named after
     * the descriptor's icon class name.
     */
    public void initializeHeader(EntityContext entityContext) {

        String entityI18n = entityContext.getEntityDescriptor().getI18nValue();
        entityInfoHeaderText.setText(I18nService.getInstance().getI18N("label.entityInfoHeader", new String[]{entityI18n}));

        // Icon
        String iconName = entityContext.getEntityDescriptor().getIconClassName();
        // Blank or null icon names are skipped, which leaves the icon that resetEntityInfo cleared
        // empty. Hyphens become underscores because Android resource names cannot contain hyphens,
        // so a name like "fa-home" is looked up as drawable "fa_home".
        if (iconName != null && !iconName.trim().equals("")) {
            iconName = iconName.replace("-", "_");

            // getIdentifier searches the application package's drawables by name at runtime and
            // returns 0 when no such drawable exists.
            int iconImageResourceId = containerController.getApplicationContext().getResources().getIdentifier(
                    iconName
                    , "drawable"
                    , containerController.getApplicationContext().getPackageName());

            // A zero id means no drawable matched, so the header icon is left empty rather than
            // set to an invalid resource.
            if (iconImageResourceId != 0)
                entityInfoHeaderIcon.setImageResource(iconImageResourceId);

        }

    }

    /**
     * Adds one button per available action, in a fixed order: map and directions, report, related
     * entities, multimedia, street view, panorama, and share. Each button is inflated from the
     * same item layout, given an icon, a label and a click handler, measured, counted and appended
     * to the container. Afterwards all buttons are sized to a common width and height, and the
     * row's gravity is chosen from the total width.
     */
    private void initializeToolbar() {

        int maxToolHeight = 0;
        int maxToolWidth = 0;
        // Starts above any realistic item width so that the first measured tool replaces it; if no
        // tool is added, the value is never used because the sizing loop has nothing to iterate.
        int minToolWidth = 10000;

        // Both counters are reset here because this method runs once per rebuilt entity and
        // accumulates into fields.
        toolCount = 0;
        totalToolWidth = 0;

        List<ConstraintLayout> toolList = new ArrayList<>();

        // Push eklemelerini yapabilmek icin layout' u gorunur yapiyoruz...
        LinearLayout lytPushesListUp = containerView.findViewById(R.id.lytPushesListUp);
        ConstraintLayout lytEntityInfoToolbarContainer = containerView.findViewById(R.id.lytEntityInfoToolbarContainer);
        // Both are made visible again on every build, because an earlier entity with no tools may
        // have hidden them.
        lytPushesListUp.setVisibility(View.VISIBLE);
        lytEntityInfoToolbarContainer.setVisibility(View.VISIBLE);

        // The inflater comes from the application context, and items are inflated with a null
        // parent, so their layout params are assigned when addView puts them in the container.
        LayoutInflater inflater = (LayoutInflater) containerController.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConstraintLayout toolView;
        /*************
         *************
         * Mekansal ise izlenebilir yapmak icin araclar ekleniyor...
         *
         *
         *************/

        if (entityContext.getEntityDescriptor().getIsSpatial() && ((entityHasGeometryFieldKey && entityHasGeometryFieldValue) || !entityHasGeometryFieldKey)) {

            // Show Entity On Map
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // The map and directions tools appear for spatial entities unless the map holds the
            // geometry key with an empty value. When the key is missing, the geometry may not have
            // been loaded yet, and getEntityWithGeometry can still fetch it on click.
            final ImageView imgToolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView txtToolName = toolView.findViewById(R.id.txtToolName);
            // Making the icon and label non-clickable lets touches fall through to toolView, whose
            // listener handles the click. A clickable child would consume the touch itself.
            imgToolIcon.setClickable(false);
            imgToolIcon.setImageResource(R.drawable.flaticon_map49);
            txtToolName.setText(I18nService.getInstance().getI18N("label.showEntityOnMap"));
            txtToolName.setClickable(false);

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An expanded panel is collapsed before the map action runs; a panel that is
                    // hidden or already collapsed is left as it is.
                    if (slidingUpPanelLayout != null && slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                    showEntityOnMap();

                }
            });

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            // Each tool updates the running total width and the narrowest width and tallest height
            // seen; these are later used by the sizing loop and adjustToolBarGravity.
            totalToolWidth += toolWidth;
            if (toolWidth > maxToolWidth) maxToolWidth = toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;
            toolList.add(toolView);

            //Add
            lnrLytInfoBtnContainer.addView(toolView);


            // How To Go
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // The directions tool sends the entity's location to a navigation app through an
            // intent, using the same geometry lookup as the map tool.
            final ImageView toolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolName = toolView.findViewById(R.id.txtToolName);

            toolIcon.setImageResource(R.drawable.flaticon_distance1);
            toolName.setText(I18nService.getInstance().getI18N("label.howToGo"));
            toolName.setClickable(false);

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showEntityOnNavigationApp();

                }
            });

            // Adding to toolList before or after measuring makes no difference; the list is only
            // read by the sizing loop at the end.
            toolList.add(toolView);

            // width
            toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth > maxToolWidth) maxToolWidth = toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);

        }

        /**********************
         **********************
         *
         * Varlik Icin Rapor Ekleniyor..
         *
         *
         **********************/
        if (entityContext.getEntityDescriptor().getReportList().size() > 0) {

            // Shown only when the entity descriptor lists at least one report; the click opens a
            // report selector in the child container.
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // The same imgToolIcon id is assigned to an ImageButton here, so the inflated view
            // must be an ImageButton or a subclass for this implicit cast to succeed.
            final ImageButton toolButton = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolText = toolView.findViewById(R.id.txtToolName);
            toolButton.setImageResource(R.drawable.flaticon_businessman277);
            toolText.setText(I18nService.getInstance().getI18N("label.viewEntityReport"));
            toolText.setClickable(false);

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // entityContext and entity here are the manager's fields, read at click time,
                    // so the call receives whatever changeEntity last stored, including a map that
                    // a geometry read has replaced.
                    viewReportSelectView(entityContext, entity);

                }
            });

            toolList.add(toolView);

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth > maxToolWidth) maxToolWidth = toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);

        }
        /**********************
         **********************
         *
         * Varlik İcin İliskiler Ekleniyor..
         *
         *
         **********************/
        if (entityContext.getEntityDescriptor().getDefaultRelationList().size() > 0) {

            // Show Related Entity
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // Shown when the descriptor has default relations. The click lets the user pick a
            // related entity type and then lists the records of that type that are linked to this
            // entity.
            final ImageView toolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolName = toolView.findViewById(R.id.txtToolName);
            toolIcon.setImageResource(R.drawable.flaticon_share27);
            toolName.setText(I18nService.getInstance().getI18N("label.showRelatedEntity"));

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each relation is resolved to the workspace's context for the related entity
                    // alias. The list feeds the selector, and the map remembers which related
                    // field to filter on for each resolved context.
                    List<EntityContext> entityContextList = new ArrayList<>();
                    Map<EntityContext, EntityFieldDescriptor> relatedEntityContextRelatedFieldMap = new HashMap<EntityContext, EntityFieldDescriptor>();

                    for (EntityRelation entityRelation : entityContext.getEntityDescriptor().getDefaultRelationList()) {
                        EntityContext rEntityContext = WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceEntityContext().getEntityContextByEntityAlias(entityRelation.getRelatedEntityDescriptor().getEntityAlias());
                        entityContextList.add(rEntityContext);
                        relatedEntityContextRelatedFieldMap.put(rEntityContext, entityRelation.getRelatedEntityFieldDescriptor());
                    }

                    // The selector reports back only the chosen context, so the related field is
                    // looked up in the map built above before the query is started.
                    EntitySelectController entitySelectController = new EntitySelectController(entityContextList, new EntitySelectController.EntitySelectListener() {
                        @Override
                        public void onEntitySelected(EntityContext relatedEntityContext) {
                            EntityFieldDescriptor relatedEntityFieldDescriptor = relatedEntityContextRelatedFieldMap.get(relatedEntityContext);
                            onRelatedEntitySelected(relatedEntityContext, relatedEntityFieldDescriptor);
                        }
                    });

                    // The selector is shown in the child container only when that container has no
                    // root yet; see viewRelatedEntityView.
                    viewRelatedEntityView(entitySelectController);

                }
            });

            toolList.add(toolView);

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth > maxToolWidth) maxToolWidth = toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);

        }
        /**********************
         **********************
         *
         * Multimedya
         *
         *
         **********************/
        if (entityContext.isOperationGranted("VIEW_MULTIMEDIA") && !StringUtils.isEmpty(entityContext.getEntityDescriptor().getMultimediaRootPath())) {

            // Requires both the VIEW_MULTIMEDIA operation on the entity context and a non-empty
            // multimedia root path on the descriptor.
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            final ImageView toolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolName = toolView.findViewById(R.id.txtToolName);
            toolIcon.setImageResource(R.drawable.flaticon_picture_gallery);
            toolName.setText(I18nService.getInstance().getI18N("label.viewMultimedia"));

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showEntityMultimedia();

                }
            });

            toolList.add(toolView);

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth > maxToolWidth) maxToolWidth = toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);

        }

        /**********************
         **********************
         *
         * Streetview ile mekansal sorgulama
         *
         *
         **********************/
        if (entityContext.getEntityDescriptor().getIsSpatial() && WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.MAP_STREETVIEW)) {

            // Show Entity On Street View
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // Shown for spatial entities when the workspace grants MAP_STREETVIEW; the click opens
            // StreetViewController at a point inside the entity's geometry.
            final ImageView toolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolName = toolView.findViewById(R.id.txtToolName);
            toolIcon.setImageResource(R.drawable.flaticon_location69);
            toolName.setText(I18nService.getInstance().getI18N("label.showEntityOnStreetView"));
            toolName.setClickable(false);

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showEntityOnStreetView();

                }
            });

            toolList.add(toolView);

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth > maxToolWidth) maxToolWidth = toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);

        }

        /**********************
         **********************
         *
         * Ankageo Panorama ile mekansal sorgulama
         *
         *
         **********************/
        if (entityContext.getEntityDescriptor().getIsSpatial() && WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.MAP_ANKAGEO_PANORAMA)) {

            // Show Entity On Ankageo Panorama
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // Shown for spatial entities when the workspace grants MAP_ANKAGEO_PANORAMA; it works
            // like the street view tool but pushes AnkageoPanoramaController.
            final ImageView toolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolName = toolView.findViewById(R.id.txtToolName);
            toolIcon.setImageResource(R.drawable.ankageopanorama);
            toolName.setText(I18nService.getInstance().getI18N("label.ankageoPanoramaPanel"));
            toolName.setClickable(false);

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showEntityOnAnkageoPanorama();

                }
            });

            toolList.add(toolView);

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);

        }


        /**********************
         **********************
         *
         * Share
         *
         *
         **********************/
        if (entityContext.getEntityDescriptor().getIsSpatial()) {

            // Share location with another app
            toolView = (ConstraintLayout) inflater.inflate(R.layout.entity_info_view_toolbar_item, null);
            // The share tool is added for every spatial entity, whatever the geometry flags say; a
            // missing geometry is reported with a warning only when the tool is clicked.
            final ImageView toolIcon = toolView.findViewById(R.id.imgToolIcon);
            final TextView toolName = toolView.findViewById(R.id.txtToolName);
            toolIcon.setImageResource(R.drawable.flaticon_share);
            toolName.setText(I18nService.getInstance().getI18N("label.shareLocationToolBoxName"));
            toolName.setClickable(false);

            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareLocationToAnotherApp();

                }
            });

            toolList.add(toolView);

            // width
            int toolWidth = UtilityService.measureViewWidth(containerController.getApplicationContext(), toolView);
            int toolHeight = UtilityService.measureViewHeight(containerController.getApplicationContext(), toolView);

            totalToolWidth += toolWidth;
            if (toolWidth < minToolWidth) minToolWidth = toolWidth;
            if (toolHeight > maxToolHeight) maxToolHeight = toolHeight;

            toolCount++;

            //Add
            lnrLytInfoBtnContainer.addView(toolView);


        }


        // With no tools, both the spacer and the toolbar container are hidden; they are made
        // visible again at the start of the next build.
        if (toolCount == 0) {
            lytPushesListUp.setVisibility(View.GONE);
            lytEntityInfoToolbarContainer.setVisibility(View.GONE);
        }

        // Toollari min genislik ve max yukseklige gore boyutlandiriyoruz
        for (int i = 0; i < toolList.size(); i++) {
            // Every tool is capped at the narrowest measured width and raised to the tallest
            // measured height, so the buttons line up. For example, widths 120, 90 and 140 with
            // heights 60 and 72 give each tool a maximum width of 90 and a minimum height of 72.
            ConstraintLayout toolItem = toolList.get(i);
            toolItem.setMaxWidth(minToolWidth);
            toolItem.setMinHeight(maxToolHeight);
        }

        // Runs last because it depends on totalToolWidth being complete for this build.
        adjustToolBarGravity();

    }

    /**
     * Shows the entity's geometry on a map. Single.defer calls getEntityWithGeometry only on
     * subscription, so the current flags decide whether the map already in memory is used or a
     * query runs. The result is stored through changeEntity, so later tools reuse the loaded
     * geometry.
     */
    private void showEntityOnMap() {

        compositeDisposable.add(Single.defer(new Callable<SingleSource<Map<String, Object>>>() {
            @Override
            public SingleSource<Map<String, Object>> call() throws Exception {
                return getEntityWithGeometry();
            }
        }).subscribeWith(new DisposableSingleObserver<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> entity) {

                // The entity received may be a freshly queried map with geometry, so the flags are
                // recomputed from it before being tested below.
                changeEntity(entity);
                // Marks the read as done so that, if this entity still has no geometry value, the
                // next tool click fails immediately instead of querying again.
                entityReadWithGeometryIsDoneAlready = true;

                // Geometri iceriyorsa haritada gosteriyor...
                if (entityHasGeometryFieldValue) {

                    // Without an embedded map, a full MapController is pushed with an action that
                    // carries the entity, and the splash and animation are started while it loads.
                    if (giMap == null) {
                        containerController.showSplash();
                        containerController.startAnim();

                        ShowEntityOnMapAction showEntityOnMapAction = new ShowEntityOnMapAction(entityContext, entity);
                        containerController.getRouter().pushController(
                                RouterTransaction.with(new MapController(showEntityOnMapAction))
                                        .pushChangeHandler(new HorizontalChangeHandler())
                                        .popChangeHandler(new HorizontalChangeHandler()));
                    } else {

                        // With a map on screen, the entity is converted to a feature and the map
                        // zooms to its geometry's extent; any failure here is routed to the
                        // exception handler.
                        try {
                            GiFeature giFeature = MapManager.buildGiFeatureByEntity(entityContext, entity);
                            giMap.zoomToExtent(MapManager.getExtentOfGeometry(giFeature.getGeometry()));
                        } catch (Throwable e) {
                            ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
                        }

                    }

                } else {
                    // Reached when even the re-read entity has no geometry value; the user gets a
                    // warning and nothing is opened.
                    NotifyManager.getInstance().warning(containerController.getApplicationContext(), I18nService.getInstance().getI18N("errMessage.ERR_ENTITY_HAS_NOT_GEOMETRY_VALUE_FIELD"));
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
            }
        }));

    }

    /**
     * Same flow as showEntityOnMap, but a successful read with geometry builds a share intent for
     * the entity's location and starts it through the container controller.
     */
    private void shareLocationToAnotherApp() {

        compositeDisposable.add(Single.defer(new Callable<SingleSource<Map<String, Object>>>() {
            @Override
            public SingleSource<Map<String, Object>> call() throws Exception {
                return getEntityWithGeometry();
            }
        }).subscribeWith(new DisposableSingleObserver<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> entity) {

                changeEntity(entity);
                entityReadWithGeometryIsDoneAlready = true;

                // Geometri iceriyorsa konumu baska uygulamayla paylasiyor...
                if (entityHasGeometryFieldValue) {
                    Intent intent = MapManager.buildShareEntityLocationIntent(entityContext, entity);
                    containerController.startActivity(intent);
                } else {
                    NotifyManager.getInstance().warning(containerController.getApplicationContext(), I18nService.getInstance().getI18N("errMessage.ERR_ENTITY_HAS_NOT_GEOMETRY_VALUE_FIELD"));
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
            }
        }));

    }

    /**
     * Same flow as showEntityOnMap, but it starts an intent that opens the entity's location in a
     * navigation app.
     */
    private void showEntityOnNavigationApp() {

        compositeDisposable.add(Single.defer(new Callable<SingleSource<Map<String, Object>>>() {
            @Override
            public SingleSource<Map<String, Object>> call() throws Exception {
                return getEntityWithGeometry();
            }
        }).subscribeWith(new DisposableSingleObserver<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> entity) {

                changeEntity(entity);
                entityReadWithGeometryIsDoneAlready = true;

                // Geometri iceriyorsa Navigasyon uygulamasinda gosteriyor...
                if (entityHasGeometryFieldValue) {
                    Intent intent = MapManager.buildShowEntityOnNavigationAppIntent(entityContext, entity);
                    containerController.startActivity(intent);
                } else {
                    NotifyManager.getInstance().warning(containerController.getApplicationContext(), I18nService.getInstance().getI18N("errMessage.ERR_ENTITY_HAS_NOT_GEOMETRY_VALUE_FIELD"));
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
            }
        }));
    }

    /**
     * Loads the geometry as the other tools do, then takes a point guaranteed to lie inside the
     * geometry (JTS getInteriorPoint) and pushes a street view controller there. Y is used as
     * latitude and X as longitude, so the geometry is expected in lon/lat axis order. This push
     * uses no change handlers.
     */
    private void showEntityOnStreetView() {

        compositeDisposable.add(Single.defer(new Callable<SingleSource<Map<String, Object>>>() {
            @Override
            public SingleSource<Map<String, Object>> call() throws Exception {
                return getEntityWithGeometry();
            }
        }).subscribeWith(new DisposableSingleObserver<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> entity) {

                changeEntity(entity);
                entityReadWithGeometryIsDoneAlready = true;

                // Geometri iceriyorsa Streetview uzerinde gosteriyor...
                if (entityHasGeometryFieldValue) {
                    try {
                        GiFeature giFeature = MapManager.buildGiFeatureByEntity(entityContext, entity);
                        // An interior point rather than the centroid keeps the location inside the
                        // shape even for concave polygons or lines.
                        Point point = giFeature.getGeometry().getInteriorPoint();
                        double lat = point.getY();
                        double lon = point.getX();


                        containerController.getRouter().pushController(
                                RouterTransaction.with(
                                        new StreetViewController(lat, lon)));


                    } catch (GiEntityHasNotGeometryFieldValueException e) {
                        ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
                    }

                } else {
                    NotifyManager.getInstance().warning(containerController.getApplicationContext(), I18nService.getInstance().getI18N("errMessage.ERR_ENTITY_HAS_NOT_GEOMETRY_VALUE_FIELD"));
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
            }
        }));
    }

    /**
     * Mirrors showEntityOnStreetView with the same interior-point and axis handling, but pushes
     * AnkageoPanoramaController.
     */
    private void showEntityOnAnkageoPanorama() {

        compositeDisposable.add(Single.defer(new Callable<SingleSource<Map<String, Object>>>() {
            @Override
            public SingleSource<Map<String, Object>> call() throws Exception {
                return getEntityWithGeometry();
            }
        }).subscribeWith(new DisposableSingleObserver<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> entity) {

                changeEntity(entity);
                entityReadWithGeometryIsDoneAlready = true;

                // Geometri iceriyorsa Ankageo Panorama uzerinde gosteriyor...
                if (entityHasGeometryFieldValue) {
                    try {
                        GiFeature giFeature = MapManager.buildGiFeatureByEntity(entityContext, entity);
                        Point point = giFeature.getGeometry().getInteriorPoint();
                        double lat = point.getY();
                        double lon = point.getX();


                        containerController.getRouter().pushController(
                                RouterTransaction.with(
                                        new AnkageoPanoramaController(lat, lon)));


                    } catch (GiEntityHasNotGeometryFieldValueException e) {
                        ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
                    }

                } else {
                    NotifyManager.getInstance().warning(containerController.getApplicationContext(), I18nService.getInstance().getI18N("errMessage.ERR_ENTITY_HAS_NOT_GEOMETRY_VALUE_FIELD"));
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
            }
        }));
    }

    /**
     * Starts the animation, queries the entity's multimedia on the io scheduler and returns to the
     * main thread. It opens the multimedia list when items exist, or even when the list is empty
     * if EDIT_MULTIMEDIA is granted; otherwise it shows a "no result" notice. stopAnim runs on
     * dispose and in doFinally, so the animation is stopped whether the query succeeds, fails or
     * is cancelled by resetEntityInfo.
     */
    private void showEntityMultimedia() {
        compositeDisposable.add(Completable
                .fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the subscribing thread, which is the click thread, before any
                        // scheduler switch.
                        containerController.startAnim();
                    }
                })
                .andThen(new SingleSource<EntityMultimediaQueryContext>() {
                    @Override
                    public void subscribe(SingleObserver<? super EntityMultimediaQueryContext> observer) {
                        // Wrapping in a SingleSource delays creation of the query context until
                        // the Completable has completed, so it captures the entity and context
                        // current at that moment.
                        Single.just(new EntityMultimediaQueryContext(entityContext, entity)).subscribe(observer);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<EntityMultimediaQueryContext, SingleSource<List<EntityMultimedia>>>() {
                    @Override
                    public SingleSource<List<EntityMultimedia>> apply(EntityMultimediaQueryContext entityMultimediaQueryContext) throws Exception {
                        return EntityService.getInstance().entityMultimediaQuery(entityMultimediaQueryContext);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        containerController.stopAnim();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        containerController.stopAnim();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<List<EntityMultimedia>>() {
                    @Override
                    public void onSuccess(List<EntityMultimedia> entityMultimediaList) {

                        if (entityMultimediaList.size() > 0 || entityContext.isOperationGranted("EDIT_MULTIMEDIA")) {

                            // The entity map is passed along with the list and context, and the
                            // pushed transaction is tagged "Multimedia".
                            EntityMultimediaListController entityMultimediaListController = new EntityMultimediaListController(entityContext, entityMultimediaList, entity);

                            // Route
                            containerController.getRouter().pushController(RouterTransaction.with(entityMultimediaListController)
                                    .pushChangeHandler(new HorizontalChangeHandler())
                                    .popChangeHandler(new HorizontalChangeHandler())
                                    .tag("Multimedia"));
                        } else {
                            NotifyManager.getInstance().info(containerController.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        containerController.stopAnim();
                        ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
                    }
                }));
    }

    /**
     * Shows the related-entity selector as the root of the child router over the panel. If that
     * router already has a root, the new selector is not shown.
     */
    private void viewRelatedEntityView(EntitySelectController entitySelectController) {

        Router router = getChildControllerContainer();

        // root set
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(entitySelectController)
                    .pushChangeHandler(new HorizontalChangeHandler())
                    .popChangeHandler(new HorizontalChangeHandler()));
        }
    }

    /**
     * Builds a report selector for the given entity and shows it as the child router's root when
     * the router is empty. Choosing a report calls viewEntityReport with the same context and
     * entity.
     */
    private void viewReportSelectView(final EntityContext entityContext, final Map<String, Object> entity) {

        Router router = getChildControllerContainer();

        // Select controller
        final ReportSelectController reportSelectController = new ReportSelectController(entityContext, entity, new ReportSelectController.ReportSelectListener() {
            @Override
            public void onReportSelected(ReportDescriptor reportDescriptor) {
                viewEntityReport(entityContext, reportDescriptor, entity);
            }
        });

        // root set
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(reportSelectController)
                    .pushChangeHandler(new HorizontalChangeHandler())
                    .popChangeHandler(new HorizontalChangeHandler()));
        }

    }

    /**
     * Generates the chosen report and opens the resulting files. The animation starts on the
     * calling thread, observeOn(io) makes generateReport subscribe on the io scheduler, each
     * returned file name becomes a PDF FileDisplayContext, and the result returns to the main
     * thread to push FileDisplayController. stopAnim is called here on dispose and on error.
     */
    public void viewEntityReport(final EntityContext entityContext, final ReportDescriptor reportDescriptor, final Map<String, Object> entity) {

        compositeDisposable.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                containerController.startAnim();
            }
        })
                .observeOn(Schedulers.io())
                .andThen(new SingleSource<List<String>>() {
                    @Override
                    public void subscribe(SingleObserver<? super List<String>> observer) {
                        EntityService.getInstance().generateReport(entityContext.getEntityDescriptor(), reportDescriptor, entity).subscribe(observer);
                    }
                })
                .flatMap(new Function<List<String>, SingleSource<List<FileDisplayContext>>>() {
                    @Override
                    public SingleSource<List<FileDisplayContext>> apply(List<String> stringList) throws Exception {

                        // File list
                        List<FileDisplayContext> fileDisplayContextList = new ArrayList<>();

                        for (String fileName : stringList) {
                            // Builds a server-relative download path from the file name, with
                            // isAttachment=false. The name is appended as returned, so for a name
                            // like r1.pdf the path ends in r1.pdf?isAttachment=false.
                            String url = "/rest/file/download/" + fileName + "?isAttachment=false";
                            FileDisplayContext fileDisplayContext = new FileDisplayContext();
                            fileDisplayContext.setFileName(fileName);
                            fileDisplayContext.setUrl(url);
                            // Every returned file is labelled as a PDF, whatever its name.
                            fileDisplayContext.setFileType(FileDisplayContext.FileType.PDF);
                            fileDisplayContextList.add(fileDisplayContext);
                        }
                        return Single.just(fileDisplayContextList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        containerController.stopAnim();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<List<FileDisplayContext>>() {
                    @Override
                    public void onSuccess(List<FileDisplayContext> fileDisplayContextList) {

                        containerController.getRouter().pushController(
                                RouterTransaction.with(
                                        new FileDisplayController(fileDisplayContextList))
                                        .pushChangeHandler(new HorizontalChangeHandler())
                                        .popChangeHandler(new HorizontalChangeHandler()));

                    }

                    @Override
                    public void onError(Throwable e) {
                        containerController.stopAnim();
                        ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
                    }
                }));

    }

    /**
     * Clears the header text and icon, disposes every pending subscription (their doOnDispose
     * actions stop the animation where present), removes all tool views and detaches the field
     * adapter. It is public and is also the first step of every rebuild in showEntityInfo.
     */
    public void resetEntityInfo() {

        entityInfoHeaderText.setText("");
        entityInfoHeaderIcon.setImageDrawable(null);

        // clear, not dispose, is used so the same container can accept subscriptions for the next
        // entity.
        compositeDisposable.clear();
        lnrLytInfoBtnContainer.removeAllViews();
        entityInfoPanelAdapter = null;
        listEntityInfoSlidingUpPanel.setAdapter(null);
    }

    /**
     * Returns the child router bound to the frame that overlays the panel, raising the frame's
     * elevation on API 21 and later so it draws above overlapping siblings. setPopsLastView(true)
     * lets back navigation pop the last child controller, which empties the router so that later
     * selectors can become root again.
     */
    private Router getChildControllerContainer() {

        /*************************
         *************************
         * View - FrameLayout (progress-bar ile cakisiyor, Z-index bilgisi vermek icin).
         *************************
         ************************/
        ViewGroup childControllerContainer = containerView.findViewById(R.id.frmChildControllerContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            childControllerContainer.setElevation(100);
        }
        return containerController.getChildRouter(childControllerContainer).setPopsLastView(true);
    }

    //**************
    //**************
    // Ilgili varliga gore varlik sec...
    //
    //
    //**************
    //**************
    private void onRelatedEntitySelected(final EntityContext relatedEntityContext, final EntityFieldDescriptor relatedEntityFieldDescriptor) {

        compositeDisposable.add(Completable
                .fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        containerController.startAnim();
                    }
                })
                .andThen(Single.fromCallable(new Callable<EntityListQueryContext>() {
                    @Override
                    public EntityListQueryContext call() throws Exception {

                        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(relatedEntityContext);

                        // The whole current entity map, not a single field value, is given as the
                        // criterion value; the criterion class decides what to take from it.
                        EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext = new EntityQueryCriteriaFieldContext(relatedEntityFieldDescriptor, entity, "CriteriaPanel");
                        entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);

                        // Order fields are copied one by one into the new query's own list, so the
                        // related context's list itself is not shared or modified here.
                        for (EntityQueryOrderFieldContext entityQueryOrderFieldContext : relatedEntityContext.getEntityQueryOrderFieldContextList()) {
                            entityListQueryContext.getEntityQueryOrderFieldContextList().add(entityQueryOrderFieldContext);
                        }

                        return entityListQueryContext;

                    }
                }))
                .observeOn(Schedulers.io())
                .flatMap(new Function<EntityListQueryContext, SingleSource<EntityListQueryContextEntityListQueryResponseMap>>() {
                    @Override
                    public SingleSource<EntityListQueryContextEntityListQueryResponseMap> apply(final EntityListQueryContext entityListQueryContext) throws Exception {
                        // The response is paired with the query context that produced it, because
                        // the list screen needs both.
                        return EntityService.getInstance().entityListQuery(entityListQueryContext)
                                .map(new Function<EntityListQueryResponse, EntityListQueryContextEntityListQueryResponseMap>() {
                                    @Override
                                    public EntityListQueryContextEntityListQueryResponseMap apply(EntityListQueryResponse entityListQueryResponse) throws Exception {
                                        return new EntityListQueryContextEntityListQueryResponseMap(entityListQueryContext, entityListQueryResponse);
                                    }
                                });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        containerController.stopAnim();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<EntityListQueryContextEntityListQueryResponseMap>() {
                    @Override
                    public void onSuccess(EntityListQueryContextEntityListQueryResponseMap entityListQueryContextEntityListQueryResponseMap) {

                        // For example, a response with 1 entity opens EntityDetailInfoController
                        // for it; a response with 3 entities opens EntityListController; 0 shows
                        // "warning.noResultFound".
                        int listSize = entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().size();

                        if (listSize > 0) {
                            if (listSize == 1) {

                                EntityDetailInfoController entityDetailInfoController = new EntityDetailInfoController(entityListQueryContextEntityListQueryResponseMap.getEntityListQueryContext().getEntityContext(),
                                        entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse().getEntityList().get(0));

                                containerController.getRouter().pushController(RouterTransaction.with(entityDetailInfoController));


                            } else {
                                // List Controller
                                EntityListController entityListController = new EntityListController(entityListQueryContextEntityListQueryResponseMap.getEntityListQueryContext(), entityListQueryContextEntityListQueryResponseMap.getEntityListQueryResponse());

                                // Route
                                containerController.getRouter().pushController(RouterTransaction.with(entityListController)
                                        .pushChangeHandler(new HorizontalChangeHandler())
                                        .popChangeHandler(new HorizontalChangeHandler()));
                            }
                        } else {
                            NotifyManager.getInstance().warning(containerController.getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The animation is stopped by doFinally above, so this handler only
                        // reports the error.
                        ExceptionHandlerService.handle(containerController.getApplicationContext(), e);
                    }
                }));
    }


    /**
     * Supplies the entity with its geometry for the geometry tools. If the current map already has
     * a geometry value, it is returned as is. If it has none and a geometry read has already
     * succeeded once for this entity, it fails with GiEntityHasNotGeometryFieldValueException.
     * Otherwise it queries the entity by its "id" with includeGeometry set and returns the first
     * result, or a GiCoreException naming the id when nothing matches.
     */
    private Single<Map<String, Object>> getEntityWithGeometry() {

        if (entityHasGeometryFieldValue) {
            return Single.just(entity);
        } else {
            if (entityReadWithGeometryIsDoneAlready) {
                return Single.error(new GiEntityHasNotGeometryFieldValueException());
            } else {
                return Single.fromCallable(new Callable<EntityListQueryContext>() {
                    @Override
                    public EntityListQueryContext call() throws Exception {
                        // Runs on the subscribing thread, which is the main thread for the tool
                        // clicks, so the animation starts before the io switch.
                        containerController.startAnim();

                        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityContext);
                        EntityFieldDescriptor entityIdFieldDescriptor = new EntityFieldDescriptor().idFieldDescriptor();
                        // The criterion is built on the standard id field descriptor, with this
                        // entity's "id" value.
                        EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext = new EntityQueryCriteriaFieldContext(entityIdFieldDescriptor, entity.get("id"), "CriteriaPanel");
                        entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);
                        // Without this flag the list query would return the entity without its
                        // geometry, and the read would not help.
                        entityListQueryContext.setIncludeGeometry(true);
                        return entityListQueryContext;
                    }
                })
                        .doOnDispose(new Action() {
                            @Override
                            public void run() throws Exception {
                                containerController.stopAnim();
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<EntityListQueryContext, SingleSource<? extends EntityListQueryResponse>>() {
                            @Override
                            public SingleSource<? extends EntityListQueryResponse> apply(EntityListQueryContext entityListQueryContext) throws Exception {
                                return EntityService.getInstance().entityListQuery(entityListQueryContext);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            // A failed read stops the progress animation too.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                containerController.stopAnim();
                            }
                        })
                        .flatMap(new Function<EntityListQueryResponse, SingleSource<? extends Map<String, Object>>>() {
                            @Override
                            public SingleSource<? extends Map<String, Object>> apply(EntityListQueryResponse entityListQueryResponse) throws Exception {

                                // Reading with geometry is done...
                                containerController.stopAnim();

                                // Only the first matching entity is used. An empty result turns
                                // into an error that reaches the caller's onError, where
                                // ExceptionHandlerService reports it.
                                if (entityListQueryResponse.getEntityList().size() > 0) {
                                    return Single.just(entityListQueryResponse.getEntityList().get(0));
                                } else {
                                    // Entity not found
                                    return Single.error(new GiCoreException("Entity does not exist, Id:" + entity.get("id")));

                                }

                            }
                        });
            }
        }
    }

    /**
     * Left-aligns the tool row when the summed tool widths exceed the screen width in pixels, and
     * centers it otherwise. For example, five tools of 200 px (1000 px total) are centered on a
     * 1080 px wide screen but left-aligned on a 720 px one. The container's parent must use
     * FrameLayout.LayoutParams for the cast to hold.
     */
    private void adjustToolBarGravity() {
        FrameLayout.LayoutParams frameLayoutParams = ((FrameLayout.LayoutParams) lnrLytInfoBtnContainer.getLayoutParams());
        if (totalToolWidth > containerController.getApplicationContext().getResources().getDisplayMetrics().widthPixels)
            frameLayoutParams.gravity = Gravity.LEFT;
        else
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Screen width can change with rotation, so the stored totalToolWidth is compared again
     * against the new width; the tools themselves are not re-measured.
     */
    public void onConfigurationChange(Configuration newConfig) {
        adjustToolBarGravity();
    }
}
