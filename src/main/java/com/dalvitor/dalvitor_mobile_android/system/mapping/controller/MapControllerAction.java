package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

/**
 * Something the map screen does once it has been built.
 */
public interface MapControllerAction {
}
