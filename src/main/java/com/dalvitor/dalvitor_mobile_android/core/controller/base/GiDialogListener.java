/*
 * Answers from GiDialogController; Back is reported as onNoClicked.
 */
package com.dalvitor.dalvitor_mobile_android.core.controller.base;

public interface GiDialogListener {
    void onOkClicked();

    void onYesClicked();

    void onNoClicked();
}
