/*
 * Groups the numeric codes for ad price types and audience group types into nested interfaces.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad;

public interface BRAdConstant {

    interface AdPriceType {

        /**
         * Bottom is -1, so it sorts apart from the positive price types.
         */
        int TYPE_BOTTOM = -1;// 兜底

        int TYPE_NORMAL = 1;// 固有价格

        int TYPE_CLIENT_BIDING = 2;// 客户端带回的竞价

        int TYPE_SERVER_BIDDING = 3;// 服务器竞价带回

        int TYPE_MULTILEVEL_BIDDING = 4;// 多个ADX竞价带回的价格
    }

    interface AdGroupType {

        int GROUP_PRICE = 0;//普通价格

        int GROUP_BOTTOM = 1;//兜底人群

        int GROUP_BIDDING = 2;//竞价人群

        int GROUP_TOP = 3;//TOP
    }

}
