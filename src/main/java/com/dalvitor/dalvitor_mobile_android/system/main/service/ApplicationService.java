/*
 * Drives application startup in two stages and holds the resulting application context.
 * initializePrimaryServicesAndAppContext first reads the app code. It initializes the HTTP, i18n,
 * config and authentication services in that order and installs authentication as the HTTP
 * security provider. It then fetches the application descriptor and settings from the server and
 * clears the temp folder when the resource version changed. It emits whether the server's release
 * version differs from the built one. initialize then sets up i18n, workspaces and permissions,
 * opens the user's default workspace and loads the menu. Setting lookups read the map held in
 * applicationContext, so they need the first stage to have completed.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import android.content.Context;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.PermissionService;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.ApplicationContextDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.MenuItemDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.MenuResponseDto;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ApplicationContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.ApplicationDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.MenuItem;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ApplicationService implements RxInitializingService {
    /**
     * Folder path deleted through FileUtilityService when the resource version has changed or is
     * not known.
     */
    public static final String APP_TEMP_FOLDER_NAME = "/tmp";
    private static ApplicationService instance;
    /**
     * Set by initializeApplicationContext; null until that stage has succeeded.
     */
    private ApplicationContext applicationContext;

    /**
     * Read from the app_code string resource at the start of
     * initializePrimaryServicesAndAppContext.
     */
    private String applicationCode;

    /**
     * Keys into the server-supplied application setting map.
     */
    private final String applicationReleaseVersionSettingKey = "APP_ANDROID_RELEASE_VERSION";
    private final String applicationResourceVersionSettingKey = "APP_RESOURCE_VERSION";
    private final String applicationStoreIdSettingKey = "APP_PLAYSTORE_ID";
    public final String applicationZoomToExtentZoomLimitSettingKey = "APP_ZOOM_TO_EXTENT_ZOOM_LIMIT";


    public static ApplicationService getInstance() {
        if (instance == null) {
            instance = new ApplicationService();
        }

        return instance;
    }

    public ApplicationService() {
    }

    private Completable initializeApplicationContext () {
        // fromCallable defers reading applicationCode until subscription, so this chain sees the
        // value assigned earlier in the startup chain, even though the chain is built before that
        // assignment runs.
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return applicationCode;
            }
        }).flatMap(new Function<String, SingleSource<ApplicationContextDto>>() {
            @Override
            public SingleSource<ApplicationContextDto> apply(String applicationCode) throws Exception {
                String url = "/rest/application?applicationCode="+applicationCode ;
                return HttpClientService.getInstance().getAsObject(url, ApplicationContextDto.class);
            }
        }).map(new Function<ApplicationContextDto, ApplicationContext>() {
            @Override
            public ApplicationContext apply(ApplicationContextDto applicationContextDto) throws Exception {
                // The field is assigned here already, before doOnSuccess assigns it again.
                applicationContext = new ApplicationContext();

                ApplicationDescriptor applicationDescriptor =
                        new ApplicationDescriptor(applicationContextDto.getApplicationDescriptor());
                applicationContext.setApplicationDescriptor(applicationDescriptor);
                applicationContext.setApplicationSettingMap(applicationContextDto.getApplicationSettingMap());

                return applicationContext;
            }
        }).doOnSuccess(new Consumer<ApplicationContext>() {
            @Override
            public void accept(ApplicationContext applicationContext) throws Exception {
                setApplicationContext(applicationContext);
                checkAndUpdateApplicationResourceVersion();
            }
        }).toCompletable();
    }

    /**
     * The URL is built when this method is called, not on subscription, so applicationContext must
     * already be set by then; on success the new menu items replace the context's list.
     */
    public Completable initializeMenuItems() {
        return HttpClientService.getInstance().getAsObject("/rest/menu?applicationCode="
                + applicationContext.getApplicationDescriptor().getApplicationCode(), MenuResponseDto.class)
                .doOnSuccess(new Consumer<MenuResponseDto>() {
            @Override
            public void accept(MenuResponseDto menuResponseDto) throws Exception {
                List<MenuItem> menuItemList = new ArrayList<MenuItem>();
                for(MenuItemDto menuItemDto : menuResponseDto.getMenuItemList()) {
                    menuItemList.add(new MenuItem(menuItemDto));
                }
                applicationContext.setMenuItemList(menuItemList);
            }
        }).flatMapCompletable(new Function<MenuResponseDto, CompletableSource>() {
            @Override
            public CompletableSource apply(MenuResponseDto menuResponseDto) throws Exception {
                return Completable.complete();
            }
        });
    }

    /**
     * Compares the major and minor parts of the built app_release_version resource with the
     * server's release version setting; the build part is ignored. E.g. built "2.3.7" against
     * "2.3.9" gives false, and against "2.4.0" gives true. A missing setting, or either version
     * having fewer than three dot-separated parts, gives false. The parameter is an Android
     * Context, not the field of the same name.
     */
    private Boolean checkApplicationVersion (Context applicationContext) {
        Boolean isDifferentApplicationVersions = false;
        String applicationVersionValueOnSettings = getApplicationReleaseVersionSettingValue();
        if (applicationVersionValueOnSettings != null) {
            String appVersionInCode = applicationContext.getResources().getString(R.string.app_release_version);
            String[] appVersionArrInCode = appVersionInCode.split("\\.");
            String[] appVersionArrInSettings = applicationVersionValueOnSettings.split("\\.");

            if (appVersionArrInCode.length > 2 && appVersionArrInSettings.length > 2) {
                String codeVersionMajor = appVersionArrInCode[0];
                String codeVersionMinor = appVersionArrInCode[1];
                String codeVersionBuild = appVersionArrInCode[2];

                String settingsVersionMajor = appVersionArrInSettings[0];
                String settingsVersionMinor = appVersionArrInSettings[1];
                String settingsVersionBuild = appVersionArrInSettings[2];

                if (!codeVersionMajor.equals(settingsVersionMajor) || !codeVersionMinor.equals(settingsVersionMinor)) {
                    isDifferentApplicationVersions = true;
                }
            }
        }
        return isDifferentApplicationVersions;
    }

    /**
     * Deletes the temp folder unless the server's resource version equals the one stored in
     * config, then stores the server's value. E.g. with "5" stored and "6" from the server, the
     * folder is deleted and "6" is stored; the next start with "6" keeps the files. With no server
     * value, the folder is always deleted and the stored value is left alone.
     */
    private void checkAndUpdateApplicationResourceVersion () {
        boolean deleteTemporaryFiles = true;

        String applicationResourceVersionValueOnSettings = getApplicationResourceVersionSettingValue();

        if (applicationResourceVersionValueOnSettings != null) {
            String applicationResourceVersionOnConfig = ApplicationConfigService.getInstance().getApplicationResourceVersion();

            if (applicationResourceVersionOnConfig != null &&
                    applicationResourceVersionOnConfig.equals(applicationResourceVersionValueOnSettings)) {
                deleteTemporaryFiles = false;
            }

            ApplicationConfigService.getInstance().setApplicationResourceVersion(applicationResourceVersionValueOnSettings);
        }

        if (deleteTemporaryFiles) {
            FileUtilityService.deleteFile(APP_TEMP_FOLDER_NAME);
        }
    }

    public ApplicationContext getApplicationContext() {
        return  applicationContext;
    }

    private void setApplicationContext (ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getStringSettingValue(String key) {
        return getSettingValue(key, String.class);
    }

    public String getApplicationReleaseVersionSettingValue() {
        return getStringSettingValue(applicationReleaseVersionSettingKey);
    }

    public String getApplicationResourceVersionSettingValue() {
        return getStringSettingValue(applicationResourceVersionSettingKey);
    }

    public String getApplicationStoreIdSettingValue() {
        return getStringSettingValue(applicationStoreIdSettingKey);
    }

    /**
     * Returns null when the key is absent, whatever the class. A present value is converted only
     * for String, via toString, and any other class throws GiCoreException. Requires
     * applicationContext to be set.
     */
    private <T> T getSettingValue(String key, Class objectClass) {
        T value = null;
        Object settingValue = applicationContext.getApplicationSettingMap().get(key);

        if (settingValue != null) {
            if (objectClass.equals(String.class)) {
                value = (T)settingValue.toString();
            } else {
                throw new GiCoreException("Setting value type parsing not implemented for class :" + objectClass.getName());
            }
        }

        return value;
    }

    /**
     * Call this only after initializePrimaryServicesAndAppContext has completed, because
     * initializeMenuItems is invoked while this chain is built and reads applicationContext at
     * once.
     */
    @Override
    public Completable initialize(Context context) {
        // The empty action only gives observeOn a starting point: once it completes on an I/O
        // thread, each following step is subscribed there in turn.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
            }
        }).observeOn(Schedulers.io()).andThen(I18nService.getInstance().initialize(context))
                .andThen(WorkspaceService.getInstance().initialize(context))
                .andThen(PermissionService.getInstance().initialize(context))
                .toSingle(new Callable<String>() {
                              // Runs after permissions are initialized, so the default workspace
                              // code is read only once workspace initialization has completed.
                              @Override
                              public String call() throws Exception {
                                  return WorkspaceService.getInstance().getDefaultWorkspaceCodeForUser();
                              }
                          }
                ).flatMapCompletable(new Function<String, CompletableSource>() {
            @Override
            public CompletableSource apply(String workspaceCode) throws Exception {
                return WorkspaceService.getInstance().initializeWorkspaceContext(workspaceCode);
            }
        }).andThen(initializeMenuItems());
    }

    /**
     * Emits true when the server's release version differs from the built one in the major or
     * minor part; an error in any step ends the Single with that error.
     */
    public Single<Boolean> initializePrimaryServicesAndAppContext(final Context applicationContext) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Assigned on subscription, before initializeApplicationContext reads it.
                ApplicationService.this.applicationCode =
                        applicationContext.getString(R.string.app_code);
            }
        }).observeOn(Schedulers.io()).andThen(HttpClientService.getInstance().initialize(applicationContext))
                .andThen(I18nService.getInstance().initializeWithDefaults(applicationContext))
                .andThen(ApplicationConfigService.getInstance().initialize(applicationContext))
                .andThen(AuthenticationService.getInstance().initialize(applicationContext))
                .doOnComplete(new Action() {
            // Runs once authentication is initialized and before the application context request
            // is made.
            @Override
            public void run() throws Exception {
                HttpClientService.getInstance().setSecurityProvider(AuthenticationService.getInstance());
            }
        }).andThen(initializeApplicationContext())
            .toSingle(new Callable<Boolean>() {
                // Evaluated only after the application settings are loaded, since the check reads
                // the release version setting from them.
                @Override
                public Boolean call() throws Exception {
                    return checkApplicationVersion(applicationContext);
                }
            }).flatMap(new Function<Boolean, SingleSource<? extends Boolean>>() {
                @Override
                public SingleSource<? extends Boolean> apply(Boolean aBoolean) throws Exception {
                    // Passes the flag through unchanged.
                    return Single.just(aBoolean);
                }
            });
    }
}
