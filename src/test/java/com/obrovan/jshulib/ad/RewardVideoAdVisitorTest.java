package com.obrovan.jshulib.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrovan.jshulib.ad.util.OnReWardCompleteListener;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.jspay.PayFixture;
import com.welvodor.overseas.ad.AdWrapper;
import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.util.DeviceIdUtil;

/** The program's reward video (H5 task, double reward) with the vendor's SDK answering "no ad": no reward, the error reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdVisitorTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
        AdWrapper.mAdImplList.clear();
        Field cached = DeviceIdUtil.class.getDeclaredField("cachedDeviceId");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** Saves the ad config, requests a reward video as a screen does, and returns the listener's calls once one came. */
    private List<String> rewardVideoCalls(String config, int waits) throws Exception {
        server = PayFixture.started();
        BKAdDataManager.getInstance().saveAdData(ToolsGsonCommon.GsonToBean(config, AdInfoBean.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        new RewardVideoAdVisitor().requestRewardVideoAd(activity, "reward-1", new TraceEventMessage("make_money"),
                new OnReWardCompleteListener() {
                    @Override
                    public void onComplete() {
                        calls.add("complete");
                    }

                    @Override
                    public void onReward(String rewardCode) {
                        calls.add("reward");
                    }

                    @Override
                    public void onError(Integer errCode, String errMsg) {
                        calls.add("error: " + errCode + " " + errMsg);
                    }
                });
        for (int i = 0; i < waits && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return calls;
    }

    @Test
    public void rewardVideoWithNoAdEndsInTheErrorCallback() throws Exception {
        String config = "{\"adInfoList\":[{\"adPos\":382,\"totalRequestTimeout\":2000,\"levels\":{\"priceLevel\":{\"subLevels\":"
                + "[{\"requestTimeout\":1000,\"showPriority\":1,\"ads\":[{\"adPos\":382,\"adType\":6,\"advertiserId\":1,"
                + "\"adnCodeId\":\"csj-reward\",\"price\":50}]}]}}}]}";

        assertEquals("[error: 10219 所有层级以及代码位都进行请求，且没有返回广告]", rewardVideoCalls(config, 200).toString());
    }

    @Test
    public void rewardVideoAtAPositionWithOnlyABiddingLevelEndsInTheErrorCallback() throws Exception {
        String config = "{\"adInfoList\":[{\"adPos\":382,\"totalRequestTimeout\":2000,\"levels\":{\"biddingLevel\":{\"ads\":"
                + "[{\"adPos\":382,\"adType\":6,\"advertiserId\":1,\"adnCodeId\":\"bidding-reward\"}]}}}]}";

        assertEquals("[error: 10219 所有层级以及代码位都进行请求，且没有返回广告]", rewardVideoCalls(config, 100).toString());
    }
}
