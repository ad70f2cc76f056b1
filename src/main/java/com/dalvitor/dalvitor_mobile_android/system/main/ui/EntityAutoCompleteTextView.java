/*
 * An autocomplete field for labeled entities that delays filtering until typing pauses for 750 ms.
 * It shows an optional progress bar while a filter is pending and hides it when results come back.
 * Each keystroke replaces the pending filter message on a Handler, so only the last text of a
 * burst reaches the adapter's filter. Filtering runs for text of any length, and setText can put
 * text in without filtering by detaching the adapter for the change.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;

public class EntityAutoCompleteTextView extends AppCompatAutoCompleteTextView
{
    // when a selection is made, update the text field
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem)
    {
        // Items from the adapter must be LabeledEntity, or this cast throws.
        LabeledEntity labeledEntity=(LabeledEntity) selectedItem;

        return labeledEntity.getLabel();
    }

    private ProgressBar loadingIndicator;

    /**
     * Pause, in milliseconds, that must follow the last keystroke before filtering runs.
     */
    private int  AUTOCOMPLETE_DELAY_MILIS=750;
    private static final int MESSAGE_TEXT_CHANGED=100;
    private static final int THRESHOLD=2;

    public EntityAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // enoughToFilter returns true, so this threshold does not hold back filtering.
        setThreshold(THRESHOLD);
    }

    private boolean isDisposed=false;
    /**
     * Cancels any pending filter and makes the next performFiltering call do nothing; that call
     * clears the flag, so later filtering works again.
     */
    public void dispose()
    {
        isDisposed=true;
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
    }

    // delay filtering until typing pauses
    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        if(!isDisposed)
        {
            if(loadingIndicator!=null)
                loadingIndicator.setVisibility(VISIBLE);
            // Example: typing a, then ab 300 ms later, drops the message for a; filtering runs
            // once, for ab, 750 ms after the second keystroke.
            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            // obtainMessage(what, obj) leaves arg1 at 0, so the key code handed on is 0, not
            // keyCode.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), AUTOCOMPLETE_DELAY_MILIS);
        }
        else
            isDisposed=false;
    }


    @Override
    public void onFilterComplete(int count)
    {
        if(loadingIndicator!=null)
            loadingIndicator.setVisibility(GONE);
        super.onFilterComplete(count);
    }

    private final Handler mHandler = new Handler( )
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Calls the base filtering directly, skipping the delaying override above.
            EntityAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public ProgressBar getLoadingIndicator()
    {
        return loadingIndicator;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator)
    {
        this.loadingIndicator=loadingIndicator;
        loadingIndicator.setVisibility(GONE);
    }

    // this is how to disable AutoCompleteTextView filter
    @Override
    public void setText(CharSequence text, boolean filter)
    {
        if(filter)
            setText(text);
        else
        {
            // With no adapter attached, the text change starts no filtering; the adapter put back
            // must be an EntityAutoCompleteTextViewAdapter or null for the cast.
            ListAdapter adapter = getAdapter();
            setAdapter(null);
            setText(text);
            setAdapter((EntityAutoCompleteTextViewAdapter) adapter);
        }
    }

    @Override
    public boolean enoughToFilter()
    {
        return true;
    }
}
