package com.norsaro.alipay;

/**
 * The result string of an Alipay payment, such as
 * "resultStatus={9000};memo={};result={...}". resultStatus 9000 means paid.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
