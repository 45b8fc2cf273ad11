// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ): receiver of share answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
