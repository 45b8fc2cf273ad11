package com.obrovan.haruki.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

/** WeChat's answer to a sign-in request: its code (or "wechat_cancel") goes out as a WechatAuthEvent and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void authAnswerIsPostedAsItsCode() {
        List<String> codes = new ArrayList<>();
        Disposable d = EventBus.getInstance().subscribeByType(WechatAuthEvent.class, new SafeConsumer<WechatAuthEvent>() {
            @Override
            public void consume(WechatAuthEvent e) {
                codes.add(e.getCode());
            }
        });
        WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-123";
        ok.onResp(resp);

        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);
        EventBus.getInstance().unsubscribe(d);

        assertEquals(List.of("code-123", "wechat_cancel"), codes);
        assertTrue(ok.isFinishing() && cancelled.isFinishing());
    }

    @Test
    public void aMessageOpenedFromWechatClosesTheScreen() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "https://www.notes.example/p/abc";
        entry.onReq(req);

        assertTrue(entry.isFinishing());
    }
}
