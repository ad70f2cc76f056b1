package com.dalvitor.dalvitor_mobile_android.core.ui;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView nested in another list's row: it measures to its full height, so every
 * child row shows without scrolling.
 */
public class SecondLevelExpandableListView extends ExpandableListView {
    public SecondLevelExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
