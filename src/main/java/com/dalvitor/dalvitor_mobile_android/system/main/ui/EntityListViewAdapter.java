/*
 * Renders a list of entity records, each a map from field alias to value, as a two-column table of
 * field label and field value per item. The constructor picks the fields to show from the entity
 * context's query result fields, skipping advanced fields and zero-width columns, and caches each
 * kept descriptor with its i18n label in that order. onBindViewHolder rebuilds an item's table
 * from scratch on every bind, turns each value into text through EntityFieldService and leaves out
 * fields whose text comes out empty. It greys the values of records flagged isDeleted and passes a
 * tap on the table to the listener's onShowEntityDetail.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryResultFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityFieldService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class EntityListViewAdapter extends RecyclerView.Adapter<EntityListViewAdapter.EntityListViewHolder> {

//------------------------------------------------------------ Attribute Section --------------------------------------------------------------------------//

    private Context                                  context;
    private EntityContext                            entityContext;
    /**
     * Each element is one record keyed by field alias; the list is stored as passed in, and
     * getItemCount and binding read it as it is at call time.
     */
    private List<Map<String, Object>>                entityList;
    /**
     * Fields to display in the order they pass the constructor's filter; every bound item walks
     * this list, so all items show their rows in the same order.
     */
    private List<EntityFieldDescriptor>              entityFieldDescriptorList;
    /**
     * Label text per descriptor, read once at construction. If the same descriptor passes the
     * filter twice, the list holds it twice while this map keeps a single entry.
     */
    private Map<EntityFieldDescriptor, String>       entityFieldDescriptorI18nValueMap;

    private LayoutInflater                           layoutInflater;
    /**
     * May be null, in which case no click listener is set on the items.
     */
    private EntityListOperationListener              entityListOperationListener;
    private String                                   showOnMapToolLabel;
    private String                                   showEntityDetailToolLabel;

