/*
 * Runs on the UI thread to open a web payment. It stores the order in the owner's pending table
 * and builds the payment page address from the owner's payHost, areaId and configured gid, plus
 * URL-encoded trade details. It then dismisses the loading dialog and opens the web view with the
 * owner as both callbacks.
 */
package com.beldaza;

import android.util.Log;

import com.beldaza.models.PayData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class WebPayLauncher implements Runnable {
    PayData payData;
    SdkCommonObject owner;

    @Override
    public void run() {
        try {
            // 所有订单入表，等待支付回调
            owner.pendingPayOrders.put(payData.c(), payData);

            // Trade details are joined with "|" and end with a trailing "|" before they are
            // encoded into the remark parameter.
            String plainTradeInfo = payData.c() + "|" + payData.f() + "|" + payData.g() + "|";
            Log.d(owner.logTag, plainTradeInfo);
            String encodedTradeInfo = URLEncoder.encode(plainTradeInfo, "UTF-8");
            String url = "http://" + owner.payHost + "/pay/toPayModel/" + owner.getPropertiesByKey("gid") + "?accounts=1&areaId=" + owner.areaId + "&remark=" + encodedTradeInfo + "&select=0&thirdtype=001&noDispame=1&autoSubmit=true";
            Log.d(owner.logTag, url);
            if (owner.loadingDialog != null) {
                owner.loadingDialog.dismiss();
                owner.loadingDialog = null;
            }
            WebViewActivity.startMe(owner.getParentActivity(), url, owner, owner);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(owner.logTag, "encode err");
        }
    }
}
