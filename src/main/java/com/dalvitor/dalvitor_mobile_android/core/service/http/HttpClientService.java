/*
 * A lazily created singleton holds one OkHttpClient, built in initialize and installed into the
 * networking library with a Jackson parser; each request method then reuses it. A network
 * interceptor adds the auth token from the SecurityProvider to requests whose path contains
 * "rest". It also stores any new token the server sends back, so the token is refreshed on every
 * response. Relative endpoints are prefixed with ROOT_URL, so setRootUrl and a subscribed
 * initialize must both come before requests. Most request methods return RxJava Singles that run
 * on subscription, but getAsByteArray runs its call at once.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.androidnetworking.AndroidNetworking;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvitor.dalvitor_mobile_android.core.dto.BaseRequestDto;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.RxInitializingService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.rx2androidnetworking.Rx2ANRequest;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;

public class HttpClientService implements RxInitializingService {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static HttpClientService instance;
    /**
     * Static so it can be set before the instance exists. While it is null, string concatenation
     * turns a relative endpoint into one that starts with the text "null".
     */
    private static String ROOT_URL = null;
    private final String jsonContentType = "application/json";
    private final String xAuthTokenHeaderName = "X-Auth-Token";
    private final String acceptHeaderName = "Accept";
    private final String acceptHeaderValue = "*/*";
    /**
     * Null until initialize runs. Every request method passes this field to the library or calls
     * it directly.
     */
    private OkHttpClient okHttpClient;
    private Context context;
    /**
     * Stops the client from being rebuilt when initialize is subscribed more than once.
     */
    private boolean isInitialized = false;
    /**
     * Both the source and the store of the auth token. When it is null, the interceptor neither
     * adds nor saves tokens.
     */
    private SecurityProvider securityProvider;


    public HttpClientService() {
    }

    public static HttpClientService getInstance() {
        if (instance == null) {
            instance = new HttpClientService();
        }
        return instance;
    }

    public void setSecurityProvider(SecurityProvider securityProvider) {
        this.securityProvider = securityProvider;
    }

    public static String getRootUrl() {
        return ROOT_URL;
    }

    public static void setRootUrl(String rootUrl) {
        ROOT_URL = rootUrl;
    }

    @Override
    public Completable initialize(final Context context) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (!isInitialized) {
                    // Sets a 20 second connect timeout and a 120 second read timeout. SSL trust
                    // comes from the platform default trust store. Because the interceptor is a
                    // network interceptor, it runs for each network request, including retries and
                    // redirects.
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .sslSocketFactory(getSSLSocketFactory(), (X509TrustManager) getTrustManager()[0])
                            .addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {

                                    Request request = chain.request();

                                    if (securityProvider != null) {
                                        //once the user has authenticated, the auth token held by the
                                        //security provider is added as x-auth-token header to rest requests
                                        if (request.url().uri().getPath().contains("rest") && securityProvider.getAuthToken() != null) {
                                            if (request.method().contains("DELETE")) {
                                                request = request.newBuilder()
                                                        .addHeader(xAuthTokenHeaderName, securityProvider.getAuthToken())
                                                        .addHeader(acceptHeaderName, acceptHeaderValue)
                                                        .build();
                                            } else {
                                                request = request.newBuilder()
                                                        .addHeader(xAuthTokenHeaderName, securityProvider.getAuthToken())
                                                        .build();
                                            }
                                        }
                                    }

                                    //Set new authentication token if server return X-Auth-Token token
                                    okhttp3.Response response = chain.proceed(request);
                                    // Any response carrying X-Auth-Token replaces the stored
                                    // token, even when the request went out without one, for
                                    // example a login response.
                                    if (securityProvider != null) {
                                        String authToken = response.header(xAuthTokenHeaderName);
                                        if (authToken != null) {
                                            securityProvider.setAuthToken(authToken);
                                        }

                                    }

                                    return response;
                                }
                            })
                            .retryOnConnectionFailure(true)
                            .build();

                    // Makes this client the library default. The parser factory uses the shared
                    // ObjectMapper, so getObjectSingle decodes with the same settings as the rest
                    // of the code.
                    AndroidNetworking.initialize(context, okHttpClient);

                    AndroidNetworking.setParserFactory(new JacksonParserFactory(ObjectMapperFactory.getObjectMapper()));

                    // Set last, so if building the client throws, the flag stays false and a later
                    // subscription tries again.
                    isInitialized = true;
                }
            }
        });
    }

    /**
     * Initializing with a null KeyStore uses the system's installed CA certificates. A
     * GeneralSecurityException becomes an unchecked IllegalStateException, which reaches the
     * initialize Completable as its error.
     */
    private TrustManager[] getTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new SSLContext with the default trust managers, no client key managers and a fresh
     * SecureRandom. getTrustManager is called separately for OkHttp, so the two trust manager
     * instances are built the same way but are distinct objects.
     */
    private SSLSocketFactory getSSLSocketFactory() throws Exception {
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, getTrustManager(), new java.security.SecureRandom());

        return context.getSocketFactory();
    }

    public Single<String> downloadFile(String endPoint, String dirPath, String fileName) {
        // An endpoint that does not start with "http", checked case-insensitively, is treated as
        // relative. ROOT_URL is prepended with no separator, so exactly one of ROOT_URL or the
        // endpoint must supply the slash between them.
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.DownloadBuilder aneRequest = Rx2AndroidNetworking.download(endPoint,
                dirPath,
                fileName);

        aneRequest.setOkHttpClient(this.okHttpClient);

        // The download starts only when the returned Single is subscribed.
        return aneRequest.build().getDownloadSingle();
    }

    /**
     * The response body is decoded into responseDtoClass by the Jackson parser factory installed
     * in initialize. Failures reach subscribers as ANError, which convertAnError maps.
     */
    public <T> Single<T> getAsObject(String endPoint, Class<T> responseDtoClass) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.GetRequestBuilder aneRequest = Rx2AndroidNetworking.get(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        return aneRequest.build().getObjectSingle(responseDtoClass);
    }

    /**
     * On rest paths the interceptor adds the Accept header to this DELETE. The response body is
     * decoded into responseDtoClass.
     */
    public <T> Single<T> deleteFile(String endPoint, Class<T> responseDtoClass) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.DeleteRequestBuilder aneRequest = Rx2AndroidNetworking.delete(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        return aneRequest.build().getObjectSingle(responseDtoClass);
    }





    /**
     * Builds the same request as postAsObject: a JSON body serialized from requestDto with an
     * explicit application/json content type.
     */
    public <T> Single<T> uploadFile(String endPoint,Class<T> responseDtoClass, BaseRequestDto requestDto) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.PostRequestBuilder aneRequest = Rx2AndroidNetworking.post(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        return aneRequest.addApplicationJsonBody(requestDto)
                .setContentType(jsonContentType)
                .build()
               .getObjectSingle(responseDtoClass);
    }

    /**
     * Expects a top-level JSON array. getString turns each element into its string form, so
     * numbers become text.
     */
    public Single<List<String>> getAsStringList(String endPoint) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.GetRequestBuilder aneRequest = Rx2AndroidNetworking.get(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        return aneRequest.build()
                .getJSONArraySingle()
                .flatMap(new Function<JSONArray, SingleSource<? extends List<String>>>() {
                    @Override
                    public SingleSource<? extends List<String>> apply(@NonNull JSONArray jsonArray) throws Exception {
                        List<String> ret = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ret.add(jsonArray.getString(i));
                        }
                        return Single.just(ret);
                    }
                });
    }

    /**
     * Sends requestDto as a JSON body and decodes the reply into responseDtoClass. Errors reach
     * subscribers as ANError.
     */
    public <T> Single<T> postAsObject(String endPoint, Class<T> responseDtoClass, BaseRequestDto requestDto) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.PostRequestBuilder aneRequest = Rx2AndroidNetworking.post(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        return aneRequest.addApplicationJsonBody(requestDto)
                .setContentType(jsonContentType)
                .build()
                .getObjectSingle(responseDtoClass);
    }

    /**
     * The HTTP call runs synchronously on the caller's thread while this method runs, and its
     * result is wrapped in a finished Single. Android forbids network calls on the main thread,
     * and subscribing again does not repeat the request.
     */
    public Single<byte[]> getAsByteArray(String endPoint) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Single<byte[]> byteDataSingle = null;

        Request request = new Request.Builder()
                .url(endPoint)
                .build();

        // try-with-resources closes the response and its body after the bytes are copied.
        try (Response response = this.okHttpClient.newCall(request).execute()) {
            if(response.isSuccessful())
            {
                ByteArrayOutputStream ous = new ByteArrayOutputStream();
                BufferedSink sink = Okio.buffer(Okio.sink(ous));
                // Copies the whole body into memory. Closing the sink flushes its buffer into ous
                // before toByteArray reads it.
                sink.writeAll(response.body().source());
                sink.close();

                byteDataSingle = Single.just(ous.toByteArray());
            }
            else
            {
                // A status outside 2xx becomes a GiCoreException whose message is only the code,
                // for example "404". Because it is not an ANError, convertAnError never sees it.
                byteDataSingle =Single.error(new GiCoreException(String.valueOf(response.code())));
            }
        } catch (IOException e) {
            // I/O failures are returned through the Single and not thrown.
            byteDataSingle =Single.error(e);
        }

        return byteDataSingle;
    }

    /**
     * Unlike postAsObject, this does not call setContentType. The returned array is converted the
     * same way as in getAsStringList.
     */
    public Single<List<String>> postAsStringList(String endPoint, BaseRequestDto requestDto) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.PostRequestBuilder aneRequest = Rx2AndroidNetworking.post(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        return aneRequest.addApplicationJsonBody(requestDto)
                .build()
                .getJSONArraySingle()
                .flatMap(new Function<JSONArray, SingleSource<? extends List<String>>>() {
                    @Override
                    public SingleSource<? extends List<String>> apply(@NonNull JSONArray jsonArray) throws Exception {
                        List<String> ret = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ret.add(jsonArray.getString(i));
                        }
                        return Single.just(ret);
                    }
                });
    }


    /**
     * Each array element is read as a string and parsed by the shared ObjectMapper into clazz;
     * getString turns object elements into their JSON text. If one element fails to parse, the
     * whole Single fails.
     */
    public <T> Single<List<T>> getAsObjectList(String endPoint, final Class<T> clazz) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }

        Rx2ANRequest.GetRequestBuilder aneRequest = Rx2AndroidNetworking.get(endPoint);

        aneRequest.setOkHttpClient(this.okHttpClient);

        // Taken once before the request and captured by the mapping function.
        final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
        return aneRequest.build()
                .getJSONArraySingle()
                .flatMap(new Function<JSONArray, SingleSource<? extends List<T>>>() {
                    @Override
                    public SingleSource<? extends List<T>> apply(@NonNull JSONArray jsonArray) throws Exception {
                        List<T> ret = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ret.add(objectMapper.readValue(jsonArray.getString(i), clazz));
                        }
                        return Single.just(ret);
                    }
                });
    }

    /**
     * The download is handed to the system DownloadManager, not OkHttp, so the interceptor does
     * not run. The token from AuthenticationService goes in a token query parameter, joined with &
     * when a query already exists: "/f?id=3" becomes "/f?id=3&token=<token>". The file is saved in
     * the public Documents directory, and a notification shows when it finishes.
     */
    public void downloadFileToDownloadFolder(Context activityContext, String endPoint, String fileName) {
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = ROOT_URL + endPoint;
        }
        Uri uri;
        if (endPoint.contains("?")) {
            uri = Uri.parse(endPoint + "&token=" + AuthenticationService.getInstance().getAuthToken());
        } else {
            uri = Uri.parse(endPoint + "?token=" + AuthenticationService.getInstance().getAuthToken());
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        DownloadManager downloadManager = (DownloadManager) activityContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
