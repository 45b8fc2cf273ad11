// Stand-in for EToast2 (com.mic.etoast2, a toast that works without the notification permission; not on Maven Central): keeps the app context and shows a plain Toast.
package com.mic.etoast2;

import android.content.Context;
import android.widget.Toast;

public class b {

    private static Context sContext;

    public static void a(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void a(CharSequence text, int duration) {
        if (sContext != null) {
            Toast.makeText(sContext, text, duration).show();
        }
    }
}
