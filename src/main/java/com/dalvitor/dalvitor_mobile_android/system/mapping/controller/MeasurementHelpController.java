/*
 * A help screen for the measurement tool. It inflates its layout and fills the text, checkbox and
 * button with translated labels. On OK it stores the "don't show again" choice, removes itself
 * from the router and tells its listener.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationConfigService;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Explains the measurement tool before its first use; "do not show again" is stored as a setting.
 */
public class MeasurementHelpController extends BaseController {
    /**
     * Key of the boolean setting in ApplicationConfigService. This class only ever writes true
     * under it and never clears it.
     */
    public static final String measureHelpDontDisplaySettingKey = "MEASURE_HELP_DONT_DISPLAY";

    public interface MeasurementHelpListener {
        void onMeasurementHelpClosed();
    }

    @BindView(R.id.txtMeasurementHelp)
    public TextView txtMeasurementHelp;

    @BindView(R.id.chkMeasurementHelpDontDisplay)
    public CheckBox chkMeasurementHelpDontDisplay;

    @BindView(R.id.btnMeasurementHelpOk)
    public Button btnMeasurementHelpOk;

    private MeasurementHelpListener measurementHelpListener;

    public MeasurementHelpController() {
    }

    public MeasurementHelpController(MeasurementHelpListener measurementHelpListener) {
        this.measurementHelpListener = measurementHelpListener;
    }

    /**
     * Passing false means the inflater does not attach the view to container; the caller attaches
     * it.
     */
    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_measurement_help, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        // Runs after the superclass so the @BindView fields are set before the labels are written.
        super.onViewBound(view);
        // Labels are looked up by I18nService key when the view is bound, so they follow the
        // language in effect at that moment.
        this.txtMeasurementHelp.setText(I18nService.getInstance().getI18N("label.measurementHelp"));
        this.chkMeasurementHelpDontDisplay.setText(I18nService.getInstance().getI18N("label.dontDisplayAgain"));
        this.btnMeasurementHelpOk.setText(I18nService.getInstance().getI18N("label.ok"));
    }

    @OnClick(R.id.btnMeasurementHelpOk)
    public void onBtnMeasurementHelpOkClick() {
        // Only a checked box writes the setting. An unchecked box leaves any earlier value as it
        // was.
        if (this.chkMeasurementHelpDontDisplay.isChecked()) {
            ApplicationConfigService.getInstance().setBoolean(measureHelpDontDisplaySettingKey, true);
        }
        getRouter().popController(this);
        // Runs after popController, so the listener hears of the close once this screen is off the
        // router. The listener must be non-null here, and the no-argument constructor leaves it
        // unset.
        this.measurementHelpListener.onMeasurementHelpClosed();
    }
}
