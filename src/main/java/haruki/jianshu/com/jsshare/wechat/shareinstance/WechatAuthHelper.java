/*
 * Starts WeChat OAuth login: sendAuthRequest builds a WeChat API, registers the app, asks for the
 * snsapi_userinfo scope and records in the static signSource which page started it, which
 * getSignSource later returns. The page name constants are possible values for that source.
 */
package haruki.jianshu.com.jsshare.wechat.shareinstance;

import android.app.Dialog;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 发起微信授权类
 *
 */
public class WechatAuthHelper     {

    public static String editUserInfoPage = "sign_edit_userinfo_activity";
    public static String h5Page = "sign_h5_activity";
    public static String bindWechatPhonePage = "sign_bind_wechat_phonenum_activity";
    public static String bindSnsManagerPage = "sign_bind_sns_manager";
    public static String bindStatusPage = "sign_bind_status_activity";
    /**
     * Shared by all instances; holds the from value of the latest sendAuthRequest until the next
     * call overwrites it.
     */
    private static String signSource = "sign_normal";

    

    public static String getSignSource() {
        return signSource;
    }

    public IWXAPI createApi(Context context, boolean registerToWx) {
        return WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", registerToWx);
    }

    // 发起认证
    public void sendAuthRequest(Context context, Dialog loadingDialog, String from) {
        IWXAPI api = createApi(context, true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // 未安装微信时只关闭加载框，请求照常发出
        checkWechatInstalled(context, createApi(context, true), loadingDialog);

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com.obrovan.haruki";
        //记录来源
        signSource = from;

        api.sendReq(req);
    }

    /**
     * Returns false and dismisses the optional loading dialog when WeChat is absent; otherwise
     * returns true and leaves the dialog alone.
     */
    public boolean checkWechatInstalled(Context context, IWXAPI api, Dialog loadingDialog) {
        if (!api.isWXAppInstalled()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return false;
        }
        return true;
    }

}
