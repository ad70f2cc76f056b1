/*
 * A search panel that queries the given entity types as the user types. Text changes are debounced
 * by 500 ms and start a new search; scrolling near the end asks for the next page. Rows, filter
 * text and each type's next index live in a view state object owned by the caller, so reopening
 * the panel shows the earlier results without a new request. Each request replaces the one still
 * running. Picking a row or closing pops the panel before the listener is told. All subscriptions
 * are cleared in onDestroy.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.UtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModel;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityCacheModelResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityListEndlessScrollListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The quick search panel over the map, shown as the root of a child router. It searches the
 * cached entity types as the user types, pages further on scrolling and hands the picked row to
 * the listener. Filter, rows and paging live in the view state that the map keeps across
 * openings.
 */
public class EntityQuickSearchController extends BaseController {

    /**
     * Both callbacks run after the panel has already popped itself.
     */
    public interface EntityQuickSearchListener {
        void onQuickSearchEntitySelected(EntityCacheModel entityCacheModel);

        void onQuickSearchPanelClosed();
    }

    /**
     * The caller keeps this and passes the same instance each time it opens the panel; this
     * controller changes its fields directly.
     */
    public static class EntityQuickSearchControllerViewState {
        /**
         * The adapter reads this list directly, so the rows and the list must change together,
         * followed by a notify call.
         */
        private List<EntityCacheModel> entityCacheModelList = new ArrayList<EntityCacheModel>();
        /**
         * True until the first search has answered; the map sets it again after a workspace switch.
         */
        private boolean initialRequest = true;
        /**
         * The first search runs with this empty filter.
         */
        private String filterValue = "";
        /**
         * The next item index per entity type; a negative index means that type has no more rows.
         */
        private Map<EntityContext, Integer> entityContextNextItemIndexMap = new HashMap<EntityContext, Integer>();

        /**
         * This returns the live list, not a copy.
         */
        public List<EntityCacheModel> getEntityCacheModelList() {
            return entityCacheModelList;
        }

        public void setInitialRequest(boolean initialRequest) {
            this.initialRequest = initialRequest;
        }

        public void setFilterValue(String filterValue) {
            this.filterValue = filterValue;
        }
    }

    /**
     * Rows asked per entity type and page.
     */
    private static final int MAX_RESULT_COUNT = 20;

    @BindView(R.id.edtQuickSearch)
    public EditText edtQuickSearch;

    @BindView(R.id.rcvQuickSearchResult)
    public RecyclerView rcvQuickSearchResult;

    @BindView(R.id.btnQuickSearchClose)
    public Button btnQuickSearchClose;

    private EntityQuickSearchListener listener;
    private List<EntityContext> entityContextList;
    private EntityQuickSearchControllerViewState viewState;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Only the latest search is held here, so the next search can remove it.
     */
    private Disposable queryDisposable;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private EntityListEndlessScrollListener endlessScrollListener;

    public EntityQuickSearchController() {
    }

