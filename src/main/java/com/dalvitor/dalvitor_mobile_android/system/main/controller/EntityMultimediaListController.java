/*
 * Shows an entity's multimedia files in a paged list and lets a user who has the EDIT_MULTIMEDIA
 * operation add files from the camera or the document picker, and delete the ones they select. The
 * full list given to the constructor is kept in allEntityMultimediaList. entityMultimediaList
 * holds the leading part of it that the adapter shows, and loadMoreData copies the next screenful
 * across whenever the endless-scroll listener asks. Tapping an item opens a file viewer over
 * display contexts built lazily from the full list. Picked or photographed files are size-checked
 * and handed to an upload controller in a child router, whose callback appends the new items.
 * Deletion makes one server call per selected item and repeats until the selection is empty.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.NotifyManager;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.PermissionService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimedia;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaFileUploadContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.FileDisplayContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityMultimediaListAdapter;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityMultimediaListEndlessScrollListener;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.WrapContentLinearLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Both item lists, the selection held by the adapter and the cached display contexts are read and
 * changed only on the main thread. The io scheduler is used only for the delete request itself.
 */
public class EntityMultimediaListController extends BaseController {

    /**
     * Request code for launching the device's camera app to take a photo
     */
    private final int REQUEST_IMAGE_CAPTURE=1;
    /**
     * Request code for launching the android's file manager to get at least one file
     */
    private final int REQUEST_FILE_MANAGER=2;
    /**
     * Set when a picked file is over the size limit. It is read and cleared in onAttach, so the
     * warning toast appears the next time this controller's view is attached rather than at once.
     */
    private boolean showToastIfFileUploadLimitIsReached=false;
    /**
     * Supplies the entity alias for download URLs, the header text and icon, and the
     * EDIT_MULTIMEDIA permission check.
     */
    private EntityContext entityContext;
    /**
     * Not read here except to be passed on to the upload controller together with the files to
     * upload.
     */
    private Map<String, Object> entity;
    /**
     * Holds the item that the running delete round sent to the server, so the main-thread step
     * after the response knows which item to remove from the lists and the selection.
     */
    private EntityMultimedia currentEntityMultimedia;
    /**
     * The list passed to the constructor is stored as is, not copied, so the uploads added and
     * deletions removed here also change the caller's list.
     */
    private List<EntityMultimedia> allEntityMultimediaList;
    /**
     * Always the leading part of allEntityMultimediaList in the same order. Paging appends from
     * the full list, uploads append to both lists only when everything is already shown, and
     * deletes remove from both. Because of this, an index in this list points at the same item in
     * the full list.
     */
    private List<EntityMultimedia> entityMultimediaList;
    /**
     * Replaced with a new list on every camera or picker result before the upload controller is
     * opened, so it only ever holds the URIs of the latest pick.
     */
    private List<Uri> selectedFileUriList;
    /**
     * A lazy cache built from the full list by getFileDisplayContextList. It is set back to null
     * after every upload or delete, so the next viewer opening rebuilds it from the current items.
     */
    private List<FileDisplayContext> fileDisplayContextList;
    private EntityMultimediaListAdapter entityMultimediaListAdapter;
    private EntityMultimediaListEndlessScrollListener entityMultimediaListEndlessScrollListener;
    private boolean canLoadMore=true;
    /**
     * Holds the paging and delete subscriptions. onDestroyView clears it, which disposes them but
     * leaves the container usable for later adds.
     */
    private CompositeDisposable compositeDisposable=new CompositeDisposable();
    /**
     * Page size for loadMoreData. It stays at 6 until calculateItemCountToShowOnScreen runs in
     * onViewBound, and is recomputed on configuration changes.
     */
    private int itemCountToShowOnScreen=6;
    /**
     * Tracks whether the camera and file-manager sub-buttons are showing, so one FAB click can
     * toggle them.
     */
    private boolean isFabExpanded=false;

