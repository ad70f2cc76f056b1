// Stand-in for Fast Android Networking's parser factory type: writes request bodies and reads responses.
package com.androidnetworking;

import java.io.IOException;

public interface ParserFactory {
    String toJson(Object value) throws IOException;

    <T> T fromJson(String json, Class<T> type) throws IOException;
}
