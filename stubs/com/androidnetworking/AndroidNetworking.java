// Stand-in for Fast Android Networking's AndroidNetworking: a small working replacement written from this app's callers.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static ParserFactory parserFactory;

    public static void initialize(Context context, OkHttpClient okHttpClient) {
    }

    public static void setParserFactory(ParserFactory factory) {
        parserFactory = factory;
    }

    public static ParserFactory getParserFactory() {
        return parserFactory;
    }
}