    @BindView(R.id.lytEntityMultimediaListContainer)
    public ConstraintLayout lytEntityMultimediaListContainer;
    @BindView(R.id.imgBtnOpenMenu)
    public ImageView imgBtnOpenMenu;
    @BindView(R.id.imgEntityImage)
    public ImageView imgEntityImage;
    @BindView(R.id.lblEntityMultimediaListHeader)
    public TextView lblEntityMultimediaListHeader;
    @BindView(R.id.txtViewNoRecordFound)
    public TextView txtViewNoRecordFound;
    @BindView(R.id.rcvEntityMultimediaList)
    public RecyclerView rcvEntityMultimediaList;
    @BindView(R.id.menu)
    public View menu;
    @BindView(R.id.txtViewActiveMenuItem)
    public TextView txtViewActiveMenuItem;
    @BindView(R.id.menu_container)
    public LinearLayout menu_container;
    @BindView(R.id.fabAddMultimedia)
    public FloatingActionButton fabAddMultimedia;
    @BindView(R.id.lytFabAddMultimedia)
    public LinearLayout lytFabAddMultimedia;
    @BindView(R.id.lytFabCamera)
    public LinearLayout lytFabCamera;
    @BindView(R.id.lytFabFileManager)
    public LinearLayout lytFabFileManager;

    /**
     * RETAIN_DETACH keeps the view while another controller, such as the file viewer or the
     * camera, is pushed on top. This means the loaded page, the adapter and the scroll position
     * survive the return, and onViewBound is not run again for that.
     */
    public EntityMultimediaListController() {
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    /**
     * Starts with an empty shown list. The first page is filled by the loadMoreData call at the
     * end of onViewBound.
     */
    public EntityMultimediaListController(EntityContext entityContext,List<EntityMultimedia>entityMultimediaList, Map<String, Object> entity) {
        this();
        this.entityContext = entityContext;
        this.entity = entity;
        this.allEntityMultimediaList=entityMultimediaList;
        this.canLoadMore=entityMultimediaList.size()<this.allEntityMultimediaList.size();
        this.entityMultimediaList=new ArrayList<>();
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_multimedia_list, container, false);
    }

