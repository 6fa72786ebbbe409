package com.tordatro.calvevan.libs.http.request;

/**
 * Settings of the backend: the JSON content type of request bodies, the base URL and the upload
 * host.
 */
public class ApiConfig {

    /**
     * Every request body is JSON.
     */
    public static final String MEDIA_TYPE = "application/json; charset=utf-8";

    /**
     * The JVM system property that holds the base URL, read at each use.
     */
    private static final String BASE_URL_PROPERTY = "lslx.base.url";

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8360/";

    static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /**
     * The file storage's upload host ("host:port", plain HTTP), from the JVM system property
     * lslx.upload.host, read at each use; by default the stand-in on this machine.
     */
    public static String getUploadHost() {
        return System.getProperty("lslx.upload.host", "127.0.0.1:8360");
    }
}
