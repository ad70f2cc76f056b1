package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.UtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Signs a user in. Pushed over the map from the side menu, or set as the root after the session
 * was lost (isRoot). On success the user's workspace and menu are loaded and a new map becomes the
 * only screen, since the map builds its menu, user name and layers when its view is made.
 */
public class LoginController extends BaseController {

    @BindView(R.id.edtUserName)
    public EditText edtUserName;

    @BindView(R.id.edtPassword)
    public EditText edtPassword;

    @BindView(R.id.btnLogin)
    public Button btnLogin;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public LoginController() {
    }

    /**
     * isRoot tells the two callers apart; both end the same way, with a new map as the only screen.
     */
    public LoginController(boolean isRoot) {
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_login, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        this.edtUserName.setHint(I18nService.getInstance().getI18N("label.userName"));
        this.edtPassword.setHint(I18nService.getInstance().getI18N("label.password"));
        this.btnLogin.setText(I18nService.getInstance().getI18N("menuName.login"));
    }

    @OnClick(R.id.btnLogin)
    public void onBtnLoginClick() {
        final String userName = this.edtUserName.getText().toString().trim();
        final String password = this.edtPassword.getText().toString();
        UtilityService.hideKeyboard(getApplicationContext(), this.edtPassword);
        startAnim();

        this.compositeDisposable.add(AuthenticationService.getInstance().login(userName, password)
                .andThen(Completable.defer(new Callable<CompletableSource>() {
                    @Override
                    public CompletableSource call() throws Exception {
                        return WorkspaceService.getInstance().initializeWorkspaceContext(WorkspaceService.getInstance().getDefaultWorkspaceCodeForUser());
                    }
                }))
                .andThen(ApplicationService.getInstance().initializeMenuItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        stopAnim();
                    }
                })
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Both when pushed and when root: the map below, if any, still shows the
                        // previous user's menu and workspace, so it is replaced.
                        getRouter().setRoot(RouterTransaction.with(new MapController()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandlerService.handle(getApplicationContext(), e);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        this.compositeDisposable.clear();
        super.onDestroy();
    }
}
