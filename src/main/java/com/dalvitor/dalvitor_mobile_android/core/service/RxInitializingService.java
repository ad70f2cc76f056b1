/*
 * A service whose setup is returned as a Completable for a Context.
 */
package com.dalvitor.dalvitor_mobile_android.core.service;

import android.content.Context;

import io.reactivex.Completable;

public interface RxInitializingService {
    Completable initialize(Context context);
}
