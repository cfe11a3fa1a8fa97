package com.app.pinealgland.http;

import java.util.Map;

public class HttpUtil {

    /**
     * The parameters as the server takes them. The backend this build talks to takes them as
     * they are, so nothing is added.
     */
    public static Map<String, String> getEncryptionParams(Map<String, String> params) {
        return params;
    }
}
