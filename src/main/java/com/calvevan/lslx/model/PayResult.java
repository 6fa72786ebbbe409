package com.calvevan.lslx.model;

import java.util.Map;

/**
 * The result map of an Alipay payment. resultStatus "9000" means paid; result is the SDK's
 * result text. Missing entries read as null.
 */
public class PayResult {
    String resultStatus;
    String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
