/*
 * User error for an entity whose geometry field has no value, passing a fixed message and error
 * code upward.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;

public class GiEntityHasNotGeometryFieldValueException extends GiUserException {
    public GiEntityHasNotGeometryFieldValueException() {
        super("Entity has no geometry field value", "ERR_ENTITY_HAS_NOT_GEOMETRY_VALUE_FIELD");
    }
}
