/*
 * Builds one row per result field of an entity and shows each as a key and value pair in a list.
 * The constructor walks the descriptor's result fields once and turns each into an EntityInfoModel
 * holding its label, its value as text, its control type code and an optional integer parameter.
 * getView then picks the layout and behaviour of each row from that code: a dial link for phone
 * numbers, a browser link for URLs, an embedded web page for IFRAME codes, and plain text
 * otherwise. The models are fixed after construction, so getCount and getView always see the same
 * list.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryResultField;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityFieldService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityInfoPanelAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to start the dial and browser activities, and read by
     * checkIsTablet for display metrics.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<EntityInfoModel> entityInfoModelList;
    /**
     * Gets the identity hash of the web view added each time a page finishes loading, and every
     * entry is then logged at debug level.
     */
    private List<String> webViewList = new ArrayList<>();

    private EntityContext entityContext;
    private Map<String, Object> entity;

    /**
     * When isDetailView is false, fields whose value is missing from the entity map are left out,
     * so the list can be shorter than the descriptor's field list; when true, every field gets a
     * row.
     */
    public EntityInfoPanelAdapter(Context context, EntityContext entityContext, Map<String, Object> entity, Boolean isDetailView) {
        this.context = context;
        this.entityContext = entityContext;
        this.entity = entity;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        entityInfoModelList = new ArrayList<>();

        String fieldAlias, fieldValueAsString;
        Object fieldValue;

        for (EntityQueryResultField entityQueryResultField : entityContext.getEntityDescriptor().getQueryResultFieldList()) {
            fieldAlias = entityQueryResultField.getEntityFieldDescriptor().getFieldAlias();
            fieldValue = entity.get(fieldAlias);
            // Formatting of the raw value is left to EntityFieldService, so the row shows whatever
            // text that service produces, including for a null value.
            fieldValueAsString = EntityFieldService.getInstance().convertValueToString(entityQueryResultField.getEntityFieldDescriptor(), fieldValue);
            EntityInfoModel model = new EntityInfoModel();
            model.setI18nValue(entityQueryResultField.getEntityFieldDescriptor().getI18nValue());
            model.setFieldValueAsString(fieldValueAsString);
            // Without a control type the code stays null, and getView then draws the row as plain
            // text.
            if (entityQueryResultField.getEntityFieldControlType() != null)
                model.setCode(entityQueryResultField.getEntityFieldControlType().getCode());
            if (entityQueryResultField.getControlParams() != null)
                try {
                    // The control parameter must be a plain integer string such as "300"; anything
                    // else leaves controlParams null and the web view keeps its layout height.
                    model.setControlParams(Integer.parseInt(entityQueryResultField.getControlParams()));
                } catch (NumberFormatException e) {
                }
            if (isDetailView)
                entityInfoModelList.add(model);
            else {
                // A field is hidden here only when its map value is null, not when its formatted
                // text is empty.
                if (fieldValue != null)
                    entityInfoModelList.add(model);
            }
        }
    }

    @Override
    public int getCount() {
        return entityInfoModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return entityInfoModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * IFRAME rows and the other rows have layouts of their own, so a recycled view passed to
     * getView always has the row's own layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String code = entityInfoModelList.get(position).getCode();
        // A code such as "IFRAME" or any code containing that text maps to type 1; null and all
        // other codes map to type 0.
        return (code != null && code.contains("IFRAME")) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when none is handed in; a recycled one is reused as is, which
        // relies on getItemViewType matching the layouts chosen here.
        if (convertView == null) {
            if (entityInfoModelList.get(position).getCode() != null) {
                if (entityInfoModelList.get(position).getCode().contains("IFRAME")) {
                    convertView = inflater.inflate(R.layout.entity_info_view_list_webview_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.entity_info_view_list_items, null);
                }
            }else{
                convertView = inflater.inflate(R.layout.entity_info_view_list_items, null);
            }
        }


        ImageView imgViewIntent = convertView.findViewById(R.id.imgViewIntentTo);
        TextView lblKey = convertView.findViewById(R.id.txtViewKey);
        TextView lblValue = convertView.findViewById(R.id.txtViewValue);
        String key = entityInfoModelList.get(position).getI18nValue();
        String value = entityInfoModelList.get(position).getFieldValueAsString();
        lblKey.setText(key);
        // A recycled view may keep the icon hidden, or the dial or browser link, of another row.
        imgViewIntent.setVisibility(View.VISIBLE);
        lblValue.setOnClickListener(null);
        lblValue.setClickable(false);

        // The code checks run in order, so a code containing both "PHONE_NUMBER" and "URL" is
        // treated as a phone number.
        if (entityInfoModelList.get(position).getCode() != null) {
            // Rows with a code but an empty or "-" value show only the key.
            if (value != null && !value.equals("") && !value.equals("-")) {
                // On a phone the number is reformatted, shown and made tappable so that it opens
                // the dialer with a "tel:" URI built from the formatted text.
                if (entityInfoModelList.get(position).getCode().contains("PHONE_NUMBER") && !checkIsTablet()) {
                    value = StringUtils.convertPhoneNumber(value);
                    lblValue.setText(value);
                    lblValue.setClickable(true);
                    imgViewIntent.setImageResource(R.drawable.entity_info_to_phone);
                    String uri = "tel:" + value.trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The intent is started from the adapter's context, which need not be an
                    // activity, so it needs the new-task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(uri));
                    lblValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(intent);
                        }
                    });
                } else if (entityInfoModelList.get(position).getCode().contains("PHONE_NUMBER") && checkIsTablet()) {
                    // Tablets show the number as given, with no icon and no dial action.
                    imgViewIntent.setVisibility(View.GONE);
                    lblValue.setText(value);
                } else if (entityInfoModelList.get(position).getCode().contains("URL")) {
                    // The row shows a localized "click" label instead of the address, and a tap
                    // opens the normalized address in a browser.
                    lblValue.setText(I18nService.getInstance().getI18N("label.click"));
                    lblValue.setClickable(true);
                    imgViewIntent.setImageResource(R.drawable.entity_info_to_browser);
                    value = StringUtils.convertUrl(value);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(value));
                    lblValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(intent);
                        }
                    });
                } else if (entityInfoModelList.get(position).getCode().contains("IFRAME")) {
                    WebView webView = convertView.findViewById(R.id.webview);
                    // The parameter becomes the web view's layout height in pixels; for example a
                    // value of 300 gives a 300-pixel-high frame.
                    if (entityInfoModelList.get(position).getControlParams() != null) {
                        ViewGroup.LayoutParams params = webView.getLayoutParams();
                        params.height = entityInfoModelList.get(position).getControlParams();
                        webView.setLayoutParams(params);
                    }
                    final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading_indicator);
                    // The web view's tag holds the address whose page it has finished loading, so
                    // getView loads a page only when the view does not show this row's page yet.
                    final String address = value;
                    if (!address.equals(webView.getTag())) {
                        progressBar.setVisibility(View.VISIBLE);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.loadUrl(value);

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webViewList.add(String.valueOf(System.identityHashCode(webView)));
                                for (String id : webViewList) {
                                    Log.d("id", id);
                                }
                                super.onPageFinished(view, url);
                                progressBar.setVisibility(View.INVISIBLE);
                                // The tag is set only on success. onReceivedError only hides the
                                // spinner, so after a failed load the next getView tries again.
                                webView.setTag(address);
                            }

                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                }
            } else {
                // The key stays visible, but the value is cleared so that a recycled view shows no
                // stale text.
                imgViewIntent.setVisibility(View.GONE);
                lblValue.setText(null);
            }
        } else {
            // Rows without a code skip every special case and show the formatted value with no
            // icon.
            imgViewIntent.setVisibility(View.GONE);
            lblValue.setText(value);
        }
        return convertView;
    }

    private class EntityInfoModel {

        String i18nValue, fieldValueAsString, code;
        Integer controlParams;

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

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Integer getControlParams() {
            return controlParams;
        }

        public void setControlParams(Integer controlParams) {
            this.controlParams = controlParams;
        }
    }

    /**
     * Treats the device as a tablet when the screen diagonal is at least 7 inches, worked out from
     * pixel counts and physical dpi per axis.
     */
    private boolean checkIsTablet() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // For example 1080 by 1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a diagonal
        // near 5.24, so this returns false.
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2.0) + Math.pow(yInches, 2.0));
        if (diagonalInches >= 7.0) {
            return true;
        } else {
            return false;
        }
    }

}
