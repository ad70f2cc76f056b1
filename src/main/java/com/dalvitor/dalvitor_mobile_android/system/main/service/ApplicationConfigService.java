/*
 * Stores typed application settings in a private SharedPreferences file and keeps an in-memory
 * cache of values already read. Strings are stored as strings and dates as strings of epoch
 * milliseconds. Integers and floats are stored natively, and booleans as the ints 1 and 0. Any
 * other type is written and read as JSON through the shared ObjectMapper. The public getters and
 * setters all route through getValue and setValue, which pick the storage form from the requested
 * class or the runtime class. initialize must have run first, because it creates the cache and
 * supplies the Context used to open the preferences file.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiJsonDeserializeException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiJsonSerializeException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.ObjectMapperFactory;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApplicationConfigService implements RxInitializingService {
    /**
     * Single shared instance, created on the first call to getInstance.
     */
    private static ApplicationConfigService instance;
    private SharedPreferences sharedPref;
    private Map<String, Object> configCache;

    /**
     * Default passed to getInt so that a missing key can be recognised; an int stored with exactly
     * this value also reads back as null.
     */
    private final int nullIntegerValue = -9991999;

    /**
     * Same role for floats: a missing key, or a stored float equal to this value, reads as null.
     */
    private final float nullFloatValue = -9991999;

    /**
     * Absent marker for booleans, which are stored as the ints 1 and 0.
     */
    private final int nullBooleanValue = -1;

    private Context context;

    public static ApplicationConfigService getInstance() {
        if (instance == null) {
            instance = new ApplicationConfigService();
        }

        return instance;
    }

    public ApplicationConfigService() {
    }

    /**
     * Opens the preferences file on first use, named by the app_config_key string resource; this
     * needs the context set by initialize.
     */
    private SharedPreferences getSharedPreferences () {
        if (sharedPref == null) {
            String configKey = context.getString(R.string.app_config_key);
            sharedPref = context.getSharedPreferences(configKey, Context.MODE_PRIVATE);
        }

        return sharedPref;
    }

    public String getString (String key) {
        return getValue(key, String.class);
    }

    public void setString (String key, String value) {
        setValue(key, value);
    }

    public Date getDate (String key) {
        return getValue(key, Date.class);
    }

    public void setDate (String key, Date value) {
        setValue(key, value);
    }

    public Integer getInteger (String key) {
        return getValue(key, Integer.class);
    }

    /**
     * The int is boxed to Integer, so setValue takes the putInt branch.
     */
    public void setInteger (String key, int value) {
        setValue(key, value);
    }

    public Float getFloat (String key) {
        return getValue(key, Float.class);
    }

    public void setFloat (String key, float value) {
        setValue(key, value);
    }

    public Boolean getBoolean (String key) {
        return getValue(key, Boolean.class);
    }

    public void setBoolean (String key, boolean value) {
        setValue(key, value);
    }

    public <T> T getObject (String key, Class<T> clazz) {
        return getValue(key, clazz);
    }

    public void setObject (String key, Object value) {
        setValue(key, value);
    }

    /**
     * Drops the key from both the file and the cache; commit sits in finally so the edit is always
     * written synchronously.
     */
    public void remove (String key) {
        SharedPreferences.Editor editor =  getSharedPreferences().edit();

        try {
            editor.remove(key);
            configCache.remove(key);
        } finally {
            editor.commit();
        }
    }

    /**
     * A cached value is returned first, without checking its class; otherwise the key is read in
     * the storage form for objectClass. Only non-null results are cached, so a missing key is
     * looked up in the file on every call.
     */
    private <T> T getValue (String key, Class objectClass) {
        Object value = configCache.get(key);

        if (value != null) {
            return (T)value;
        }

        if (objectClass.equals(String.class)) {
            value = getSharedPreferences().getString(key, null);
        } else if (objectClass.equals(Date.class)) {
            String tempValue = getSharedPreferences().getString(key, null);

            if (tempValue != null) {
                // The stored decimal string is read as epoch milliseconds, e.g. "1000" becomes a
                // Date one second after the epoch.
                Long timeInMilis = Long.parseLong(tempValue);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timeInMilis);
                value = cal.getTime();
            }
        } else if (objectClass.equals(Integer.class)) {
            value = getSharedPreferences().getInt(key, nullIntegerValue);

            if ((Integer)value == nullIntegerValue) {
                value = null;
            }
        } else if (objectClass.equals(Float.class)) {
            value = getSharedPreferences().getFloat(key, nullFloatValue);

            if ((Float)value == nullFloatValue) {
                value = null;
            }
        } else if (objectClass.equals(Boolean.class)) {
            // A stored 1 gives true and 0 gives false; the absent marker, and any other int, leave
            // the value null.
            int intValue = getSharedPreferences().getInt(key, nullBooleanValue);

            if (intValue == nullBooleanValue) {
                value = null;
            } else if (intValue == 0) {
                value = false;
            } else if (intValue == 1) {
                value = true;
            }
        } else {
            // Any other class is parsed from JSON; a parse failure is rethrown as
            // GiJsonDeserializeException carrying the raw text and the target class.
            String objectValue = getSharedPreferences().getString(key, null);

            try {
                if (objectValue != null) {
                    value = ObjectMapperFactory.getObjectMapper().readValue(objectValue, objectClass);
                }
            } catch (IOException ex) {
                throw new GiJsonDeserializeException(objectValue, objectClass, ex);
            }
        }

        if (value != null) {
            configCache.put(key, value);
        }

        return (T)value;
    }

    private void setValue (String key, Object value) {
        // Null cannot be stored; remove is the way to clear a key.
        if (value == null) {
            throw new GiCoreException("Config value can not be null." + "Config key:" + key);
        }

        // The branch is chosen by exact runtime class, so a subclass of Date, for example, takes
        // the JSON branch.
        Class objectClass = value.getClass();
        SharedPreferences.Editor editor =  getSharedPreferences().edit();

        try {
            if (objectClass.equals(String.class)) {
                editor.putString(key, value.toString());
            } else if (objectClass.equals(Date.class)) {
                editor.putString(key, ((Long)((Date)value).getTime()).toString());
            } else if (objectClass.equals(Integer.class)) {
                editor.putInt(key, (Integer)value);
            } else if (objectClass.equals(Float.class)) {
                editor.putFloat(key, (Float)value);
            } else if (objectClass.equals(Boolean.class)) {
                boolean booleanValue = (Boolean)value;

                if (booleanValue) {
                    editor.putInt(key, 1);
                } else {
                    editor.putInt(key, 0);
                }
            } else {
                String objectValue;

                try {
                    objectValue = ObjectMapperFactory.getObjectMapper().writeValueAsString(value);
                    editor.putString(key, objectValue);
                } catch (JsonProcessingException ex) {
                    throw new GiJsonSerializeException(value, ex);
                }
            }

            // The cache entry is dropped rather than updated, so the next read reloads and
            // reparses the stored form.
            configCache.remove(key);
        } finally {
            // commit runs even when JSON serialization throws; in that case nothing was put for
            // the key.
            editor.commit();
        }
    }

    public String getApplicationResourceVersion () {
        return getString(applicationResourceVersionConfigKey);
    }

    public void setApplicationResourceVersion (String value) {
        setValue(applicationResourceVersionConfigKey, value);
    }

    private final String applicationResourceVersionConfigKey = "appResourceVersion";

    @Override
    public Completable initialize(Context applicationContext) {
        // The cache and context are assigned only when the returned Completable is subscribed, not
        // when initialize is called.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                configCache = new HashMap<String, Object>();
                context = applicationContext;
            }
        });
    }
}
