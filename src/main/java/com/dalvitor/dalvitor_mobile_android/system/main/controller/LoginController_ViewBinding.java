/*
 * Binds the login controller's user name and password fields and its login button, and sends
 * debounced clicks on the button to onBtnLoginClick. unbind nulls the three fields and detaches
 * the listener from the stored button view. It throws if called a second time for the same
 * binding.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class LoginController_ViewBinding implements Unbinder {
  private LoginController target;

  private View view7f0e0102;

  public LoginController_ViewBinding(final LoginController target, View source) {
    this.target = target;

    View view;
    target.edtUserName = Utils.findRequiredViewAsType(source, R.id.edtUserName, "field 'edtUserName'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onBtnLoginClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    view7f0e0102 = view;
    // DebouncingOnClickListener ignores further clicks until its pending re-enable has run, so a
    // quick double tap calls onBtnLoginClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnLoginClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtUserName = null;
    target.edtPassword = null;
    target.btnLogin = null;

    view7f0e0102.setOnClickListener(null);
    view7f0e0102 = null;
  }
}