//------------------------------------------------------------ Constructor Section ------------------------------------------------------------------------//

    public EntityListViewAdapter(Context context, EntityContext entityContext, List<Map<String, Object>> entityList, EntityListOperationListener entityListOperationListener) {
        super();
        this.context                       = context;
        this.entityContext                 = entityContext;
        this.entityList                    = entityList;
        this.entityListOperationListener   = entityListOperationListener;
        this.layoutInflater                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entityFieldDescriptorI18nValueMap = new HashMap<EntityFieldDescriptor, String>();
        this.entityFieldDescriptorList         = new ArrayList<EntityFieldDescriptor>();


        // Only fields that survive both checks below end up in the list and the label map.
        for(EntityQueryResultFieldContext entityQueryResultFieldContext : entityContext.getEntityQueryResultFieldContextList()) {
            // Advanced result fields are never shown in this list.
            if (entityQueryResultFieldContext.getEntityQueryResultField().getIsAdvancedResultField()) {
                continue;
            }

            //If columnWidth is zero dont show it
            if (entityQueryResultFieldContext.getEntityQueryResultField().getColumnWidth() == 0) {
                continue;
            }
            EntityFieldDescriptor entityFieldDescriptor = entityQueryResultFieldContext.getEntityQueryResultField().getEntityFieldDescriptor();
            this.entityFieldDescriptorI18nValueMap.put(entityFieldDescriptor, entityFieldDescriptor.getI18nValue());
            this.entityFieldDescriptorList.add(entityFieldDescriptor);
        }
    }

    @Override
    public EntityListViewAdapter.EntityListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.controller_entity_list_item, parent, false);
        return new EntityListViewAdapter.EntityListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntityListViewAdapter.EntityListViewHolder holder, int position) {

        // Holders are recycled, so rows from the record bound earlier must go first; without this
        // the tables would keep growing on each scroll.
        holder.getTblLayoutEntity().removeAllViews();
        Map<String, Object> entity                            = entityList.get(position);
        // One layout params object is shared by every row built in this bind.
        TableRow.LayoutParams layoutParamsTblRowLblField      = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        // A missing or null isDeleted entry counts as false; any other non-Boolean value would
        // throw ClassCastException here.
        boolean isDeleted                                     = (entity.get("isDeleted") != null) ? ((Boolean) entity.get("isDeleted")) : false;

        for (EntityFieldDescriptor entityFieldDescriptor : entityFieldDescriptorList) {
            String value = "";

// The labelled block lets break skip row creation for this field, acting as a continue for the
// enclosing loop.
prepareTableRow:
            {
                Object fieldValue = entity.get(entityFieldDescriptor.getFieldAlias());

                if (fieldValue != null) {
                    try {
                        // The converter decides the display text for the field's type; a null
                        // value never reaches it and keeps the empty text.
                        value = EntityFieldService.getInstance().convertValueToString(entityFieldDescriptor, fieldValue);
                    } catch (Exception ex) {
                        // A conversion failure is reported and the value stays empty, so the field
                        // is left out and the remaining fields still bind.
                        ExceptionHandlerService.handle(context, ex);
                    }
                }

                // A null value, a failed conversion or a value converting to "" all end here, so
                // the item shows no row for that field.
                if (value.equals("")) {
                    break prepareTableRow;
                }

                TableRow tablerow = new TableRow(context);
                tablerow.setClickable(false);
                tablerow.setFocusable(false);
                tablerow.setLayoutParams(layoutParamsTblRowLblField);

                holder.getTblLayoutEntity().setStretchAllColumns(true);

                TextView lblFieldName = new TextView(context);
                lblFieldName.setTextColor(context.getResources().getColor(R.color.colorSecondaryDark));
                lblFieldName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_medium));
                // Width 0 with weights 0.4 and 0.6 splits the row between label and value; in a
                // 1000 px row the label gets 400 px and the value 600 px.
                TableRow.LayoutParams layoutParamsLblFieldName = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.4f);
                // setMarginStart takes pixels, so this is 8 px, not 8 dp.
                layoutParamsLblFieldName.setMarginStart(8);
                lblFieldName.setLayoutParams(layoutParamsLblFieldName);
                lblFieldName.setText(entityFieldDescriptorI18nValueMap.get(entityFieldDescriptor));
                lblFieldName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tablerow.addView(lblFieldName);

                TableRow.LayoutParams layoutParamsLblFieldValue = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.6f);
                TextView lblFieldValue = new TextView(context);
                // Deleted records keep their rows but show values in the passive text colour.
                if(isDeleted)
                    lblFieldValue.setTextColor(context.getResources().getColor(R.color.colorPrimaryTextPasive));
                else
                    lblFieldValue.setTextColor(context.getResources().getColor(R.color.colorPrimaryText));
                lblFieldValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_medium));
                lblFieldValue.setLayoutParams(layoutParamsLblFieldValue);
                lblFieldValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                lblFieldValue.setText(value);
                tablerow.addView(lblFieldValue);
                holder.getTblLayoutEntity().addView(tablerow);
            }
        }

        // The whole table is the tap target; with no listener the table gets no click handler.
        if(this.entityListOperationListener != null) {
            holder.getTblLayoutEntity().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the record map captured at bind time, not one looked up again by
                    // position.
                    entityListOperationListener.onShowEntityDetail(entity);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return entityList.size();
    }


//----------------------------------------------- List View Adapter Operation Listener Interface ----------------------------------------------------------//

    public interface EntityListOperationListener {
        void onShowEntityDetail(Map<String, Object> entity);
        void onShowEntityOnMap(Map<String, Object> entity);
        void onShowEntityOnStreetView(Map<String, Object> entity);
    }
//------------------------------------------------------------ View Holder Section ------------------------------------------------------------------------//

    static class EntityListViewHolder extends RecyclerView.ViewHolder {

        private TableLayout tblLayoutEntity;

        public EntityListViewHolder(View view) {
            super(view);
            this.tblLayoutEntity = view.findViewById(R.id.tblLayoutEntity);
        }

        public TableLayout getTblLayoutEntity() {
            return tblLayoutEntity;
        }
    }

//------------------------------------------------------------ Entitiy Info Model Section ----------------------------------------------------------------//

    static class EntityInfoModel {
        String i18nValue;
        String fieldValueAsString; //For text


        public String getI18nValue() {
            return i18nValue;
        }

        public void setI18nValue(String i18nValue) {
            this.i18nValue = i18nValue;
        }


        public String getFieldValueAsString() {
            return fieldValueAsString;
        }

        public void setFieldValueAsString(String fieldValueAsString) {
            this.fieldValueAsString = fieldValueAsString;
        }
    }

}
