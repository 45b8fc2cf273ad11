// Stand-in for the China Mobile one-click login SDK (com.cmic.sso, not served by Maven Central): its
// authorization screen.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
