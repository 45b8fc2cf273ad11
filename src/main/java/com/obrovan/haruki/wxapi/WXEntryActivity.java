/*
 * Receives callbacks from the WeChat open SDK: onCreate and onNewIntent pass each incoming intent
 * to the IWXAPI, which calls back onReq or onResp on this activity. A show-message request carries
 * a URL in messageExt, which is completed if needed and routed after MainActivity is started. An
 * auth response posts either its code or the "wechat_cancel" marker as a WechatAuthEvent on the
 * EventBus. onReq always finishes the activity; onResp finishes it on every path except a success
 * or user cancel whose type is neither auth nor send-message.
 */
package com.obrovan.haruki.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.obrovan.jshulib.urlroute.RoutesUtil;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper;
import jianshu.foundation.event.EventBus;

public class WXEntryActivity extends BaseJianShuActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatAuthHelper wechatAuthHelper = new WechatAuthHelper();
        api = wechatAuthHelper.createApi(AppContext.getContext(), false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // handleIntent parses the SDK extras and calls onReq or onResp synchronously on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            openRequestedUrl((ShowMessageFromWX.Req) baseReq);
        }
        // Runs for every request type, so requests other than show-message are dropped and the
        // activity closes.
        finish();
    }

    /**
     * MainActivity is started before the URL is routed. Without a "from" query parameter the URL
     * is routed with an empty trace message. Otherwise it is routed with a TraceEventMessage whose
     * source is that value.
     */
    private void openRequestedUrl(ShowMessageFromWX.Req req) {
        String url = buildUrl(req);
        MainActivity.start(this);
        String from = Uri.parse(url).getQueryParameter("from");
        if (TextUtils.isEmpty(from)) {
            UrlRouter.route(url, this);
        } else {
            TraceEventMessage traceEventMessage = new TraceEventMessage();
            traceEventMessage.setSource(from);
            UrlRouter.routeWithTraceMessage(url, this, traceEventMessage);
        }
    }


    private String buildUrl(ShowMessageFromWX.Req req) {
        // A missing request, message or extension yields an empty URL instead of throwing.
        if (req == null || req.message == null || TextUtils.isEmpty(req.message.messageExt)) {
            return "";
        }
        String url = req.message.messageExt;
        StringBuilder builder = new StringBuilder();
        if (!RoutesUtil.Companion.isValidUrl(url)) {
            builder.append("http://www.notes.example");
        }
        builder.append(url);
        return builder.toString();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Branches first on the result code and then, for success and user cancel, on the response
        // type.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // The cast is valid because the type was checked as COMMAND_SENDAUTH.
                        SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                        // get the auth code
                        finishWithResult(sendAuthResp.code);
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        finish();
                        break;
                }
                break;
            }

            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // On a cancelled login the marker string is posted in place of an auth
                        // code, so subscribers must tell it apart from a real code.
                        finishWithResult("wechat_cancel");
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        finish();
                        break;
                }
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                // A denial posts the cancel marker whatever the response type.
                finishWithResult("wechat_cancel");
                break;
            }
            default:
                // Any other error code finishes without posting, so an auth flow ending this way
                // receives no WechatAuthEvent.
                finish();
        }
    }

    private void finishWithResult(String code) {
        // The event is posted before finish, so the waiting login screen gets the code even though
        // this activity closes.
        EventBus.getInstance().post(new WechatAuthEvent(code));
        finish();
    }
}
