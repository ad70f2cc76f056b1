/*
 * Builds a query form for one entity type, with one input per criteria field, and runs the list
 * query when the query button is tapped. When the view is bound, each criteria field context of
 * the EntityContext gets an inflated row chosen by its field type. Each row writes what the user
 * enters straight back into that context's criteriaValue1, and the maps keep the views per context
 * for toggling, dependant resets and cleanup. On query, the visible filled contexts go into an
 * EntityListQueryContext and run through EntityService on an io thread. The result then routes to
 * a map, a detail screen, a list or a no-result warning. The lifecycle overrides undo the
 * listeners and subscriptions in step with Conductor's view detach, destroy-view and destroy
 * calls.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.NotifyManager;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.UtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryResponse;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryOrderFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceOperation;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityFieldService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityAutoCompleteTextView;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityAutoCompleteTextViewAdapter;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityLabelAutoCompleteTextView;
import com.dalvitor.dalvitor_mobile_android.system.main.ui.EntityLabelAutoCompleteTextViewAdapter;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.ShowEntityOnMapAction;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * A Conductor controller, so it lives across view recreation; all field state lives in the
 * EntityQueryCriteriaFieldContext objects owned by entityContext, not in the views.
 */
public class EntityCriteriaController extends BaseController {

    @BindView(R.id.imgEntityImage)
    public ImageView imgEntityImage;
    @BindView(R.id.lblEntityCriteriaHeader)
    public TextView lblEntityCriteriaHeader;
    @BindView(R.id.entityCriteriaContainer)
    public LinearLayout entityCriteriaContainer;
    @BindView(R.id.lytBtnShowToggleAdvancedCriteriaContainer)
    public View lytBtnShowToggleAdvancedCriteriaContainer;
    @BindView(R.id.lytQueryButtonContainer)
    public View lytQueryButtonContainer;
    @BindView(R.id.lytInvisible)
    public LinearLayout lytInvisible;

    /**
     * Holds the query subscription started in onBtnQueryClick; it is cleared only in onDestroy, so
     * a running query outlives a plain detach of the view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set only by the one-argument constructor and read by nearly every method, so a controller
     * built with the no-argument constructor has no context for onViewBound to use.
     */
    private EntityContext entityContext;
    /**
     * Starts false, matching initializeCriteriaFields hiding advanced fields, and each click on
     * the advanced toggle flips it.
     */
    private boolean isAdvancedCriteriaFieldsVisible = false;
    /**
     * When true, empty mandatory fields show no error and do not block the query; set once in
     * onViewBound before the criteria rows are built, because every row reads it while it
     * initialises.
     */
    private boolean canIgnoreIsNullFieldsOnQuery = false;

    /**
     * One entry per criteria context that got a row, filled in initializeCriteriaFields; the
     * advanced toggle walks its keys to show or hide rows.
     */
    private Map<EntityQueryCriteriaFieldContext, View> criteriaFieldContextCriteriaFieldLayoutMap = new HashMap<>();
    /**
     * Filled only by initializeCriteriaViewForEntity; used to find a dependant field's view when a
     * parent entity value changes, and to detach and dispose each entity view later.
     */
    private Map<EntityQueryCriteriaFieldContext, EntityAutoCompleteTextView> criteriaFieldContextEntityAutoCompleteTextViewMap = new HashMap<>();
    /**
     * Filled only by initializeCriteriaViewForEntityLabel so onDestroyView and
     * disposeRxSubsciptions can reach those views and their adapters.
     */
    private Map<EntityQueryCriteriaFieldContext, EntityLabelAutoCompleteTextView> criteriaFieldContextEntityLabelAutoCompleteTextViewMap = new HashMap<>();
    /**
     * Filled only by initializeCriteriaViewForBoolean so onDestroyView can remove each checkbox's
     * state listener.
     */
    private Map<EntityQueryCriteriaFieldContext, IndeterminateCheckBox> criteriaFieldContextIndeterminateCheckBoxMap = new HashMap<>();

    public EntityCriteriaController() {
        // RETAIN_DETACH keeps the view while the controller is detached, so entered criteria and
        // built rows survive pushing a result screen and coming back.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH);
    }

