/*
 * Stand-in for the WeChat SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    /** True when every field that a payment needs is filled. */
    public boolean checkArgs() {
        for (String arg : new String[] {appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
            if (arg == null || arg.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
