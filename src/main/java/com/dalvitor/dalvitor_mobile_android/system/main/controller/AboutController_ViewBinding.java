/*
 * Binds the about page's views into AboutController's public fields and routes clicks on the six
 * image views to its single onIconsClick handler. The constructor looks up each view in the
 * inflated source by id and assigns it to the target. For each clickable image it stores the view
 * in a private field and installs a debouncing listener that passes the clicked view on, so
 * onIconsClick can tell the icons apart by id. unbind reverses all of this once and clears the
 * target, so a second call throws.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class AboutController_ViewBinding implements Unbinder {
  /**
   * The bound controller; set to null by unbind, which is how a repeated unbind is detected.
   */
  private AboutController target;

  /**
   * The view fields keep the six clickable images only so unbind can remove their listeners later;
   * the text views need no such field.
   */
  private View view7f09014e;

  private View view7f09014a;

  private View view7f09014c;

  private View view7f09014f;

  private View view7f09014d;

  private View view7f090150;

  public AboutController_ViewBinding(final AboutController target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the description string names the field
    // and handler for that error message.
    view = Utils.findRequiredView(source, R.id.imgCustomerLogo, "field 'imgCustomerLogo' and method 'onIconsClick'");
    target.imgCustomerLogo = Utils.castView(view, R.id.imgCustomerLogo, "field 'imgCustomerLogo'", ImageView.class);
    view7f09014e = view;
    // The debouncing listener suppresses rapid repeated taps, so one quick double tap does not
    // launch two browser or app intents.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passing the clicked view lets the one handler choose its branch from view.getId().
        target.onIconsClick(clicked);
      }
    });
    // The text views are only assigned, with lookup and type check done in one call, because none
    // of them has a bound click handler.
    target.txtViewAppName = Utils.findRequiredViewAsType(source, R.id.txtViewAppName, "field 'txtViewAppName'", TextView.class);
    target.txtViewCopyrightInfo = Utils.findRequiredViewAsType(source, R.id.txtViewCopyrightInfo, "field 'txtViewCopyrightInfo'", TextView.class);
    target.txtViewVersionInfo = Utils.findRequiredViewAsType(source, R.id.txtViewVersionInfo, "field 'txtViewVersionInfo'", TextView.class);
    target.txtViewInfoMail = Utils.findRequiredViewAsType(source, R.id.txtViewInfoMail, "field 'txtViewInfoMail'", TextView.class);
    target.txtViewCompanyInfo = Utils.findRequiredViewAsType(source, R.id.txtViewCompanyInfo, "field 'txtViewCompanyInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgCompanyLogo, "field 'imgCompanyLogo' and method 'onIconsClick'");
    target.imgCompanyLogo = Utils.castView(view, R.id.imgCompanyLogo, "field 'imgCompanyLogo'", ImageView.class);
    view7f09014a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIconsClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgCustomerFacebook, "field 'imgCustomerFacebook' and method 'onIconsClick'");
    target.imgCustomerFacebook = Utils.castView(view, R.id.imgCustomerFacebook, "field 'imgCustomerFacebook'", ImageView.class);
    view7f09014c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIconsClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgCustomerTwitter, "field 'imgCustomerTwitter' and method 'onIconsClick'");
    target.imgCustomerTwitter = Utils.castView(view, R.id.imgCustomerTwitter, "field 'imgCustomerTwitter'", ImageView.class);
    view7f09014f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIconsClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgCustomerInstagram, "field 'imgCustomerInstagram' and method 'onIconsClick'");
    target.imgCustomerInstagram = Utils.castView(view, R.id.imgCustomerInstagram, "field 'imgCustomerInstagram'", ImageView.class);
    view7f09014d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIconsClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgCustomerYoutube, "field 'imgCustomerYoutube' and method 'onIconsClick'");
    target.imgCustomerYoutube = Utils.castView(view, R.id.imgCustomerYoutube, "field 'imgCustomerYoutube'", ImageView.class);
    view7f090150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIconsClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AboutController target = this.target;
    // Clearing twice is treated as a lifecycle error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the controller's fields stops it from holding on to a view hierarchy that is being
    // torn down.
    target.imgCustomerLogo = null;
    target.txtViewAppName = null;
    target.txtViewCopyrightInfo = null;
    target.txtViewVersionInfo = null;
    target.txtViewInfoMail = null;
    target.txtViewCompanyInfo = null;
    target.imgCompanyLogo = null;
    target.imgCustomerFacebook = null;
    target.imgCustomerTwitter = null;
    target.imgCustomerInstagram = null;
    target.imgCustomerYoutube = null;

    // Each listener captures the target, so detaching them breaks the path from the views back to
    // the controller.
    view7f09014e.setOnClickListener(null);
    view7f09014e = null;
    view7f09014a.setOnClickListener(null);
    view7f09014a = null;
    view7f09014c.setOnClickListener(null);
    view7f09014c = null;
    view7f09014f.setOnClickListener(null);
    view7f09014f = null;
    view7f09014d.setOnClickListener(null);
    view7f09014d = null;
    view7f090150.setOnClickListener(null);
    view7f090150 = null;
  }
}
