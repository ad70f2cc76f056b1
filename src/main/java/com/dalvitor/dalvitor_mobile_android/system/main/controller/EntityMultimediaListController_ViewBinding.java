/*
 * Connects an EntityMultimediaListController to its inflated layout: the constructor finds each
 * required view by id, assigns the typed views to the controller's fields, and attaches debounced
 * click listeners that forward to the controller's handler methods. Eight views receive click
 * handlers. Six of them also fill a controller field, while menu_background and lblDelete are
 * bound only for their clicks. The binding keeps its own reference to each clicked view, because
 * unbind uses those references to remove the listeners after it nulls the controller fields.
 * Construction must happen before the controller uses the fields, and unbind may run only once.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EntityMultimediaListController_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null value to reject a repeated call.
   */
  private EntityMultimediaListController target;

  /**
   * Each of the eight view fields below keeps one clicked view so that unbind can remove its
   * listener, including the two views that have no controller field.
   */
  private View view7f0901ab;

  private View view7f0901ad;

  private View view7f0901ac;

  private View view7f090151;

  private View view7f090144;

  private View view7f0902f3;

  private View view7f0901cd;

  private View view7f09016a;

  public EntityMultimediaListController_ViewBinding(EntityMultimediaListController target,
      View source) {
    this.target = target;

    View view;
    target.rcvEntityMultimediaList = Utils.findRequiredViewAsType(source, R.id.rcvEntityMultimediaList, "field 'rcvEntityMultimediaList'", RecyclerView.class);
    target.txtViewNoRecordFound = Utils.findRequiredViewAsType(source, R.id.txtViewNoRecordFound, "field 'txtViewNoRecordFound'", TextView.class);
    // A view that is both a field and a click target is fetched untyped first, so the same
    // reference can serve the listener and the cast below.
    view = Utils.findRequiredView(source, R.id.lytFabAddMultimedia, "field 'lytFabAddMultimedia' and method 'onLytFabAddMultimediaClick'");
    // castView throws if the view found for lytFabAddMultimedia is not a LinearLayout, naming the
    // field in the message.
    target.lytFabAddMultimedia = Utils.castView(view, R.id.lytFabAddMultimedia, "field 'lytFabAddMultimedia'", LinearLayout.class);
    view7f0901ab = view;
    // Debouncing drops a repeat click that arrives before the previous one has been handled, so a
    // double tap opens the add action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLytFabAddMultimediaClick();
      }
    });
    // fabAddMultimedia is only assigned, with no listener, so taps on the button itself rely on
    // the surrounding layout's handler.
    target.fabAddMultimedia = Utils.findRequiredViewAsType(source, R.id.fabAddMultimedia, "field 'fabAddMultimedia'", FloatingActionButton.class);
    view = Utils.findRequiredView(source, R.id.lytFabFileManager, "field 'lytFabFileManager' and method 'onLytFabFileManagerClick'");
    target.lytFabFileManager = Utils.castView(view, R.id.lytFabFileManager, "field 'lytFabFileManager'", LinearLayout.class);
    view7f0901ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLytFabFileManagerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytFabCamera, "field 'lytFabCamera' and method 'onLytFabCameraClick'");
    target.lytFabCamera = Utils.castView(view, R.id.lytFabCamera, "field 'lytFabCamera'", LinearLayout.class);
    view7f0901ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLytFabCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgEntityImage, "field 'imgEntityImage' and method 'onImgEntityImageClick'");
    target.imgEntityImage = Utils.castView(view, R.id.imgEntityImage, "field 'imgEntityImage'", ImageView.class);
    view7f090151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgEntityImageClick();
      }
    });
    target.lblEntityMultimediaListHeader = Utils.findRequiredViewAsType(source, R.id.lblEntityMultimediaListHeader, "field 'lblEntityMultimediaListHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgBtnOpenMenu, "field 'imgBtnOpenMenu' and method 'onImgBtnOpenOptionsMenuClick'");
    target.imgBtnOpenMenu = Utils.castView(view, R.id.imgBtnOpenMenu, "field 'imgBtnOpenMenu'", ImageView.class);
    view7f090144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgBtnOpenOptionsMenuClick();
      }
    });
    // The menu is kept as a plain View because the controller needs no narrower type for it.
    target.menu = Utils.findRequiredView(source, R.id.menu, "field 'menu'");
    target.lytEntityMultimediaListContainer = Utils.findRequiredViewAsType(source, R.id.lytEntityMultimediaListContainer, "field 'lytEntityMultimediaListContainer'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.txtViewActiveMenuItem, "field 'txtViewActiveMenuItem' and method 'onTxtViewActiveMenuItemClick'");
    target.txtViewActiveMenuItem = Utils.castView(view, R.id.txtViewActiveMenuItem, "field 'txtViewActiveMenuItem'", TextView.class);
    view7f0902f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTxtViewActiveMenuItemClick();
      }
    });
    target.menu_container = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'menu_container'", LinearLayout.class);
    // Only the click handler is bound for the menu background; the controller has no field for
    // this view, so unbind only detaches its listener.
    view = Utils.findRequiredView(source, R.id.menu_background, "method 'onMenuBackgroundClick'");
    view7f0901cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuBackgroundClick();
      }
    });
    // The delete option is also bound only for its click and is reachable afterwards through
    // view7f09016a alone.
    view = Utils.findRequiredView(source, R.id.lblDelete, "method 'onLblOptionDeleteClick'");
    view7f09016a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLblOptionDeleteClick();
      }
    });
  }

  @Override
  public void unbind() {
    EntityMultimediaListController target = this.target;
    // Throws if unbind already ran, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is released before the fields are cleared, and the local copy finishes
    // the work.
    this.target = null;

    // All thirteen controller fields assigned in the constructor are nulled, so the controller no
    // longer holds the views after release.
    target.rcvEntityMultimediaList = null;
    target.txtViewNoRecordFound = null;
    target.lytFabAddMultimedia = null;
    target.fabAddMultimedia = null;
    target.lytFabFileManager = null;
    target.lytFabCamera = null;
    target.imgEntityImage = null;
    target.lblEntityMultimediaListHeader = null;
    target.imgBtnOpenMenu = null;
    target.menu = null;
    target.lytEntityMultimediaListContainer = null;
    target.txtViewActiveMenuItem = null;
    target.menu_container = null;

    // Each listener captured the constructor's target, so removing all eight listeners is what
    // stops the views from keeping the controller alive.
    view7f0901ab.setOnClickListener(null);
    view7f0901ab = null;
    view7f0901ad.setOnClickListener(null);
    view7f0901ad = null;
    view7f0901ac.setOnClickListener(null);
    view7f0901ac = null;
    view7f090151.setOnClickListener(null);
    view7f090151 = null;
    view7f090144.setOnClickListener(null);
    view7f090144 = null;
    view7f0902f3.setOnClickListener(null);
    view7f0902f3 = null;
    view7f0901cd.setOnClickListener(null);
    view7f0901cd = null;
    view7f09016a.setOnClickListener(null);
    view7f09016a = null;
  }
}
