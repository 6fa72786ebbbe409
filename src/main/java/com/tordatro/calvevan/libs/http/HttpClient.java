package com.tordatro.calvevan.libs.http;

import com.tordatro.calvevan.libs.http.builder.DeleteBuilder;
import com.tordatro.calvevan.libs.http.builder.GetBuilder;
import com.tordatro.calvevan.libs.http.builder.PostStringBuilder;

/**
 * Entry points of the request builders, one per HTTP method.
 */
public class HttpClient {

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * POST; without a body it sends an empty JSON object.
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static DeleteBuilder delete() {
        return new DeleteBuilder();
    }
}
