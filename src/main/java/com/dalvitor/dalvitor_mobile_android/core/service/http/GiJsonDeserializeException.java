/*
 * Wraps a JSON parse failure. The message holds the raw JSON text and the target class name, and
 * the parser error is kept as the cause.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;

public class GiJsonDeserializeException extends  GiCoreException {
    public GiJsonDeserializeException(String jsonData, Class dtoClass , Throwable e) {
        super("Can not deserialize json :\n" + jsonData + " to \n :" + dtoClass.getName(), e);
    }
}
