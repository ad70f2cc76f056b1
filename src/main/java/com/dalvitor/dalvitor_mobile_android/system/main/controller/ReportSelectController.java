/*
 * Shows a header and one tappable row for each report of an entity type, then hands the chosen
 * report to a listener. The view is inflated first and then bound. onViewBound fills the rows from
 * the entityContext given to the constructor. A tap pops this controller before calling the
 * listener, so the listener only ever sees a report that was picked.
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
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ReportDescriptor;

import java.util.Map;

/**
 * Lists the reports of an entity type, shown as the root of a child router. A pick or back pops
 * it.
 */
public class ReportSelectController extends BaseController {

    /**
     * Receives the report the user tapped; it is called after the pop of this controller has been
     * requested.
     */
    public interface ReportSelectListener {
        void onReportSelected(ReportDescriptor reportDescriptor);
    }

    @BindView(R.id.txtSelectHeader)
    public TextView txtSelectHeader;

    @BindView(R.id.lnrLytSelectList)
    public LinearLayout lnrLytSelectList;

    private EntityContext entityContext;
    private ReportSelectListener listener;

    /**
     * Leaves entityContext and listener unset; onViewBound reads entityContext, so filling the
     * list relies on the values the other constructor stores.
     */
    public ReportSelectController() {
    }

    /**
     * The entity row itself is the listener's business; only its type's reports are listed.
     */
    public ReportSelectController(EntityContext entityContext, Map<String, Object> entity, ReportSelectListener listener) {
        this.entityContext = entityContext;
        this.listener = listener;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned unattached and the container
        // adds it itself.
        return inflater.inflate(R.layout.controller_report_select, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        // The header text is looked up by its label key each time the view is bound.
        this.txtSelectHeader.setText(I18nService.getInstance().getI18N("label.viewEntityReport"));

        // Adds one row per report, in list order, with no icon and no detail line; an empty report
        // list leaves only the header.
        for (final ReportDescriptor reportDescriptor : this.entityContext.getEntityDescriptor().getReportList()) {
            SelectListItem.add(this.lnrLytSelectList, null, reportDescriptor.getReportName(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops first and notifies second, so the listener always runs with this
                    // controller already on its way off the router.
                    close();
                    listener.onReportSelected(reportDescriptor);
                }
            });
        }
    }

    /**
     * Pops this exact controller from the router it is attached to, not whatever happens to be on
     * top.
     */
    private void close() {
        getRouter().popController(this);
    }
}
