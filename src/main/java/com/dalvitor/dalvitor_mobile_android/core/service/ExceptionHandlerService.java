/*
 * Turns any throwable into a reaction the user can see. An ANError from the networking library is
 * first mapped by convertAnError to a domain exception, which then goes back through handle. User
 * exceptions show a localized message keyed by their code. Unauthorized access logs out and resets
 * navigation to the login screen, and anything else shows a generic localized error. Each
 * throwable that handle receives is recorded to Crashlytics, and a toast appears only when a
 * message was resolved.
 */
package com.dalvitor.dalvitor_mobile_android.core.service;

import android.content.Context;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.bluelinelabs.conductor.RouterTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvitor.dalvitor_mobile_android.core.dto.ExceptionDefinitionDto;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiServerException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiJsonDeserializeException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiServerConnectionException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiServerResourceNotFoundExcetion;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiUnauthorizedAccessException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.ObjectMapperFactory;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.NotifyManager;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.LoginController;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class ExceptionHandlerService {
    /**
     * The context is used for Firebase initialization and for toasts. It is also captured by the
     * logout observer, so it is used again after logout finishes.
     */
    public static void handle(final Context context, Throwable e) {
        // Holds the text to toast at the end. It stays null on the ANError branch, so that outer
        // call only records the error.
        String errMsg = null;


        if (e instanceof ANError) {
            // The recursive call classifies the converted exception and shows its toast. Control
            // then returns here, records the original ANError as well, and shows nothing more. If
            // convertAnError throws, that exception leaves handle.
            handle(context, ExceptionHandlerService.convertAnError((ANError) e));
        } else if (e instanceof GiUserException) {
            // show exception to user
            GiUserException userException = (GiUserException) e;
            // Data values become positional arguments for the localized template. With no data,
            // the key is looked up without arguments.
            if(userException.getData()!=null && userException.getData().keySet().size()>0)
            {
                // Arguments follow the data map's key iteration order. Each value is cast to
                // String, so a non-string value throws ClassCastException here.
                String[] inputData = new String[userException.getData().keySet().size()];
                int index=0;
                for (String key: userException.getData().keySet()
                ) {
                    inputData[index]=(String) userException.getData().get(key);
                    index++;
                }

                // Example: exception code X with data holding one value "a" looks up errMessage.X
                // with arguments ["a"].
                errMsg = I18nService.getInstance().getI18N("errMessage."+userException.getExceptionCode(),inputData);
            }
            else
                errMsg = I18nService.getInstance().getI18N("errMessage."+userException.getExceptionCode());
        } else if (e instanceof GiUnauthorizedAccessException) {
            // errMsg stays null on this path, so only logout and navigation happen; a failed logout
            // is handled in turn. Logout runs on the io scheduler, and the router is touched only
            // on the main thread.
            AuthenticationService.getInstance().logout()
                    .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        // The Disposable is not kept, so the logout cannot be cancelled from here.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                // setRoot replaces the whole back stack, so the user cannot
                                // navigate back past the login screen.
                                RouterService.getRouter().setRoot(RouterTransaction.with(new LoginController(true)));
                            } catch (Throwable t) {
                                // A failure while navigating is shown as the generic error and
                                // does not escape the observer.
                                String invErrMsg = I18nService.getInstance().getI18N("errMessage.UNEXPECTED_ERROR");
                                NotifyManager.getInstance().error(context, invErrMsg, Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            handle(context, e);
                        }
                    });
        } else {
            // Any throwable that is neither a user nor an unauthorized exception gets the generic
            // UNEXPECTED_ERROR text.
            errMsg = I18nService.getInstance().getI18N("errMessage.UNEXPECTED_ERROR");
        }

        // Firebase is initialized first because FirebaseCrashlytics.getInstance depends on a
        // default FirebaseApp.
        FirebaseApp.initializeApp(context);
        // Recording happens on every branch, including user-facing validation errors, before the
        // toast decision.
        FirebaseCrashlytics.getInstance().recordException(e);

        // The stack trace is printed only when a toast is shown.
        if (errMsg != null) {
            NotifyManager.getInstance().error(context, errMsg, Toast.LENGTH_LONG);
            e.printStackTrace();
        }

    }

    /**
     * Classifies an ANError by its error code. Codes 0 and -1 mean no usable HTTP status, 404
     * means not found, 400 and 500 parse the body as ExceptionDefinitionDto, and 401 means
     * unauthorized. Any other code wraps the body, or else the detail. This is the only branch
     * that throws rather than returns.
     */
    public static GiCoreException convertAnError(ANError anError) {
        GiCoreException exception = null;
        if (anError.getErrorCode() == 0 || anError.getErrorCode() == -1) {
            // Only the detail "connectionError" counts as a connection failure. Any other detail,
            // including null, is reported as an unparseable response.
            if (anError.getErrorDetail() != null && anError.getErrorDetail().equals("connectionError")) {
                exception = new GiServerConnectionException();
            } else {
                exception = new GiCoreException("Can not parse server respnse");
            }

        } else if (anError.getErrorCode() == 404) {
            exception = new GiServerResourceNotFoundExcetion();
        } else if (anError.getErrorCode() == 400 || anError.getErrorCode() == 500) {
            // A non-empty body is read as the server's JSON error definition. If parsing throws,
            // the GiJsonDeserializeException built below, carrying the raw body, becomes the
            // result.
            if (!StringUtils.isEmpty(anError.getErrorBody())) {

                ExceptionDefinitionDto dto = null;
                GiJsonDeserializeException deserializeException = null;
                //parse exception dto
                try {
                    ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

                    dto = objectMapper.readValue(anError.getErrorBody(), ExceptionDefinitionDto.class);
                } catch (IOException e) {
                    deserializeException = new GiJsonDeserializeException(anError.getErrorBody(), ExceptionDefinitionDto.class, e);
                }

                if (dto != null) {
                    // A 400 becomes a GiUserException with the server's message, code, data and
                    // the ANError, so handle can localize it as errMessage.<code>. A 500 keeps
                    // only the server's stack trace text.
                    if (anError.getErrorCode() == 400) {
                        GiUserException userException = new GiUserException(dto.getMessage(), dto.getCode(),anError);
                        userException.setData(dto.getData());
                        exception = userException;
                    } else {
                        exception = new GiServerException(dto.getStackTrace());
                    }
                } else {
                    exception = deserializeException;
                }
            } else {
                // no error body, use error detail
                if (!StringUtils.isEmpty(anError.getErrorDetail())) {
                    exception = new GiServerException(anError.getErrorDetail());
                } else {
                    exception = new GiServerException("Unknown Server Exception!");
                }

            }
        } else if (anError.getErrorCode() == 401) {
            exception = new GiUnauthorizedAccessException();
        } else {
            // pass error body or detail through
            if (!StringUtils.isEmpty(anError.getErrorBody())) {
                exception = new GiCoreException(anError.getErrorBody());
            } else if (!StringUtils.isEmpty(anError.getErrorDetail())) {
                exception = new GiCoreException(anError.getErrorDetail());
            } else {
                // An unrecognised code with neither body nor detail throws, so callers such as
                // handle receive this exception and no return value.
                throw new GiCoreException("Can not handle http exception with given parameters!");
            }

        }

        return exception;
    }
}
