/*
 * A DrawerLayout offering only the layout-inflation constructor and no added behaviour.
 */
package com.dalvitor.dalvitor_mobile_android.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class GiDrawerLayout extends DrawerLayout {
    public GiDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
