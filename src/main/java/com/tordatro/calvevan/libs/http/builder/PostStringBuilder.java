package com.tordatro.calvevan.libs.http.builder;

import com.tordatro.calvevan.libs.http.request.ApiConfig;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST with a string body (JSON unless mediaType says otherwise). Without a body it posts an
 * empty JSON object.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;
    private MediaType mediaType = MediaType.parse(ApiConfig.MEDIA_TYPE);

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        builder.url(url);
        return builder.post(RequestBody.create(mediaType, content == null ? "{}" : content)).build();
    }
}
