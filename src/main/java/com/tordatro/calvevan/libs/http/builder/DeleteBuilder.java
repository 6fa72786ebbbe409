package com.tordatro.calvevan.libs.http.builder;

import okhttp3.Request;

/**
 * DELETE without a body.
 */
public class DeleteBuilder extends OkHttpRequestBuilder<DeleteBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.url(url).delete().build();
    }
}