    /**
     * The listener, the entity contexts and the view state are all needed once the view is bound.
     */
    public EntityQuickSearchController(EntityQuickSearchListener listener, List<EntityContext> entityContextList, EntityQuickSearchControllerViewState viewState) {
        this.listener = listener;
        this.entityContextList = entityContextList;
        this.viewState = viewState;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_quick_search, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        this.edtQuickSearch.setHint(I18nService.getInstance().getI18N("label.quickSearch"));
        this.btnQuickSearchClose.setText(I18nService.getInstance().getI18N("label.close"));
        // Set before the watcher is added, so reopening shows the last filter without a new search.
        this.edtQuickSearch.setText(this.viewState.filterValue);

        this.adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                // Rows are read from the view state, not from the adapter.
                EntityCacheModel entityCacheModel = viewState.entityCacheModelList.get(position);
                // A type the server names but the request did not has no context.
                EntityContext entityContext = entityCacheModel.getEntityContext();
                SelectListItem.bind(holder.itemView,
                        entityContext != null ? entityContext.getEntityDescriptor().getIconClassName() : null,
                        entityCacheModel.getLabel(),
                        entityContext != null ? entityContext.getEntityDescriptor().getI18nValue() : null);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, because the position from
                        // binding can be stale after notifyDataSetChanged.
                        EntityCacheModel selected = viewState.entityCacheModelList.get(holder.getAdapterPosition());
                        // The panel pops and hides the keyboard before the listener hears about
                        // the selection.
                        close();
                        listener.onQuickSearchEntitySelected(selected);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return viewState.entityCacheModelList.size();
            }
        };
        this.endlessScrollListener = new EntityListEndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // This only asks the types that still have rows, and appends them.
                query(false);
            }
        };
        this.rcvQuickSearchResult.setLayoutManager(new LinearLayoutManager(view.getContext()));
        this.rcvQuickSearchResult.setAdapter(this.adapter);
        this.rcvQuickSearchResult.addOnScrollListener(this.endlessScrollListener);

        // Searches once typing pauses; each search replaces the one still running.
        final PublishSubject<String> filterSubject = PublishSubject.create();
        this.edtQuickSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, typed or set in code, goes to the subject; text set before this
                // watcher was added sends nothing.
                filterSubject.onNext(s.toString());
            }
        });
        this.compositeDisposable.add(filterSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filterValue) throws Exception {
                        // The filter is stored before query runs, because query reads it from the
                        // view state.
                        viewState.filterValue = filterValue;
                        query(true);
                    }
                }));

        // After a search has answered once, a reopened panel shows the stored rows and does not
        // search again.
        if (this.viewState.initialRequest) {
            query(true);
        }
    }

    /**
     * A new search starts every cached type at index 0 and replaces the rows; a further page asks
     * only the types that have more rows and appends them.
     */
    private void query(final boolean isNewSearch) {
        Map<EntityContext, Integer> entityContextItemIndexMap = new HashMap<EntityContext, Integer>();
        if (isNewSearch) {
            for (EntityContext entityContext : this.entityContextList) {
                // With three types this gives A, B and C each at 0, so every type starts from its
                // first row.
                entityContextItemIndexMap.put(entityContext, 0);
            }
        } else {
            for (Map.Entry<EntityContext, Integer> entry : this.viewState.entityContextNextItemIndexMap.entrySet()) {
                // Types the server named without a context, and types at a negative index, are
                // left out; {A: 20, B: -1} asks only A, from 20.
                if (entry.getKey() != null && entry.getValue() >= 0) {
                    entityContextItemIndexMap.put(entry.getKey(), entry.getValue());
                }
            }
            if (entityContextItemIndexMap.isEmpty()) {
                // With no type left, no request is made and no spinner is shown.
                return;
            }
        }

        if (this.queryDisposable != null) {
            // CompositeDisposable.remove also disposes the removed request, so a late answer to an
            // older filter cannot overwrite newer rows.
            this.compositeDisposable.remove(this.queryDisposable);
        }
        startAnim();
        this.queryDisposable = EntityService.getInstance().entityQuickQuery(entityContextItemIndexMap, this.viewState.filterValue, MAX_RESULT_COUNT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        stopAnim();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<EntityCacheModelResponse>() {
                    @Override
                    public void onSuccess(EntityCacheModelResponse entityCacheModelResponse) {
                        if (isNewSearch) {
                            // Old rows are cleared only when the new answer arrives, so they stay
                            // visible while the search runs.
                            viewState.entityCacheModelList.clear();
                            endlessScrollListener.resetValues();
                        }
                        viewState.initialRequest = false;
                        // The server's map replaces the old one completely, and the next page uses
                        // its indices.
                        viewState.entityContextNextItemIndexMap = entityCacheModelResponse.getEntityContextNextItemIndexMap();
                        viewState.entityCacheModelList.addAll(entityCacheModelResponse.getEntityCacheModelList());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        endlessScrollListener.onLoadError();
                        // Rows and paging state stay as they were after a failed request.
                        ExceptionHandlerService.handle(getApplicationContext(), e);
                    }
                });
        this.compositeDisposable.add(this.queryDisposable);
    }

    @OnClick(R.id.btnQuickSearchClose)
    public void onBtnQuickSearchCloseClick() {
        close();
        listener.onQuickSearchPanelClosed();
    }

    @Override
    public boolean handleBack() {
        // Back is always consumed here: it closes the panel and tells the listener.
        onBtnQuickSearchCloseClick();
        return true;
    }

    private void close() {
        // The keyboard is hidden before the panel leaves the router.
        UtilityService.hideKeyboard(getApplicationContext(), this.edtQuickSearch);
        getRouter().popController(this);
    }

    @Override
    public void onDestroy() {
        // This disposes the debounce subscription and any search still running.
        this.compositeDisposable.clear();
        super.onDestroy();
    }
}
