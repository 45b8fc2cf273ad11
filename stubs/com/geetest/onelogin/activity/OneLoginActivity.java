// Stand-in for the Geetest OneLogin SDK (not served by Maven Central): its authorization screen.
package com.geetest.onelogin.activity;

import android.app.Activity;

public class OneLoginActivity extends Activity {
}