    /**
     * The constructor callers use; the context it stores supplies the field list, descriptors and
     * criteria values the whole form works on.
     */
    public EntityCriteriaController(EntityContext entityContext) {
        this();
        this.entityContext = entityContext;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.controller_entity_criteria, container, false);
    }

    @Override
    protected void onViewBound(View view) {
        // Runs after the layout is bound, so the ButterKnife fields are set before any of the
        // steps below touch them.
        super.onViewBound(view);
        ((TextView) lytQueryButtonContainer.findViewById(R.id.lblQueryButton)).setText(I18nService.getInstance().getI18N("label.query"));

        initializeHeader();

        // This flag must be set before initializeCriteriaFields, since each row decides whether to
        // show an empty-field error from it.
        if (WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.ENTITY_QUERY_IGNORE_ISNULL_FIELDS))
            canIgnoreIsNullFieldsOnQuery = true;

        // Becomes true if the advanced-criteria operation is granted and at least one field is
        // advanced; the loop assigns each field's flag and stops on the first true one.
        boolean hasAdvancedCriteriaFieldContext = false;
        if (WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.ENTITY_QUERY_QUERY_WITH_ADVANCED_CRITERIAS)) {
            for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : entityContext.getEntityQueryCriteriaFieldContextList()) {
                hasAdvancedCriteriaFieldContext = entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getAdvancedCriteriaField();
                if (hasAdvancedCriteriaFieldContext)
                    break;
            }
        }
        // A first setting of the toggle's visibility; initializeCriteriaFields sets it again from
        // the rows it actually builds, and that later value is the one that stays.
        lytBtnShowToggleAdvancedCriteriaContainer.setVisibility(!hasAdvancedCriteriaFieldContext ?
                View.GONE : View.VISIBLE);

        initializeCriteriaFields();
    }

    /**
     * Fills the header text with the entity's translated title and, when a drawable matches the
     * icon name, shows it in the image view.
     */
    private void initializeHeader() {
        imgEntityImage.setAdjustViewBounds(true);
        String entityTitle = entityContext.getEntityDescriptor().getI18nValue();
        lblEntityCriteriaHeader.setText(I18nService.getInstance().getI18N("label.entityCriteriaHeader", new String[]{entityTitle}));

        String entityIconClassName = entityContext.getEntityDescriptor().getIconClassName();
        // A null or blank icon name leaves the image view with whatever the layout gives it.
        if ((entityIconClassName != null) && (!entityIconClassName.trim().equals(""))) {
            // Resource names cannot hold hyphens, so "map-marker" is looked up as the drawable
            // "map_marker"; getIdentifier returns 0 when no such drawable exists, which the next
            // check skips.
            int imageResourceId = getApplicationContext().getResources().getIdentifier(entityIconClassName.replace("-", "_"),
                    "drawable", getApplicationContext().getPackageName());
            if (imageResourceId != 0) {
                imgEntityImage.setImageResource(imageResourceId);
            }
        }
    }

    /**
     * Flips advanced visibility for every built row: when showing, every row and context becomes
     * visible; when hiding, only the non-advanced ones stay visible.
     */
    @OnClick(R.id.lytBtnShowToggleAdvancedCriteriaContainer)
    public void lytBtnShowToggleAdvancedCriteriaContainerClick() {
        isAdvancedCriteriaFieldsVisible = !isAdvancedCriteriaFieldsVisible;
        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : criteriaFieldContextCriteriaFieldLayoutMap.keySet()) {
            if (isAdvancedCriteriaFieldsVisible) {
                entityQueryCriteriaFieldContext.setVisible(true);
                criteriaFieldContextCriteriaFieldLayoutMap.get(entityQueryCriteriaFieldContext).setVisibility(View.VISIBLE);
            } else {
                // The context's visible flag must track the row, because onBtnQueryClick sends and
                // checks only visible contexts; hidden advanced fields are neither queried nor
                // required.
                entityQueryCriteriaFieldContext.setVisible(!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getAdvancedCriteriaField());
                criteriaFieldContextCriteriaFieldLayoutMap.get(entityQueryCriteriaFieldContext).setVisibility(
                        entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getAdvancedCriteriaField() ? View.GONE : View.VISIBLE);
            }
        }
        // Moves focus to an invisible view so no input keeps focus, which would otherwise open a
        // date picker or a dropdown on a row.
        lytInvisible.requestFocus();
    }

    /**
     * Builds one row per criteria field context in list order, sets its initial visibility and
     * hint, and adds it to the container.
     */
    private void initializeCriteriaFields() {
        getRouter().getActivity();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View criteriaFieldView;
        String fieldType;
        boolean hasAdvancedCriteriaFieldContext = false;
        // Each field takes one branch: entity-typed fields get an entity autocomplete; String,
        // Long and Integer get a text row or a label autocomplete; Date gets a date row; Boolean a
        // tri-state checkbox; any other type gets no row.
        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : entityContext.getEntityQueryCriteriaFieldContextList()) {
            criteriaFieldView = null;
            EntityFieldDescriptor entityFieldDescriptor = entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor();
            // Entity type is checked before the type name, so an entity field never reaches the
            // suffix tests.
            if (entityFieldDescriptor.getIsEntityType())
                criteriaFieldView = initializeCriteriaViewForEntity(inflater,
                        entityQueryCriteriaFieldContext);
            else {
                fieldType = entityFieldDescriptor.getFieldType();
                // Types are matched by suffix, so a fully qualified name such as java.lang.String
                // matches as well as a short one.
                if (fieldType.endsWith("String") || fieldType.endsWith("Long") ||
                        fieldType.endsWith("Integer")) {
                    // String fields of entities stored in the database get autocomplete
                    // suggestions of existing labels; Long and Integer fields, and Strings of
                    // other entities, get a plain text row.
                    if (fieldType.endsWith("String") && entityContext.getEntityDescriptor().getDataStoredInDb())
                        criteriaFieldView = initializeCriteriaViewForEntityLabel(inflater,
                                entityQueryCriteriaFieldContext);
                    else
                        criteriaFieldView = initializeCriteriaViewForString(inflater,
                                entityQueryCriteriaFieldContext);
                } else if (fieldType.endsWith("Date")) {
                    criteriaFieldView = initializeCriteriaViewForDate(inflater, entityQueryCriteriaFieldContext);
                } else if (fieldType.endsWith("Boolean")) {
                    criteriaFieldView = initializeCriteriaViewForBoolean(inflater, entityQueryCriteriaFieldContext);
                }
            }
            // Only fields that got a row are made visible, put in the layout map or counted for
            // the toggle; a field of an unhandled type stays out of all of them.
            if (criteriaFieldView != null) {
                // Advanced fields start hidden and not visible, matching
                // isAdvancedCriteriaFieldsVisible starting false.
                entityQueryCriteriaFieldContext.setVisible(!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getAdvancedCriteriaField());
                criteriaFieldView.setVisibility(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getAdvancedCriteriaField() ?
                        View.GONE : View.VISIBLE);
                criteriaFieldContextCriteriaFieldLayoutMap.put(entityQueryCriteriaFieldContext, criteriaFieldView);
                ((TextInputLayout) criteriaFieldView.findViewById(R.id.lytCriteriaFieldContainer)).setHint(entityFieldDescriptor.getI18nValue());
                entityCriteriaContainer.addView(criteriaFieldView);
                // The toggle is shown only when the grant is present and at least one built row is
                // advanced.
                if ((!hasAdvancedCriteriaFieldContext) &&
                        (WorkspaceService.getInstance().getWorkspaceContext().isOperationGranted(WorkspaceOperation.ENTITY_QUERY_QUERY_WITH_ADVANCED_CRITERIAS)) &&
                        (entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getAdvancedCriteriaField()))
                    hasAdvancedCriteriaFieldContext = true;
            }
        }
        // This visibility replaces the value set in onViewBound.
        lytBtnShowToggleAdvancedCriteriaContainer.setVisibility(!hasAdvancedCriteriaFieldContext ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Builds a text row whose keyboard matches the field type and keeps the context's
     * criteriaValue1 as the trimmed text, or null when blank.
     */
    private View initializeCriteriaViewForString(LayoutInflater inflater,
                                                 EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext) {
        View view = inflater.inflate(R.layout.controller_entity_criteria_string_criteria_field, null, false);
        TextInputEditText viewCriteriaFieldValue = (TextInputEditText) view.findViewById(R.id.viewCriteriaFieldValue);
        String fieldType = entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getFieldType();
        // String gets a text keyboard, Long and Integer a number keyboard, Double and Float
        // numbers with a decimal point, and any other type a text keyboard.
        if (fieldType.endsWith("String"))
            viewCriteriaFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
        else if (fieldType.endsWith("Long") ||
                fieldType.endsWith("Integer"))
            viewCriteriaFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (fieldType.endsWith("Double") ||
                fieldType.endsWith("Float"))
            viewCriteriaFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            viewCriteriaFieldValue.setInputType(InputType.TYPE_CLASS_TEXT);

        // A value already in the context, for example from an earlier visit, is shown trimmed;
        // otherwise the row starts empty and, if the field is mandatory, shows the empty-field
        // error.
        if (entityQueryCriteriaFieldContext.getCriteriaValue1() != null)
            viewCriteriaFieldValue.setText(entityQueryCriteriaFieldContext.getCriteriaValue1().toString().trim());
        else {
            viewCriteriaFieldValue.setText(null);
            // A field is mandatory here when its isNull flag is false and the ignore-empty-fields
            // operation is not granted; this same test gates the error text in every row type.
            if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
        }
        // The listener is added after the initial setText, so showing an existing value does not
        // run it.
        viewCriteriaFieldValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text stores null rather than "", so onBtnQueryClick
                // treats it as unfilled; typing "  42 " stores "42".
                if ((s != null) && (s.toString().trim().length() > 0)) {
                    entityQueryCriteriaFieldContext.setCriteriaValue1(s.toString().trim());
                    if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                        viewCriteriaFieldValue.setError(null);
                } else {
                    entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                    if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                        viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Clearing empties the text, sets the value to null and shows the mandatory error again;
        // the watcher also runs on the emptied text and gives the same result.
        Button btnClearCriteriaFieldValue = (Button) view.findViewById(R.id.btnClearCriteriaFieldValue);
        btnClearCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCriteriaFieldValue.setText(null);
                entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
            }
        });

        return view;
    }

    /**
     * Builds a date row whose text box only opens a date picker; the picked day is stored in
     * criteriaValue1 as a Date at midnight.
     */
    private View initializeCriteriaViewForDate(LayoutInflater inflater,
                                               EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext) {
        View view = inflater.inflate(R.layout.controller_entity_criteria_date_criteria_field, null, false);
        TextInputEditText viewCriteriaFieldValue = (TextInputEditText) view.findViewById(R.id.viewCriteriaFieldValue);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.dtpCriteriaFieldValue);

        // An existing value is shown through EntityFieldService, the same formatting used when a
        // date is picked.
        if (entityQueryCriteriaFieldContext.getCriteriaValue1() != null)
            viewCriteriaFieldValue.setText(EntityFieldService.getInstance().convertValueToString(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor(), entityQueryCriteriaFieldContext.getCriteriaValue1()));
        else {
            viewCriteriaFieldValue.setText(null);
            if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
        }

        // Both a click and gaining focus open the picker, so the row opens it whether the user
        // taps or moves focus into it.
        viewCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(entityQueryCriteriaFieldContext, viewCriteriaFieldValue);
            }
        });

        viewCriteriaFieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(entityQueryCriteriaFieldContext, viewCriteriaFieldValue);
                }
            }
        });

        // Clearing sets the value to null and restores the mandatory error; the picker then starts
        // from today again.
        Button btnClearCriteriaFieldValue = (Button) view.findViewById(R.id.btnClearCriteriaFieldValue);
        btnClearCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCriteriaFieldValue.setText(null);
                entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
            }
        });

        return view;
    }

    /**
     * Opens a DatePickerDialog on the current value, or on today when none is set, and on a pick
     * stores the day and shows it formatted.
     */
    private void showDatePicker(EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext,
                                TextInputEditText viewCriteriaFieldValue) {
        // Joda LocalDateTime with no arguments is now in the default time zone; the cast below
        // expects criteriaValue1 to hold a Date.
        LocalDateTime localDateTime = new LocalDateTime();
        if ((entityQueryCriteriaFieldContext.getCriteriaValue1() != null))
            localDateTime = new LocalDateTime((Date) entityQueryCriteriaFieldContext.getCriteriaValue1());

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months run from 0 and Joda months from 1, so a picked March arrives
                // as 2 and is stored as month 3; the time is set to 00:00:00.
                LocalDateTime selectedDateTime = new LocalDateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);
                entityQueryCriteriaFieldContext.setCriteriaValue1(selectedDateTime.toDate());
                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(null);
                // The text is set after criteriaValue1 is updated, since the display is formatted
                // from the stored Date.
                viewCriteriaFieldValue.setText(EntityFieldService.getInstance().convertValueToString(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor(), entityQueryCriteriaFieldContext.getCriteriaValue1()));
            }
        }, localDateTime.getYear(), localDateTime.getMonthOfYear() - 1, localDateTime.getDayOfMonth());

        dialog.show();
    }

    /**
     * Builds an autocomplete row whose suggestions come from EntityAutoCompleteTextViewAdapter; a
     * picked LabeledEntity is stored in criteriaValue1 and resets the fields that depend on this
     * one.
     */
    private View initializeCriteriaViewForEntity(LayoutInflater inflater,
                                                 EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext) {
        View view = inflater.inflate(R.layout.controller_entity_criteria_entity_criteria_field, null, false);
        EntityAutoCompleteTextView viewCriteriaFieldValue = (EntityAutoCompleteTextView) view.findViewById(R.id.viewCriteriaFieldValue);

        // An existing value is shown by its label, so criteriaValue1 is expected to hold a
        // LabeledEntity here.
        if (entityQueryCriteriaFieldContext.getCriteriaValue1() != null)
            viewCriteriaFieldValue.setText(((LabeledEntity) entityQueryCriteriaFieldContext.getCriteriaValue1()).getLabel());
        else if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
            viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));

        // For related entities not flagged as having few records, the option list is marked
        // uninitialised so the adapter loads it again the next time the row is opened.
        if (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getRelatedEntityDescriptor().getHasFewData())
            entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().setEntityOptionListInitialized(false);

        viewCriteriaFieldValue.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        EntityAutoCompleteTextViewAdapter entityAutoCompleteTextViewAdapter = new EntityAutoCompleteTextViewAdapter(getApplicationContext(), entityContext, entityQueryCriteriaFieldContext);

        // The view is registered before any listener runs, so dependant resets from other rows and
        // the cleanup methods can find it.
        criteriaFieldContextEntityAutoCompleteTextViewMap.put(entityQueryCriteriaFieldContext, viewCriteriaFieldValue);
        // A threshold of 0 lets the dropdown open with no typed characters, which showDropDown
        // after loading relies on.
        viewCriteriaFieldValue.setThreshold(0);
        viewCriteriaFieldValue.setAdapter(entityAutoCompleteTextViewAdapter);

        // Focus and click both show the loading bar, ask the adapter to initialise, then hide the
        // bar and open the dropdown when initialisation completes.
        viewCriteriaFieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    viewCriteriaFieldValue.getLoadingIndicator().setVisibility(View.VISIBLE);
                    entityAutoCompleteTextViewAdapter.initialize(new EntityAutoCompleteTextViewAdapter.AutoCompleteTextViewInitializeListener() {
                        @Override
                        public void initializeComplete() {
                            viewCriteriaFieldValue.getLoadingIndicator().setVisibility(View.GONE);
                            viewCriteriaFieldValue.showDropDown();
                        }
                    });
                }
            }
        });

        viewCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCriteriaFieldValue.getLoadingIndicator().setVisibility(View.VISIBLE);
                entityAutoCompleteTextViewAdapter.initialize(new EntityAutoCompleteTextViewAdapter.AutoCompleteTextViewInitializeListener() {
                    @Override
                    public void initializeComplete() {
                        viewCriteriaFieldValue.getLoadingIndicator().setVisibility(View.GONE);
                        // After loading, an empty box is reset and gets the mandatory error again,
                        // since opening the list does not pick a value.
                        if ((viewCriteriaFieldValue.getText() == null) || (viewCriteriaFieldValue.getText().toString().length() == 0)) {
                            viewCriteriaFieldValue.setText(null);
                            if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                                viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
                        }
                        viewCriteriaFieldValue.showDropDown();
                    }
                });
            }
        });

        viewCriteriaFieldValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are LabeledEntity objects; the picked one becomes the
                // criteria value and clears this row's error.
                LabeledEntity selectedEntity = (LabeledEntity) parent.getItemAtPosition(position);
                entityQueryCriteriaFieldContext.setCriteriaValue1(selectedEntity);

                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(null);

                // Reset every dependant field that follows this one
                EntityFieldDescriptor dependantEntityFieldDescriptor;
                EntityQueryCriteriaFieldContext dependantEntityQueryCriteriaFieldContext;
                // For each declared dependant, the scan starts at this field's own index and runs
                // to the end of the list, matching by field code, so only matching fields at or
                // after this one are reset.
                for (EntityFieldDescriptor d : entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getDependantFieldDescriptorList()) {
                    // The index is looked up again for each dependant; with a list of five fields
                    // and this one at index 1, each dependant scans indexes 1 to 4.
                    int i = entityContext.getEntityQueryCriteriaFieldContextList().indexOf(entityQueryCriteriaFieldContext);
                    for (; i < entityContext.getEntityQueryCriteriaFieldContextList().size(); i++) {
                        dependantEntityQueryCriteriaFieldContext = entityContext.getEntityQueryCriteriaFieldContextList().get(i);
                        dependantEntityFieldDescriptor = dependantEntityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor();
                        if (d.getFieldCode().equals(dependantEntityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getFieldCode())) {
                            // Marking the dependant's option list uninitialised makes its adapter
                            // reload options, which can differ now that this field's value
                            // changed.
                            dependantEntityFieldDescriptor.setEntityOptionListInitialized(false);
                            // Every matched dependant is expected to have an entity autocomplete
                            // registered in the map by initializeCriteriaViewForEntity.
                            EntityAutoCompleteTextView dependantEntityAutoCompleteTextView = criteriaFieldContextEntityAutoCompleteTextViewMap.get(dependantEntityQueryCriteriaFieldContext);
                            dependantEntityQueryCriteriaFieldContext.setCriteriaValue1(null);
                            if ((!canIgnoreIsNullFieldsOnQuery) && (!dependantEntityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                                dependantEntityAutoCompleteTextView.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
                            // setText with filtering off empties the box without opening its
                            // dropdown; the check skips boxes that are already empty.
                            if (!StringUtils.isEmpty(dependantEntityAutoCompleteTextView.getText()))
                                dependantEntityAutoCompleteTextView.setText(null, false);
                        }
                    }
                }
            }
        });

        // Clearing resets this row and runs the same dependant reset as a pick, except that
        // dependants get no mandatory error; this row's own error is set last.
        Button btnClearCriteriaFieldValue = (Button) view.findViewById(R.id.btnClearCriteriaFieldValue);
        btnClearCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filtering is off so emptying the text does not trigger a suggestion query or
                // open the dropdown.
                viewCriteriaFieldValue.setText(null, false);

                EntityFieldDescriptor dependantEntityFieldDescriptor;
                EntityQueryCriteriaFieldContext dependantEntityQueryCriteriaFieldContext;
                for (EntityFieldDescriptor d : entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getDependantFieldDescriptorList()) {
                    int i = entityContext.getEntityQueryCriteriaFieldContextList().indexOf(entityQueryCriteriaFieldContext);
                    for (; i < entityContext.getEntityQueryCriteriaFieldContextList().size(); i++) {
                        dependantEntityQueryCriteriaFieldContext = entityContext.getEntityQueryCriteriaFieldContextList().get(i);
                        dependantEntityFieldDescriptor = dependantEntityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor();
                        if (d.getFieldCode().equals(dependantEntityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getFieldCode())) {
                            dependantEntityFieldDescriptor.setEntityOptionListInitialized(false);
                            EntityAutoCompleteTextView dependantEntityAutoCompleteTextView = criteriaFieldContextEntityAutoCompleteTextViewMap.get(dependantEntityQueryCriteriaFieldContext);
                            dependantEntityQueryCriteriaFieldContext.setCriteriaValue1(null);
                            if (!StringUtils.isEmpty(dependantEntityAutoCompleteTextView.getText()))
                                dependantEntityAutoCompleteTextView.setText(null, false);
                        }
                    }
                }

                entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
            }
        });

        return view;
    }

    /**
     * Builds a free-text autocomplete for String fields of database-stored entities; suggestions
     * come from EntityLabelAutoCompleteTextViewAdapter, and the typed text itself is the criteria
     * value.
     */
    private View initializeCriteriaViewForEntityLabel(LayoutInflater inflater,
                                                      EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext) {
        View view = inflater.inflate(R.layout.controller_entity_criteria_entity_label_criteria_field, null, false);
        EntityLabelAutoCompleteTextView viewCriteriaFieldValue = (EntityLabelAutoCompleteTextView) view.findViewById(R.id.viewCriteriaFieldValue);
        // Unlike the entity row, the stored value here is plain text shown through toString.
        if (entityQueryCriteriaFieldContext.getCriteriaValue1() != null)
            viewCriteriaFieldValue.setText(entityQueryCriteriaFieldContext.getCriteriaValue1().toString());
        else if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
            viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));

        viewCriteriaFieldValue.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        // Registered in the label map so onDestroyView can remove the watcher and both cleanup
        // methods can dispose the adapter.
        EntityLabelAutoCompleteTextViewAdapter entityLabelAutoCompleteTextViewAdapter = new EntityLabelAutoCompleteTextViewAdapter(getApplicationContext(), entityContext, entityQueryCriteriaFieldContext);

        criteriaFieldContextEntityLabelAutoCompleteTextViewMap.put(entityQueryCriteriaFieldContext, viewCriteriaFieldValue);
        viewCriteriaFieldValue.setThreshold(0);
        viewCriteriaFieldValue.setAdapter(entityLabelAutoCompleteTextViewAdapter);

        TextWatcher entityLabelAutoCompleteTextViewTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works in onTextChanged, so every keystroke stores the trimmed text, or null when
                // the box is blank, and sets or clears the mandatory error.
                if ((s != null) && (s.toString().trim().length() > 0)) {
                    entityQueryCriteriaFieldContext.setCriteriaValue1(s.toString().trim());
                    if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                        viewCriteriaFieldValue.setError(null);
                    viewCriteriaFieldValue.setError(null);
                } else {
                    entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                    if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                        viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
                }
            }
        };

        viewCriteriaFieldValue.addTextChangedListener(entityLabelAutoCompleteTextViewTextWatcher);
        // Kept in the tag so the watcher can be removed in onDestroyView
        viewCriteriaFieldValue.setTag(entityLabelAutoCompleteTextViewTextWatcher);

        // Clearing empties the box with filtering off, sets the value to null and restores the
        // mandatory error.
        Button btnClearCriteriaFieldValue = (Button) view.findViewById(R.id.btnClearCriteriaFieldValue);
        btnClearCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCriteriaFieldValue.setText(null, false);
                entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
            }
        });

        return view;
    }

    /**
     * Builds a tri-state checkbox where checked and unchecked store true and false and the
     * indeterminate state stands for no value.
     */
    private View initializeCriteriaViewForBoolean(LayoutInflater inflater,
                                                  EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext) {
        View view = inflater.inflate(R.layout.controller_entity_criteria_boolean_criteria_field, null, false);
        IndeterminateCheckBox viewCriteriaFieldValue = (IndeterminateCheckBox) view.findViewById(R.id.viewCriteriaFieldValue);
        // A stored value must be a Boolean for this cast; null shows the box as indeterminate.
        if (entityQueryCriteriaFieldContext.getCriteriaValue1() != null)
            viewCriteriaFieldValue.setChecked((Boolean) entityQueryCriteriaFieldContext.getCriteriaValue1());
        else {
            viewCriteriaFieldValue.setIndeterminate(true);
            if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
        }
        // The checkbox carries the field's translated name as its own text.
        viewCriteriaFieldValue.setText(entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getI18nValue());
        viewCriteriaFieldValue.setOnStateChangedListener(new IndeterminateCheckBox.OnStateChangedListener() {
            @Override
            public void onStateChanged(IndeterminateCheckBox checkBox, Boolean state) {
                // The state may be null, which clears the value; the error is cleared only when a
                // true or false is set, and is not set again by the listener.
                entityQueryCriteriaFieldContext.setCriteriaValue1(state);
                if ((entityQueryCriteriaFieldContext.getCriteriaValue1() != null) && (!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(null);
            }
        });
        criteriaFieldContextIndeterminateCheckBoxMap.put(entityQueryCriteriaFieldContext, viewCriteriaFieldValue);

        Button btnClearCriteriaFieldValue = (Button) view.findViewById(R.id.btnClearCriteriaFieldValue);
        btnClearCriteriaFieldValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing returns the box to indeterminate, sets the value to null and shows the
                // mandatory error again.
                viewCriteriaFieldValue.setIndeterminate(true);
                entityQueryCriteriaFieldContext.setCriteriaValue1(null);
                if ((!canIgnoreIsNullFieldsOnQuery) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull()))
                    viewCriteriaFieldValue.setError(I18nService.getInstance().getI18N("label.managementEmptyFieldValue"));
            }
        });

        return view;
    }

    /**
     * Removes the listeners this controller added and disposes each adapter before the view is
     * torn down, so no callbacks reach rows that no longer exist.
     */
    @Override
    protected void onDestroyView(View view) {
        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : criteriaFieldContextEntityAutoCompleteTextViewMap.keySet()) {
            EntityAutoCompleteTextView entityAutoCompleteTextView = criteriaFieldContextEntityAutoCompleteTextViewMap.get(entityQueryCriteriaFieldContext);
            entityAutoCompleteTextView.setOnFocusChangeListener(null);
            entityAutoCompleteTextView.setOnClickListener(null);
            entityAutoCompleteTextView.setOnItemClickListener(null);
            entityAutoCompleteTextView.setOnTouchListener(null);
            ((EntityAutoCompleteTextViewAdapter) (entityAutoCompleteTextView.getAdapter())).dispose();
        }

        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : criteriaFieldContextEntityLabelAutoCompleteTextViewMap.keySet()) {
            EntityLabelAutoCompleteTextView entityLabelAutoCompleteTextView = criteriaFieldContextEntityLabelAutoCompleteTextViewMap.get(entityQueryCriteriaFieldContext);
            // The tag holds the TextWatcher set in initializeCriteriaViewForEntityLabel; it is
            // removed and the tag cleared so a second pass finds nothing to remove.
            if (entityLabelAutoCompleteTextView.getTag() != null) {
                entityLabelAutoCompleteTextView.removeTextChangedListener((TextWatcher) entityLabelAutoCompleteTextView.getTag());
                entityLabelAutoCompleteTextView.setTag(null);
            }
            ((EntityLabelAutoCompleteTextViewAdapter) (entityLabelAutoCompleteTextView.getAdapter())).dispose();
        }

        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : criteriaFieldContextIndeterminateCheckBoxMap.keySet()) {
            IndeterminateCheckBox indeterminateCheckBox = criteriaFieldContextIndeterminateCheckBoxMap.get(entityQueryCriteriaFieldContext);
            indeterminateCheckBox.setOnStateChangedListener(null);
        }

        // The superclass call comes last, after all row views have been reached through the maps.
        super.onDestroyView(view);
    }

    @Override
    protected void onDetach(View view) {
        // Disposing here stops the rows' loading work whenever the view leaves the screen,
        // including when a result screen is pushed.
        disposeRxSubsciptions();
        super.onDetach(view);
    }

    @Override
    public void onDestroy() {
        // Only the controller's final destroy clears the query subscription; clear disposes what
        // it holds and leaves the container usable.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Disposes each entity and label autocomplete and its adapter; used on detach and again before
     * every query.
     */
    private void disposeRxSubsciptions() {
        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : criteriaFieldContextEntityAutoCompleteTextViewMap.keySet()) {
            EntityAutoCompleteTextView entityAutoCompleteTextView = criteriaFieldContextEntityAutoCompleteTextViewMap.get(entityQueryCriteriaFieldContext);
            entityAutoCompleteTextView.dispose();
            ((EntityAutoCompleteTextViewAdapter) (entityAutoCompleteTextView.getAdapter())).dispose();
        }

        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : criteriaFieldContextEntityLabelAutoCompleteTextViewMap.keySet()) {
            EntityLabelAutoCompleteTextView entityLabelAutoCompleteTextView = criteriaFieldContextEntityLabelAutoCompleteTextViewMap.get(entityQueryCriteriaFieldContext);
            entityLabelAutoCompleteTextView.dispose();
            ((EntityLabelAutoCompleteTextViewAdapter) (entityLabelAutoCompleteTextView.getAdapter())).dispose();
        }
    }

    /**
     * Checks the visible criteria, warns about mandatory ones left empty, and otherwise runs the
     * query and routes on the result.
     */
    @OnClick(R.id.lytQueryButtonContainer)
    public void onBtnQueryClick() {
        // Pending suggestion work from the autocomplete rows is disposed before the query starts.
        disposeRxSubsciptions();

        // The new context takes only the entity from entityContext here; criteria and order fields
        // are added below.
        EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityContext);

        // Collects one line per empty mandatory visible field, each being the field's name
        // followed by the empty-field text; two such fields give two lines joined by a newline.
        String emptyFields = "";
        String i18nValue;
        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : entityContext.getEntityQueryCriteriaFieldContextList()) {
            // A visible context with a non-null value whose string is not empty is sent; hidden
            // contexts are never sent nor required.
            if (entityQueryCriteriaFieldContext.isVisible() &&
                    (entityQueryCriteriaFieldContext.getCriteriaValue1() != null) &&
                    (!StringUtils.isEmpty(entityQueryCriteriaFieldContext.getCriteriaValue1().toString())))
                entityListQueryContext.getEntityQueryCriteriaFieldContextList().add(entityQueryCriteriaFieldContext);
            else if ((!canIgnoreIsNullFieldsOnQuery) && (entityQueryCriteriaFieldContext.isVisible()) && (!entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getIsNull())) {
                // The newline goes only between entries, so the warning never starts with a blank
                // line.
                i18nValue = entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor().getI18nValue();
                if (StringUtils.isEmpty(emptyFields))
                    emptyFields += i18nValue + I18nService.getInstance().getI18N("label.managementEmptyFieldValue");
                else
                    emptyFields += "\n" + i18nValue + I18nService.getInstance().getI18N("label.managementEmptyFieldValue");
            }
        }

        // Any empty mandatory field stops the query here; the warning lists them all at once.
        if (!StringUtils.isEmpty(emptyFields)) {
            stopAnim();
            NotifyManager.getInstance().warning(getApplicationContext(), emptyFields);
        } else {
            // Every order field of the entity is copied as is, with none filtered out.
            for (EntityQueryOrderFieldContext entityQueryOrderFieldContext : entityContext.getEntityQueryOrderFieldContextList())
                entityListQueryContext.getEntityQueryOrderFieldContextList().add(entityQueryOrderFieldContext);

            compositeDisposable.add(EntityService.getInstance().entityListQuery(entityListQueryContext)
                    .flatMap(new Function<EntityListQueryResponse, SingleSource<EntityListQueryResponse>>() {
                        @Override
                        public SingleSource<EntityListQueryResponse> apply(EntityListQueryResponse entityListQueryResponse) throws Exception {
                            // A single spatial result is queried again with its geometry
                            if ((entityContext.getEntityDescriptor().getIsSpatial()) &&
                                    (entityListQueryResponse.getEntityList().size() == 1)) {
                                // The second query asks for geometry and filters on the id of the
                                // one entity found, so the response again holds that single
                                // entity, now with its geometry.
                                EntityListQueryContext entityListQueryContext = new EntityListQueryContext(entityContext);
                                entityListQueryContext.setIncludeGeometry(true);
                                entityListQueryContext.addEnityQueryCriteriaFieldContext(
                                        new EntityQueryCriteriaFieldContext(new EntityFieldDescriptor().idFieldDescriptor(), entityListQueryResponse.getEntityList().get(0).get("id")));
                                return EntityService.getInstance().entityListQuery(entityListQueryContext);
                            } else
                                return Single.just(entityListQueryResponse);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        // This sits below subscribeOn, so it runs on the subscribing UI thread: it
                        // hides the keyboard and disables both buttons while the query runs.
                        public void accept(Disposable disposable) throws Exception {
                            UtilityService.hideKeyboard(getApplicationContext(), getView());
                            lytQueryButtonContainer.setClickable(false);
                            lytBtnShowToggleAdvancedCriteriaContainer.setClickable(false);
                            startAnim();
                        }
                    })
                    .doOnDispose(new Action() {
                        // Stops the animation when the subscription is disposed, for example
                        // through onDestroy clearing compositeDisposable.
                        public void run() throws Exception {
                            stopAnim();
                        }
                    })
                    .doFinally(new Action() {
                        // Runs after success, error or dispose, so the buttons are enabled again
                        // on every path; the null check skips this when the bound button reference
                        // is gone.
                        public void run() throws Exception {
                            stopAnim();
                            if (lytQueryButtonContainer != null) {
                                lytQueryButtonContainer.setClickable(true);
                                lytBtnShowToggleAdvancedCriteriaContainer.setClickable(true);
                            }
                        }
                    })
                    .subscribeWith(new DisposableSingleObserver<EntityListQueryResponse>() {
                        @Override
                        public void onSuccess(EntityListQueryResponse entityListQueryResponse) {
                            // Navigation happens only while this controller is on top of the
                            // router, so a result that arrives after the user has moved elsewhere
                            // does not push a screen.
                            if (RouterService.isTopController(EntityCriteriaController.this)) {
                                int size = 0;
                                Object geometry;
                                size = entityListQueryResponse.getEntityList().size();
                                boolean spatial = entityContext.getEntityDescriptor().getIsSpatial();

                                // The root is set to MapController before any push, so each result
                                // screen below is pushed onto the router after that root change.
                                RouterService.setRoot(MapController.class);

                                if (size > 0) {
                                    // A spatial entity with exactly one result and a non-empty
                                    // value in its geometry field opens the map focused on that
                                    // entity.
                                    if (spatial && (size == 1) &&
                                            ((geometry = entityListQueryResponse.getEntityList().get(0).get(entityContext.getEntityDescriptor().getGeometryFieldAlias())) != null) &&
                                            (!StringUtils.isEmpty(geometry.toString()))) {
                                        showSplash();
                                        ShowEntityOnMapAction showEntityOnMapAction = new ShowEntityOnMapAction(entityContext, entityListQueryResponse.getEntityList().get(0));
                                        getRouter().pushController(RouterTransaction.with(new MapController(showEntityOnMapAction))
                                                .pushChangeHandler(new HorizontalChangeHandler())
                                                .popChangeHandler(new HorizontalChangeHandler()));
                                    } else if (spatial && (size == 1)) {
                                        // A single spatial result without geometry opens its
                                        // detail screen instead.
                                        EntityDetailInfoController entityDetailInfoController = new EntityDetailInfoController(entityContext, entityListQueryResponse.getEntityList().get(0));
                                        getRouter().pushController(RouterTransaction.with(entityDetailInfoController)
                                                .pushChangeHandler(new HorizontalChangeHandler())
                                                .popChangeHandler(new HorizontalChangeHandler()));
                                    } else {
                                        // Every other case with results, including a single
                                        // non-spatial result, opens the list with the query
                                        // context and response.
                                        EntityListController entityListController = new EntityListController(entityListQueryContext, entityListQueryResponse);
                                        getRouter().pushController(RouterTransaction.with(entityListController)
                                                .pushChangeHandler(new HorizontalChangeHandler())
                                                .popChangeHandler(new HorizontalChangeHandler()));
                                    }
                                } else {
                                    // An empty result gives a no-result warning and navigates
                                    // nowhere, though the root change above has already been made.
                                    stopAnim();
                                    NotifyManager.getInstance().warning(getApplicationContext(), I18nService.getInstance().getI18N("warning.noResultFound"));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors from either query, the second spatial one included, reach
                            // this handler, which passes them to ExceptionHandlerService.
                            stopAnim();
                            ExceptionHandlerService.handle(getApplicationContext(), e);
                        }
                    })
            );
        }
    }
}