    /**
     * The URL of each entry is built from the entity alias, the item id and a literal false. For
     * example, alias "customer" and id 42 give "/rest/entitymm/download/customer/42/false". An
     * item counts as a PDF only when its extension equals "pdf" exactly, so "PDF" falls through to
     * DOWNLOAD.
     */
    private List<FileDisplayContext> getFileDisplayContextList() {
        if(fileDisplayContextList==null){
            fileDisplayContextList=new ArrayList<>();
            FileDisplayContext fileDisplayContext=null;
            // The contexts are built from the full list, not the shown one, so the viewer can page
            // through items that have not been scrolled into the list yet.
            for (EntityMultimedia entityMultimedia : allEntityMultimediaList) {
                fileDisplayContext=new FileDisplayContext();
                fileDisplayContext.setDescription(entityMultimedia.getDescription());
                fileDisplayContext.setFileName(entityMultimedia.getOriginalFileName());
                fileDisplayContext.setFileDate(entityMultimedia.getDate());
                fileDisplayContext.setUrl("/rest/entitymm/download/" + entityContext.getEntityDescriptor().getEntityAlias() + "/" + entityMultimedia.getId() + "/" + false);
                if (entityMultimedia.isImage())
                    fileDisplayContext.setFileType(FileDisplayContext.FileType.IMAGE);
                else if (entityMultimedia.getExtension().equals("pdf"))
                    fileDisplayContext.setFileType(FileDisplayContext.FileType.PDF);
                else
                    fileDisplayContext.setFileType(FileDisplayContext.FileType.DOWNLOAD);
                fileDisplayContextList.add(fileDisplayContext);
            }
        }
        return fileDisplayContextList;
    }
    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        initializeHeader();
        txtViewNoRecordFound.setText(I18nService.getInstance().getI18N("warning.noResultFound"));
        // With no items at all, the no-result text is shown. In that case the options menu button
        // also stays hidden below, because there is nothing to delete.
        if(allEntityMultimediaList.size()==0)
            txtViewNoRecordFound.setVisibility(View.VISIBLE);
        if(entityContext.isOperationGranted("EDIT_MULTIMEDIA")){
            if(allEntityMultimediaList.size()>0)
                imgBtnOpenMenu.setVisibility(View.VISIBLE);
            lytFabAddMultimedia.setVisibility(View.VISIBLE);
            // On KITKAT only, the popup menu container gets a framed platform drawable as its
            // background.
            if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT){
                final Drawable drawable = getResources()
                        .getDrawable(android.R.drawable.dialog_holo_light_frame);
                menu_container.setBackground(drawable);
            }
        }else{
            imgBtnOpenMenu.setVisibility(View.INVISIBLE);
            lytFabAddMultimedia.setVisibility(View.INVISIBLE);
        }
        // Starts with the sub-buttons hidden and isFabExpanded false, so the first FAB click opens
        // them.
        closeSubMenusFab();
         // The page size must be known before the first loadMoreData call below, or the first page
         // would use the default of 6.
         calculateItemCountToShowOnScreen();
        LinearLayoutManager layoutManager=new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager used is the project's WrapContentLinearLayoutManager, with vertical
        // orientation and a divider between rows.
        rcvEntityMultimediaList.setHasFixedSize(true);
        rcvEntityMultimediaList.setLayoutManager(layoutManager);
        rcvEntityMultimediaList.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        EntityMultimediaListAdapter.EntityMultimediaListListener listener=new EntityMultimediaListAdapter.EntityMultimediaListListener() {
            @Override
            public void onMultimediaSelected(EntityMultimedia entityMultimedia) {
                // The index found in the shown list is passed as the start position into the
                // display list built from the full list. This works because the shown list is the
                // full list's leading part. indexOf returns -1 if the item is not in the shown
                // list.
                int selectedIndex=entityMultimediaList.indexOf(entityMultimedia);
                FileDisplayController fileDisplayController=new FileDisplayController(getFileDisplayContextList(),selectedIndex);
                getRouter().pushController(RouterTransaction.with(fileDisplayController)
                        .popChangeHandler(new HorizontalChangeHandler())
                        .pushChangeHandler(new HorizontalChangeHandler()));
            }

            @Override
            public void onMultimediaItemClicked(boolean selectStarted) {
                if(txtViewActiveMenuItem.getVisibility()==View.INVISIBLE&&!selectStarted){
                    txtViewActiveMenuItem.setText("S\u0130L");
                    txtViewActiveMenuItem.setVisibility(View.VISIBLE);
                }else if(selectStarted){
                    txtViewActiveMenuItem.setVisibility(View.INVISIBLE);
                }
            }
        };
        entityMultimediaListEndlessScrollListener =new EntityMultimediaListEndlessScrollListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        };
        // The adapter is given the shown list itself, so changes made to that list here only reach
        // the screen after one of the notify calls that follow them.
        entityMultimediaListAdapter=new EntityMultimediaListAdapter(getApplicationContext(),entityContext,entityMultimediaList,listener);
        rcvEntityMultimediaList.setAdapter(entityMultimediaListAdapter);
        // Loads the first page. Later pages are loaded by the scroll listener, which loadMoreData
        // attaches once it finishes.
        loadMoreData();
        // Ends the loading animation that the surrounding base controller may have started.
        stopAnim();
    }

    private void initializeHeader(){
        // In select mode, the header switches to the edit text and the entity image becomes a
        // delete icon. Clicking that image runs closeSelectMode. On the first call from
        // onViewBound the adapter is still null, so the normal header is used.
        if(entityMultimediaListAdapter!=null&&entityMultimediaListAdapter.getIsSelectActive()){
            lblEntityMultimediaListHeader.setText(I18nService.getInstance().getI18N("label.editMultimediaHeader"));
            imgEntityImage.setImageResource(R.drawable.flaticon_delete30);
        }else {
            imgEntityImage.setAdjustViewBounds(true);
            final String entityTypeDisplayValue=entityContext.getEntityDescriptor().getI18nValue();
            lblEntityMultimediaListHeader.setText(I18nService.getInstance().getI18N("label.entityMultimediaListHeader",new String[]{entityTypeDisplayValue}));
            final String iconClassName=entityContext.getEntityDescriptor().getIconClassName();
            if(iconClassName==null||iconClassName.trim().equals(""))
                return;
            // The icon name is turned into a drawable resource name by replacing '-' with '_'. For
            // example, "fa-user" is looked up as drawable "fa_user". getIdentifier returns 0 when
            // no drawable of that name exists, and then the image is left as it is.
            final int resourceId= getApplicationContext().getResources().getIdentifier(iconClassName.replace("-", "_"), "drawable", getApplicationContext().getPackageName());
            if(resourceId!=0)
                imgEntityImage.setImageResource(resourceId);
        }
    }

    /**
     * Counts how many rows fit in the display height, plus one, so that a page always fills the
     * screen and can be scrolled, which lets the endless-scroll listener fire again.
     */
    private void calculateItemCountToShowOnScreen() {
        final DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        final int itemHeight = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.entity_multimedia_item_height);
        // heightPixels/itemHeight is integer division, so Math.round does not change it. For
        // example, 1920 pixels with 200-pixel rows gives 9, and the page size becomes 10.
        itemCountToShowOnScreen= Math.round((displayMetrics.heightPixels/itemHeight))+1;//ihtiyaç durumunda ekranda bulunabilecek en fazla öde sayısı hesaplanıyor
    }

    /**
     * Appends at most one page from the full list to the shown list and then notifies the adapter
     * about just that range. When everything is already shown, the count is 0 and nothing is
     * notified, but the scroll listener is still reattached.
     */
    private void loadMoreData() {
        compositeDisposable.add(Single.fromCallable(new Callable<AdapterNotifyParamHolder>() {
            @Override
            public AdapterNotifyParamHolder call() throws Exception {
                // Runs on the main thread, in the same message as the adapter notification, and not
                // inside a layout or scroll pass. The scroll listener is detached while the page is
                // appended so onLoadMore cannot start a second load partway through. doFinally
                // reattaches it after both success and error.
                rcvEntityMultimediaList.removeOnScrollListener(entityMultimediaListEndlessScrollListener);
                AdapterNotifyParamHolder adapterNotifyParamHolder=new AdapterNotifyParamHolder();
                // Takes the smaller of the remaining count and the page size. For example, with 25
                // items in total, 20 shown and a page size of 10, 5 items are added, starting at
                // index 20.
                adapterNotifyParamHolder.setItemCount(allEntityMultimediaList.size()-entityMultimediaList.size()>itemCountToShowOnScreen ? itemCountToShowOnScreen : allEntityMultimediaList.size()-entityMultimediaList.size());
                if(adapterNotifyParamHolder.getItemCount()>0){
                    final int startIx=entityMultimediaList.size();
                    final int endIx=startIx+adapterNotifyParamHolder.getItemCount();
                    for (int i = startIx; i < endIx; i++) {
                        entityMultimediaList.add(allEntityMultimediaList.get(i));
                    }
                    adapterNotifyParamHolder.setStartIx(startIx);
                }
                return adapterNotifyParamHolder;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                rcvEntityMultimediaList.addOnScrollListener(entityMultimediaListEndlessScrollListener);
            }
        }).subscribeWith(new DisposableSingleObserver<AdapterNotifyParamHolder>() {
            @Override
            public void onSuccess(AdapterNotifyParamHolder adapterNotifyParamHolder) {
                // Notifying only the inserted range keeps the rows already bound as they are. The
                // range starts at the old size of the shown list.
                if(adapterNotifyParamHolder.getItemCount()>0)
                    entityMultimediaListAdapter.notifyItemRangeInserted(adapterNotifyParamHolder.getStartIx(), adapterNotifyParamHolder.getItemCount());
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandlerService.handle(getApplicationContext(), e);
            }
        }));
    }

    @OnClick(R.id.imgEntityImage)
    public void onImgEntityImageClick(){
        closeSelectMode();
    }

    /**
     * Opens the options menu overlay. Its delete entry is handled by onLblOptionDeleteClick, and a
     * click on its background closes it.
     */
    @OnClick(R.id.imgBtnOpenMenu)
    public void onImgBtnOpenOptionsMenuClick(){
        menu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.menu_background)
    public void onMenuBackgroundClick(){
        menu.setVisibility(View.INVISIBLE);
        entityMultimediaListAdapter.setIsSelectActive(false);
    }

    @OnClick(R.id.lblDelete)
    public void onLblOptionDeleteClick(){
        menu.setVisibility(View.INVISIBLE);//menu gizleniyor
        entityMultimediaListAdapter.setIsSelectActive(true);
        imgBtnOpenMenu.setVisibility(View.INVISIBLE);
        entityMultimediaListAdapter.notifyDataSetChanged();
        initializeHeader();
    }

    @OnClick(R.id.txtViewActiveMenuItem)
    public void onTxtViewActiveMenuItemClick(){
        deleteMultimedia();
    }

    /**
     * Does nothing when select mode is not active. That is why handleBack can check the flag
     * itself and return true only when there was a mode to leave.
     */
    public void closeSelectMode(){
        if(entityMultimediaListAdapter.getIsSelectActive()){
            entityMultimediaListAdapter.setIsSelectActive(false);
            txtViewActiveMenuItem.setVisibility(View.INVISIBLE);
            imgBtnOpenMenu.setVisibility(View.VISIBLE);
            entityMultimediaListAdapter.notifyDataSetChanged();
            initializeHeader();
        }
    }

    @OnClick(R.id.lytFabAddMultimedia)
    public void onLytFabAddMultimediaClick(){
        if(isFabExpanded)
            closeSubMenusFab();
        else
            openSubMenusFab();
    }

    @OnClick(R.id.lytFabFileManager)
    public void onLytFabFileManagerClick(){
        closeSubMenusFab();
        openFileManager();
    }

    /**
     * Opens the system document picker for any MIME type, with multiple choice allowed. The chosen
     * URIs come back in onActivityResult under REQUEST_FILE_MANAGER.
     */
    private void openFileManager(){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent,REQUEST_FILE_MANAGER);
    }

    @OnClick(R.id.lytFabCamera)
    public void onLytFabCameraClick(){
        closeSubMenusFab();
        openCamera();
    }

    /**
     * The camera permission is checked first and the storage permission second. When one is
     * missing it is requested, and on grant the listener runs the camera click again. So with both
     * missing, the user is asked twice, one permission at a time, before the camera controller
     * opens.
     */
    private void openCamera(){
        if(checkPermission(Manifest.permission.CAMERA)){
            if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                CameraController.CameraImageListener cameraImageListener=new CameraController.CameraImageListener() {
                    @Override
                    public void cameraPictureApproved(Uri pictureUri) {
                        // A camera result replaces any earlier selection with the single picture.
                        // The upload step then passes true so the picture is rotated and rewritten
                        // before upload.
                        selectedFileUriList=new ArrayList<>();
                        selectedFileUriList.add(pictureUri);
                        openUploadControllerToConfirmFilesForUploading(true);
                    }
                };
                CameraController cameraController=new CameraController(cameraImageListener);
                getRouter().pushController(RouterTransaction.with(cameraController)
                        .pushChangeHandler(new HorizontalChangeHandler())
                        .popChangeHandler(new HorizontalChangeHandler()));
            }else{
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }else{
            requestPermission(Manifest.permission.CAMERA);
        }
    }

    /**
     * String.matches must match the whole extension, and the match is case-sensitive. Only "jpg",
     * "png" and "tiff" count, so "jpeg" or "JPG" are not treated as images.
     */
    private boolean isImage(EntityMultimediaFileUploadContext fileUploadContext){
        final String extension=fileUploadContext.getExtension();
        return extension!=null&&extension.matches("jpg|png|tiff");
    }

    private void closeSubMenusFab() {
        lytFabCamera.setVisibility(View.INVISIBLE);
        lytFabFileManager.setVisibility(View.INVISIBLE);
        fabAddMultimedia.setImageResource(R.drawable.addpoint);
        isFabExpanded = false;
    }

    private void openSubMenusFab() {
        lytFabCamera.setVisibility(View.VISIBLE);
        lytFabFileManager.setVisibility(View.VISIBLE);
        // While the sub-buttons are open, the main FAB shows the delete drawable instead of the
        // add drawable. closeSubMenusFab puts the add drawable back.
        fabAddMultimedia.setImageResource(R.drawable.flaticon_delete30);
        isFabExpanded = true;
    }

    /**
     * Deletes the first selected item on the server, and on success removes it locally and calls
     * itself again for the next one. The loop ends when the selection is empty or a round fails.
     * If a round fails, the items already deleted stay removed and select mode stays on.
     */
    private void deleteMultimedia() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the thread that subscribes, which is the main thread for both the label
                // click and the recursive call from onComplete. Each round therefore starts its
                // own animation and ends it with stopAnim.
                startAnim();
            }
        }).observeOn(Schedulers.io())
                .andThen(Single.fromCallable(new Callable<EntityMultimedia>() {
                    @Override
                    public EntityMultimedia call() throws Exception {
                        // Runs on the io thread. If the selection is empty, get(0) throws and the
                        // chain goes to onError, which stops the animation and reports the
                        // exception.
                        return entityMultimediaListAdapter.getSelectedMultimediaList().get(0);
                    }
                })).flatMap(new Function<EntityMultimedia, SingleSource<String>>() {
            @Override
            public SingleSource<String> apply(EntityMultimedia selectedEntityMultimedia) throws Exception {
                currentEntityMultimedia = selectedEntityMultimedia;
                return EntityService.getInstance().deleteMultimedia(selectedEntityMultimedia.getId().toString());
            }
        }).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(new Function<String, CompletableSource>() {
            @Override
            public CompletableSource apply(String s) throws Exception {
                // Only a response containing "ok" counts as success. On success the item is
                // removed, on the main thread, from the loaded list, the full list and the
                // selection. Any other response ends the whole chain through onError, and the
                // remaining selected items are kept.
                if (s.contains("ok") && currentEntityMultimedia != null) {
                    entityMultimediaList.remove(currentEntityMultimedia);
                    allEntityMultimediaList.remove(currentEntityMultimedia);
                    entityMultimediaListAdapter.getSelectedMultimediaList().remove(currentEntityMultimedia);
                    return Completable.complete();
                } else
                    return Completable.error(new GiUserException("An error occured on deleting Multimedia"));
            }
        }).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each round's subscription is added to the composite, so onDestroyView can stop a
                // delete loop that is still running.
                compositeDisposable.add(d);
            }
            @Override
            public void onComplete() {
                //eğer delete işlemleri bittiğinde liste boş değilse delete işlemine devam edilir
                fileDisplayContextList=null;
                entityMultimediaListAdapter.notifyDataSetChanged();
                stopAnim();
                //eğer delete işlemlerinin bittiğinde adapterin selected listesi boş ise select modu kapanır
                if(entityMultimediaListAdapter.getSelectedMultimediaList()!= null && entityMultimediaListAdapter.getSelectedMultimediaList().size()>0) {
                    deleteMultimedia();
                }else{
                    entityMultimediaListAdapter.setIsSelectActive(false);
                    txtViewActiveMenuItem.setVisibility(View.INVISIBLE);
                    imgBtnOpenMenu.setVisibility(View.VISIBLE);
                    if(allEntityMultimediaList.size()==0){
                        txtViewNoRecordFound.setVisibility(View.VISIBLE);
                        imgBtnOpenMenu.setVisibility(View.INVISIBLE);
                    }
                    initializeHeader();
                }
            }
            @Override
            public void onError(Throwable e) {
                // Also clears the display cache and redraws the list, because earlier rounds may
                // have removed items before this one failed.
                fileDisplayContextList=null;
                stopAnim();
                entityMultimediaListAdapter.notifyDataSetChanged();
                ExceptionHandlerService.handle(getApplicationContext(), e);
            }
        });
    }

    /**
     * Builds one upload context per selected URI, keeps only those under the size limit, and shows
     * the upload controller in the child container. If no file passes, no controller is opened. If
     * the child router already has a root, the new list is not shown.
     */
    private void openUploadControllerToConfirmFilesForUploading(boolean createCopyImageFile) {
        List<EntityMultimediaFileUploadContext> fileUploadContextList=new ArrayList<>();
        EntityMultimediaFileUploadContext fileUploadContext=null;
        for (Uri fileUri : selectedFileUriList) {
            fileUploadContext=null;
            if(createCopyImageFile){
                // camera images are rotated according to their orientation and written back before uploading
                Uri fileCopyUri=createCameraImageFileCopy(fileUri);
                if(fileCopyUri!=null)
                    fileUploadContext=createEntityMultimediaFileUploadContext(fileCopyUri);
            }else
                fileUploadContext=createEntityMultimediaFileUploadContext(fileUri);
            // The size is divided by 102400, so the limit resource counts in units of 100 KiB,
            // with the result rounded up. For example, with a limit of 50, 5,000,000 bytes gives
            // 48.83, rounded up to 49, and is accepted. 5,120,000 bytes gives exactly 50 and is
            // rejected.
            double fileSize=(double)getFileSize(fileUri)/102400.0;
            if(Math.ceil(fileSize)<getApplicationContext().getResources().getInteger(R.integer.multimedia_upload_limit)) {
                // A camera file whose bitmap could not be read has no context here and is skipped
                // silently, even when it is within the limit.
                if(fileUploadContext!=null)
                    fileUploadContextList.add(fileUploadContext);
            }else
                showToastIfFileUploadLimitIsReached=true;
        }
        EntityMultimediaUploadController.EntityMultimediaUploadListener listener=new EntityMultimediaUploadController.EntityMultimediaUploadListener() {
            @Override
            public void onEntityMultimediaUploaded(List<EntityMultimedia> entityMultimediaList) {
                final int existentEntityMultimediaListSize=allEntityMultimediaList.size();
                for (EntityMultimedia entityMultimedia : entityMultimediaList) {
                    //yüklenen tüm belgeler list listesine eklenmeli
                    allEntityMultimediaList.add(entityMultimedia);
                }
                fileDisplayContextList=null;
                // The adapter's item count is compared with the size of the full list before the
                // additions, which tells whether the list had been scrolled to its end.
                if (rcvEntityMultimediaList.getLayoutManager().getItemCount() == existentEntityMultimediaListSize) {
                    for (EntityMultimedia entityMultimedia : entityMultimediaList) {
                        EntityMultimediaListController.this.entityMultimediaList.add(entityMultimedia);
                    }
                    entityMultimediaListAdapter.notifyDataSetChanged();
                }
                // At least one item now exists, so the empty text is hidden and the options menu
                // becomes available.
                txtViewNoRecordFound.setVisibility(View.GONE);
                imgBtnOpenMenu.setVisibility(View.VISIBLE);
            }
        };
        EntityMultimediaUploadController entityMultimediaUploadController=null;
        // Looking up the child router sets the container's elevation, so the upload controller is
        // drawn above the list and the FAB.
        Router router=getChildControllerContainer();
        if(fileUploadContextList.size()>0){
            entityMultimediaUploadController=new EntityMultimediaUploadController(entityContext,entity,fileUploadContextList,listener);
            if(!router.hasRootController()){
                router.setRoot(RouterTransaction.with(entityMultimediaUploadController));
            }
        }
    }

    private long getFileSize(Uri fileUri){
        long fileSizeInBytes=0;
        try (InputStream stream = getApplicationContext().getContentResolver().openInputStream(fileUri)) {
            // The size is counted by reading the stream to its end: available() gives only what a
            // provider's stream has at hand. If opening or reading throws IOException, the size
            // counted so far is returned.
            byte[] buffer=new byte[8192];
            for (int count; (count=stream.read(buffer))!=-1; )
                fileSizeInBytes+=count;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return fileSizeInBytes;
    }

    private EntityMultimediaFileUploadContext createEntityMultimediaFileUploadContext(Uri fileUri){
        EntityMultimediaFileUploadContext uploadContext=new EntityMultimediaFileUploadContext();
        uploadContext.setContentUri(fileUri);
        uploadContext.setExtension(FileUtilityService.getFileExtension(getApplicationContext(),fileUri));
        // A document from a provider keeps the name it has there; a camera picture is named by time.
        final String displayName=FileUtilityService.getDisplayName(getApplicationContext(),fileUri);
        // The name falls back to a timestamped name only when the resolver gives no display name.
        uploadContext.setOriginalFileName(displayName!=null ? displayName : createFileName());
        uploadContext.setIsImage(isImage(uploadContext));
        return uploadContext;
    }

    /**
     * The name is the prefix string resource, then the current local time in the yyyyMMdd_HHmmss
     * format, then the extension string resource.
     */
    private String createFileName(){
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", DalvitorApplication.LOCALE).format(new Date());
        return getResources().getString(R.string.camera_file_name_prefix) + timeStamp + getResources().getString(R.string.camera_file_name_extension);
    }

    /**
     * Decodes the picture, rotates it to upright when the EXIF orientation says so, and writes the
     * result back over the same path. The original file is therefore replaced, not kept. Returns
     * null when the bitmap cannot be read, and nothing is written then.
     */
    private Uri createCameraImageFileCopy(Uri cameraImageFile){
        String uriPath=cameraImageFile.getPath();
        Bitmap rotatedImage=checkCameraImageOrientationAndRotate(cameraImageFile,uriPath);
        File copyOfCameraFile=null;
        if(rotatedImage!=null) {
            byte[] imageAsByteArray=FileUtilityService.getBytesFromBitmap(rotatedImage);
            copyOfCameraFile=new File(uriPath);
            FileUtilityService.writeToFile(copyOfCameraFile,imageAsByteArray);
        }
        return copyOfCameraFile!=null ? Uri.fromFile(copyOfCameraFile) : null;
    }

    private Bitmap checkCameraImageOrientationAndRotate(Uri cameraImageFileUri,String uriPath) {
        Bitmap rotatedImage = null;
        ExifInterface exif = null;
        try {
            // The EXIF data is read from the URI's path, so this depends on the picture URI
            // pointing at a real file.
            exif = new ExifInterface(uriPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Orientations other than 90, 180 and 270, including ORIENTATION_UNDEFINED when the tag is
        // missing or the EXIF data can't be read, leave the bitmap as decoded.
        int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;
        try {
            // The bitmap is decoded through the activity's content resolver. An IOException leaves
            // the bitmap null, and the caller then skips the file.
            rotatedImage= MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cameraImageFileUri);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        //eğer varsa dosyayı aç ve döndür
        if (rotatedImage != null) switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedImage=rotateImage(rotatedImage, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedImage=rotateImage(rotatedImage, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedImage=rotateImage(rotatedImage, 270);
                break;
        }
        return rotatedImage;
    }

    /**
     * Rotates the bitmap around its origin with filtering. Bitmap.createBitmap sizes the result to
     * the rotated bounds, so a 90 or 270 degree turn of a 4000x3000 image gives 3000x4000.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);
        // The flag is cleared before the warning is shown, so each upload attempt that rejects
        // files shows the toast once.
        if(showToastIfFileUploadLimitIsReached){
            showToastIfFileUploadLimitIsReached=false;
            NotifyManager.getInstance().warning(getApplicationContext(),I18nService.getInstance().getI18N("warning.multimediaUploadLimitReached"), Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean handleBack() {
        //select modundaysa (True) ve geri tuşuna basılmışsa bu try dönmeli
        //false işlem yapılmazsa diğer modda olma durumu
        if(entityMultimediaListAdapter.getIsSelectActive()) {
            closeSelectMode();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result closes the sub-buttons and resets the selection. For request codes other
        // than REQUEST_FILE_MANAGER the list stays empty, and the upload step opens nothing.
        if (resultCode == Activity.RESULT_OK) {
            closeSubMenusFab();
            selectedFileUriList=new ArrayList<>();
            if (requestCode == REQUEST_FILE_MANAGER) {
                // Multiple picks come in the ClipData. A single pick may come only as getData, so
                // both forms are checked, ClipData first.
                if (data.getClipData() != null) {
                    Uri fileUri;
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        fileUri=data.getClipData().getItemAt(i).getUri();
                        selectedFileUriList.add(fileUri);
                    }
                    data.getClipData().getItemCount();//bu alan bilgi amaçlı burada bekliyor
                } else if (data.getData() != null) {
                    Uri fileUri = data.getData();
                    selectedFileUriList.add(fileUri);
                }
            }
            openUploadControllerToConfirmFilesForUploading(false);
        }
    }

    @Override
    public void onConfigurationChange(@NonNull Configuration newConfig) {
        // A rotation changes the display height, so the page size is recomputed before later
        // loads.
        calculateItemCountToShowOnScreen();
        super.onConfigurationChange(newConfig);
    }

    /**
     * Clears the thumbnail content of the shown items and drops the adapter's callback into this
     * controller. Clearing the composite stops any paging or delete work still running, so no
     * callback reaches views that are gone.
     */
    @Override
    protected void onDestroyView(@NonNull View view) {
        super.onDestroyView(view);
       for (EntityMultimedia entityMultimedia : entityMultimediaList) {
            entityMultimedia.setThumbnailContent(null);
        }
        entityMultimediaListAdapter.setEntityMultimediaListListener(null);
        entityMultimediaListEndlessScrollListener =null;
       compositeDisposable.clear();
    }

    /**
     * Below Android M, permissions are granted at install time, so this always returns true there.
     */
    private Boolean checkPermission(String permissionType){
        boolean permissionGranted=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //izinleri kontrol etmek için
            if(getApplicationContext().checkSelfPermission(permissionType) != PackageManager.PERMISSION_GRANTED){
                permissionGranted=false;
            }
        }
        return permissionGranted;
    }

    private void requestPermission(String permissionType){
        // A grant repeats the camera click, which checks both permissions again. A denial does
        // nothing, so the camera is not opened.
        PermissionListener permissionListener=new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                onLytFabCameraClick();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                PermissionService.getInstance().showPermissionRationale(token);
            }
        };
        PermissionService.getInstance().requestPermission(getRouter(), getChildControllerContainer(), permissionListener, permissionType);
    }

    /**
     * Returns the child router for the upload and permission controllers. setPopsLastView(true)
     * lets the last child be popped, which leaves the container empty again.
     */
    private Router getChildControllerContainer() {
        ViewGroup childControllerContainer = getView().findViewById(R.id.frmChildControllerContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //above this but not compatible with 4.4 versions
            childControllerContainer.setElevation(100);
        return getChildRouter(childControllerContainer).setPopsLastView(true);
    }

    /**
     * Carries the result of one paging step from the main-thread callable to onSuccess. When
     * nothing was added, the count is 0 and startIx keeps its default of 0.
     */
    private static class AdapterNotifyParamHolder{
        private int startIx;
        private int itemCount;

        public int getStartIx() {
            return startIx;
        }

        public void setStartIx(int startIx) {
            this.startIx = startIx;
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }
    }

}
