/*
 * Wraps a JSON write failure, naming the object's class in the message and keeping the cause. obj
 * must not be null because getClass is called on it.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;

public class GiJsonSerializeException extends GiCoreException {
    public GiJsonSerializeException(Object obj,Throwable e) {
        super("Can not serialize object to json,object class is :" + obj.getClass().getName(), e);
    }
}
