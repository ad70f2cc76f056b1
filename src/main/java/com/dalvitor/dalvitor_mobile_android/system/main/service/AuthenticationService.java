package com.dalvitor.dalvitor_mobile_android.system.main.service;

import android.content.Context;

import com.androidnetworking.error.ANError;
import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.SecurityProvider;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.LoginRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.UserContextDto;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.UserContext;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/**
 * Holds the session: the X-Auth-Token (kept in the app config across starts) and the current
 * user context, which is anonymous when nobody is logged in and never null.
 */
public class AuthenticationService implements SecurityProvider, RxInitializingService {
    private static AuthenticationService instance;
    private final String authTokenConfigKey = "authToken";
    private volatile String authToken;
    private volatile UserContext currentUserContext = new UserContext();

    public static AuthenticationService getInstance() {
        if (instance == null) {
            instance = new AuthenticationService();
        }
        return instance;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    /**
     * HttpClientService calls this for every answer that carries an X-Auth-Token header.
     */
    @Override
    public void setAuthToken(String authToken) {
        if (!authToken.equals(this.authToken)) {
            this.authToken = authToken;
            ApplicationConfigService.getInstance().setString(authTokenConfigKey, authToken);
        }
    }

    public UserContext getCurrentUserContext() {
        return currentUserContext;
    }

    /**
     * Restores the stored token and loads its user. The security provider is installed here
     * already, so that request carries the token. A token the server no longer knows (401) is
     * dropped and the session starts anonymous.
     */
    @Override
    public Completable initialize(Context context) {
        return Single.defer(new Callable<SingleSource<UserContextDto>>() {
            @Override
            public SingleSource<UserContextDto> call() throws Exception {
                authToken = ApplicationConfigService.getInstance().getString(authTokenConfigKey);
                HttpClientService.getInstance().setSecurityProvider(AuthenticationService.this);
                return HttpClientService.getInstance().getAsObject("/rest/user", UserContextDto.class);
            }
        }).doOnSuccess(new Consumer<UserContextDto>() {
            @Override
            public void accept(UserContextDto userContextDto) throws Exception {
                currentUserContext = new UserContext(userContextDto);
            }
        }).toCompletable().onErrorResumeNext(new Function<Throwable, CompletableSource>() {
            @Override
            public CompletableSource apply(Throwable e) throws Exception {
                if (e instanceof ANError && ((ANError) e).getErrorCode() == 401) {
                    clearSession();
                    return Completable.complete();
                }
                return Completable.error(e);
            }
        });
    }

    /**
     * The new token arrives in the answer's X-Auth-Token header (see setAuthToken).
     */
    public Completable login(String userName, String password) {
        LoginRequestDto loginRequestDto = new LoginRequestDto();
        loginRequestDto.setUserName(userName);
        loginRequestDto.setPassword(password);
        return HttpClientService.getInstance().postAsObject("/rest/login", UserContextDto.class, loginRequestDto)
                .doOnSuccess(new Consumer<UserContextDto>() {
                    @Override
                    public void accept(UserContextDto userContextDto) throws Exception {
                        currentUserContext = new UserContext(userContextDto);
                        // Cached workspaces hold the operations granted to the previous user.
                        WorkspaceService.getInstance().deleteAllWorkspaceDtos();
                    }
                }).toCompletable();
    }

    /**
     * The local session ends even when the server call fails, e.g. after a 401 whose token the
     * server no longer knows.
     */
    public Completable logout() {
        return HttpClientService.getInstance().getAsObject("/rest/logout", String.class)
                .toCompletable()
                .onErrorComplete()
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        clearSession();
                    }
                });
    }

    private void clearSession() {
        authToken = null;
        ApplicationConfigService.getInstance().remove(authTokenConfigKey);
        currentUserContext = new UserContext();
        WorkspaceService.getInstance().deleteAllWorkspaceDtos();
    }
}
