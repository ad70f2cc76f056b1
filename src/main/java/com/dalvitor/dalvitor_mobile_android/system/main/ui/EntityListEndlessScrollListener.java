/*
 * Asks for the next page of a RecyclerView list when the user scrolls near its end. Subclasses
 * implement onLoadMore, and the listener then waits until the item count grows before it asks
 * again. onLoadError and resetValues let the caller recover after a failed load or start over with
 * a new list.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EntityListEndlessScrollListener extends RecyclerView.OnScrollListener {

	// total items before
	private int mPreviousTotal = 0;
	
	/**
	 * Starts true, so the first scroll with any items only records the count and does not trigger
	 * a load.
	 */
	private boolean mLoading = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		
		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = recyclerView.getLayoutManager().getItemCount();
		int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

		// A load counts as finished once the item count rises above the count recorded after the
		// previous load.
		if (mLoading){
			if (totalItemCount > mPreviousTotal){
				//load ended
				mLoading = false;
				mPreviousTotal = totalItemCount;
			}
		}
		
		if (!mLoading){
			// Triggers when the unseen items after the visible ones are at most two; for example
			// 20 items, 5 visible and first visible 13 gives 15 <= 15.
			if (totalItemCount-visibleItemCount <= (firstVisibleItem + 2)){
				onLoadMore();

				mLoading = true;
			}
		}
	}
	
	/**
	 * Allows the next scroll to ask again even though the item count did not grow.
	 */
	public void onLoadError(){
		mLoading = false;
	}
	
	/**
	 * To be called when the list is cleared, so the next count is compared against zero.
	 */
	public void resetValues(){
		mPreviousTotal = 0;
		mLoading = true;
	}
	
	public abstract void onLoadMore();

}
