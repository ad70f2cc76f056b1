/*
 * Uploads the files the user picked, one at a time. Each file is read fully into memory from its
 * content URI and sent through EntityService, on the io scheduler. Every answer adds its
 * multimedia to one list and moves the progress bar and the "i / n" label forward on the main
 * thread. When all files are done, the list goes to the listener and the controller pops itself.
 * On an error, whatever was already uploaded is still handed over, and then it pops. The upload
 * starts in onViewBound and is disposed in onDestroy.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.ContentResolver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimedia;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaFileUploadContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaUploadResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okio.Okio;

/**
 * Uploads the picked files one by one, showing "i / n", hands the uploaded multimedia to the
 * listener and pops itself.
 */
public class EntityMultimediaUploadController extends BaseController {
    private EntityContext entityContext;
    private Map<String, Object> entity;
    private List<EntityMultimediaFileUploadContext> fileUploadContextList;
    private EntityMultimediaUploadListener entityMultimediaUploadListener;
    /**
     * One answer may carry several multimedia, so this list can hold more entries than there are
     * files.
     */
    private List<EntityMultimedia> uploadedEntityMultimediaList = new ArrayList<>();
    /**
     * This counts answers, not multimedia, and drives both the bar and the label.
     */
    private int uploadedFileCount = 0;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @BindView(R.id.lblEntityMultimediaUploadHeader)
    public TextView lblEntityMultimediaUploadHeader;

    @BindView(R.id.pbEntityMultimediaUpload)
    public ProgressBar pbEntityMultimediaUpload;

    @BindView(R.id.lblEntityMultimediaUploadProgress)
    public TextView lblEntityMultimediaUploadProgress;

    public EntityMultimediaUploadController() {
    }

    /**
     * The listener is held directly and is called at most once, from either onComplete or onError.
     */
    public EntityMultimediaUploadController(EntityContext entityContext, Map<String, Object> entity, List<EntityMultimediaFileUploadContext> fileUploadContextList, EntityMultimediaUploadListener entityMultimediaUploadListener) {
        this.entityContext = entityContext;
        this.entity = entity;
        this.fileUploadContextList = fileUploadContextList;
        this.entityMultimediaUploadListener = entityMultimediaUploadListener;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_multimedia_upload, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        lblEntityMultimediaUploadHeader.setText(I18nService.getInstance().getI18N("label.entityMultimediaUploadHeader"));
        // With the maximum set to the file count, 2 of 5 uploaded shows the bar at 2/5 and the
        // label "2 / 5".
        pbEntityMultimediaUpload.setMax(fileUploadContextList.size());
        // This shows "0 / n" before the first upload answers.
        showProgress();
        // The resolver is taken once here, and the io thread uses it inside the mapping function.
        final ContentResolver contentResolver = getApplicationContext().getContentResolver();
        compositeDisposable.add(Observable.fromIterable(fileUploadContextList)
                .concatMapSingle(new Function<EntityMultimediaFileUploadContext, SingleSource<EntityMultimediaUploadResponse>>() {
                    @Override
                    public SingleSource<EntityMultimediaUploadResponse> apply(EntityMultimediaFileUploadContext fileUploadContext) throws Exception {
                        // Every upload context gets the same entity context and entity before it
                        // is sent.
                        fileUploadContext.setEntityContext(entityContext);
                        fileUploadContext.setEntity(entity);
                        InputStream stream = contentResolver.openInputStream(fileUploadContext.getContentUri());
                        try {
                            // The whole file is held as a byte array until the upload context is
                            // released.
                            fileUploadContext.setContent(Okio.buffer(Okio.source(stream)).readByteArray());
                        } finally {
                            // The stream is closed even when reading fails, before the upload
                            // request is built.
                            stream.close();
                        }
                        return EntityService.getInstance().uploadMultimedia(fileUploadContext);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<EntityMultimediaUploadResponse>() {
                    @Override
                    public void onNext(EntityMultimediaUploadResponse entityMultimediaUploadResponse) {
                        uploadedEntityMultimediaList.addAll(entityMultimediaUploadResponse.getEntityMultimediaList());
                        uploadedFileCount++;
                        showProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Files uploaded before the failure are still handed back.
                        if (uploadedEntityMultimediaList.size() > 0)
                            entityMultimediaUploadListener.onEntityMultimediaUploaded(uploadedEntityMultimediaList);
                        ExceptionHandlerService.handle(getApplicationContext(), e);
                        getRouter().popController(EntityMultimediaUploadController.this);
                    }

                    @Override
                    public void onComplete() {
                        // An empty file list completes at once, so the listener gets an empty list
                        // and the controller pops without uploading anything.
                        entityMultimediaUploadListener.onEntityMultimediaUploaded(uploadedEntityMultimediaList);
                        getRouter().popController(EntityMultimediaUploadController.this);
                    }
                }));
    }

    private void showProgress() {
        pbEntityMultimediaUpload.setProgress(uploadedFileCount);
        lblEntityMultimediaUploadProgress.setText(uploadedFileCount + " / " + fileUploadContextList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }

    /**
     * The receiver gets the controller's own list of uploaded multimedia.
     */
    public interface EntityMultimediaUploadListener {
        void onEntityMultimediaUploaded(List<EntityMultimedia> entityMultimediaList);
    }
}
