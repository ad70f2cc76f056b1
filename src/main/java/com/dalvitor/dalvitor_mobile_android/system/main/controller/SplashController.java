/*
 * Drives the startup screen: it sets the HTTP root URL, runs a two-phase startup through
 * ApplicationService as RxJava chains, and pushes MapController when startup succeeds.
 * initializeApp runs the first phase and records in updateApp whether an update is required. If
 * so, it hides the splash and calls askToUpdate; otherwise it calls initSecondPhase directly. Both
 * phases classify ANError failures the same way: a missing workspace descriptor switches to the
 * default workspace, connection errors restart initializeApp until exceptionCount reaches the
 * limit, and every other error shows the retry UI. All subscriptions are held in
 * compositeDisposable, which onDestroy clears.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.androidnetworking.error.ANError;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogController;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogListener;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiServerConnectionException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

public class SplashController extends BaseController {
    @BindView(R.id.lytBtnReInitializeApplicationContainer)
    ConstraintLayout lytBtnReInitializeApplicationContainer;

    @BindView(R.id.lblReInitializeApplication)
    TextView lblReInitializeApplication;

    @BindView(R.id.spinnerSwitchServerUrl)
    Spinner spinnerSwitchServerUrl;

    @BindView(R.id.lblServerConnectionErrorMessage)
    TextView lblServerConnectionErrorMessage;

    /**
     * Collects the subscriptions from both phases and from the default workspace setup, so
     * onDestroy can dispose of them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Text put on the retry label whenever startup fails or the default workspace path completes.
     */
    private String lblReInitializeApplicationText = "Tekrar Dene";
    /**
     * Set to true by the first phase when an update is required, and nothing here resets it. That
     * is why later runs of initSecondPhase restart the animation and splash after the update
     * dialog.
     */
    private Boolean updateApp = false;
    /**
     * The limit is shared by both phases through exceptionCount. With 3, the first and second
     * connection failures re-run initializeApp, and the third resets the count to 0 and shows the
     * error UI.
     */
    private final int MAX_EXCEPTION_COUNT_TO_HANDLE = 3;
    private int exceptionCount = 0;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Passes false so the inflater does not attach the view to container; the returned view is
        // attached by the controller framework.
        return inflater.inflate(R.layout.controller_splash, container, false);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        // Clears any earlier error message and hides the retry label before the first attempt.
        this.lblServerConnectionErrorMessage.setText("");
        this.lblReInitializeApplication.setVisibility(View.INVISIBLE);
        // The root URL comes from a string resource and is set before initializeApp starts any
        // request.
        HttpClientService.setRootUrl(getApplicationContext().getString(R.string.server_root_url));
        initializeApp();
    }

    private void initializeApp() {
        this.compositeDisposable.add(
                Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        lblServerConnectionErrorMessage.setText("");
                        startAnim();
                        showSplash();
                    }
                })
                        .andThen(ApplicationService.getInstance().initializePrimaryServicesAndAppContext(getApplicationContext()))
                        .flatMapCompletable(new Function<Boolean, CompletableSource>() {
                            @Override
                            public CompletableSource apply(Boolean updateRequired) throws Exception {
                                if (updateRequired)
                                    updateApp = true;

                                return Completable.complete();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Without an update, the second phase starts while the splash is
                                // still showing. With one, the retry container, animation and
                                // splash are taken down before the dialog appears.
                                if (!updateApp) {
                                    initSecondPhase();
                                } else {
                                    lytBtnReInitializeApplicationContainer.setVisibility(View.INVISIBLE);
                                    stopAnim();
                                    hideSplash();
                                    askToUpdate();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                                // Only ANError is converted to the app's exception types; any
                                // other throwable goes straight to onApplicationInitializeError.
                                if (e instanceof ANError) {
                                    GiCoreException exception = ExceptionHandlerService.convertAnError((ANError) e);

                                    if (exception instanceof GiUserException) {
                                        GiUserException userException = (GiUserException) exception;
                                        // A missing workspace descriptor is not shown as an error;
                                        // the workspace named by the default_workspace_code
                                        // resource is initialized instead, and that path navigates
                                        // to the map.
                                        if (userException.getExceptionCode().equals("WORKSPACE_DESCRIPTOR_DOES_NOT_EXISTS")) {
                                            intializeDefaultWorkspaceContext();
                                        } else {
                                            // retry connection errors a limited number of times
                                            if (userException instanceof GiServerConnectionException) {
                                                // Example: the first failure makes the count 1 and
                                                // the second makes it 2, and both retry. The third
                                                // makes it 3, which is not below the limit, so the
                                                // count goes back to 0 and the error is shown.
                                                exceptionCount++;
                                                if (exceptionCount < MAX_EXCEPTION_COUNT_TO_HANDLE) {
                                                    initializeApp();
                                                } else {
                                                    exceptionCount = 0;
                                                    onApplicationInitializeError(exception);
                                                }
                                            } else {
                                                onApplicationInitializeError(exception);
                                            }
                                        }
                                    } else {
                                        onApplicationInitializeError(exception);
                                    }
                                } else {
                                    onApplicationInitializeError(e);
                                }
                            }
                        })
        );
    }

    /**
     * Runs ApplicationService.initialize and navigates to the map on success. When updateApp is
     * true, the splash was hidden for the update dialog, so the action shows it again first. When
     * called straight from the first phase, the splash is still up and nothing is restarted.
     */
    private void initSecondPhase() {
        this.compositeDisposable.add(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (updateApp) {
                    lblServerConnectionErrorMessage.setText("");
                    startAnim();
                    showSplash();
                }
            }
        }).andThen(ApplicationService.getInstance().initialize(getApplicationContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        navigateToMapController();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same classification as the first phase; a connection failure here
                        // restarts from initializeApp and counts toward the same exceptionCount.
                        if (e instanceof ANError) {
                            GiCoreException exception = ExceptionHandlerService.convertAnError((ANError) e);

                            if (exception instanceof GiUserException) {
                                GiUserException userException = (GiUserException) exception;
                                if (userException.getExceptionCode().equals("WORKSPACE_DESCRIPTOR_DOES_NOT_EXISTS")) {
                                    intializeDefaultWorkspaceContext();
                                } else {
                                    // retry connection errors a limited number of times
                                    if (userException instanceof GiServerConnectionException) {
                                        exceptionCount++;
                                        if (exceptionCount < MAX_EXCEPTION_COUNT_TO_HANDLE) {
                                            initializeApp();
                                        } else {
                                            exceptionCount = 0;
                                            onApplicationInitializeError(exception);
                                        }
                                    } else {
                                        onApplicationInitializeError(exception);
                                    }
                                }
                            } else {
                                onApplicationInitializeError(exception);
                            }
                        } else {
                            onApplicationInitializeError(e);
                        }
                    }
                }));
    }

    /**
     * Shows the update dialog only when this controller's router has at least one backstack entry
     * and the child router has no root yet. Repeated calls therefore do not stack dialogs, and
     * with an empty backstack nothing is shown.
     */
    public void askToUpdate() {
        if (getRouter().getBackstack().size() > 0) {
            Router childRouter = getChildControllerContainer();
            if (!childRouter.hasRootController()) {
                childRouter.setRoot(RouterTransaction.with(
                        new GiDialogController(GiDialogController.DialogType.UPDATEDIALOG, I18nService.getInstance().getI18N("label.updateAvailableHeader"),
                                I18nService.getInstance().getI18N("label.updateAvailableMessage"), new GiDialogListener() {
                            @Override
                            public void onOkClicked() {

                            }

                            @Override
                            public void onYesClicked() {
                                // Uses the store id from application settings and falls back to a
                                // fixed package name only when that setting is null.
                                String appPackageName = "";
                                if (ApplicationService.getInstance().getApplicationStoreIdSettingValue() != null)
                                    appPackageName = ApplicationService.getInstance().getApplicationStoreIdSettingValue();
                                else
                                    appPackageName = "com.dalvitor.dalvitor_mobile_android_gnn";
                                // Tries the store app's URI first; if no activity can handle it,
                                // the ActivityNotFoundException branch opens the store web page
                                // instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                // After opening the store, the activity is finished and the
                                // process is ended instead of continuing startup.
                                getActivity().finish();
                                System.exit(0);
                            }

                            @Override
                            public void onNoClicked() {
                                initSecondPhase();
                            }
                        }))
                        .pushChangeHandler(new FadeChangeHandler())
                        .popChangeHandler(new FadeChangeHandler())
                );
            }
        }
    }

    /**
     * Common failure UI: stops the animation, hides the splash, shows the retry button and label,
     * and hides the server URL spinner. Connection errors get a localized message in the error
     * label; every other error goes to ExceptionHandlerService.handle.
     */
    private void onApplicationInitializeError(Throwable e) {
        stopAnim();
        hideSplash();
        this.lytBtnReInitializeApplicationContainer.setVisibility(View.VISIBLE);
        this.lblReInitializeApplication.setText(this.lblReInitializeApplicationText);
        this.lblReInitializeApplication.setVisibility(View.VISIBLE);
        this.spinnerSwitchServerUrl.setVisibility(View.INVISIBLE);

        if (e instanceof GiServerConnectionException) {
            this.lblServerConnectionErrorMessage.setText(I18nService.getInstance().getI18N("errMessage.SERVER_CONNECTION_ERROR"));
        } else {
            ExceptionHandlerService.handle(getApplicationContext(), e);
        }
    }

    /**
     * Initializes the default workspace context on the io scheduler, then returns to the main
     * thread for the view updates.
     */
    private void intializeDefaultWorkspaceContext() {

        Context context = getApplicationContext();
        String defaultWorkspaceCode = context.getResources().getString(R.string.default_workspace_code);

        this.compositeDisposable.add(WorkspaceService.getInstance()
                .initializeWorkspaceContext(defaultWorkspaceCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Resets the splash and retry label before pushing MapController on top of
                        // this controller.
                        stopAnim();
                        hideSplash();
                        lytBtnReInitializeApplicationContainer.setVisibility(View.VISIBLE);
                        lblReInitializeApplication.setText(lblReInitializeApplicationText);
                        navigateToMapController();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the retry container and label become visible and the error
                        // is handed to ExceptionHandlerService.
                        hideSplash();
                        lytBtnReInitializeApplicationContainer.setVisibility(View.VISIBLE);
                        lblReInitializeApplication.setText(lblReInitializeApplicationText);
                        lblReInitializeApplication.setVisibility(View.VISIBLE);
                        ExceptionHandlerService.handle(getApplicationContext(), e);
                    }
                }));


    }

    /**
     * Pushes MapController onto this controller's router and registers its class as root with
     * RouterService.
     */
    private void navigateToMapController() {
        getRouter().pushController(RouterTransaction.with(new MapController()));
        RouterService.setRoot(MapController.class);
    }

    @OnClick(R.id.lytBtnReInitializeApplicationContainer)
    public void onlytBtnReInitializeApplicationContainerClicked() {
        // Hides the container before restarting, so it stays hidden unless the new attempt fails
        // again.
        this.lytBtnReInitializeApplicationContainer.setVisibility(View.INVISIBLE);
        initializeApp();
    }

    /**
     * Finds the dialog container in the splash layout and raises its elevation on API 21 and
     * later, where setElevation exists, so the dialog draws above the other views. It then returns
     * the container's child router with setPopsLastView enabled, so the dialog can be popped even
     * as the only controller.
     */
    private Router getChildControllerContainer() {
        ViewGroup container = getView().findViewById(R.id.frmChildControllerContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setElevation(100);
        }
        return getChildRouter(container).setPopsLastView(true);
    }

    @Override
    public void onDestroy() {
        // Disposes every running chain before destruction, so no callback touches the views
        // afterward.
        this.compositeDisposable.clear();
        super.onDestroy();
    }
}
