/*
 * Starts a WeChat authorization request for the snsapi_userinfo scope from one process-wide
 * instance. The response is not returned through this class.
 */
package com.lantavel.mfstudy.library_third_login;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <p>
 * 登陆类，微信登陆
 * </p>
 */
public class LoginHelper {

    /**
     * Volatile so that a thread reading a non-null reference outside the lock sees a fully built
     * object.
     */
    private static volatile LoginHelper instance;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 发起微信授权登录
     */
    public void loginWithWeChat(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        // The fixed state value comes back with the authorization response, so a receiver can
        // match that response to this request.
        request.state = "mfd_wx_auth";

        api.sendReq(request);
    }
}
