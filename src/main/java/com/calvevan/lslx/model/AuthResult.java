package com.calvevan.lslx.model;

import java.util.Map;

/**
 * The result map of an Alipay authorisation. resultStatus "9000" with result code "200" means
 * authorised. The result code and auth code are the result_code and auth_code fields of the
 * result text ("key=value" pairs joined by "&"); with removeBrackets a value's enclosing double
 * quotes are dropped. Missing values read as null.
 */
public class AuthResult {
    String resultStatus;
    String resultCode;
    String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result != null) {
            for (String field : result.split("&")) {
                int equals = field.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = field.substring(0, equals);
                String value = field.substring(equals + 1);
                if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                if ("result_code".equals(key)) {
                    resultCode = value;
                } else if ("auth_code".equals(key)) {
                    authCode = value;
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
