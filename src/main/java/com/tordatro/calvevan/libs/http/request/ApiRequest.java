package com.tordatro.calvevan.libs.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One backend endpoint and its parameters. The parameters go into the query string
 * (GetBuilder.params) or, through Gson, into a JSON body; numbers stay numbers there.
 */
public class ApiRequest {

    private final String path;
    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * The path is relative to the base URL, with or without a leading "/", and may carry a
     * query string.
     */
    public ApiRequest(String path) {
        this.path = path;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Base URL (read now, see ApiConfig) and path joined by exactly one "/".
     */
    public String getUrl() {
        String baseUrl = ApiConfig.getBaseUrl();
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return path.startsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }
}
