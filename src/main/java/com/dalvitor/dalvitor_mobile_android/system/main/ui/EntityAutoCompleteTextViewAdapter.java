/*
 * Supplies the option list for an entity criteria field to the autocomplete view, filtering in one
 * of two modes taken from the related entity descriptor's few-data flag. In in-memory mode,
 * initialize loads the full list once and stores it on the descriptor for other adapters, and the
 * filter keeps labels containing the typed text, ignoring case. In remote mode, each filter sends
 * the typed text with earlier criteria values to EntityService for at most 20 matches, and the
 * reply for the latest text replaces the shown list. initialize should finish before filtering;
 * dispose cancels pending queries.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryByLabelContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EntityAutoCompleteTextViewAdapter extends BaseAdapter implements Filterable
{
    /**
     * Callback that initialize invokes once loading ends, also after a failed load.
     */
    public interface AutoCompleteTextViewInitializeListener
    {
        void initializeComplete();
    }

    private EntityFilter entityFilter;
    /**
     * Every loaded option; the source for in-memory filtering and for empty text.
     */
    private List<LabeledEntity> allEntityList;
    /**
     * Options currently shown; getCount, getItem and getView read it.
     */
    private List<LabeledEntity> entityList;
    /**
     * Guards the initialization flag reads and the in-place refill of entityList in
     * publishResults.
     */
    private final Object lock=new Object();
    private LayoutInflater inflater;
    /**
     * Upper bound sent with remote queries; in-memory loading passes 0 instead.
     */
    private static final int MAX_RESULT_COUNT=20;

    private Context context;
    private EntityContext entityContext;
    private EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext;

    private boolean isInitialized=false;
    private boolean isInitializing=false;

    /**
     * True when the related entity descriptor reports few data; options are then filtered locally
     * instead of queried for each text.
     */
    private boolean performInMemoryFilter=false;

    /**
     * When the descriptor already holds an option list, allEntityList refers to that list itself
     * and entityList to a copy, so the dropdown has items before initialize runs.
     */
    public EntityAutoCompleteTextViewAdapter(Context applicationContext, EntityContext entityContext, EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext)
    {
        this.allEntityList=new ArrayList<LabeledEntity>();
        this.entityList=new ArrayList<LabeledEntity>();

        this.context=applicationContext;
        this.entityContext=entityContext;
        this.entityQueryCriteriaFieldContext=entityQueryCriteriaFieldContext;
        this.inflater=(LayoutInflater)applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        performInMemoryFilter=entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getRelatedEntityDescriptor().getHasFewData();

        if(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getRelatedEntityDescriptor().getEntityOptionList()!=null)
        {
            this.allEntityList=entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getRelatedEntityDescriptor().getEntityOptionList();
            // A separate copy is needed because publishResults clears entityList in place; sharing
            // one list would also empty allEntityList and the descriptor's list.
            this.entityList=new ArrayList<LabeledEntity>(this.allEntityList);
        }
        else
            this.entityList=new ArrayList<LabeledEntity>();
    }

    /**
     * The descriptor's initialized flag is shared by every adapter built on the same descriptor,
     * and dependant resets clear it. This adapter counts as initialized only while that flag is set
     * and it has taken a list itself.
     */
    private boolean getIsInitialized()
    {
        synchronized (lock)
        {
            return isInitialized && entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().isEntityOptionListInitialized();
        }
    }

    /**
     * Read under the lock, as getIsInitialized is.
     */
    private boolean getIsInitializing()
    {
        synchronized (lock)
        {
            return isInitializing;
        }
    }

    /**
     * Invokes the listener at once when already initialized. Otherwise it takes the descriptor's
     * stored list if there is one, or starts a server load through the filter. A call made while a
     * load is running returns without invoking its listener.
     */
    public void initialize(final AutoCompleteTextViewInitializeListener autoCompleteTextViewInitializeListener)
    {
        if(!getIsInitialized())
        {
            if(!getIsInitializing())
            {
                isInitializing=true;

                if(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getRelatedEntityDescriptor().getEntityOptionList()!=null)
                {
                    isInitializing=false;
                    // The list may have been stored by another adapter after this one was built.
                    allEntityList=entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getRelatedEntityDescriptor().getEntityOptionList();
                    entityList=new ArrayList<LabeledEntity>(allEntityList);
                    isInitialized=true;
                    // Setting the shared flag is what lets getIsInitialized report true for this
                    // adapter.
                    entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().setEntityOptionListInitialized(true);
                    autoCompleteTextViewInitializeListener.initializeComplete();
                }
                else
                {
                    ((EntityFilter) getFilter()).initializeData(new AutoCompleteTextViewInitializeListener()
                    {
                        @Override
                        public void initializeComplete()
                        {
                            // Cleared on success and on failure alike, since onError also calls
                            // this listener; after a failure isInitialized stays false and a later
                            // initialize loads again.
                            isInitializing=false;
                            autoCompleteTextViewInitializeListener.initializeComplete();
                        }
                    });
                }
            }
        }
        else
            autoCompleteTextViewInitializeListener.initializeComplete();
    }

    @Override
    public int getCount()
    {
        return entityList.size();
    }

    @Override
    public LabeledEntity getItem(int position)
    {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Check if an existing view is being reused, otherwise inflate the view
        if(convertView==null)
            convertView=inflater.inflate(R.layout.controller_entity_criteria_entity_criteria_field_item, parent, false);

        TextView lblEntityLabel=(TextView)convertView.findViewById(R.id.lblEntityLabel);
        lblEntityLabel.setText(getItem(position).getLabel());

        return convertView;
    }

    @Override
    public Filter getFilter()
    {
        // One filter is created lazily and reused, so initialize and the view share it.
        if(entityFilter==null)
            entityFilter=new EntityFilter();

        return entityFilter;
    }

    /**
     * Checked when a remote reply arrives; each new remote query resets it, so dispose only blocks
     * replies until the next query starts.
     */
    private boolean isDisposed=false;
    /**
     * Holds every query subscription; clear disposes them, which fires each doOnDispose action.
     */
    private CompositeDisposable compositeDisposable=new CompositeDisposable();
    /**
     * The text of the latest filtering. A server reply for any other text is dropped.
     */
    private volatile String latestEnteredValue;

    public void dispose()
    {
        isDisposed=true;
        compositeDisposable.clear();
    }

    private class EntityFilter extends Filter
    {
        /**
         * Runs on the Filter's worker thread; its result reaches publishResults on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults=new FilterResults();
            ArrayList<LabeledEntity> filterList=new ArrayList<LabeledEntity>();
            filterResults.values=filterList;
            filterResults.count=0;

            String enteredValue=null;
            // Example: '  Ank ' becomes 'ank'. Text that is empty after trimming leaves
            // enteredValue null.
            if(constraint!=null && constraint.toString().trim().length()>0)
                enteredValue=constraint.toString().toLowerCase(DalvitorApplication.LOCALE).trim();
            // Written here on the worker thread and read in onSuccess on the main thread.
            latestEnteredValue=enteredValue;

            if(enteredValue==null)
            {
                // Empty text shows a copy of every loaded option.
                filterResults.values=new ArrayList<LabeledEntity>(allEntityList);
                filterResults.count=allEntityList.size();
            }
            else
            {
                // Remote branch: this method returns an empty result at once. The server's list
                // arrives later in onSuccess, which replaces entityList directly unless another
                // text was entered meanwhile.
                if(!performInMemoryFilter)
                {
                    // Inside this branch the flag is false, so maxResult is always 20.
                    int maxResult= performInMemoryFilter==true ? 0 : MAX_RESULT_COUNT;
                    EntityListQueryByLabelContext entityListQueryByLabelContext=new EntityListQueryByLabelContext(entityContext, entityQueryCriteriaFieldContext, enteredValue, maxResult);

                    //Filtreye ogelerin, bir onceki olan Criteria (entityQueryCriteriaFieldContext.getCriteriaValue1() dolu olur ama genelde 'like' filtreleri icin dolu olur bu zaten ayraca baglanir
                    for(EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContextTemp : entityContext.getEntityQueryCriteriaFieldContextList())
                    {
                        // Only criteria listed before this field are considered, since the loop
                        // stops here. Example: A (order 1, value x), B (order 3, value y), then
                        // this field with order 2: A is added, and B is skipped because 3 > 2.
                        if(entityQueryCriteriaFieldContextTemp==entityQueryCriteriaFieldContext)
                            break;

                        if(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getVisibleOrder()>=entityQueryCriteriaFieldContextTemp.getEntityQueryCriteriaField().getVisibleOrder())
                        {
                            if(entityQueryCriteriaFieldContextTemp.getCriteriaValue1()!=null)
                                entityListQueryByLabelContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContextTemp);
                        }
                    }

                    isDisposed=false;
                    // Queries on the io scheduler and handles the reply on the main thread;
                    // disposal through dispose invalidates the shown list.
                    compositeDisposable.add(EntityService.getInstance().entityListQueryByLabel(entityListQueryByLabelContext).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnDispose(new Action()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            notifyDataSetInvalidated();
                        }
                    }).subscribeWith(new DisposableSingleObserver<List<LabeledEntity>>()
                    {
                        @Override
                        public void onSuccess(List<LabeledEntity> resultList)
                        {
                            // Example: typing an, then ank, before the first reply arrives sets
                            // latestEnteredValue to ank, so the reply for an is dropped.
                            if(!isDisposed && entityListQueryByLabelContext.getFilterValue().equals(latestEnteredValue))
                            {
                                // Replaces the list object instead of refilling it under the lock,
                                // then refreshes the dropdown.
                                entityList=resultList;
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // On error the shown list is left as it was.
                            ExceptionHandlerService.handle(context, e);
                        }
                    }));
                }
                else
                {
                    // Substring match on lower-cased labels: ank matches Ankara.
                    List<LabeledEntity> filteredEntityList=new ArrayList<LabeledEntity>();
                    for(LabeledEntity labeledEntity : allEntityList)
                    {
                        if(labeledEntity.getLabel().toLowerCase(DalvitorApplication.LOCALE).contains(enteredValue))
                            filteredEntityList.add(labeledEntity);
                    }

                    filterResults.values=filteredEntityList;
                    filterResults.count=filteredEntityList.size();
                }
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Refills the existing entityList under the lock instead of replacing it.
            synchronized (lock)
            {
                List<LabeledEntity> result=(List<LabeledEntity>)results.values;
                entityList.clear();

                for(LabeledEntity resultLabeledEntity : result)
                    entityList.add(resultLabeledEntity);
            }

            // Zero matches invalidate the data set rather than report a change; remote filtering
            // reaches this point with zero before its reply arrives.
            if(results.count>0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }


        /**
         * Loads the option list with no filter text, asking for 20 in remote mode and passing 0 in
         * in-memory mode. Unlike remote filtering, it adds every earlier criterion that is of
         * entity type and has a value, whatever its visible order.
         */
        public void initializeData(final AutoCompleteTextViewInitializeListener autoCompleteTextViewInitializeListener)
        {
            final EntityFieldDescriptor entityFieldDescriptor=entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor();
            int maxResult=performInMemoryFilter==true ? 0 : MAX_RESULT_COUNT;

            final EntityListQueryByLabelContext entityListQueryByLabelContext=new EntityListQueryByLabelContext(entityContext, entityQueryCriteriaFieldContext, null, maxResult);

            //Filtreye ogelerin, bir onceki olan Criteria (entityQueryCriteriaFieldContext.getCriteriaValue1() dolu olur ama genelde 'like' filtreleri icin dolu olur bu zaten ayraca baglanir
            for(EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContextTemp : entityContext.getEntityQueryCriteriaFieldContextList())
            {
                if(entityQueryCriteriaFieldContextTemp==entityQueryCriteriaFieldContext)
                    break;

                if(entityQueryCriteriaFieldContextTemp.getEntityQueryCriteriaField().getEntityFieldDescriptor().getIsEntityType() && entityQueryCriteriaFieldContextTemp.getCriteriaValue1()!=null)
                    entityListQueryByLabelContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContextTemp);
            }

            compositeDisposable.add(EntityService.getInstance().entityListQueryByLabel(entityListQueryByLabelContext).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnDispose(new Action()
            {
                @Override
                public void run() throws Exception
                {
                    notifyDataSetInvalidated();
                }
            }).subscribeWith(new DisposableSingleObserver<List<LabeledEntity>>()
            {
                @Override
                public void onSuccess(List<LabeledEntity> resultList)
                {
                    // Only in-memory mode stores the list on the descriptor for other adapters. In
                    // remote mode each adapter loads its own list.
                    if(performInMemoryFilter)
                        entityFieldDescriptor.getRelatedEntityDescriptor().setEntityOptionList(new ArrayList(resultList));

                    entityFieldDescriptor.setEntityOptionListInitialized(true);

                    // Two distinct copies, since publishResults clears entityList in place.
                    allEntityList=new ArrayList(resultList);
                    entityList=new ArrayList(resultList);
                    isInitialized=true;

                    autoCompleteTextViewInitializeListener.initializeComplete();
                }

                @Override
                public void onError(Throwable e)
                {
                    // The listener runs before the error is reported, and isInitialized stays
                    // false.
                    autoCompleteTextViewInitializeListener.initializeComplete();
                    ExceptionHandlerService.handle(context, e);
                }
            }));
        }
    }
}
