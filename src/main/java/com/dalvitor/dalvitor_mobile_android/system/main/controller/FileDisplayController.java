/*
 * Shows a list of server files one at a time, with buttons to step through the files and, for
 * PDFs, through their pages. showFile is the single entry point for a file: it cancels any pending
 * load, closes the previous PDF and refreshes the labels. Then, by file type, it starts either a
 * byte download decoded to a Bitmap or a file download opened as a PdfRenderer. load runs either
 * fetch on io and hands the result back on the main thread, where showPdfPage renders a PDF's
 * first page. currentIndex and pdfPageIndex outlive the view, while onDestroyView drops the
 * renderer and any pending load.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.FileDisplayContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shows server files one at a time: images as they are, PDFs page by page, other files as a
 * download button.
 */
public class FileDisplayController extends BaseController {

    @BindView(R.id.lblFileName)
    public TextView lblFileName;
    @BindView(R.id.lblFileInfo)
    public TextView lblFileInfo;
    @BindView(R.id.imgFileContent)
    public ImageView imgFileContent;
    @BindView(R.id.btnDownloadFile)
    public Button btnDownloadFile;
    @BindView(R.id.lytPdfPageButtonContainer)
    public View lytPdfPageButtonContainer;
    @BindView(R.id.lblPdfPage)
    public TextView lblPdfPage;
    @BindView(R.id.lblFileIndex)
    public TextView lblFileIndex;

    /**
     * Holds at most the current file's load, since load adds to it only once per showFile, right
     * after a clear. Clearing it in showFile and onDestroyView keeps a late result for an earlier
     * file from being shown.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private List<FileDisplayContext> fileDisplayContextList;
    /**
     * Position in fileDisplayContextList. The previous and next handlers keep it within 0..size-1,
     * but the constructor's start index is used as given.
     */
    private int currentIndex;
    /**
     * Non-null only while a PDF is shown. It is set in load's onSuccess and closed through
     * closePdfRenderer before another file is shown or when the view is destroyed.
     */
    private PdfRenderer pdfRenderer;
    /**
     * Zero-based page in pdfRenderer, reset to 0 each time a PDF finishes loading.
     */
    private int pdfPageIndex;

    public FileDisplayController() {
    }

    public FileDisplayController(List<FileDisplayContext> fileDisplayContextList) {
        this(fileDisplayContextList, 0);
    }

    public FileDisplayController(List<FileDisplayContext> fileDisplayContextList, int startIndex) {
        this.fileDisplayContextList = fileDisplayContextList;
        this.currentIndex = startIndex;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_file_display, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        // Every new view starts from currentIndex, so after a view rebuild the same file is
        // fetched again.
        showFile();
    }

