package com.norsaro.event;

/**
 * The outcome of a WeChat ("WXPay") or QQ ("QPay") payment: the response type and its error code
 * (0 paid).
 */
public class PayResultEvent {
    private String payType;
    private int type;
    private int errcode;

    public PayResultEvent(String payType, int type, int errcode) {
        this.payType = payType;
        this.type = type;
        this.errcode = errcode;
    }

    public String getPayType() {
        return payType;
    }

    public int getErrcode() {
        return errcode;
    }
}
