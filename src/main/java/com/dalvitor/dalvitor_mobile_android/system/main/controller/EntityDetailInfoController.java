/*
 * Shows one entity's details without a map by giving the bound view, the entity context and the
 * entity to an EntityInfoManager. The manager is created in onViewBound, gets every configuration
 * change, and is reset and released in onDestroyView, so a new one is built each time the view is
 * bound. Both the entity context and the entity come from the two-argument constructor.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityInfoManager;

import java.util.Map;

/**
 * One entity's info screen without a map: header, fields and the toolbar EntityInfoManager builds.
 */
public class EntityDetailInfoController extends BaseController {

    private EntityContext entityContext;
    private Map<String, Object> entity;
    private EntityInfoManager entityInfoManager;

    public EntityDetailInfoController() {
        // Under RETAIN_DETACH, Conductor keeps this controller's view while it is detached instead
        // of destroying it, so onViewBound does not run again on every reattach.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    /**
     * The context and entity must be given here, because onViewBound passes them straight to the
     * manager.
     */
    public EntityDetailInfoController(EntityContext entityContext, Map<String, Object> entity) {
        this();
        this.entityContext = entityContext;
        this.entity = entity;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_detail_info, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        // The manager is built on the freshly inflated view, and showEntityInfo then fills it with
        // this entity at once.
        entityInfoManager = new EntityInfoManager(this, view, null);
        entityInfoManager.showEntityInfo(entityContext, entity);
    }

    @Override
    public void onConfigurationChange(@NonNull Configuration newConfig) {
        // This works only while the view is bound, because onDestroyView nulls the manager.
        entityInfoManager.onConfigurationChange(newConfig);
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // The manager is reset before it is dropped and before the base class tears the view down.
        entityInfoManager.resetEntityInfo();
        entityInfoManager = null;
        super.onDestroyView(view);
    }
}
