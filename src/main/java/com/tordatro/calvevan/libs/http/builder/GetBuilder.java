package com.tordatro.calvevan.libs.http.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET; the parameters are added to the URL's query string (after any query the URL has).
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public GetBuilder params(Map<String, ?> params) {
        this.params.putAll(params);
        return this;
    }

    public GetBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
