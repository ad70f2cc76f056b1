/*
 * Wires the quick-search controller's views to its fields once its layout is inflated. The
 * constructor looks up the search field, the result list and the close button, and Utils throws if
 * any of them is missing or of the wrong type. It sends debounced clicks on the close button to
 * onBtnQuickSearchCloseClick. unbind nulls those fields again and takes the listener off the
 * button.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class EntityQuickSearchController_ViewBinding implements Unbinder {
  private EntityQuickSearchController target;

  /**
   * Kept so unbind can still reach the close button to remove its click listener after the
   * target's fields are nulled.
   */
  private View view7f0e0101;

  public EntityQuickSearchController_ViewBinding(final EntityQuickSearchController target, View source) {
    this.target = target;

    View view;
    target.edtQuickSearch = Utils.findRequiredViewAsType(source, R.id.edtQuickSearch, "field 'edtQuickSearch'", EditText.class);
    target.rcvQuickSearchResult = Utils.findRequiredViewAsType(source, R.id.rcvQuickSearchResult, "field 'rcvQuickSearchResult'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnQuickSearchClose, "field 'btnQuickSearchClose' and method 'onBtnQuickSearchCloseClick'");
    target.btnQuickSearchClose = Utils.castView(view, R.id.btnQuickSearchClose, "field 'btnQuickSearchClose'", Button.class);
    view7f0e0101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnQuickSearchCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    EntityQuickSearchController target = this.target;
    // target doubles as the "already cleared" flag: it is nulled before anything else, so a second
    // unbind on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtQuickSearch = null;
    target.rcvQuickSearchResult = null;
    target.btnQuickSearchClose = null;

    view7f0e0101.setOnClickListener(null);
    view7f0e0101 = null;
  }
}
