package com.tordatro.calvevan.libs.http.builder;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * What every request has: the URL and the headers. url/addHeader return the concrete
 * builder, so a chain can go on with its own methods.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Headers.Builder headers = new Headers.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * A null or empty value adds no header (the Cookie of a user who is not logged in).
     */
    @SuppressWarnings("unchecked")
    public T addHeader(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            headers.add(name, value);
        }
        return (T) this;
    }

    public RequestCall build() {
        return new RequestCall(buildRequest(new Request.Builder().headers(headers.build())));
    }

    /**
     * Sets the URL and the method on a builder that already has the headers.
     */
    protected abstract Request buildRequest(Request.Builder builder);
}
