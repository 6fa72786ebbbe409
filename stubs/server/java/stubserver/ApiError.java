package stubserver;

/**
 * A business error: answered with HTTP 200 and {"code":code,"success":false,"message":message,"data":null}.
 */
final class ApiError extends RuntimeException {

    /** Unknown or stale token. */
    static final int TOKEN_INVALID = 4012;
    static final int BAD_REQUEST = 4000;
    static final int FORBIDDEN = 4003;
    static final int NOT_FOUND = 4004;

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    static ApiError bad(String message) {
        return new ApiError(BAD_REQUEST, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(NOT_FOUND, message);
    }

    static ApiError forbidden(String message) {
        return new ApiError(FORBIDDEN, message);
    }
}
