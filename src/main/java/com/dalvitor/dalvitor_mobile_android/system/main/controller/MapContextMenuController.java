/*
 * Builds the map's long-press menu as a vertical list and forwards each pick to the listener.
 * onViewBound adds the rows in this order: a row for every non-null entity type, each followed by
 * its report rows; a street view row and a panorama row when their flags are set; and always a
 * how-to-go row and a share-location row. Every row's click first pops this controller, then calls
 * the one listener method that matches the row, passing the entity and report captured for it. The
 * list, flags and listener come from the constructor and must be set before the view is made.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ReportDescriptor;

import java.util.List;

/**
 * The map's long-press menu, shown as the root of a child router: the entity types found at the
 * point, each followed by its reports, then street view and panorama (when granted), how to go and
 * share location. A pick or back pops it.
 */
public class MapContextMenuController extends BaseController {

    public interface MapContextMenuListener {
        void onEntitySelected(EntityContext entityContext);

        void onReportSelected(EntityContext entityContext, ReportDescriptor reportDescriptor);

        void onViewStreetViewOnCoordinateSelected();

        void onViewAnkageoPanoramaOnCoordinateSelected();

        void onHowtoGoToCoordinateSelected();

        void onShareLocationSelected();
    }

    @BindView(R.id.lnrLytSelectList)
    public LinearLayout lnrLytSelectList;

    /**
     * The list order is the row order, and null entries produce no rows. With an empty list the
     * menu still has the how-to-go and share-location rows.
     */
    private List<EntityContext> entityContextList;
    /**
     * Each flag decides only whether its row is added, and is read once when the view is bound.
     */
    private boolean isStreetViewEnabled;
    private boolean isAnkageoPanoramaEnabled;
    private MapContextMenuListener listener;

    public MapContextMenuController() {
    }

    public MapContextMenuController(List<EntityContext> entityContextList, boolean isStreetViewEnabled, boolean isAnkageoPanoramaEnabled, MapContextMenuListener listener) {
        this.entityContextList = entityContextList;
        this.isStreetViewEnabled = isStreetViewEnabled;
        this.isAnkageoPanoramaEnabled = isAnkageoPanoramaEnabled;
        this.listener = listener;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_map_context_menu, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        I18nService i18n = I18nService.getInstance();

        for (final EntityContext entityContext : this.entityContextList) {
            // An alias unknown to the workspace comes as null.
            if (entityContext == null) {
                continue;
            }
            EntityDescriptor entityDescriptor = entityContext.getEntityDescriptor();
            SelectListItem.add(this.lnrLytSelectList, entityDescriptor.getIconClassName(), entityDescriptor.getI18nValue(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu pops itself before the callback, so it is already off the router by
                    // the time the listener acts on the pick.
                    close();
                    listener.onEntitySelected(entityContext);
                }
            });
            // Reports go directly under their entity: with entity A (reports r1, r2) and entity B,
            // the rows read A, r1, r2, B.
            for (final ReportDescriptor reportDescriptor : entityDescriptor.getReportList()) {
                // Report rows pass no icon, with the report name and the translated view-report
                // label as text.
                SelectListItem.add(this.lnrLytSelectList, null, reportDescriptor.getReportName(), i18n.getI18N("label.viewEntityReport"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        listener.onReportSelected(entityContext, reportDescriptor);
                    }
                });
            }
        }

        // When the flag is false no row is added, so the listener method for it can never be
        // called from this menu.
        if (this.isStreetViewEnabled) {
            SelectListItem.add(this.lnrLytSelectList, null, i18n.getI18N("label.showEntityOnStreetView"), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    listener.onViewStreetViewOnCoordinateSelected();
                }
            });
        }
        if (this.isAnkageoPanoramaEnabled) {
            SelectListItem.add(this.lnrLytSelectList, null, i18n.getI18N("label.ankageoPanoramaPanel"), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    listener.onViewAnkageoPanoramaOnCoordinateSelected();
                }
            });
        }
        // These last two rows are added unconditionally, so even an empty menu has them.
        SelectListItem.add(this.lnrLytSelectList, null, i18n.getI18N("label.howToGo"), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                listener.onHowtoGoToCoordinateSelected();
            }
        });
        SelectListItem.add(this.lnrLytSelectList, null, i18n.getI18N("label.shareLocationToolBoxName"), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                listener.onShareLocationSelected();
            }
        });
    }

    /**
     * Removes this exact instance from the router, even if another controller sits above it.
     */
    private void close() {
        getRouter().popController(this);
    }
}
