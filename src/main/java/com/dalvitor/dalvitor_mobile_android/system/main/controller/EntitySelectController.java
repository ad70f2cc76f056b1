/*
 * Lists the given entity types as tappable rows under a translated header and reports the tapped
 * one to the listener. onViewBound builds the rows once per view from the list passed to the
 * constructor, so the list and the listener must be set before the view is made. Each row's click
 * pops this controller from its router and only then calls onEntitySelected with the context
 * captured for that row.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityDescriptor;

import java.util.List;

/**
 * Picks one of several entity types, shown as the root of a child router. A pick or back pops
 * it.
 */
public class EntitySelectController extends BaseController {

    public interface EntitySelectListener {
        void onEntitySelected(EntityContext entityContext);
    }

    @BindView(R.id.txtSelectHeader)
    public TextView txtSelectHeader;

    @BindView(R.id.lnrLytSelectList)
    public LinearLayout lnrLytSelectList;

    /**
     * The list order is the row order. Null entries are skipped, so an empty or all-null list
     * leaves only the header.
     */
    private List<EntityContext> entityContextList;
    private EntitySelectListener listener;

    public EntitySelectController() {
    }

    public EntitySelectController(List<EntityContext> entityContextList, EntitySelectListener listener) {
        this.entityContextList = entityContextList;
        this.listener = listener;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_select, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        this.txtSelectHeader.setText(I18nService.getInstance().getI18N("label.selectEntity"));

        for (final EntityContext entityContext : this.entityContextList) {
            // A related alias unknown to the workspace comes as null.
            if (entityContext == null) {
                continue;
            }
            EntityDescriptor entityDescriptor = entityContext.getEntityDescriptor();
            // Each row gets the descriptor's icon class name and translated name, with null as the
            // fourth argument.
            SelectListItem.add(this.lnrLytSelectList, entityDescriptor.getIconClassName(), entityDescriptor.getI18nValue(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selector pops itself before notifying, so a listener that changes the
                    // same router finds the selector already gone.
                    close();
                    listener.onEntitySelected(entityContext);
                }
            });
        }
    }

    /**
     * Pops this instance rather than whatever is on top, so the selector is removed even if
     * another controller was pushed above it.
     */
    private void close() {
        getRouter().popController(this);
    }
}
