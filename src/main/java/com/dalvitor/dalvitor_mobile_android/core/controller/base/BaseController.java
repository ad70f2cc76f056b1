/*
 * Fixes the creation order for each screen: the subclass inflates, ButterKnife fills its bound
 * fields and click handlers, then onViewBound runs with those fields set. The binding is released
 * in onDestroyView, so bound fields are cleared whenever Conductor drops the view. The splash and
 * animation calls do nothing when the controller has no Activity or one other than MainActivity.
 */
package com.dalvitor.dalvitor_mobile_android.core.controller.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.conductor.Controller;
import com.dalvitor.dalvitor_mobile_android.MainActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: inflates its layout, binds it through its X_ViewBinding class and reaches
 * the Activity's splash overlay and loading animation.
 */
public abstract class BaseController extends Controller {
    /**
     * One binding per created view; replaced in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    protected abstract View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container);

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedViewState) {
        View view = inflateView(inflater, container);
        unbinder = ButterKnife.bind(this, view);
        // Runs after binding, so subclasses may use their bound fields here.
        onViewBound(view);
        return view;
    }

    protected void onViewBound(@NonNull View view) {
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        super.onDestroyView(view);
        unbinder.unbind();
    }

    /**
     * Does nothing by default; MainActivity calls it for each BaseController in its backstack.
     */
    public void onConfigurationChange(@NonNull Configuration newConfig) {
    }

    public void showSplash() {
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).showSplash();
    }

    public void hideSplash() {
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).hideSplash();
    }

    public void startAnim() {
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).startAnim();
    }

    public void stopAnim() {
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).stopAnim();
    }
}
