/*
 * One text map serves every lookup and is replaced as a whole by initialize or
 * initializeWithDefaults, never changed in place. Because the field is volatile, a map swapped on
 * an Rx thread is seen by any other thread. The server texts are requested for the Turkish locale,
 * matching DalvitorApplication.LOCALE.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.i18n;

import android.content.Context;

import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts by key. Until the server's texts are loaded, only the few defaults below (shown before or
 * without the server) are known. An unknown key is returned as it is.
 */
public class I18nService implements RxInitializingService {
    /**
     * Created lazily on the first getInstance call.
     */
    private static I18nService instance;
    private static final Map<String, String> defaultTexts = new HashMap<String, String>();

    static {
        defaultTexts.put("errMessage.SERVER_CONNECTION_ERROR", "Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edip tekrar deneyin.");
        defaultTexts.put("errMessage.UNEXPECTED_ERROR", "Beklenmeyen bir hata oluştu.");
        defaultTexts.put("label.yes", "Evet");
        defaultTexts.put("label.no", "Hayır");
        defaultTexts.put("label.updateAvailableHeader", "Güncelleme Mevcut");
        defaultTexts.put("label.updateAvailableMessage", "Uygulamanın yeni bir sürümü var. Şimdi güncellemek ister misiniz?");
    }

    /**
     * Starts at the defaults, so lookups work before any initialize has run.
     */
    private volatile Map<String, String> texts = defaultTexts;

    public static I18nService getInstance() {
        if (instance == null) {
            instance = new I18nService();
        }
        return instance;
    }

    public Completable initializeWithDefaults(Context context) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs only when the Completable is subscribed, and drops any server texts loaded
                // earlier.
                texts = defaultTexts;
            }
        });
    }

    /**
     * Loads the server's texts, merged over the defaults.
     */
    @Override
    public Completable initialize(Context context) {
        // Nothing is fetched until subscription; on an error doOnSuccess is skipped and the
        // current map stays in use.
        return HttpClientService.getInstance().getAsObject("/rest/i18n?locale=tr", Map.class)
                .doOnSuccess(new Consumer<Map>() {
                    @Override
                    public void accept(Map serverTexts) throws Exception {
                        // Copying the defaults first lets server keys override them while missing
                        // ones keep the default: a server "label.yes" replaces "Evet", and without
                        // a server "label.no" the built-in text stays.
                        Map<String, String> mergedTexts = new HashMap<String, String>(defaultTexts);
                        for (Object key : serverTexts.keySet()) {
                            // Values are stored as text, so a number 5 becomes "5".
                            mergedTexts.put(String.valueOf(key), String.valueOf(serverTexts.get(key)));
                        }
                        // One assignment publishes the finished map, so readers never see it half
                        // filled.
                        texts = mergedTexts;
                    }
                }).toCompletable();
    }

    public String getI18N(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }

    /**
     * Fills the placeholders {0}, {1}, … with the args in order.
     */
    public String getI18N(String key, String[] args) {
        String text = getI18N(key);
        // For text "{0} of {1}" and args ["3", "5"] the result is "3 of 5"; a placeholder without
        // an arg stays as it is.
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
