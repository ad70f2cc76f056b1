/*
 * Converts entity field values between three forms: the typed values held on an entity, the text
 * shown to the user, and the plain values sent in request DTOs. convertValueToString picks a
 * conversion from the descriptor's entity flag and field type name. convertFieldValue parses
 * user-typed text back into a typed value. convertFieldValueToDtoValue reduces dates, labeled
 * entities and id maps to millis or ids. Callers share one instance obtained through getInstance.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EntityFieldService {

    private static EntityFieldService instance;

    private NumberFormat numberFormat;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EntityFieldService getInstance() {
        if (instance == null) {
            instance = new EntityFieldService();
        }
        return instance;
    }

    /**
     * Returns null for a null value. Otherwise an entity-typed field shows its label, other fields
     * are formatted by type name, and an unknown type name raises GiCoreException.
     */
    public String convertValueToString(EntityFieldDescriptor entityFieldDescriptor, Object fieldValue) {
        String fieldValueStr = null;
        if (fieldValue != null) {

            // Entity-typed fields must hold a LabeledEntity, because the value is cast without a
            // type check.
            if (entityFieldDescriptor.getIsEntityType()) {
                fieldValueStr = ((LabeledEntity) fieldValue).getLabel();
            } else {
                String fieldType = entityFieldDescriptor.getFieldType();
                switch (fieldType) {
                    case "Date":
                        DateTime dateTime;
                        // Date fields accept epoch millis as a Long or a java.util.Date. Any other
                        // holder type is rejected, and the field code appears in the message.
                        if (fieldValue instanceof Long) {
                            dateTime = new DateTime((Long) fieldValue);
                        } else if (fieldValue instanceof Date) {
                            dateTime = new DateTime((Date) fieldValue);
                        } else {
                            throw new GiCoreException("Can not convert Entity Field Value to Date Time, Entity Field Code: " + entityFieldDescriptor.getFieldCode());
                        }
                        // The descriptor's default format is used as a Joda pattern here, so for
                        // Date fields it must be a valid pattern string.
                        DateTimeFormatter formatter = DateTimeFormat.forPattern(entityFieldDescriptor.getDefaultFieldFormat());
                        fieldValueStr = formatter.print(dateTime);
                        break;
                    case "String":
                        fieldValueStr = fieldValue.toString();
                        break;
                    case "Geometry":
                        fieldValueStr = fieldValue.toString();
                        break;
                    case "Integer":
                    case "Long":
                    case "Float":
                    case "Double":
                        // Two fraction digits apply when the format is not an integer. For
                        // example, a format of "3" prints 1.23456 as 1.235, with the separator set
                        // by DalvitorApplication.LOCALE.
                        Integer maxDigits = 2;
                        // Only formatable fields go through NumberFormat, which also adds locale
                        // grouping separators. Other numeric fields print with toString, so 1234.5
                        // stays 1234.5.
                        if (entityFieldDescriptor.getIsFormatable()) {
                            try {
                                // The format string is read as a fraction-digit count. For
                                // example, "0" makes 2.6 print as 3.
                                maxDigits = Integer.parseInt(entityFieldDescriptor.getDefaultFieldFormat());
                            } catch (NumberFormatException e) {
                                // keep the default number of fraction digits
                            }
                            // A new formatter for each call keeps one field's digit limit from
                            // carrying over into another.
                            NumberFormat numberFormat = NumberFormat.getNumberInstance(DalvitorApplication.LOCALE);
                            numberFormat.setMaximumFractionDigits(maxDigits);
                            fieldValueStr = numberFormat.format(fieldValue);
                        } else {
                            fieldValueStr = fieldValue.toString();
                        }
                        break;
                    case "Boolean":
                        // The value must be a Boolean. Its text comes from the label.yes or
                        // label.no i18n keys.
                        if (((Boolean) fieldValue).booleanValue()) {
                            fieldValueStr = I18nService.getInstance().getI18N("label.yes");
                        } else {
                            fieldValueStr = I18nService.getInstance().getI18N("label.no");
                        }
                        break;
                    default:
                        throw new GiCoreException("Can not handle Entity Field Type to convert value " + entityFieldDescriptor.getFieldType());
                }
            }
        }
        return fieldValueStr;
    }

    /**
     * Parses user-entered text for a field. Null or blank text, unparsable numbers, and
     * unrecognized date or boolean words all return null instead of failing.
     */
    public Object convertFieldValue(EntityFieldDescriptor entityFieldDescriptor, String valueStr) {

        Object value = null;
        String fieldType = entityFieldDescriptor.getFieldType();

        String trimmedValueStr = null;
        if (valueStr != null && valueStr.trim().length() > 0) {
            trimmedValueStr = valueStr.trim();
        }

        if (trimmedValueStr != null) {
            // Type names are matched by suffix in this order, so any name ending in String,
            // Integer, Long, Double, Float or Date is accepted, while Boolean must match exactly.
            if (fieldType.endsWith("String")) {
                value = trimmedValueStr;
            } else if (fieldType.endsWith("Integer")) {
                try {
                    value = Integer.parseInt(trimmedValueStr);
                } catch (NumberFormatException e1) {
                    // unparsable input leaves the value null
                }
            } else if (fieldType.endsWith("Long")) {
                try {
                    value = Long.parseLong(trimmedValueStr);
                } catch (NumberFormatException e2) {
                    // unparsable input leaves the value null
                }
            } else if (fieldType.endsWith("Double")) {
                try {
                    // Commas become dots so that decimal-comma input parses, for example "3,75"
                    // gives 3.75. A grouped value such as "1,234.5" becomes "1.234.5" and returns
                    // null.
                    value = Double.parseDouble(trimmedValueStr.replace(",", "."));
                } catch (NumberFormatException e2) {
                    // unparsable input leaves the value null
                }
            } else if (fieldType.endsWith("Float")) {
                try {
                    value = Float.parseFloat(trimmedValueStr.replace(",", "."));
                } catch (NumberFormatException e2) {
                    // unparsable input leaves the value null
                }
            } else if (fieldType.endsWith("Date")) {

                String valueStrLc = trimmedValueStr.toLowerCase(new Locale("tr"));

                // Only these keywords produce a date. Any literal date text returns null.
                if (valueStrLc.equals("now") || valueStrLc.equals("simdi") || valueStrLc.equals("şimdi")) {
                    value = new DateTime().toDate();
                } else if (valueStrLc.equals("today") || valueStrLc.equals("bugun") || valueStrLc.equals("bugün")) {
                    // This is the start of the current day in the default time zone, so the
                    // keyword entered at 15:30 gives midnight of that day.
                    DateTime dateTime = new DateTime().withTimeAtStartOfDay();
                    value = dateTime.toDate();
                }
            } else if (fieldType.equals("Boolean")) {
                String valueStrLc = trimmedValueStr.toLowerCase(new Locale("tr"));
                // English and Turkish words and single letters are accepted, for example HAYIR
                // lowercases to hayır and yields false. Anything else, such as 1 or 0, returns
                // null.
                if (valueStrLc.equals("true") || valueStrLc.equals("t") || valueStrLc.equals("yes") || valueStrLc.equals("y")
                        || valueStrLc.equals("evet") || valueStrLc.equals("e")) {
                    value = true;
                } else if (valueStrLc.equals("false") || valueStrLc.equals("f") || valueStrLc.equals("no") || valueStrLc.equals("n")
                        || valueStrLc.equals("hayır") || valueStrLc.equals("hayir") || valueStrLc.equals("h")) {
                    value = false;
                }
            }
        }

        return value;
    }

    /**
     * Prepares a field value for a request DTO. Dates become epoch millis, labeled entities and
     * id-bearing maps become their id, and any other value, including null, passes through
     * unchanged.
     */
    public Object convertFieldValueToDtoValue(Object fieldValue) {
        if (fieldValue != null) {
            if (fieldValue instanceof Date) {
                // The Date is read as a local wall-clock time, turned back into an instant in the
                // default zone, and then converted to millis.
                fieldValue = new LocalDateTime((Date) fieldValue).toDateTime().getMillis();
            } else if (fieldValue instanceof LabeledEntity) {
                fieldValue = ((LabeledEntity) fieldValue).getId();
            } else if (fieldValue instanceof Map) {
                // A map with no id entry fails with GiCoreException instead of being sent as a
                // whole map.
                @SuppressWarnings("unchecked")
                Object id = ((Map<String, Object>) fieldValue).get("id");
                if (id != null) {
                    fieldValue = id;
                } else {
                    throw new GiCoreException("Entity Id field value not exist in map");
                }
            }
        }

        return fieldValue;
    }

}
