/*
 * Builds pick-list rows. add inflates one row for a list, fills it through bind, attaches the
 * click handler and appends it. bind sets every part of the row, clearing the icon and hiding the
 * detail when they are absent, so the result does not depend on what the row held before.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;

/**
 * A row of the pick lists (select_list_item): icon, name and an optional detail line.
 */
class SelectListItem {

    static void bind(View item, String iconClassName, String name, String detail) {
        Context context = item.getContext();
        // "fa-map" looks up drawable "fa_map"; an unknown icon leaves the row without one.
        int drawableId = StringUtils.isEmpty(iconClassName) ? 0 : context.getResources().getIdentifier(iconClassName.replace("-", "_"), "drawable", context.getPackageName());
        ImageView imgIcon = item.findViewById(R.id.imgSelectItemIcon);
        // getIdentifier returns 0 when no drawable matches, which is also the value chosen for a
        // null or empty icon name. In every such case the previous image is cleared.
        if (drawableId != 0) {
            imgIcon.setImageResource(drawableId);
        } else {
            imgIcon.setImageDrawable(null);
        }
        ((TextView) item.findViewById(R.id.txtSelectItemName)).setText(name);
        TextView txtDetail = item.findViewById(R.id.txtSelectItemDetail);
        txtDetail.setText(detail);
        // Only null hides the detail line; GONE also frees its space. An empty string keeps the
        // line visible but blank.
        txtDetail.setVisibility(detail == null ? View.GONE : View.VISIBLE);
    }

    static void add(ViewGroup list, String iconClassName, String name, String detail, View.OnClickListener onClickListener) {
        // Inflated with the list as parent so layout params fit the list, but not attached. The
        // row is appended at the end only after bind has filled it.
        View item = LayoutInflater.from(list.getContext()).inflate(R.layout.select_list_item, list, false);
        bind(item, iconClassName, name, detail);
        item.setOnClickListener(onClickListener);
        list.addView(item);
    }
}
