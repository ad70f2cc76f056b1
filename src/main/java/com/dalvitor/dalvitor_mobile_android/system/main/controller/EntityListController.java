/*
 * Shows the first page of a list query and loads more rows as the user scrolls. Each new page is
 * requested from the current row count and appended to the same list the adapter shows, until that
 * count reaches the server's total. Row actions from the adapter open the entity's info in a
 * sliding panel, push a map controller, or push a street view at the geometry's interior point.
 * The filter button goes back to a criteria screen or opens one. Page requests are kept in a
 * CompositeDisposable that is cleared only in onDestroy.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.GiEntityHasNotGeometryFieldValueException;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityInfoManager;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityListEndlessScrollListener;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityListViewAdapter;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.ShowEntityOnMapAction;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.StreetViewController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.MapManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.vividsolutions.jts.geom.Point;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * The rows of a list query, loaded page by page while scrolling; a tapped row's info opens in the
 * sliding panel.
 */
public class EntityListController extends BaseController implements EntityListViewAdapter.EntityListOperationListener {

    @BindView(R.id.lytSlidingUpPanel)
    public SlidingUpPanelLayout lytSlidingUpPanel;
    @BindView(R.id.lytFilterButtonContainer)
    public View lytFilterButtonContainer;
    @BindView(R.id.entityResultFilterContainer)
    public View entityResultFilterContainer;
    @BindView(R.id.rcvEntityList)
    public RecyclerView rcvEntityList;
    @BindView(R.id.lblRecordCount)
    public TextView lblRecordCount;
    @BindView(R.id.imgEntityImage)
    public ImageView imgEntityImage;
    @BindView(R.id.lblEntityListHeader)
    public TextView lblEntityListHeader;
    @BindView(R.id.entityInfoHeaderText)
    public TextView entityInfoHeaderText;
    @BindView(R.id.lblFilterActionButton)
    public TextView lblFilterActionButton;
    @BindView(R.id.txtViewNoRecordFound)
    public TextView txtViewNoRecordFound;

    /**
     * This lives as long as the controller, not its view, so a page request can still finish while
     * the view is detached.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private EntityListQueryContext entityListQueryContext;
    /**
     * Its entity list grows as pages arrive, and its total result count is where paging stops.
     */
    private EntityListQueryResponse entityListQueryResponse;
    /**
     * True unless setFilterActive(false) is called before the view is bound.
     */
    private boolean filterActive = true;
    private EntityListViewAdapter entityListViewAdapter;
    private EntityListEndlessScrollListener entityListEndlessScrollListener;
    private EntityInfoManager entityInfoManager;

    public EntityListController() {
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    /**
     * Both arguments are needed, because onViewBound reads the query context and the response at
     * once.
     */
    public EntityListController(EntityListQueryContext entityListQueryContext, EntityListQueryResponse entityListQueryResponse) {
        this();
        this.entityListQueryContext = entityListQueryContext;
        this.entityListQueryResponse = entityListQueryResponse;
    }

    /**
     * Called before the push; false hides the filter button.
     */
    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_list, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        EntityContext entityContext = entityListQueryContext.getEntityContext();
        initializeHeader(entityContext);

        lblFilterActionButton.setText(I18nService.getInstance().getI18N("label.filter"));
        lytFilterButtonContainer.setVisibility(filterActive ? View.VISIBLE : View.GONE);
        // This is the server's total count, not the number of loaded rows; with 135 matches and 20
        // rows loaded the label still gets 135.
        lblRecordCount.setText(I18nService.getInstance().getI18N("label.recordCount", new String[]{String.valueOf(entityListQueryResponse.getTotalResultCount())}));
        txtViewNoRecordFound.setText(I18nService.getInstance().getI18N("warning.noResultFound"));
        // The empty notice depends only on the first page; paging never changes it.
        txtViewNoRecordFound.setVisibility(entityListQueryResponse.getEntityList().isEmpty() ? View.VISIBLE : View.GONE);

        rcvEntityList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvEntityList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter keeps this list, so further pages are appended to it.
        entityListViewAdapter = new EntityListViewAdapter(getApplicationContext(), entityContext, entityListQueryResponse.getEntityList(), this);
        rcvEntityList.setAdapter(entityListViewAdapter);
        entityListEndlessScrollListener = new EntityListEndlessScrollListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        // When the scroll listener decides more rows are needed it calls onLoadMore, which runs
        // loadNextPage.
        rcvEntityList.addOnScrollListener(entityListEndlessScrollListener);

        entityInfoManager = new EntityInfoManager(this, view, null);
        stopAnim();
    }

