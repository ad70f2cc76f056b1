/*
 * Shows a list of an entity's multimedia files as cards carrying an image thumbnail or a
 * file-extension badge, the file name, the date and a selection checkbox. Each bind inflates a
 * fresh image or downloadable view into the card's thumbnail container. loadThumbnailImage either
 * reuses bytes already cached on the EntityMultimedia or fetches them over HTTP on an IO thread,
 * then decodes them on the main thread. setIsSelectActive switches selection mode by creating or
 * discarding selectedMultimediaList. In that mode taps toggle checkboxes and
 * addOrRemoveEntityMultimediaToSelectedList updates the list and notifies the listener; otherwise
 * a tap opens the item through onMultimediaSelected. Checkbox visibility follows the mode only
 * when items are bound again.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimedia;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EntityMultimediaListAdapter extends RecyclerView.Adapter<EntityMultimediaListAdapter.EntityMultimediaItemViewHolder> {

//------------------------------------------------------------ Attribute Section --------------------------------------------------------------------------//

    DateTimeFormatter                      fileDateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    private Context                        context;
    private EntityContext                  entityContext;
    private List<EntityMultimedia>         entityMultimediaList;
    /**
     * Null while selection mode is off; setIsSelectActive(true) replaces it with a new empty list.
     */
    private List<EntityMultimedia>         selectedMultimediaList;

    private LayoutInflater                 layoutInflater;
    private EntityMultimediaListListener   entityMultimediaListListener;

    /**
     * Sent as the last path segment of the thumbnail request.
     */
    private int                            thumbnailSize;
    private String                         lblFileNameText;
    private String                         lblFileDateText;
    private String                         lblImageLoadErrorText;
    private boolean                        isSelectActive = false;
    /**
     * Reassigned on every bind to the checkbox of the card being bound.
     */
    private CheckBox                       chcSelect;


//------------------------------------------------------------ View Holder Section ------------------------------------------------------------------------//

    public class EntityMultimediaItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Card root that holds the checkbox, the thumbnail container and the name and date text
         * views.
         */
        private View lytEntityMultimediaItemContainer;

        public EntityMultimediaItemViewHolder(View view) {
            super(view);
            lytEntityMultimediaItemContainer = view.findViewById(R.id.lytEntityMultimediaItemContainer);
        }

        public View getLytEntityMultimediaItemContainer() {
            return lytEntityMultimediaItemContainer;
        }
    }

