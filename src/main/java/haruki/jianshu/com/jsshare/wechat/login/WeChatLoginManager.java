package haruki.jianshu.com.jsshare.wechat.login;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper;

/**
 * 微信登录：发起微信授权，授权结果由 WXEntryActivity 收到。
 */
public class WeChatLoginManager {

    public static final WeChatLoginManager INTANCE = new WeChatLoginManager();

    private final WechatAuthHelper authHelper = new WechatAuthHelper();

    public IWXAPI getWXApi(Activity activity, Boolean registerToWx) {
        return authHelper.createApi(activity, registerToWx);
    }

    public void login(Activity activity, Dialog loadingDialog) {
        authHelper.sendAuthRequest(activity, loadingDialog, "sign_normal");
    }
}
