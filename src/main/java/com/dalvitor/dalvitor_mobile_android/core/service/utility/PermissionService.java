/*
 * requestPermission remembers the caller's child router in the shared instance and starts a Dexter
 * check on the router's Activity, whose outcome goes to the caller's PermissionListener.
 * showPermissionRationale works on that remembered router, so it needs an earlier
 * requestPermission call. The dialog's answer is handed to Dexter's token, which either resumes or
 * cancels the pending request.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.utility;

import android.content.Context;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogController;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogListener;
import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.single.PermissionListener;

import io.reactivex.Completable;

/**
 * Asks for runtime permissions through Dexter. The rationale dialog is shown in the child router
 * of the last request.
 */
public class PermissionService implements RxInitializingService {
    private static PermissionService instance;
    /**
     * Overwritten by each request; null until the first one.
     */
    private Router childRouter;

    public static PermissionService getInstance() {
        if (instance == null) {
            instance = new PermissionService();
        }
        return instance;
    }

    @Override
    public Completable initialize(Context context) {
        // Nothing to set up, so it completes at once.
        return Completable.complete();
    }

    public void requestPermission(Router router, Router childRouter, PermissionListener permissionListener, String permission) {
        this.childRouter = childRouter;
        // The router only supplies the Activity; the child router is kept for a later rationale.
        Dexter.withContext(router.getActivity())
                .withPermission(permission)
                .withListener(permissionListener)
                .check();
    }

    /**
     * Yes continues the pending request, No cancels it. The dialog replaces whatever the child
     * router shows, because Dexter waits for the token before any further request.
     */
    public void showPermissionRationale(final PermissionToken token) {
        childRouter.setRoot(RouterTransaction.with(new GiDialogController(GiDialogController.DialogType.YESNODIALOG,
                I18nService.getInstance().getI18N("label.permissionRequestHeader"),
                I18nService.getInstance().getI18N("label.permissionRequestMessage"), new GiDialogListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onYesClicked() {
                // Lets Dexter go on to the system permission prompt.
                token.continuePermissionRequest();
            }

            @Override
            public void onNoClicked() {
                // Also reached by Back, which the dialog answers as No.
                token.cancelPermissionRequest();
            }
        }))
                .pushChangeHandler(new FadeChangeHandler())
                .popChangeHandler(new FadeChangeHandler()));
    }
}
