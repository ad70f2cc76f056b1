/*
 * Binds the file display controller's seven view fields from the inflated layout and wires five
 * buttons to its click handlers through debounced listeners. The five buttons are download,
 * previous file, next file, previous page and next page, and each calls its matching handler. Of
 * these, only the download button is also set as a field on the target. Every clicked view is kept
 * here as well, because unbind must remove its listener after the target's fields are nulled.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class FileDisplayController_ViewBinding implements Unbinder {
  private FileDisplayController target;

  /**
   * One stored view per click handler. For the four buttons with no target field, these are the
   * only references the binding keeps.
   */
  private View view7f090062;

  private View view7f09005f;

  private View view7f090061;

  private View view7f090060;

  private View view7f09005e;

  public FileDisplayController_ViewBinding(final FileDisplayController target, View source) {
    this.target = target;

    View view;
    target.lblFileName = Utils.findRequiredViewAsType(source, R.id.lblFileName, "field 'lblFileName'", TextView.class);
    target.lblFileInfo = Utils.findRequiredViewAsType(source, R.id.lblFileInfo, "field 'lblFileInfo'", TextView.class);
    target.imgFileContent = Utils.findRequiredViewAsType(source, R.id.imgFileContent, "field 'imgFileContent'", ImageView.class);
    // The download button is looked up once and serves both as a typed field and as a click
    // source, so the error message names both uses.
    view = Utils.findRequiredView(source, R.id.btnDownloadFile, "field 'btnDownloadFile' and method 'onBtnDownloadFileClick'");
    target.btnDownloadFile = Utils.castView(view, R.id.btnDownloadFile, "field 'btnDownloadFile'", Button.class);
    view7f09005e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDownloadFileClick();
      }
    });
    // Kept as a plain View with no cast, since the controller only changes its visibility.
    target.lytPdfPageButtonContainer = Utils.findRequiredView(source, R.id.lytPdfPageButtonContainer, "field 'lytPdfPageButtonContainer'");
    target.lblPdfPage = Utils.findRequiredViewAsType(source, R.id.lblPdfPage, "field 'lblPdfPage'", TextView.class);
    target.lblFileIndex = Utils.findRequiredViewAsType(source, R.id.lblFileIndex, "field 'lblFileIndex'", TextView.class);
    // Buttons bound only for their clicks get no field on the target; the view stored here is
    // enough to detach them later.
    view = Utils.findRequiredView(source, R.id.btnPreviousFile, "method 'onBtnPreviousFileClick'");
    view7f090062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPreviousFileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextFile, "method 'onBtnNextFileClick'");
    view7f09005f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNextFileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPreviousPage, "method 'onBtnPreviousPageClick'");
    view7f090061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPreviousPageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextPage, "method 'onBtnNextPageClick'");
    view7f090060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNextPageClick();
      }
    });
  }

  @Override
  public void unbind() {
    FileDisplayController target = this.target;
    // A second unbind throws here, because target is nulled before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblFileName = null;
    target.lblFileInfo = null;
    target.imgFileContent = null;
    target.btnDownloadFile = null;
    target.lytPdfPageButtonContainer = null;
    target.lblPdfPage = null;
    target.lblFileIndex = null;

    // Each anonymous listener captures target, so removing the listeners stops the buttons from
    // holding the controller.
    view7f09005e.setOnClickListener(null);
    view7f09005e = null;
    view7f090062.setOnClickListener(null);
    view7f090062 = null;
    view7f09005f.setOnClickListener(null);
    view7f09005f = null;
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f090060.setOnClickListener(null);
    view7f090060 = null;
  }
}