    private void showFile() {
        // Cancelling first stops a load still running for the previous file from setting
        // pdfRenderer or the image after the switch.
        compositeDisposable.clear();
        closePdfRenderer();
        final FileDisplayContext fileDisplayContext = fileDisplayContextList.get(currentIndex);
        // Shown one-based: index 0 of three files reads "1 / 3".
        lblFileIndex.setText((currentIndex + 1) + " / " + fileDisplayContextList.size());
        lblFileName.setText(fileDisplayContext.getFileName());
        // The info text is the description, then two spaces, then the date formatted in the app
        // locale. Either part may be absent; with neither, the label is empty.
        String info = fileDisplayContext.getDescription() != null ? fileDisplayContext.getDescription() : "";
        if (fileDisplayContext.getFileDate() != null)
            info += (info.isEmpty() ? "" : "  ") + new SimpleDateFormat("dd.MM.yyyy HH:mm", DalvitorApplication.LOCALE).format(fileDisplayContext.getFileDate());
        lblFileInfo.setText(info);
        // Cleared so the previous file's picture does not stay on screen while the new one loads,
        // or behind a download-only file.
        imgFileContent.setImageDrawable(null);
        // The page controls stay hidden until a PDF has actually loaded.
        lytPdfPageButtonContainer.setVisibility(View.GONE);
        btnDownloadFile.setVisibility(fileDisplayContext.getFileType() == FileDisplayContext.FileType.DOWNLOAD ? View.VISIBLE : View.GONE);

        // Files of type DOWNLOAD start no fetch here; for them only the download button is shown.
        if (fileDisplayContext.getFileType() == FileDisplayContext.FileType.IMAGE)
            load(Single.defer(new Callable<SingleSource<byte[]>>() {
                @Override
                public SingleSource<byte[]> call() throws Exception {
                    // getAsByteArray runs the request when called, so it is deferred onto io.
                    return HttpClientService.getInstance().getAsByteArray(fileDisplayContext.getUrl());
                }
            }).map(new Function<byte[], Object>() {
                @Override
                public Object apply(byte[] bytes) throws Exception {
                    // decodeByteArray returns null for bytes it cannot decode. In RxJava 2, map
                    // may not emit null, so that case ends the Single in onError.
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }));
        else if (fileDisplayContext.getFileType() == FileDisplayContext.FileType.PDF) {
            // PdfRenderer reads from a file descriptor, so the PDF is first saved as a file in the
            // app temp folder.
            final File directory = FileUtilityService.createDirectory(ApplicationService.APP_TEMP_FOLDER_NAME);
            load(HttpClientService.getInstance().downloadFile(fileDisplayContext.getUrl(), directory.getPath(), fileDisplayContext.getFileName())
                    .map(new Function<String, Object>() {
                        @Override
                        public Object apply(String result) throws Exception {
                            // The string the download emits is ignored. The file is reopened by
                            // directory and file name, so it must have been saved under exactly
                            // fileDisplayContext.getFileName().
                            return new PdfRenderer(ParcelFileDescriptor.open(new File(directory, fileDisplayContext.getFileName()), ParcelFileDescriptor.MODE_READ_ONLY));
                        }
                    }));
        }
    }

    /**
     * Runs the fetch on io and shows what it gives: a Bitmap, or a PdfRenderer from its first page.
     */
    private void load(Single<Object> single) {
        // startAnim runs on subscription and stopAnim runs once the Single succeeds, fails or is
        // disposed, so switching files mid-load also stops the animation.
        compositeDisposable.add(single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        startAnim();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        stopAnim();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object content) {
                        // The two result types are told apart here: a PdfRenderer starts page
                        // display at page 0, and anything else is treated as the decoded Bitmap.
                        if (content instanceof PdfRenderer) {
                            pdfRenderer = (PdfRenderer) content;
                            pdfPageIndex = 0;
                            lytPdfPageButtonContainer.setVisibility(View.VISIBLE);
                            showPdfPage();
                        } else
                            imgFileContent.setImageBitmap((Bitmap) content);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandlerService.handle(getApplicationContext(), e);
                    }
                }));
    }

    private void showPdfPage() {
        PdfRenderer.Page page = pdfRenderer.openPage(pdfPageIndex);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The bitmap is screen-wide and keeps the page's aspect ratio, using integer math. For
        // example, a 612 x 792 page on a 1080-pixel-wide screen gives 1080 * 792 / 612 = 1397
        // pixels high.
        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
        // Filled white first so that areas the page leaves unpainted show white instead of
        // transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so this page must be closed before the
        // next showPdfPage can open another.
        page.close();
        imgFileContent.setImageBitmap(bitmap);
        lblPdfPage.setText((pdfPageIndex + 1) + " / " + pdfRenderer.getPageCount());
    }

    /**
     * Does nothing when no renderer is open, so showFile and onDestroyView can call it
     * unconditionally.
     */
    private void closePdfRenderer() {
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
    }

    @OnClick(R.id.btnPreviousFile)
    public void onBtnPreviousFileClick() {
        // At the first file this does nothing; there is no wrap-around.
        if (currentIndex > 0) {
            currentIndex--;
            showFile();
        }
    }

    @OnClick(R.id.btnNextFile)
    public void onBtnNextFileClick() {
        // With three files, index 2 is the last, so a further click does nothing.
        if (currentIndex < fileDisplayContextList.size() - 1) {
            currentIndex++;
            showFile();
        }
    }

    @OnClick(R.id.btnPreviousPage)
    public void onBtnPreviousPageClick() {
        if (pdfPageIndex > 0) {
            pdfPageIndex--;
            showPdfPage();
        }
    }

    @OnClick(R.id.btnNextPage)
    public void onBtnNextPageClick() {
        // Stops at the last page: a 5-page PDF ends at index 4.
        if (pdfPageIndex < pdfRenderer.getPageCount() - 1) {
            pdfPageIndex++;
            showPdfPage();
        }
    }

    @OnClick(R.id.btnDownloadFile)
    public void onBtnDownloadFileClick() {
        // Uses the file at currentIndex at click time and passes the activity, not the application
        // context, to the HTTP service.
        FileDisplayContext fileDisplayContext = fileDisplayContextList.get(currentIndex);
        HttpClientService.getInstance().downloadFileToDownloadFolder(getActivity(), fileDisplayContext.getUrl(), fileDisplayContext.getFileName());
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        // Cancels the pending load before the views go away and closes the renderer, which holds
        // the downloaded file open. showFile rebuilds both when the next view is bound.
        compositeDisposable.clear();
        closePdfRenderer();
        super.onDestroyView(view);
    }
}
