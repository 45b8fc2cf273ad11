/*
 * Sends client-side bidding results to a GDT IBidding object: a loss notice carries the winning
 * price, the loss reason and the winner's adn id, and a win notice carries the highest and
 * second-highest eCPM.
 */
package com.welvodor.overseas.ad.impl.gdt;

import com.welvodor.overseas.ad.model.AdInfoBean;
import com.qq.e.comm.pi.IBidding;

import java.util.HashMap;
import java.util.Map;

public class GDTBiddingC2SUtils {

    public static void reportBiddingLossResult(IBidding winBidding, AdInfoBean.AdPosItem winAdPosItem, int winECPM, int lossReason, int winAdnId) {
        Map<String, Object> lossMap = new HashMap<>();
        lossMap.put("winPrice", winECPM);
        lossMap.put("lossReason", lossReason);
        lossMap.put("adnId", winAdnId);
        winBidding.sendLossNotification(lossMap);
    }

    /**
     * highestECPM is sent as expectCostPrice and secondHighECPM as highestLossPrice.
     */
    public static void reportBiddingWinResult(IBidding winBidding, AdInfoBean.AdPosItem winAdPosItem, int highestECPM, int secondHighECPM) {
        Map<String, Object> lossMap = new HashMap<>();
        lossMap.put("expectCostPrice", highestECPM);
        lossMap.put("highestLossPrice", secondHighECPM);
        winBidding.sendWinNotification(lossMap); //回传竞价结果
    }

}
