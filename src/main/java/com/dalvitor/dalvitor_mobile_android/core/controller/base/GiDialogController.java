/*
 * Title and message are shown as given, while the button captions come from I18nService, whose
 * defaults cover both keys. Yes, No and Back all go through close() before the listener is called,
 * so the pop is always requested first. The empty constructor is there because Conductor recreates
 * controllers through a public no-argument or Bundle constructor.
 */
package com.dalvitor.dalvitor_mobile_android.core.controller.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;

/**
 * A modal dialog shown as the root of a child router: title, message and Yes/No buttons.
 * A click pops the dialog and then tells the listener.
 */
public class GiDialogController extends BaseController {
    public enum DialogType {
        YESNODIALOG, UPDATEDIALOG
    }

    private String title;
    private String message;
    private GiDialogListener listener;

    public GiDialogController() {
    }

    public GiDialogController(DialogType dialogType, String title, String message, GiDialogListener listener) {
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_dialog, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        I18nService i18n = I18nService.getInstance();
        ((TextView) view.findViewById(R.id.lblDialogTitle)).setText(title);
        ((TextView) view.findViewById(R.id.lblDialogMessage)).setText(message);
        Button btnYes = view.findViewById(R.id.btnDialogYes);
        Button btnNo = view.findViewById(R.id.btnDialogNo);
        // label.yes and label.no have built-in texts, so the captions read properly even before
        // the server texts are loaded.
        btnYes.setText(i18n.getI18N("label.yes"));
        btnNo.setText(i18n.getI18N("label.no"));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as No and Back: the dialog's pop is requested, then the listener
                // hears the answer.
                close();
                listener.onYesClicked();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoClicked();
            }
        });
    }

    /**
     * Back answers as No, so that the caller always hears how the dialog ended.
     */
    @Override
    public boolean handleBack() {
        // True tells Conductor the press is handled, so it pops nothing further after close() has
        // removed the dialog.
        onNoClicked();
        return true;
    }

    private void onNoClicked() {
        close();
        listener.onNoClicked();
    }

    private void close() {
        // Removes this exact instance from the router it sits in, which is the child router when
        // PermissionService shows it.
        getRouter().popController(this);
    }
}
