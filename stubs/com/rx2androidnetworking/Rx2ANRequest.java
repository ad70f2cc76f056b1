// Stand-in for Fast Android Networking's Rx2ANRequest: runs the request on OkHttp inside the Single's subscribe.
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;

public class Rx2ANRequest {
    private final Builder builder;

    private Rx2ANRequest(Builder builder) {
        this.builder = builder;
    }

    public <T> Single<T> getObjectSingle(final Class<T> type) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                String body = readBody(execute());
                try {
                    return AndroidNetworking.getParserFactory().fromJson(body, type);
                } catch (IOException e) {
                    throw new ANError(0, "parseError", body, e);
                }
            }
        });
    }

    public Single<JSONArray> getJSONArraySingle() {
        return Single.fromCallable(new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                String body = readBody(execute());
                try {
                    return new JSONArray(body);
                } catch (JSONException e) {
                    throw new ANError(0, "parseError", body, e);
                }
            }
        });
    }

    /** Emits the path of the written file. */
    public Single<String> getDownloadSingle() {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Response response = execute();
                File file = new File(builder.dirPath, builder.fileName);
                file.getParentFile().mkdirs();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    sink.writeAll(response.body().source());
                } finally {
                    sink.close();
                    response.close();
                }
                return file.getPath();
            }
        });
    }

    private Response execute() throws Exception {
        Request.Builder request = new Request.Builder().url(builder.url);
        if (builder.method.equals("POST")) {
            String json = AndroidNetworking.getParserFactory().toJson(builder.jsonBody);
            request.post(RequestBody.create(MediaType.parse(builder.contentType), json));
        } else if (builder.method.equals("DELETE")) {
            request.delete();
        }
        Response response;
        try {
            response = builder.okHttpClient.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new ANError(0, "connectionError", null, e);
        }
        if (!response.isSuccessful()) {
            throw new ANError(response.code(), "responseFromServerError", readBody(response), null);
        }
        return response;
    }

    private static String readBody(Response response) throws ANError {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new ANError(0, "connectionError", null, e);
        }
    }

    public static class Builder {
        private final String method;
        private final String url;
        private OkHttpClient okHttpClient;
        Object jsonBody;
        String contentType = "application/json; charset=utf-8";
        String dirPath;
        String fileName;

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public void setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }

    public static class GetRequestBuilder extends Builder {
        GetRequestBuilder(String url) {
            super("GET", url);
        }
    }

    public static class DeleteRequestBuilder extends Builder {
        DeleteRequestBuilder(String url) {
            super("DELETE", url);
        }
    }

    public static class PostRequestBuilder extends Builder {
        PostRequestBuilder(String url) {
            super("POST", url);
        }

        public PostRequestBuilder addApplicationJsonBody(Object body) {
            jsonBody = body;
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }
    }

    public static class DownloadBuilder extends Builder {
        DownloadBuilder(String url, String dirPath, String fileName) {
            super("GET", url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }
    }
}
