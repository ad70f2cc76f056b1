/*
 * Supplies label suggestions for one query criteria field by asking the server for labels that
 * match the typed prefix. The filter runs on the filter thread, starts an asynchronous server
 * query and returns an empty result at once; publishResults then empties the list on the UI
 * thread. When the server reply arrives on the main thread, it replaces the list and refreshes the
 * dropdown, unless the adapter was disposed or a newer prefix was typed in the meantime. Criteria
 * fields placed before this one, and already given a value, are sent along to narrow the
 * suggestions.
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
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryByLabelContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EntityLabelAutoCompleteTextViewAdapter extends BaseAdapter implements Filterable {

	/**
	 * Upper bound on the labels requested per query, passed on in the query context.
	 */
	private static final int MAX_RESULT_COUNT = 10;
	private Context context;
    private LayoutInflater inflater;
    private final Object lock = new Object();
	private EntityLabelFilter entityFilter;
	private List<String> entityLabelList;

	private EntityContext entityContext;
	private EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext;
	private boolean isDisposed =false;
	/**
	 * Holds every running server query so dispose can cancel all of them at once.
	 */
	CompositeDisposable compositeDisposable=new CompositeDisposable();
	/**
	 * The prefix of the latest filtering. A server reply for any other prefix is dropped.
	 */
	private volatile String latestFilterString;

	public EntityLabelAutoCompleteTextViewAdapter(Context context, EntityContext entityContext, EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext){
		super();
		this.context=context;
		this.entityLabelList=new ArrayList<>();
		this.entityContext=entityContext;
		this.entityQueryCriteriaFieldContext=entityQueryCriteriaFieldContext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return entityLabelList.size();
	}

	@Override
	public String getItem(int position){
		return entityLabelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null)
			view = inflater.inflate(R.layout.controller_entity_criteria_entity_criteria_field_item, parent, false);

		TextView tv=(TextView)view.findViewById(R.id.lblEntityLabel);
		tv.setText(getItem(position));

		return (view);
	}
	
	@Override
    public Filter getFilter(){
        // Created lazily and reused, so all calls share one filter and its latestFilterString.
        if (entityFilter == null){
        	entityFilter = new EntityLabelFilter();
        }
        return entityFilter;
    }

	/**
	 * Cancels running queries, and the flag makes any reply still delivered be ignored until the
	 * next filtering resets it.
	 */
	public void dispose(){
		isDisposed=true;
		compositeDisposable.clear();
	}

	private class EntityLabelFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults filterResults = new FilterResults();
            filterResults.values = new ArrayList<>();
            filterResults.count = 0;

			// A blank or null prefix stays null and no query is sent; otherwise it is trimmed and
			// lowercased, so "  Ab " becomes "ab".
			String filterString = null;
            if (prefix != null && prefix.toString().trim().length() > 0)
                filterString = prefix.toString().toLowerCase(DalvitorApplication.LOCALE).trim();
            // Written on the filter thread and read in onSuccess on the main thread, which is why
            // the field is volatile.
            latestFilterString = filterString;
            boolean isFound = (filterString != null);
            if (isFound) {
                entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor();
                EntityListQueryByLabelContext entityListQueryByLabelContext = new EntityListQueryByLabelContext(entityContext, entityQueryCriteriaFieldContext, filterString, MAX_RESULT_COUNT);
				// criteria fields placed before this one restrict the offered labels
				for (EntityQueryCriteriaFieldContext controllingCriteriaFieldContext : entityContext.getEntityQueryCriteriaFieldContextList()) {
					if (controllingCriteriaFieldContext == entityQueryCriteriaFieldContext)
						break;
					if (entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getVisibleOrder().intValue() >= controllingCriteriaFieldContext.getEntityQueryCriteriaField().getVisibleOrder().intValue())
						if (controllingCriteriaFieldContext.getCriteriaValue1() != null)
							entityListQueryByLabelContext.getEntityQueryCriteriaFieldContextList().add(controllingCriteriaFieldContext);
				}

				// Starting a new query re-enables delivery of results after an earlier dispose.
				isDisposed=false;
                compositeDisposable.add(EntityService.getInstance().entityFieldOptionListQuery(entityListQueryByLabelContext)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeWith(new DisposableSingleObserver<List<String>>() {
							@Override
							public void onSuccess(List<String> resultList) {
								// Results that arrive after dispose or after another prefix was
								// entered are dropped.
								if(!isDisposed && entityListQueryByLabelContext.getFilterValue().equals(latestFilterString)) {

									// The reply replaces the list object itself, so the
									// synchronized copy in publishResults works on this new list
									// from then on.
									entityLabelList=resultList;

									notifyDataSetChanged();

								}
							}

							@Override
							public void onError(Throwable e) {
								// A failed query leaves the current suggestions unchanged and
								// passes the error to the shared handler with the adapter's
								// context.
								ExceptionHandlerService.handle(context, e);
							}
						}));
            }else {
                filterResults.values = new ArrayList<>();
                filterResults.count = 0;
            }

            // Always empty here; the real labels reach the adapter later through onSuccess, not
            // through this result.
            return filterResults;
		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			synchronized (lock) {
				List<String> resultValues = (List<String>) results.values;
				entityLabelList.clear();
				for (String resultValue : resultValues) {
					entityLabelList.add(resultValue);
				}
			}
			// With the empty result from performFiltering this always takes the invalidate branch.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