//------------------------------------------------------------ Constructor Section ------------------------------------------------------------------------//

    public EntityMultimediaListAdapter (Context context, EntityContext entityContext, List<EntityMultimedia> entityMultimediaList,
                                        EntityMultimediaListListener entityMultimediaListListener) {
        super();
        this.context                       = context;
        this.entityContext                 = entityContext;
        this.entityMultimediaList          = entityMultimediaList;
        this.entityMultimediaListListener  = entityMultimediaListListener;
        this.layoutInflater                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Multiplies the dimension's pixel size by the screen density; with a dimension of 100 px
        // and density 2.0 this gives 200.
        thumbnailSize = Math.round( (context.getResources().getDisplayMetrics().density *  context.getResources().getDimensionPixelSize(R.dimen.entity_multimedia_item_height)));
        // The three labels are looked up once here and reused by every bind.
        lblFileNameText         = I18nService.getInstance().getI18N("entFldName.originalFileName");
        lblFileDateText         = I18nService.getInstance().getI18N("entFldName.date");
        lblImageLoadErrorText   = I18nService.getInstance().getI18N("errMessage.UNEXPECTED_ERROR");
    }

    @Override
    public EntityMultimediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.controller_entity_multimedia_list_item_container, parent, false);
        return new EntityMultimediaItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntityMultimediaItemViewHolder holder, int position) {
        EntityMultimedia entityMultimedia = entityMultimediaList.get(position);
        ConstraintLayout multimediaItemView;

        // A new thumbnail view is inflated on each bind, with the image layout or the downloadable
        // layout chosen by isImage.
        multimediaItemView = (ConstraintLayout) this.layoutInflater.inflate(
                                    (entityMultimedia.isImage() ? R.layout.controller_entity_multimedia_list_image_item : R.layout.controller_entity_multimedia_list_downloadable_item), null);

        if (entityMultimedia.isImage()) {
            ImageView imageView    = multimediaItemView.findViewById(R.id.imgEntityMultimedia);
            ProgressBar progressBar = multimediaItemView.findViewById(R.id.pb_loading_indicator);

            // This local shadows the field of the same name; the error label starts hidden and
            // only the thumbnail loader shows it.
            TextView lblImageLoadErrorText = multimediaItemView.findViewById(R.id.lblImageLoadError);
            lblImageLoadErrorText.setText(this.lblImageLoadErrorText);
            lblImageLoadErrorText.setVisibility(View.GONE);

            loadThumbnailImage(imageView, entityMultimedia, progressBar, lblImageLoadErrorText);
        } else {
            TextView tv = multimediaItemView.findViewById(R.id.lblFileExtension);
            // Non-image files show their extension in place of a thumbnail.
            tv.setText(entityMultimedia.getExtension());
        }
        // Looked up inside this holder's card so the checked state and visibility below apply to
        // this card.
        chcSelect      = (CheckBox) holder.getLytEntityMultimediaItemContainer().findViewById(R.id.chcSelect);

        //The checked state comes from selectedMultimediaList, not from entityMultimediaList
        if(selectedMultimediaList != null && selectedMultimediaList.contains(entityMultimedia))
            chcSelect.setChecked(true);
        else
            chcSelect.setChecked(false);

        // The handler reads the listener field when clicked, so a listener set later still gets
        // the events; with a null listener taps do nothing.
        holder.getLytEntityMultimediaItemContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(entityMultimediaListListener != null) {
                    if(!isSelectActive) {
                        //An image whose thumbnail failed to load cannot be opened
                        if(entityMultimedia.isImage() ) {
                            // The error label is found in the thumbnail view inflated for this
                            // bind, so it reflects the load started above.
                            TextView tv = multimediaItemView.findViewById(R.id.lblImageLoadError);
                            if(tv.getVisibility() == View.VISIBLE){
                                return;
                            }
                        }
                        entityMultimediaListListener.onMultimediaSelected( entityMultimedia);
                    }else{
                        // Uses the checkbox inside the tapped card, flips it, then mirrors the
                        // change in the selected list.
                        final CheckBox chcSelect      = (CheckBox) view.findViewById(R.id.chcSelect);
                        if(chcSelect.isChecked()){
                            chcSelect.setChecked(false);
                        }else {
                            chcSelect.setChecked(true);
                        }
                        addOrRemoveEntityMultimediaToSelectedList(entityMultimedia);
                    }
                }
            }
        });
        // A recycled card still holds the thumbnail view from its previous bind; removing child 0
        // keeps exactly one before the new view is added.
        ConstraintLayout lytEntityMultimediaItemThumbnailContainer = holder.getLytEntityMultimediaItemContainer().findViewById(R.id.lytEntityMultimediaItemThumbnailContainer);
        if (lytEntityMultimediaItemThumbnailContainer.getChildCount() > 0) {
            lytEntityMultimediaItemThumbnailContainer.removeViewAt(0);
        }
        lytEntityMultimediaItemThumbnailContainer.addView(multimediaItemView);

        TextView tv = holder.getLytEntityMultimediaItemContainer().findViewById(R.id.lblFileName);
        tv.setText(this.lblFileNameText);
        tv = holder.getLytEntityMultimediaItemContainer().findViewById(R.id.txtFileName);
        // An empty or missing file name shows as "-".
        if (!StringUtils.isEmpty(entityMultimedia.getOriginalFileName())) {
            tv.setText(entityMultimedia.getOriginalFileName());
        } else {
            tv.setText("-");
        }
        tv = holder.getLytEntityMultimediaItemContainer().findViewById(R.id.lblFileDate);
        tv.setText(this.lblFileDateText);
        tv = holder.getLytEntityMultimediaItemContainer().findViewById(R.id.txtFileDate);
        if (entityMultimedia.getDate() != null) {
            // The stored date is wrapped in a Joda LocalDateTime and formatted with
            // fileDateFormatter; a null date shows "-".
            tv.setText(new LocalDateTime(entityMultimedia.getDate()).toString(fileDateFormatter));
        } else {
            tv.setText("-");
        }
        // Outside selection mode the box is unchecked and INVISIBLE, so it still takes up its
        // space in the layout.
        if(isSelectActive){
            chcSelect.setVisibility(View.VISIBLE);
        }else{
            chcSelect.setChecked(false);
            chcSelect.setVisibility(View.INVISIBLE);
        }

        // A tap on the box itself toggles its own checked state, so this handler only updates the
        // selected list.
        chcSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               addOrRemoveEntityMultimediaToSelectedList(entityMultimedia);
            }
        });
    }



    /**
     * Shows the progress bar while bytes are fetched, reuses cached bytes when present and, on the
     * main thread, either sets the decoded bitmap or shows the error label. The bar is hidden on
     * success and on error alike.
     */
    public void loadThumbnailImage(ImageView imageView, EntityMultimedia entityMultimedia, ProgressBar progressBar, TextView lblImageLoadErrorText) {

        // Runs on the subscribing thread before the switch to IO; the bar is shown only when a
        // request will be made.
        Completable.fromAction(() -> {
                                    if (entityMultimedia.getThumbnailContent() == null)
                                        progressBar.setVisibility(View.VISIBLE);
                               })
                   .observeOn(Schedulers.io())
                   .andThen(new SingleSource<byte[]>() {
                        // Runs on the IO scheduler because of the preceding observeOn.
                        @Override
                        public void subscribe(SingleObserver<? super byte[]> observer) {
                            if (entityMultimedia.getThumbnailContent() == null) {
                                // The request path is built from the entity alias, the multimedia
                                // id and thumbnailSize.
                                HttpClientService.getInstance()
                                        .getAsByteArray("/rest/entitymm/thumbnail/" + entityContext.getEntityDescriptor().getEntityAlias() + "/" + entityMultimedia.getId().toString() + "/" + String.valueOf(thumbnailSize))
                                        .subscribe(observer);
                            }
                            else {
                                // Cached bytes are emitted without a request, including the
                                // one-byte marker written by onError.
                                Single.just(entityMultimedia.getThumbnailContent()).subscribe(observer);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> progressBar.setVisibility(View.INVISIBLE))
                    .subscribe( new SingleObserver<byte[]>() {
                        // The disposable is not kept, so the load cannot be cancelled from here.
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(byte[] thumbnailContent) {
                            // Caching the bytes on the model lets later binds of the same item
                            // skip the HTTP request.
                            entityMultimedia.setThumbnailContent(thumbnailContent);
                            if (imageView != null) {
                                // Content of one byte or less counts as a failure. For example,
                                // after onError stores its marker, the next bind emits that byte
                                // from the cache and shows the error label without a new request.
                                if (thumbnailContent.length > 1) {
                                    // BitmapFactory returns null for bytes it cannot decode, which
                                    // leaves the ImageView without an image.
                                    Bitmap bmp = BitmapFactory.decodeByteArray(thumbnailContent, 0, thumbnailContent.length);
                                    imageView.setImageBitmap(bmp);
                                } else {
                                    lblImageLoadErrorText.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            //A one-byte content marks a failed thumbnail load
                            entityMultimedia.setThumbnailContent(new byte[1]);
                            lblImageLoadErrorText.setVisibility(View.VISIBLE);
                        }
                    });
    }

    @Override
    public int getItemCount() {
        return entityMultimediaList.size();
    }

//----------------------------------------------- List View Adapter Operation Listener Interface ----------------------------------------------------------//
    public interface EntityMultimediaListListener {
        /**
         * Called with the tapped item when selection mode is off and, for images, the thumbnail
         * loaded.
         */
        void onMultimediaSelected(EntityMultimedia entityMultimedia);
        /**
         * Receives true when removing an item empties the selection and false after each item is
         * added.
         */
        void onMultimediaItemClicked(boolean selectActive);
    }

    /**
     * Toggles the item's membership in the selection; it needs selection mode on, since
     * selectedMultimediaList is null otherwise. Selecting two items and then deselecting both
     * sends false, false, then true.
     */
    private void addOrRemoveEntityMultimediaToSelectedList(EntityMultimedia entityMultimedia){
        if(selectedMultimediaList.contains(entityMultimedia)){
            selectedMultimediaList.remove(entityMultimedia);
            if(entityMultimediaListListener != null && selectedMultimediaList.size() == 0) {
                entityMultimediaListListener.onMultimediaItemClicked(true);
            }
        }else{
            selectedMultimediaList.add(entityMultimedia);
            if(entityMultimediaListListener != null) {
                entityMultimediaListListener.onMultimediaItemClicked(false);
            }
        }
    }

    //getters and setters

    public boolean getIsSelectActive() {
        return isSelectActive;
    }

    /**
     * Turning the mode on starts an empty selection and drops any earlier one; turning it off
     * discards the list. Cards show the change only when they are bound again.
     */
    public void setIsSelectActive(boolean selectActive) {
        isSelectActive = selectActive;
        if(!selectActive)
            selectedMultimediaList = null;
        else
            selectedMultimediaList = new ArrayList<>();
    }

   /**
    * Returns null while selection mode is off.
    */
   public List<EntityMultimedia> getSelectedMultimediaList(){

        return selectedMultimediaList;
   }


    public EntityMultimediaListListener getEntityMultimediaListListener() {
        return entityMultimediaListListener;
    }

    /**
     * Handlers already attached to cards read this field on each click, so the new listener takes
     * effect without a rebind.
     */
    public void setEntityMultimediaListListener(EntityMultimediaListListener entityMultimediaListListener){
        this.entityMultimediaListListener = entityMultimediaListListener;
    }


}