    private void initializeHeader(EntityContext entityContext) {
        imgEntityImage.setAdjustViewBounds(true);
        lblEntityListHeader.setText(I18nService.getInstance().getI18N("label.entityListHeader", new String[]{entityContext.getEntityDescriptor().getI18nValue()}));
        String iconClassName = entityContext.getEntityDescriptor().getIconClassName();
        // A null or blank icon name leaves the image the layout already has.
        if ((iconClassName != null) && (!iconClassName.trim().equals(""))) {
            // Resource names cannot contain '-', so a name such as "a-b" is looked up as the
            // drawable "a_b"; getIdentifier returns 0 when there is no such drawable.
            int imageResourceId = getApplicationContext().getResources().getIdentifier(iconClassName.replace("-", "_"),
                    "drawable", getApplicationContext().getPackageName());
            if (imageResourceId != 0)
                imgEntityImage.setImageResource(imageResourceId);
        }
    }

    /**
     * Asks the next page from the row after the last loaded one, until the total count is reached.
     */
    private void loadNextPage() {
        final List<Map<String, Object>> entityList = entityListQueryResponse.getEntityList();
        // With 40 rows loaded out of 40 there is nothing left to ask for; an empty response list
        // also returns here.
        if (entityList.size() >= entityListQueryResponse.getTotalResultCount())
            return;
        // This changes the shared query context; with 20 rows loaded the request starts at index
        // 20.
        entityListQueryContext.setStartIndex(entityList.size());
        compositeDisposable.add(EntityService.getInstance().entityListQuery(entityListQueryContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<EntityListQueryResponse>() {
                    @Override
                    public void onSuccess(EntityListQueryResponse response) {
                        // The start index is read again when the answer arrives; 20 existing rows
                        // plus 20 new ones notify the inserted range 20 to 39.
                        int startIndex = entityList.size();
                        entityList.addAll(response.getEntityList());
                        entityListViewAdapter.notifyItemRangeInserted(startIndex, response.getEntityList().size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The scroll listener is told the load failed, and then the error is
                        // reported.
                        entityListEndlessScrollListener.onLoadError();
                        ExceptionHandlerService.handle(getApplicationContext(), e);
                    }
                }));
    }

    /**
     * Goes back to the criteria screen below, or opens one for the entity when there is none.
     */
    @OnClick(R.id.lytFilterButtonContainer)
    public void onBtnFilterClick() {
        List<RouterTransaction> backstack = getRouter().getBackstack();
        // This checks the controller right below this one in the backstack; if it is a criteria
        // screen, popping returns to it with its entries.
        if ((backstack.size() > 1) && (backstack.get(backstack.size() - 2).controller() instanceof EntityCriteriaController))
            getRouter().popController(this);
        else
            getRouter().pushController(RouterTransaction.with(new EntityCriteriaController(entityListQueryContext.getEntityContext()))
                    .pushChangeHandler(new HorizontalChangeHandler())
                    .popChangeHandler(new HorizontalChangeHandler()));
    }

    @Override
    public void onShowEntityDetail(Map<String, Object> entity) {
        entityInfoManager.showEntityInfo(entityListQueryContext.getEntityContext(), entity);
        // The panel opens to its anchored height and not fully expanded.
        lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    @Override
    public void onShowEntityOnMap(Map<String, Object> entity) {
        showSplash();
        getRouter().pushController(RouterTransaction.with(new MapController(new ShowEntityOnMapAction(entityListQueryContext.getEntityContext(), entity)))
                .pushChangeHandler(new HorizontalChangeHandler())
                .popChangeHandler(new HorizontalChangeHandler()));
    }

    @Override
    public void onShowEntityOnStreetView(Map<String, Object> entity) {
        try {
            // This can throw when the entity has no geometry value; the feature's interior point
            // is the one passed on.
            Point point = MapManager.buildGiFeatureByEntity(entityListQueryContext.getEntityContext(), entity).getGeometry().getInteriorPoint();
            // The point's Y is passed first, then its X.
            getRouter().pushController(RouterTransaction.with(new StreetViewController(point.getY(), point.getX())));
        } catch (GiEntityHasNotGeometryFieldValueException e) {
            // With no geometry, nothing is pushed and the error is only reported.
            ExceptionHandlerService.handle(getApplicationContext(), e);
        }
    }

    /**
     * Child dialogs close first, then an open info panel.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack())
            return true;
        // Any panel state other than HIDDEN, such as ANCHORED or EXPANDED, is hidden first.
        // Returning false lets the router pop this controller.
        if (lytSlidingUpPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            lytSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChange(@NonNull Configuration newConfig) {
        entityInfoManager.onConfigurationChange(newConfig);
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        entityInfoManager.resetEntityInfo();
        entityInfoManager = null;
        super.onDestroyView(view);
    }

    @Override
    public void onDestroy() {
        // This disposes any page request still running, so its callbacks do not touch the adapter
        // of a destroyed controller.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
