/*
 * Delays the autocomplete filtering of a text field so that a query runs only after typing pauses.
 * Each call to performFiltering shows the optional progress bar, cancels any pending request and
 * queues a new one on a handler; when the delay passes without further input, the handler runs the
 * standard filtering, and onFilterComplete hides the bar again. dispose cancels the pending
 * request, and setText can replace the text without starting a search.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class EntityLabelAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	private ProgressBar loadingIndicator;
	/**
	 * Typing pause in milliseconds; each new character restarts this wait, so the search runs 750
	 * ms after the last key.
	 */
	private int AUTOCOMPLETE_DELAY_MILIS = 750;
	private static final int MESSAGE_TEXT_CHANGED = 100;
	private static final int THRESHOLD=2;
	private boolean isDisposed=false;
	
	public EntityLabelAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setThreshold(THRESHOLD);
	}

	/**
	 * Drops any queued search; the next performFiltering call is then skipped and clears the flag
	 * again.
	 */
	public void dispose(){
		isDisposed=true;
		mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
	}
	
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		return selectedItem.toString();
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		if(!isDisposed) {
			if (loadingIndicator != null)
				loadingIndicator.setVisibility(View.VISIBLE);
			mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
			// The message carries only the text, so arg1 and thus the key code given to the
			// standard filtering is always 0.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), AUTOCOMPLETE_DELAY_MILIS);
		}else{
			isDisposed=false;
		}
	}

	/**
	 * Created with the thread's default looper, so handleMessage runs on the thread that built the
	 * view, normally the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				EntityLabelAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	@Override
	public void onFilterComplete(int count) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(View.GONE);
		}
		super.onFilterComplete(count);
	}

	public ProgressBar getLoadingIndicator() {
		return loadingIndicator;
	}

	public void setLoadingIndicator(ProgressBar loadingIndicator) {
		this.loadingIndicator = loadingIndicator;
		this.loadingIndicator.setVisibility(View.GONE);
	}
	
	@Override
	public void setText(CharSequence text, boolean filter) {
		isDisposed=false;
		if(filter){
			setText(text);	
		}else{
			// With filter false the adapter is detached around setText so no search starts, then
			// put back; the cast needs the adapter to be an EntityLabelAutoCompleteTextViewAdapter
			// or null.
			ListAdapter adapter=getAdapter();
			setAdapter(null);
			setText(text);
		    setAdapter((EntityLabelAutoCompleteTextViewAdapter) adapter);
		}
	}
	
	@Override
	public boolean enoughToFilter() {
		// Always true, so filtering is requested for any text length.
		return true;
	}

}
