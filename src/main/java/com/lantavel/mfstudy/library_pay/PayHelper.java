/*
 * Starts a payment through one of two SDKs from a single process-wide instance. The WeChat path
 * sends a request built from order fields that the caller has already signed. The Alipay path runs
 * an order string through PayTask. No state is kept besides the singleton, so each call builds its
 * own SDK objects.
 */
package com.lantavel.mfstudy.library_pay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * <p>
 * 支付类, 微信,支付宝
 * </p>
 */
public class PayHelper {

    /**
     * Volatile so that a thread reading a non-null reference outside the lock sees a fully built
     * object.
     */
    private static volatile PayHelper instance;

    private PayHelper() {
    }

    public static PayHelper getInstance() {
        if (instance == null) {
            synchronized (PayHelper.class) {
                // Checked again under the lock because two threads can both pass the first check,
                // and only the first to enter should create the instance.
                if (instance == null) {
                    instance = new PayHelper();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param appId      微信开放平台的应用id
     * @param partnerId  商家向财付通申请的商家id
     * @param prepayId   预支付订单
     * @param packageValue  商家根据财付通文档填写的数据和签名
     * @param nonceStr   随机串，防重发
     * @param timeStamp  时间戳，防重发
     * @param sign       商家根据微信开放平台文档对数据做的签名
     */
    public void payWithWeChat(Context context, String appId, String partnerId,
                       String prepayId, String packageValue,
                       String nonceStr, String timeStamp, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 订单信息
     * */
    public Map<String, String> payWithAlipay(Activity activity, final String orderInfo) {
        PayTask alipay = new PayTask(activity);
        // The map comes straight back from payV2, so this method returns only after that call has
        // returned.
        return alipay.payV2(orderInfo,true);
    }
}
