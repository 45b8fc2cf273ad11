// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ): its web authorization screen.
package com.sina.weibo.sdk.web;

import android.app.Activity;

public class WeiboSdkWebActivity extends Activity {
}
